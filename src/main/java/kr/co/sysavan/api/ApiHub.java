/*
 * Holds what the service API clients share: the application context, one thread pool and one
 * OkHttp client. Every client's initialize goes through here. initialize stores the application
 * context once and then initializes each client. Each client's initialize calls back into this
 * one, and both sides set their own context first, so the null checks end the mutual recursion.
 * getVersion and saveVersion keep an integer per component in one preferences file, and
 * createHttpRequestTask builds the tasks the clients run.
 */
package kr.co.sysavan.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import kr.co.sysavan.api.HttpRequestTask.ResponseHandler;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.HttpClientProvider;
import kr.co.sysavan.sspatcher.NamedThreadPool;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class ApiHub
{
	static Context appContext = null;
	static ThreadPoolExecutor executor = new NamedThreadPool(
			"SSServiceApi");
	final static String logTag = "sssapi";
	static OkHttpClient httpClient = HttpClientProvider.getSharedHttpClient();

	/**
	 * Read in each client's constructor, so it must be set before the first inst() call to give
	 * that client its own pool.
	 */
	static public boolean config_UseSeperateThreadPool = false;

	public static void initialize(final Context appCtx)
	{
		if (appContext == null)
		{
			appContext = appCtx.getApplicationContext();
			SSApiPlayer.initialize(appContext);
			EventApi.initialize(appContext);
			CounterApi.initialize(appContext);
			VidApi.initialize(appContext);

		}
	}

	/**
	 * Needs initialize to have run, or appContext is null and this throws. The key is lower-cased
	 * with Locale.US, so "Counter" and "counter" share one entry, and a component never saved
	 * reads 0.
	 */
	static int getVersion(final String componentName)
	{
		final SharedPreferences sp = appContext.getSharedPreferences("ssserviceapi_versions", 0);

		return sp.getInt(
				componentName.toLowerCase(
						Locale.US),
				0);
	}

	static void saveVersion(final String componentName, final int versionToSave)
	{
		final SharedPreferences sp = appContext.getSharedPreferences("ssserviceapi_versions", 0);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putInt(componentName.toLowerCase(
				Locale.US), versionToSave);
		editor.apply();

		DebugLog.debug(logTag,
				String.format(Locale.US, "version saved [%s] : %d", componentName, versionToSave));
	}

	public static SSApiPlayer playerInstance(final String szPublickKey)
	{
		return SSApiPlayer.inst(szPublickKey);
	}

	public static CounterApi counterInstance()
	{
		return CounterApi.inst();
	}

	public static EventApi eventInstance()
	{
		return EventApi.inst();
	}

	public static VidApi vidInstance()
	{
		return VidApi.inst();
	}

	public static HttpRequestTask createHttpRequestTask(final Context ctx, final String url, final RequestBody body,
			final ResponseHandler handler)
	{
		Context app;
		if (ctx != null)
			app = ctx.getApplicationContext();
		else
			app = appContext;

		final HttpRequestTask task = new HttpRequestTask(app, httpClient);
		task.setParam(url, body, handler);
		return task;
	}
}
