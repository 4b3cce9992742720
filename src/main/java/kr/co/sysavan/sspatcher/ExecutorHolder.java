package kr.co.sysavan.sspatcher;

import android.util.Log;

/**
 * SDK 내부 네트웍 작업을 위한 공유 단일 스레드 실행기
 */
public class ExecutorHolder extends NamedThreadPool {

    private static ExecutorHolder INSTANCE = null;

    private ExecutorHolder() {
    }

    /**
     * Returns the one shared instance, created on the first call.
     */
    public static ExecutorHolder inst() {
        if (INSTANCE == null) {
            INSTANCE = new ExecutorHolder();
        }
        return INSTANCE;
    }

    /**
     * This is a no-op, so one caller cannot stop the executor that every other user shares.
     */
    @Override public void shutdown() {
        // 공유 인스턴스이므로 종료하지 않는다.
        Log.e("SSNetworkThreadExecutor", "Don't call SSNetworkThreadExecutor.shutdown()");
    }
}
