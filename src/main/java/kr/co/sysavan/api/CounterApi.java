/*
 * Client for a key-value counter endpoint: counterDetailGet fetches the counter stored under a key
 * and counterDetailSet posts it. Each call builds a URL under baseUrl and hands it to
 * ApiHub.createHttpRequestTask with a response handler. It then runs the task on the executor
 * chosen in the constructor. The handler parses the reply as a JSON object and gives it to the
 * listener, or reports false with a null object on any failure.
 */
package kr.co.sysavan.api;

import android.content.Context;

import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import kr.co.sysavan.api.HttpRequestTask.ResponseHandler;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.NamedThreadPool;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CounterApi
{
	/**
	 * Both constants read the same system property, so when ssgame.server is set they are equal;
	 * otherwise they differ only in the scheme of the fallback.
	 */
	public static final String SSSAPI_COUNTER_URL = System.getProperty("ssgame.server", "https://api.service-host.example");
	public static final String SSSAPI_COUNTER_TEST_URL = System.getProperty("ssgame.server", "http://api.service-host.example");
	ThreadPoolExecutor executor;
	private String baseUrl = SSSAPI_COUNTER_URL;
	private static final int version = 1;
	private static final String logTag = "sssapi_counter";

	private static Context appContext = null;

	public static void initialize(final Context appCtx)
	{
		if (appContext == null)
		{
			appContext = appCtx.getApplicationContext();
			ApiHub.initialize(appContext);

			// Writes only when the stored version is lower, so a higher stored value is kept; a
			// first run reads 0 and writes 1.
			if (ApiHub.getVersion("counter") < version)
			{
				ApiHub.saveVersion(
						"counter", version);
			}
		}
	}

	private static CounterApi _inst = null;

	public static synchronized CounterApi inst()
	{
		if (_inst == null)
		{
			_inst = new CounterApi();
		}
		return _inst;
	}

	public CounterApi()
	{
		// The flag is read once per construction, and inst() keeps a single instance, so changing
		// the flag later does not affect a client that already exists.
		if (ApiHub.config_UseSeperateThreadPool)
		{
			setExecutor(new NamedThreadPool(
					"sssapi_counter"));
		}
		else
		{
			setExecutor(ApiHub.executor);
		}
	}

	synchronized void setExecutor(final ThreadPoolExecutor executor)
	{
		this.executor = executor;
	}

	public void counterDetailGet(final String key, final CounterDetailGetListener listener)
	{
		// The key is inserted as given, so key "daily" gives baseUrl + "/counter/daily".
		final String url = String.format("%s/counter/%s", baseUrl, key);

		final HttpRequestTask task = ApiHub.createHttpRequestTask(appContext, url, null, new ResponseHandler()
		{
			@Override
			public void handleResponse(final boolean bSuccess, final String szResponse)
			{
				if (bSuccess && szResponse != null)
				{
					try
					{
						final JSONObject jsnResult = new JSONObject(szResponse);
						listener.onSSSApiCounterDetailGet(true, key, jsnResult);
						return;
					}
					catch (final Exception e)
					{
						DebugLog.error(logTag, "", e);
					}
				}
				// Reached on a failed request, a null body or a body that is not a JSON object.
				// The key is still passed back so the caller can match the reply.
				listener.onSSSApiCounterDetailGet(false, key, null);
			}
		});
		task.execute(executor, new Long[0]);
	}

	public void counterDetailSet(final String key, final int value, final String title,
			final String password, final CounterDetailSetListener listener)
	{
		final String url = String.format("%s/counter/%s", baseUrl, key);

		// Same URL as the get call, but the non-null body makes HttpRequestTask send a POST. value
		// is always sent; title and password are sent only when non-null.
		final FormBody.Builder bodyBuilder = new FormBody.Builder();
		bodyBuilder.add("value", String.format(Locale.US, "%d", value));
		if (title != null)
			bodyBuilder.add("title", title);

		if (password != null)
			bodyBuilder.add("password", password);

		final RequestBody body = bodyBuilder.build();

		final HttpRequestTask task = ApiHub.createHttpRequestTask(appContext, url, body, new ResponseHandler()
		{
			@Override
			public void handleResponse(final boolean bSuccess, final String szResponse)
			{
				if (bSuccess && szResponse != null)
				{
					try
					{
						final JSONObject jsnResult = new JSONObject(szResponse);
						listener.onSSSApiCounterDetailSet(true, key, jsnResult);
						return;
					}
					catch (final Exception e)
					{
						DebugLog.error(logTag, "", e);
					}
				}
				listener.onSSSApiCounterDetailSet(false, key, null);
			}
		});
		task.execute(executor, new Long[0]);
	}

	public synchronized void setUrl(final String url)
	{
		baseUrl = url;
	}

	public interface CounterDetailSetListener
	{
		public abstract void onSSSApiCounterDetailSet(final boolean bSuccess, final String key,
				final JSONObject jsn);
	}

	public interface CounterDetailGetListener
	{
		public abstract void onSSSApiCounterDetailGet(final boolean bSuccess, final String key,
				final JSONObject jsn);
	}
}
