/*
 * Downloads the campaign list on a background thread by posting an encoded query string to the
 * SDK's campaign URL. On the main thread it then parses the reply into the SDK instance and
 * announces the outcome with a broadcast intent. doInBackground hands off to fetchCampaignList and
 * onPostExecute to deliverResult, so the downloading flag on the shared parameter object is set
 * when the fetch starts and cleared when the result is delivered. The worker thread writes
 * timedOut, and deliverResult reads it to choose which failure broadcast to send.
 */
package com.igaworks.adpopcorn.cores.request;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.igaworks.adpopcorn.cores.response.CampaignListParser;
import com.igaworks.adpopcorn.cores.AdPopcornSdk;
import com.igaworks.adpopcorn.cores.AdPopcornParameter;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class CampaignListTask extends AsyncTask<Void, Void, String> 
{
	private AdPopcornParameter sdkParameter;
	private Context context;
	private String taskName = "ApGetCampaignListTask";
	/**
	 * Holds the body of the reply. It stays "" when the reply has no entity, so a bodiless reply
	 * is passed on as "" rather than null.
	 */
	private String responseString = "";
	/**
	 * Chooses which broadcast reports a failure. When false, every failure sends failAction. When
	 * true, a timeout sends alertAction and any other failure sends serverErrorAction.
	 */
	private boolean serverErrorMode = false;
	private String successAction = "com.IGAWorks.AdPOPcorn.SUCCESS";
	private String failAction = "com.IGAWorks.AdPOPcorn.FAIL";
	private String alertAction = "com.IGAWorks.AdPOPcorn.ALERT";
	private String serverErrorAction = "com.IGAWorks.AdPOPcorn.SERVER_ERROR";
	/**
	 * Set only by a connect or socket timeout in fetchCampaignList, and read only on the
	 * null-result path of deliverResult.
	 */
	private boolean timedOut = false;
	/**
	 * Used both to build the POST parameters and as the key in setCampaignListArray, so the parsed
	 * list is stored under the type it was requested for.
	 */
	private int listType;
	private String userParam;

	/**
	 * Reads the parameter object from the SDK instance for this context once, here, and keeps it
	 * for both the fetch and the delivery.
	 */
	public CampaignListTask(String _task, boolean serverMode, Context c, int listType, String userParam)
	{
		this.serverErrorMode = serverMode;
		this.context = c;
		sdkParameter = AdPopcornSdk.getAdPOPcornSDKInstance(context).getParameter();
		timedOut = false;
		this.listType = listType;
		this.userParam = userParam;
	}

	/**
	 * Returns the reply body, "" for a reply without an entity, or null when any exception is
	 * thrown. A null return is what sends deliverResult down its failure branch.
	 */
	protected String fetchCampaignList(Void... params) {
		String httpResponseString = null;
		try {
			sdkParameter.setCampaignListDownloading(true);
			HttpClient httpClient = new DefaultHttpClient();
			
			HttpParams httpParams = httpClient.getParams();
			
			// The connect and read timeouts are both 10000 ms. Going over either one raises one of
			// the two timeout exceptions caught below.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			
			httpClient.getParams().setParameter("http.useragent",System.getProperty("http.agent"));
			
			String url = sdkParameter.getGetCampaignJsonListUrlForPost();
			Log.d("IGAW_QA", taskName + ": URL for getCampaignList : " + url);
			HttpPost httpRequest = new HttpPost(url);
			
			// The whole request travels as one form field named querystring, whose value the
			// parameter object builds from the list type and the user parameter.
			String queryString = sdkParameter.getPostBase64HttpParam(context, listType, userParam);            
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("querystring", queryString));
			
			Log.d("IGAW_QA", taskName + ": querystring : " + queryString);
			httpRequest.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			
			if (entity != null) {
			    try {
			    	responseString = EntityUtils.toString(entity);
				} finally {
					entity.consumeContent();
				}
			    
			    Log.i(taskName, responseString);
			}
			// This is reached only after execute returns, so an exception anywhere above leaves
			// the return value null.
			httpResponseString = responseString;
		} catch (ConnectTimeoutException e) {
			this.timedOut = true;
		} catch (SocketTimeoutException e) {
			this.timedOut = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpResponseString;
	}

	/**
	 * Runs on the main thread. The downloading flag is cleared first, on every path. A non-null
	 * result that parses sends successAction, and a JSONException sends failAction or
	 * serverErrorAction depending on the mode. For a null result, with serverErrorMode true and a
	 * 10 s connect timeout, timedOut is true and alertAction is sent; a refused connection instead
	 * leaves timedOut false and sends serverErrorAction.
	 */
	protected void deliverResult(String result) 
	{
		super.onPostExecute(result);
		sdkParameter.setCampaignListDownloading(false);

		if (result != null) 
		{
			Log.d("IGAW_QA", taskName + ": httpResponseString : " + result);
			try {
		    	// The parsed list is stored before the success broadcast, so receivers of that
		    	// intent can read it.
		    	AdPopcornSdk.getAdPOPcornSDKInstance(context).setCampaignListArray(CampaignListParser.convertCampaignList(context, result), listType);
		    	Intent retIntent = new Intent();
		    	retIntent.setAction(successAction);
		    	
		    	context.sendBroadcast(retIntent);	    	
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    	if (!serverErrorMode) {
		    		Intent retIntent = new Intent();
		    		retIntent.setAction(failAction);
		    		
		    		context.sendBroadcast(retIntent);
		    	} else {
		    		Intent retIntent = new Intent();
		    		retIntent.setAction(serverErrorAction);
		    		
		    		context.sendBroadcast(retIntent);	    		
		    	}
		    }
		} else {
			if (!serverErrorMode) {
				Intent retIntent = new Intent();
				retIntent.setAction(failAction);
				
				context.sendBroadcast(retIntent);
			} else {
				if (timedOut) {
					Intent retIntent = new Intent();
		    		retIntent.setAction(alertAction);
		    		
		    		context.sendBroadcast(retIntent);
				} else {
					Intent retIntent = new Intent();
		    		retIntent.setAction(serverErrorAction);
		    		
		    		context.sendBroadcast(retIntent);
				}
			}			
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return fetchCampaignList(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}
	
	/**
	 * Shuts down the client's connection manager only when both the client and its manager are
	 * non-null. A null client is ignored.
	 */
	public void safeClose(HttpClient httpClient) 
	{
		if(httpClient != null)
		{
			if(httpClient.getConnectionManager() != null)
			{
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
