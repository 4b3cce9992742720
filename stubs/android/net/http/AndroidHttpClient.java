// Stand-in for Android's legacy AndroidHttpClient (gone from the framework jar): an HttpClient
// that hands every call on to the served Apache httpclient.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient implements HttpClient {
    private final DefaultHttpClient delegate = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        delegate.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }

    /**
     * Only the user agent is set here. Android's newInstance also sets connection and socket
     * timeouts and turns off following redirects, which DefaultHttpClient otherwise does.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }

    @Override public HttpParams getParams() { return delegate.getParams(); }
    @Override public ClientConnectionManager getConnectionManager() { return delegate.getConnectionManager(); }
    @Override public HttpResponse execute(HttpUriRequest request) throws IOException { return delegate.execute(request); }
    @Override public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException { return delegate.execute(request, context); }
    @Override public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException { return delegate.execute(target, request); }
    @Override public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException { return delegate.execute(target, request, context); }
    @Override public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException { return delegate.execute(request, handler); }
    @Override public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException { return delegate.execute(request, handler, context); }
    @Override public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException { return delegate.execute(target, request, handler); }
    @Override public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException { return delegate.execute(target, request, handler, context); }
}
