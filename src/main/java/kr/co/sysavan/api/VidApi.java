/*
 * Client for a video service: it asks for the country of the caller's IP or a given one. It also
 * fetches signed episode URLs, either by episode fields or by a uid. Each call builds its URL
 * under baseUrl with HttpUrl, which encodes the query values, and runs an HttpRequestTask from
 * ApiHub on the executor picked in the private constructor. getSignedUrlArrayListInfo turns a
 * reply into SignedUrl entries, reading either an episode_files array or a single signed_url.
 */
package kr.co.sysavan.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import kr.co.sysavan.api.HttpRequestTask.ResponseHandler;
import kr.co.sysavan.sspatcher.NamedThreadPool;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VidApi
{
	public static final String SSSAPI_VID_URL = System.getProperty("ssgame.server", "https://vid.video-host.example");
	public static final String SSSAPI_VID_TEST_URL = System.getProperty("ssgame.server", "http://vid.video-host.example");
	ThreadPoolExecutor executor;
	private String baseUrl = SSSAPI_VID_URL;
	private static final int version = 1;
	private static final String logTag = "sssapi_vid";

	/**
	 * Query fields for the deprecated signed-URL lookup. The five-argument constructor leaves
	 * device null, which leaves out the device parameter.
	 */
	public static class VidSignedUrlParams
	{
		private final String category;
		private final String groupId;
		private final String lang;
		private final String seasonNo;
		private final String episodeNo;
		private final String device;

		public VidSignedUrlParams(final String category, final String groupId, final String lang,
				final String seasonNo, final String episodeNo)
		{
			this.category = category;
			this.groupId = groupId;
			this.lang = lang;
			this.seasonNo = seasonNo;
			this.episodeNo = episodeNo;
			this.device = null;
		}

		public VidSignedUrlParams(final String category, final String groupId, final String lang,
				final String seasonNo, final String episodeNo, final String device)
		{
			this.category = category;
			this.groupId = groupId;
			this.lang = lang;
			this.seasonNo = seasonNo;
			this.episodeNo = episodeNo;
			this.device = device;
		}
	}

	private static Context appContext = null;

	public static synchronized void initialize(final Context app)
	{
		if (appContext == null)
		{
			appContext = app.getApplicationContext();
			ApiHub.initialize(appContext);

			if (ApiHub.getVersion("vid") < version)
			{
				ApiHub.saveVersion(
						"vid", version);
			}
		}
	}

	private static VidApi _inst = null;

	/**
	 * get singleton inst.
	 */
	public static synchronized VidApi inst()
	{
		if (_inst == null)
		{
			_inst = new VidApi();
		}
		return _inst;
	}

	/**
	 * Private, so inst() is the only way to get a client.
	 */
	private VidApi()
	{
		if (ApiHub.config_UseSeperateThreadPool)
		{
			setExecutor(new NamedThreadPool(
					logTag));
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

	public synchronized void setUrl(final String url)
	{
		baseUrl = url;
	}

	public void vidRequestGeoIp(final String szIp, final GeoIpListener listener)
	{
		// HttpUrl.parse returns null for a baseUrl that is not an http or https URL, and
		// newBuilder then throws.
		final HttpUrl.Builder builder = HttpUrl.parse(baseUrl).newBuilder();

		builder.addEncodedPathSegment("ip");
		// A null or empty IP leaves out the ip parameter, so the request goes to the ip path with
		// no query.
		if (!TextUtils.isEmpty(szIp))
		{
			builder.addQueryParameter("ip", szIp);
		}
		final String url = builder.build().toString();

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
						// getString throws when ip or country is missing, which leads to the
						// failure callback.
						final String szRetIP = jsnResult.getString("ip");
						final String szCountry = jsnResult.getString("country");
						// A country of NOT FOUND, in any case, is still a successful reply,
						// reported with a null country.
						if (szCountry != null && !szCountry.equalsIgnoreCase("NOT FOUND"))
							listener.onSSSApiVidGeoIp(true, szRetIP, szCountry);
						else
							listener.onSSSApiVidGeoIp(true, szRetIP, null);

						return;
					}
					catch (final Exception e)
					{
					}
				}
				listener.onSSSApiVidGeoIp(false, null, null);
			}
		});
		task.execute(executor, new Long[0]);
	}

	public void vidRequestGeoIp(final GeoIpListener listener)
	{
		vidRequestGeoIp(null, listener);
	}

	@Deprecated
	public void vidSignedUrl(final VidSignedUrlParams params, final SignedUrlListener listener)
	{
		final HttpUrl.Builder builder = HttpUrl.parse(baseUrl).newBuilder();

		builder.addEncodedPathSegment("episode").addEncodedPathSegment("url")
				.addQueryParameter("category", params.category)
				.addQueryParameter("group_id", params.groupId).addQueryParameter("lang", params.lang)
				.addQueryParameter("season_no", params.seasonNo)
				.addQueryParameter("episode_no", params.episodeNo);

		if (!TextUtils.isEmpty(params.device))
		{
			builder.addQueryParameter("device", params.device);
		}

		final String url = builder.build().toString();

		final HttpRequestTask task = ApiHub.createHttpRequestTask(appContext, url, null, new ResponseHandler()
		{
			@Override
			public void handleResponse(final boolean bSuccess, final String szResponse)
			{
				if (bSuccess && szResponse != null)
				{
					try
					{
						// A reply with neither episode_files nor signed_url gives an empty list,
						// not null; the listener gets null only on failure.
						listener.onSSSApiVidSignedUrl(getSignedUrlArrayListInfo(szResponse));
						return;
					}
					catch (final Exception e)
					{
					}
				}
				listener.onSSSApiVidSignedUrl(null);
			}
		});
		task.execute(executor, new Long[0]);
	}

	public void vidSignedUrl(final String uid, final SignedUrlListener listener)
	{
		final HttpUrl.Builder builder = HttpUrl.parse(baseUrl).newBuilder();

		builder.addEncodedPathSegment("episode").addEncodedPathSegment("url")
				.addQueryParameter("uid", uid);
		final String url = builder.build().toString();

		final HttpRequestTask task = ApiHub.createHttpRequestTask(appContext, url, null, new ResponseHandler()
		{
			@Override
			public void handleResponse(final boolean bSuccess, final String szResponse)
			{
				if (bSuccess && szResponse != null)
				{
					try
					{
						listener.onSSSApiVidSignedUrl(getSignedUrlArrayListInfo(szResponse));
						return;
					}
					catch (final Exception e)
					{
					}
				}
				listener.onSSSApiVidSignedUrl(null);
			}
		});
		task.execute(executor, new Long[0]);
	}

	public static class SignedUrl
	{
		public final String url;
		public final String key;
		public final boolean isDefault;
		/**
		 * Holds the entry's mb_per_min value, or 0 for a lone signed_url.
		 */
		public final double quality;

		SignedUrl(final String url, final String key, final boolean isDefault, final double quality)
		{
			this.url = url;
			this.key = key;
			this.isDefault = isDefault;
			this.quality = quality;
		}
	}

	/**
	 * isNull is true both for a missing key and for an explicit JSON null, so either counts as
	 * absent.
	 */
	private static boolean hasEpisodeFiles(final JSONObject jsnObj)
	{
		return jsnObj != null && !jsnObj.isNull("episode_files");
	}

	private static boolean hasSignedUrl(final JSONObject jsnObj)
	{
		return jsnObj != null && !jsnObj.isNull("signed_url");
	}

	public static ArrayList<SignedUrl> getSignedUrlArrayListInfo(final String szJson) throws JSONException
	{
		final JSONObject jsnRoot = new JSONObject(szJson);
		return getSignedUrlArrayListInfo(jsnRoot);
	}

	/**
	 * episode_files wins over signed_url. Each file entry needs url, key, default and mb_per_min;
	 * a missing field throws and loses the whole list, while two full entries give two items in
	 * reply order. A lone signed_url becomes one default entry with quality 0.
	 */
	public static ArrayList<SignedUrl> getSignedUrlArrayListInfo(final JSONObject jsnRoot) throws JSONException
	{
		final ArrayList<SignedUrl> retVal = new ArrayList<SignedUrl>();
		if (hasEpisodeFiles(jsnRoot))
		{
			final JSONArray arrFiles = jsnRoot.getJSONArray("episode_files");
			for (int i = 0; i < arrFiles.length(); ++i)
			{
				final JSONObject fileInfo = arrFiles.getJSONObject(i);
				final String isDecoyUrl = fileInfo.getString("url");
				final String key = fileInfo.getString("key");
				final boolean bDefault = fileInfo.getBoolean("default");
				final double mpm = fileInfo.getDouble("mb_per_min");
				retVal.add(new SignedUrl(
						isDecoyUrl, key, bDefault, mpm));
			}
		}
		else if (hasSignedUrl(jsnRoot))
		{
			final String szUrl = jsnRoot.getString("signed_url");
			final String key = jsnRoot.getString("key");
			retVal.add(new SignedUrl(
					szUrl, key, true, 0));
		}

		return retVal;
	}

	/**
	 * arrUrl is null when the request or the parsing failed.
	 */
	public interface SignedUrlListener
	{
		public abstract void onSSSApiVidSignedUrl(final ArrayList<SignedUrl> arrUrl);
	}

	public interface GeoIpListener
	{
		public abstract void onSSSApiVidGeoIp(final boolean bSuccess, final String szIp,
				final String szCountry);
	}
}
