/*
 * Runs numbered network and package-check requests as background tasks and routes each result back
 * to a listener keyed by request type. sendRequest registers the listener and then picks a task.
 * Most types issue an HTTP GET on url + queryString through the shared 3-second client, the social
 * campaign type POSTs through its own 10-second client, and two types only ask the package
 * manager. Each task builds a RequestResult in onPostExecute and passes it to dispatchResponse.
 * The listener map and the GET request, response and entity fields are shared by all tasks of one
 * manager.
 */
package com.igaworks.adpopcorn.cores.request;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.igaworks.adpopcorn.api.ResponseListener;
import com.igaworks.adpopcorn.cores.common.Logger;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RequestManager{
	/**
	 * Request type codes passed to sendRequest and echoed back to listeners. A value outside 0 to
	 * 14 registers its listener but starts no task.
	 */
	public static final int 
	PARTICIPATE_INFO= 0, 
	PARTICIPATE_CAMPAIGN = 1,
	CHECK_PACKAGE_NAME = 2,
	REWARD_SCHEME_EVENT = 3,
	GET_SNS_INFO =4,
	CHECK_FB_FAVORITE = 5,
	REWARD_FB_EVENT = 6,
	CHECK_TSTORE_PACKAGE = 7,
	CHECK_TSTORE_PURCHASE = 8,
	GET_COUPON_INFO = 9,
	GET_REWARD_ITEM = 10,
	GET_CAMPAIGN_HISTORY = 11,
	GET_SOCIAL_CAMPAIGN = 12,
	GET_SOCIAL_CAMPAIGN_DETAIL = 13,
	GET_SOCIAL_MY_RANKING = 14;
	
	
	private Context context;
	/**
	 * Its 3000 ms connect and read timeouts apply to every HttpGetTask of this manager.
	 */
	private HttpClient httpClient;
	private HttpParams params;
	/**
	 * Written by each HttpGetTask rather than held in locals, so every GET task of this manager
	 * shares them.
	 */
	private HttpGet httpget;
	private HttpResponse response;
	private HttpEntity entity;
	
	/**
	 * Insertion-ordered, so the first key its iterator returns is the oldest registration. Created
	 * lazily on the first registration.
	 */
	private LinkedHashMap<Integer, ResponseListener> requestListeners;
	
	private Logger logger = new Logger();

	public RequestManager(Context c) {
		context = c;
		httpClient = new DefaultHttpClient(); 
		params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 3000);
	}
	
	/**
	 * Keeps at most one listener per request type. Replacing a type's listener keeps that type's
	 * original position in the order. When there are 16 entries, the oldest is evicted before the
	 * put, leaving 15, and a new type brings the count back to 16, so the map never holds more
	 * than 16.
	 */
	private void registerListener(int requestType, ResponseListener listener) 
	{
		if (requestListeners == null) requestListeners = new LinkedHashMap<Integer, ResponseListener>();
		
		// Drop the oldest listener once more than 15 are registered
		if(requestListeners.size() > 15)
		{
			// The removal is followed at once by break, so exactly one entry is dropped and the
			// iterator is never advanced after the map changes.
			Iterator<Integer> listener_iter = requestListeners.keySet().iterator();
			while(listener_iter.hasNext())
			{
				int id = listener_iter.next();
				requestListeners.remove(id);
				break;
			}
		}
		
		// Registering the same listener object again for its type leaves the map unchanged.
		if (requestListeners.get(requestType) == null || requestListeners.get(requestType) != listener) {
			
			
			requestListeners.put(requestType, listener);
		}
	}
	
	/**
	 * Runs on the main thread from each task's onPostExecute. A matched listener is called once
	 * and then removed, so a later result of the same type goes to all remaining listeners unless
	 * a new one is registered for it. For example, with listeners for types 2 and 9 and a result
	 * for type 1, both are called with type 1 and both stay registered.
	 */
	private void dispatchResponse(int requestType, RequestResult result) 
	{
		if (requestListeners == null) {
			/* There was no listener. Do nothing. */
		} else {
			ResponseListener receiver = (ResponseListener) requestListeners.get(requestType);
			if (receiver == null) {
				/* No listener for this type: notify every registered one. */
				Iterator<Integer> listener_iter = requestListeners.keySet().iterator();
				while(listener_iter.hasNext())
				{
					int id = listener_iter.next();
					ResponseListener temp = requestListeners.get(id);
					temp.onNetResponseListener(requestType, result);	
				}
 			} else {
 				receiver.onNetResponseListener(requestType, result);
 				requestListeners.remove(requestType);
			}
		}
	}

	/**
	 * How url and queryString are used depends on the type. GET types append queryString to url.
	 * The social campaign type posts queryString as a form field. CHECK_PACKAGE_NAME reads url as
	 * a package name and queryString "PRE" as a flag. CHECK_TSTORE_PACKAGE ignores both.
	 */
	public void sendRequest(int requestType, String url, String queryString, ResponseListener listener) 
	{
		// The listener is registered before the task starts, so it is already in the map when
		// onPostExecute dispatches.
		registerListener(requestType, listener);

		switch (requestType) {
		case PARTICIPATE_CAMPAIGN:
			new HttpGetTask(requestType, url + queryString).execute();
			break;
		case PARTICIPATE_INFO:
			new HttpGetTask(requestType, url + queryString).execute();
			break;
		case CHECK_PACKAGE_NAME:
			new PackageCheckTask(context, requestType, url, queryString).execute();
			break;	
		case REWARD_SCHEME_EVENT:
			new HttpGetTask(requestType, url + queryString).execute();
			break;	
		case GET_SNS_INFO:
			new HttpGetTask(requestType, url + queryString).execute();
			break;	
		case CHECK_FB_FAVORITE:
			new HttpGetTask(requestType, url + queryString).execute();
			break;	
		case REWARD_FB_EVENT:
			new HttpGetTask(requestType, url + queryString).execute();
			break;	
		case CHECK_TSTORE_PACKAGE:
			new TstorePackageCheckTask(context, requestType).execute();
			break;	
		case CHECK_TSTORE_PURCHASE:
			new HttpGetTask(requestType, url + queryString).execute();
			break;	
		case GET_COUPON_INFO:
			new HttpGetTask(requestType, url + queryString).execute();
			break;	
		case GET_REWARD_ITEM:
			new HttpGetTask(requestType, url + queryString).execute();
			break;	
		case GET_CAMPAIGN_HISTORY:
			new HttpGetTask(requestType, url + queryString).execute();
			break;	
		case GET_SOCIAL_CAMPAIGN:
			new SocialCampaignTask(requestType, url, queryString).execute();
			break;	
		case GET_SOCIAL_CAMPAIGN_DETAIL:
			new HttpGetTask(requestType, url + queryString).execute();
			break;	
		case GET_SOCIAL_MY_RANKING:
			new HttpGetTask(requestType, url + queryString).execute();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches url through the shared client and reports the body together with a timeout flag. The
	 * body stays "" whenever the fetch fails.
	 */
	private class HttpGetTask extends AsyncTask<String, Void, Void> {
		private final String taskName = "GetHttpRequestTask";
		private int requestType;
		private String responseString = "";
		private String url = "";
		private boolean timedOut;

		private HttpGetTask(int requestType, String url) {
			super();
			this.requestType = requestType;
			this.url = url;
			this.timedOut = false; 
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				logger.logging(taskName, "requestType = " + requestType, Log.VERBOSE);
				logger.logging(taskName, "url = " + url, Log.VERBOSE);
				
				// Assigns the manager's shared fields, not locals.
				httpget = new HttpGet(url);
				response = httpClient.execute(httpget);
				entity = response.getEntity();
				responseString = EntityUtils.toString(entity);
				entity.consumeContent();
			// This is for socket/connect timeout exceptions	
			} catch (SocketTimeoutException e ) {	
				timedOut = true;
			}  catch (ConnectTimeoutException e ) {	
				timedOut = true;
			}
			// This is all other exceptions	
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Runs on the main thread after doInBackground and reports whatever the fields hold, even
		 * after a failure.
		 */
		protected void onPostExecute(Void result) {
			RequestResult requestResult = new RequestResult();
			requestResult.setTimeout(timedOut);
			requestResult.setResponseString(responseString);
			
			dispatchResponse(requestType, requestResult);
		}
	}
	
	/**
	 * Posts queryString as the single querystring form field through a new client with 10000 ms
	 * timeouts, separate from the manager's shared 3000 ms client.
	 */
	public class SocialCampaignTask extends AsyncTask<String, Void, Void> {

		private final String taskName = "getSocialCampaignTask";
		private String responseString = "";
		private String url = "";
		private int requestType;
		private boolean timedOut;
		private String queryString;
		
		public SocialCampaignTask(int requestType, String url, String queryString) {
			this.requestType = requestType;
			this.url = url;
			this.timedOut = false; 
			this.queryString = queryString;
		}

		@Override
		protected Void doInBackground(String... arg0) {
			
			try {
				logger.logging(taskName, "url = " + url, Log.VERBOSE);
				logger.logging(taskName, "querystring = " + queryString, Log.VERBOSE);
				
				// This local client is created per task, so its longer timeouts do not change the
				// shared one.
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				
				HttpPost httpRequest = new HttpPost(url);
				
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	
				nvps.add(new BasicNameValuePair("querystring", queryString));
				
				httpRequest.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
				
				HttpEntity entity = client.execute(httpRequest).getEntity();
			
				if (entity != null) {
					try {
						responseString = EntityUtils.toString(entity);
					} finally {
						// consumeContent runs even if reading the body throws.
						entity.consumeContent();
					}
				}
			} catch (SocketTimeoutException e) {
				timedOut = true;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				timedOut = true;
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		protected void onPostExecute(Void result) {
			RequestResult requestResult = new RequestResult();
			requestResult.setTimeout(timedOut);
			requestResult.setResponseString(responseString);

			dispatchResponse(requestType, requestResult);
		}
		
	}

	/**
	 * Checks through the package manager whether the package named by reqUrl is installed. No
	 * network request is made.
	 */
	public class PackageCheckTask extends AsyncTask<String, Void, Void> 
	{
		private int requestId;
		private boolean installed;
		private Context context;
		private String packageName = "";
		private boolean prePackageCheck;
		
		public PackageCheckTask(Context context, int requestId, String reqUrl, String queryString)
		{
			this.context = context;
			this.requestId = requestId;
			this.packageName = reqUrl;
			installed = false;
			
			// queryString must be non-null. Only the exact string "PRE" sets the flag; anything
			// else clears it.
			if(queryString.equals("PRE"))
			{
				prePackageCheck = true;
			}
			else
			{
				prePackageCheck = false;
			}
		}
		
		protected Void checkPackageInstalled(String... params) 
		{
			// A null name or the literal "default_schema" skips the lookup, leaving installed
			// false.
			if (packageName != null
					&& !packageName.equals("default_schema")) {
				try {

					// getApplicationInfo throws for a package that is not installed. Any exception
					// here counts as not installed.
					context.getPackageManager().getApplicationInfo(
							packageName, 0);
					installed = true;
				} catch (Exception e) {
					installed = false;
				}
			}

			return null;
		}
		
		/**
		 * Sets only installed and prePackageCheck; the response string is left null.
		 */
		protected void deliverResult(Void result)
		{
			RequestResult requestResult = new RequestResult();
			requestResult.setInstalled(installed);
			requestResult.setPrePackageCheck(prePackageCheck);
		
			dispatchResponse(requestId, requestResult);
		}

		@Override
		protected Void doInBackground(String... params) {
			
			
			return checkPackageInstalled(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			
			deliverResult(result);
		}
		
		
	}
	
	/**
	 * Performs the same installation check as PackageCheckTask, but for the fixed package name
	 * below and without the pre-check flag.
	 */
	public class TstorePackageCheckTask extends AsyncTask<String, Void, Void> 
	{
		private String taskName = "CheckTstorePackageTask";
		private int requestId;
		private boolean installed;
		private Context context;
		private String tstorePackage = "com.skt.skaf.A000Z00040";
		
		public TstorePackageCheckTask(Context context, int requestId)
		{
			this.context = context;
			this.requestId = requestId;
			installed = false;
		}
		
		protected Void checkTstorePackage(String... params) 
		{
		
			try {

				context.getPackageManager().getApplicationInfo(
						tstorePackage, 0);
				installed = true;
			} catch (Exception e) {
				installed = false;
			}

			return null;
		}
		
		protected void deliverResult(Void result)
		{
			RequestResult requestResult = new RequestResult();
			requestResult.setInstalled(installed);
		
			dispatchResponse(requestId, requestResult);
		}

		@Override
		protected Void doInBackground(String... params) {
			
			
			return checkTstorePackage(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			
			deliverResult(result);
		}
		
		
	}
}
