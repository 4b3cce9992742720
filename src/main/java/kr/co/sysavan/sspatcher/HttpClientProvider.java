/*
 * Hands out one OkHttpClient created at class load, or a derived client with its own timeouts.
 */
package kr.co.sysavan.sspatcher;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 공유 HttpClient 제공
 *
 */
public class HttpClientProvider {
    
    private static OkHttpClient    sharedClient = new OkHttpClient();

    public static OkHttpClient getSharedHttpClient() {
        return sharedClient;
    }

    /**
     * Timeouts are in milliseconds. Each call builds a new client that shares the base client's
     * connection pool and dispatcher.
     */
    public static OkHttpClient getSharedHttpClient(long connectionTimeout, long readTimeout) {
        return sharedClient.newBuilder()

               .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
               .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
   
               .build();
    }    
}
