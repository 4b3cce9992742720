/*
 * Client for an event service: it lists a game's events for a player, reads an event's count, and
 * applies a player to an event. Applying works either by query string or by a posted form that can
 * name a target player. Each call builds a URL from baseUrl and the player's keys, runs an
 * HttpRequestTask from ApiHub on the executor, and turns the JSON reply into a listener callback
 * with a success flag. A reply succeeds only when it parses and, for object replies, carries
 * success true; any other case reports false with 0 or null.
 */
package kr.co.sysavan.api;

import android.content.Context;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import kr.co.sysavan.api.HttpRequestTask.ResponseHandler;
import kr.co.sysavan.sspatcher.NamedThreadPool;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventApi
{
	public static final String SSSAPI_EVENT_URL = System.getProperty("ssgame.server", "https://api.service-host.example");
	public static final String SSSAPI_EVENT_TEST_URL = System.getProperty("ssgame.server", "http://api.service-host.example");

	private String baseUrl = SSSAPI_EVENT_URL;
	ThreadPoolExecutor executor;
	private static final int version = 1;
	private static final String logTag = "sssapi_event";

	private static Context appContext = null;

	public static void initialize(final Context app)
	{
		if (appContext == null)
		{
			appContext = app.getApplicationContext();
			ApiHub.initialize(appContext);

			if (ApiHub.getVersion("event") < version)
			{
				ApiHub.saveVersion(
						"event", version);
			}

		}
	}

	private static EventApi _inst = null;

	public static synchronized EventApi inst()
	{
		if (_inst == null)
		{
			_inst = new EventApi();
		}

		return _inst;
	}

	public EventApi()
	{
		if (ApiHub.config_UseSeperateThreadPool)
		{
			setExecutor(new NamedThreadPool(
					"sssapi_event"));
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

	public void eventApplyByEventId(final SSApiPlayer player, final int event_id,
			final EventAppliedListener listener)
	{
		// raw offset of the default time zone in seconds
		final int tzOffsetSeconds = TimeZone.getDefault().getRawOffset() / 1000;
		// getRawOffset leaves out daylight saving, so a zone at UTC+9 gives 32400 seconds and the
		// string +32400.
		final String tzOffset = String.format(Locale.US, "+%d", tzOffsetSeconds);
		// Unlike recommendEventApply, this puts every parameter in the query string and sends no
		// body, so the request is a GET.
		final String url =
				String.format(Locale.US, "%s/event/apply/?private_key=%s&event_id=%d&tz_offset=%s", baseUrl,
						player.getPrivateKey(), event_id, tzOffset);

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
						// A reply that parses but lacks success true falls through to the failure
						// callback, and so does a parse error, which is dropped without logging.
						if (jsnResult.optBoolean("success", false))
						{
							// optInt gives 0 when count is missing or not numeric.
							final int count = jsnResult.optInt("count");
							listener.onSSSApiEventApplied(true, count);
							return;
						}
					}
					catch (final Exception e)
					{
					}
				}
				listener.onSSSApiEventApplied(false, 0);
			}
		});
		task.execute(executor, new Long[0]);
	}

	/**
	 * Get event's count
	 * 
	 * @param ssPlayer
	 *            publickey required.
	 */
	public void eventCheck(final SSApiPlayer ssPlayer, final int eventId,
			final EventCheckListener listener)
	{
		// Only the public key is needed; eventId becomes a path segment before the query.
		final String url =
				String.format(Locale.US, "%s/event/check/%d/?public_key=%s", baseUrl, eventId,
						ssPlayer.getPublicKey());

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
						if (jsnResult.optBoolean("success", false))
						{
							final int count = jsnResult.optInt("count");
							listener.onSSSApiEventCheck(true, count);
							return;
						}
					}
					catch (final Exception e)
					{
					}
				}
				listener.onSSSApiEventCheck(false, 0);
			}
		});
		task.execute(executor, new Long[0]);
	}

	/**
	 * Get event list of player's game.
	 * 
	 * @param player
	 *            realm, public_key required.
	 */
	public void eventList(final SSApiPlayer player, final boolean all, final EventListListener listener)
	{
		// raw offset of the default time zone in seconds
		final int tzOffsetSeconds = TimeZone.getDefault().getRawOffset() / 1000;
		final String tzOffset = String.format(Locale.US, "+%d", tzOffsetSeconds);
		final String url =
				String.format("%s/event/?public_key=%s&realm=%s&tz_offset=%s&all=%s", baseUrl,
						player.getPublicKey(), player.getRealm(), tzOffset, String.valueOf(all));

		final HttpRequestTask task = ApiHub.createHttpRequestTask(appContext, url, null, new ResponseHandler()
		{
			@Override
			public void handleResponse(final boolean bSuccess, final String szResponse)
			{
				if (bSuccess && szResponse != null)
				{
					try
					{
						// The reply must be a JSON array; an object reply throws and ends in the
						// failure callback.
						final JSONArray jArr = new JSONArray(szResponse);

						final JSONArray resultArray = new JSONArray();
						if (jArr != null)
						{
							JSONObject item;
							for (int i = 0; i < jArr.length(); ++i)
							{
								// Entries that are not objects are skipped. Given
								// {applied_count:0}, {applied_count:2} and {allow_multiple:true,
								// applied_count:3}, the first and third are kept.
								item = jArr.optJSONObject(i);
								if (item != null)
								{
									// keep events that allow multiple applications or were not applied yet
									if (item.optBoolean("allow_multiple", false)
											|| item.optInt("applied_count", 0) == 0)
									{
										resultArray.put(item);
									}
								}
							}
							// A reply with no matching entries still reports success, with an
							// empty array.
							listener.onSSSApiEventList(true, resultArray);
							return;
						}
					}
					catch (final Exception e)
					{

					}
				}

				listener.onSSSApiEventList(false, null);
			}
		});
		task.execute(executor, new Long[0]);
	}

	/**
	 * Apply for an event. The target keys are sent only when they are not null.
	 * 
	 * @param player
	 *            private key required.
	 */
	public void recommendEventApply(final SSApiPlayer player, final int eventId,
			final String targetPublickKey, final String targetAliasKey, final EventAppliedListener listener)
	{
		// No query string here: all fields go in a form body, so HttpRequestTask POSTs to the same
		// apply path that eventApplyByEventId uses.
		final String url = String.format("%s/event/apply/", baseUrl);

		// raw offset of the default time zone in seconds
		final int tzOffsetSeconds = TimeZone.getDefault().getRawOffset() / 1000;
		final String tzOffset = String.format(Locale.US, "+%d", tzOffsetSeconds);

		final FormBody.Builder bodyBuilder = new FormBody.Builder();
		bodyBuilder.add("tz_offset", tzOffset);
		bodyBuilder.add("private_key", player.getPrivateKey());
		bodyBuilder.add("event_id", String.format(Locale.US, "%d", eventId));

		// for_public_key and for_name_key are each optional and independent; with both null, the
		// body holds the same fields as a plain apply.
		if (targetPublickKey != null)
			bodyBuilder.add("for_public_key", targetPublickKey);

		if (targetAliasKey != null)
			bodyBuilder.add("for_name_key", targetAliasKey);

		final RequestBody body = bodyBuilder.build();

		final HttpRequestTask task = ApiHub.createHttpRequestTask(appContext, url, body, new ResponseHandler()
		{
			@Override
			public void handleResponse(final boolean isSuccess, final String response)
			{
				if (isSuccess && response != null)
				{
					try
					{
						final JSONObject jsnResult = new JSONObject(response);
						if (jsnResult.optBoolean("success", false))
						{
							final int retV = jsnResult.optInt("count");
							listener.onSSSApiEventApplied(true, retV);
							return;
						}
					}
					catch (final Exception e)
					{
					}
				}
				listener.onSSSApiEventApplied(false, 0);
			}
		});

		task.execute(executor, new Long[0]);
	}

	public synchronized void setUrl(final String url)
	{
		baseUrl = url;
	}

	/**
	 * Used by both apply calls; count is 0 on any failure.
	 */
	public interface EventAppliedListener
	{
		public abstract void onSSSApiEventApplied(final boolean bSuccess, final int count);
	}

	public interface EventListListener
	{
		public abstract void onSSSApiEventList(final boolean bSuccess, final JSONArray jsn);
	}

	public interface EventCheckListener
	{
		public abstract void onSSSApiEventCheck(final boolean bSuccess, final int count);
	}
}
