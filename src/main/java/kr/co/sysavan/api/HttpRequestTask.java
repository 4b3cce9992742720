/*
 * Runs one HTTP call for the API clients. setParam supplies the URL, the optional body and the
 * handler; doInBackground then makes the blocking OkHttp call and passes the outcome to the
 * handler. The handler runs on the thread that made the request: with true and the body text on a
 * 2xx reply, otherwise with false and null.
 */
package kr.co.sysavan.api;

import android.content.Context;

import java.io.IOException;

import kr.co.sysavan.sspatcher.AsyncTaskBase;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.PatchManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class HttpRequestTask extends AsyncTaskBase
{
	private RequestBody requestBody = null;
	private String requestUrl = "";
	private ResponseHandler handler = null;

	private OkHttpClient client = null;
	private Context context;

	public HttpRequestTask(final Context ctx, final OkHttpClient httpClient)
	{
		context = ctx;
		client = httpClient;
	}

	protected Long executeRequest(final Long... params)
	{
		try
		{
			// With a null context, the connectivity check is skipped and the request is tried
			// anyway.
			if (context != null && !PatchManager.isNetworkAvailable(context))
			{
				throw new IllegalStateException("Network is not available");
			}

			final Request.Builder requestBuilder = new Request.Builder()
			.url(requestUrl);

			// a body turns the request into a POST
			if (requestBody != null)
			{
				requestBuilder.post(requestBody);
			}

			final Request request = requestBuilder.build();
			final Response response = client.newCall(request).execute();

			// A non-2xx status is turned into an exception so that it takes the same failure path
			// below.
			if (response.isSuccessful() == false) {
				throw new IOException("Unexpected HTTP response: " + response.code() + " " + response.message());
			}

			handler.handleResponse(true, response.body().string());
		}
		catch (final Exception e)
		{
			DebugLog.debug("ssapi",
					String.format("httpRequest exception : %s", e.getMessage()));
			// An exception from the handler's own success call is also caught here, so the handler
			// then runs a second time with false; anything that call throws is dropped.
			try
			{
				handler.handleResponse(false, null);
			}
			catch (final Exception e2)
			{

			}

		}

		return null;
	}

	@Override
	protected Object doInBackground(final Object[] params)
	{
		return executeRequest((Long[]) params);
	}

	public void setParam(final String url, final RequestBody body, final ResponseHandler resHandler)
	{
		this.requestBody = body;
		this.requestUrl = url;
		this.handler = resHandler;
	}

	public interface ResponseHandler
	{
		public abstract void handleResponse(final boolean bSuccess, final String szResponse);
	}
}
