/*
 * Downloads one URL into memory and reports the outcome to a listener. doInBackground runs
 * download, which retries failed attempts and stores the body bytes, status code, success flag and
 * timeout flag in fields, and fills TimingInfo. onPostExecute then passes those fields to
 * OnDownloadCompleteListener. The setters must be called before execution, because download reads
 * url, timeouts, the gzip flag and the retry count straight from the fields. Results are read
 * afterwards through getHttpByte, getHttpText and getTimingInfo.
 */
package kr.co.sysavan.sspatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpDownloadTask extends AsyncTaskBase<Long,Long,Long> {

    /**
     * responseTime runs from building the request until the response headers arrive. downloadTime
     * covers reading and unzipping the body and stays 0 until an attempt succeeds.
     */
    public static class TimingInfo {
        public long responseTime = 0;
        public long downloadTime = 0;
        public long getTotalTime() { return responseTime + downloadTime; }
    };
    // Constants
    public static final int TimeOutConnect = 10000;      // msec 10초
    /**
     * Both defaults are in milliseconds; as long as both are kept, download uses the static
     * sharedClient.
     */
    public static final int TimeOutRead = 10000;         // msec 10초
    /**
     * One retry by default, which means up to two attempts.
     */
    public static final int DefaultRetryCount = 1;

    public static final int TimeOutInfinite = 0;

    /**
     * URL
     */
    private String url = null;
    /**
    * Connect/Read timeout
     * */
    private int connectTimeout = TimeOutConnect;
    private int readTimeout = TimeOutRead;
    private OnDownloadCompleteListener listener = null;
    /**
     * -1 until a response arrives; after download it holds the status of the last attempt.
     */
    private int responseCode = -1;
    private boolean success = false;
    private boolean timedOut = false;
    // 서버 응답 데이터를 저장한다.
    private byte[] httpBytes = null;
    /**
     * setUrl turns this on, so the constructor and every setConfig call re-enable gzip; call
     * useGzipRequest(false) after them to disable it.
     */
    private boolean useGzip = false;

    private int retryCount = DefaultRetryCount;
    /**
     * Counts the attempts made by download; the loop stops once this exceeds retryCount.
     */
    private int retryAttempt = 0;

    // for statistics timing
    private TimingInfo timingInfo = new TimingInfo();

    public static interface OnDownloadCompleteListener {
        void onComplete(int responseCode, Boolean success, Boolean timedOut);
    }

    public HttpDownloadTask(){
    }

    public HttpDownloadTask(String url) {
        setUrl(url);
    }

    private void setUrl(String url) {
        this.url = url;
        useGzipRequest(true);
    }

    protected Long download(Long... params) {
        // Runs once plus up to retryCount retries. With retryCount 1, the first failure makes
        // retryAttempt 1 (1 <= 1, so it retries), and the second failure makes it 2, which ends
        // the loop.
        do {
            boolean success = false;
            InputStream in = null;
            boolean timedOut = false;
            ResponseBody body = null;
            int responseCode = -1;
            try {
                long stepTime = System.currentTimeMillis();
                // sharedClient 를 이용할 건지 새로 만들건지 결정
                OkHttpClient client = sharedClient;
                // A timeout that differs from its default makes download fetch a client for those
                // values instead of using sharedClient.
                if (connectTimeout != TimeOutConnect || readTimeout != TimeOutRead) {
                    client = HttpClientProvider.getSharedHttpClient(connectTimeout, readTimeout);
                }

                // Request
                Request.Builder builder = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK);
                // When Accept-Encoding is set by hand, OkHttp leaves the body compressed, which is
                // why the stream is unwrapped below.
                if(useGzip)
                    builder.addHeader("Accept-Encoding", "gzip");
                Request request = builder.build();

                Response response = client.newCall(request).execute();
                responseCode = response.code();

                timingInfo.responseTime = System.currentTimeMillis() - stepTime;

                // 실패 응답이면 본문을 읽지 않고 재시도 여부만 판단한다.
                if (response.isSuccessful()) {
                    stepTime = System.currentTimeMillis();

                    body = response.body();

                    in = body.byteStream();
                    // 압축 컨텐츠 해제
                    String contentEncoding = response.header("Content-Encoding");
                    // If the gzip stream cannot be opened, the error is logged and the stream is
                    // read as it is.
                    if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                        try {
                            in = new GZIPInputStream(in);
                        } catch (Exception e) {
                            DebugLog.error(LOG_TAG, "", e);
                        }
                    }

                    // httpBytes is assigned only here, so on a fresh task it stays null when no
                    // attempt succeeds.
                    httpBytes = readStream(in);
                    success = true;

                    timingInfo.downloadTime = System.currentTimeMillis() - stepTime;
                }

            } catch (SocketTimeoutException e) {
                // timeout 은 로그 없이 별도로 알린다.
                timedOut = true;
            } catch(Exception e) {
                DebugLog.error(LOG_TAG, "", e);
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (Exception e) {
                        DebugLog.error(LOG_TAG, "", e);
                    }

                if(body != null)
                    try {
                        body.close();
                    } catch (Exception e) {
                        DebugLog.error(LOG_TAG, "", e);
                    }
            }

            // The per-attempt locals are copied into the fields after each attempt, so the
            // listener sees the values of the final attempt only.
            retryAttempt++;
            this.success = success;
            this.timedOut = timedOut;
            this.responseCode = responseCode;

            if(this.success)
                break;
            // Logs only when another attempt will follow.
            if(retryAttempt <= retryCount)
                DebugLog.error(LOG_TAG, String.format(Locale.US, "Retry donwload. (%d/%d) url: %s", retryAttempt, retryCount, url));

        } while(retryAttempt <= retryCount);
        // The result is unused; outcomes are passed on through the fields.
        return null;
    }

    protected void notifyComplete(Long result) {
        super.onPostExecute(result);
        // Without a listener, the outcome is available only through the getters.
        if(listener != null)
            listener.onComplete(responseCode, success, timedOut);
    }

    byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int size = 0;
        byte[] buf = new byte[4096];
        // Reads up to 4096 bytes per call until end of stream. A 10000-byte body takes at least
        // three reads (4096, 4096, 1808).
        while ((size = in.read(buf)) != -1) {
            bos.write(buf, 0, size);
        }
        byte[] httpBytes = bos.toByteArray();
        return httpBytes;
    }

    protected void handleProgressUpdate(Long... ignoreParam) {
        super.onProgressUpdate(ignoreParam);
    }

    @Override
    protected Long doInBackground(Long... params) {
        return download(params);
    }

    public byte[] getHttpByte() {
        return httpBytes;
    }

    public String getHttpText() {
        // Decodes with the platform default charset and ignores any charset in the response;
        // returns an empty string when no body was stored.
        return ( httpBytes != null ? new String(httpBytes) : "");
    }

    public TimingInfo getTimingInfo() {
        return timingInfo;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation is not supported: cancelling the task makes this throw
        // IllegalStateException.
        throw new IllegalStateException(
                "Don't use cancel! Yet implemented ");
    }

    @Override
    protected void onPostExecute(Long result) {
        notifyComplete(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected void onProgressUpdate(Long... params) {
        handleProgressUpdate(params);
    }


    /**
     * 다운로드 요청 URL 설정
     * @param url
     */
    public void setConfig(String url) {
        setUrl(url);
    }

    @Deprecated
    public void setConfig(String url, int connectTimeout, int readTimeout) {
        setConfig(url, connectTimeout, readTimeout, DefaultRetryCount);
    }

    @Deprecated
    public void setConfig(String url, int connectTimeout, int readTimeout, int retryCount) {
        setUrl(url);
        setTimeouts(connectTimeout, readTimeout);
        setRetryCount(retryCount);
    }

    public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * http날리다가 에러발생시 재시도 횟수
     * 0이 들어오면 재시도를 안함
     *
     * @param retryCount
     */
    public void setRetryCount(int retryCount) {
        // 0 gives a single attempt. A negative value also gives one, because the do-while body
        // always runs once.
        this.retryCount = retryCount;
    }

    /**
     * connectTimeout
     * readTimeout
     *
     * @param connectTimeout Connect Timeout
     * @param readTimeout    Read Timeout
     */
    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public void useGzipRequest(boolean useGzip) {
        this.useGzip = useGzip;
    }


    private static final String LOG_TAG = "sspatcher";
    /**
     * Built once when the class loads and reused by every task that keeps the default timeouts.
     */
    private static final OkHttpClient sharedClient = HttpClientProvider.getSharedHttpClient(TimeOutConnect, TimeOutRead);
}
