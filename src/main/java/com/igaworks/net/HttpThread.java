/*
 * Performs one HTTP GET or POST on its own thread with Apache HttpClient and hands the response
 * body to a ResponseCallback. GET sends params in the URL query and POST sends them as a
 * form-encoded body. With encodeParams set, the whole encoded query is Base64-encoded and sent as
 * a single queryString parameter. A body is delivered on the main looper through a Handler. A
 * missing entity or any exception gives callback(null) on this worker thread instead.
 */
package com.igaworks.net;

import android.content.Context;
import android.os.Handler;

import com.igaworks.core.IgawLogger;
import com.igaworks.interfaces.ResponseCallback;
import com.igaworks.util.Base64Coder;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpThread extends Thread {

	/**
	 * Any method value other than GET takes the POST branch in run.
	 */
	public static final int GET = 0;
	public static final int POST = 1;

	/**
	 * For GET, run appends the query to this field in place.
	 */
	private String url = "";
	private int method;
	private List <NameValuePair> params;
	private ResponseCallback callback;
	/**
	 * Written on the worker thread and read by the Runnable posted to the main thread.
	 */
	private String response = "";
	private Context context;
	private boolean encodeParams;

	/**
	 * Defaults encodeParams to false.
	 */
	public HttpThread(Context context, int method, String url, List <NameValuePair> params, ResponseCallback callback) {
		this(context, method, url, params, callback, false);
	}
	
	public HttpThread(Context context, int method, String url, List <NameValuePair> params, ResponseCallback callback, boolean encodeParams) {
		this.url = url;
		this.method = method;
		this.params = params;
		this.callback = callback;
		this.context = context;
		this.encodeParams = encodeParams;
	}

	@Override
	public void run() {
		try {
			// Bound to the main looper, so only the success callback runs on the UI thread.
			final Handler handler = new Handler(context.getMainLooper());
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);    // 연결시 타임아웃 시간
			HttpConnectionParams.setSoTimeout(httpParams, 8000);            // 수신시 타임아웃 시간
			HttpClient client = new DefaultHttpClient(httpParams);

			HttpEntity httpEntity = null;
			if (method == GET) {
				String queryString = URLEncodedUtils.format(params, "UTF-8");
				if (!url.contains("?")) {
					url += "?";
				} else {
					url += "&";
				}
				
				if(encodeParams){
					url += "queryString="+ Base64Coder.encodeString(queryString);
				}else{
					url += queryString;
				}
              
				HttpGet httpget = new HttpGet(url);
				IgawLogger.Logging(context, "IGAW_QA", "getPromotionInfo > url = " + url, 3, true);
				
				HttpResponse httpResponse = null;

				
				// Any IOException, timeouts included, is printed here and httpResponse stays null.
				// getEntity then throws a NullPointerException, which the outer generic catch
				// turns into callback(null).
				try {
					httpResponse =  client.execute(httpget);
				} catch (ClientProtocolException e) {
					e.printStackTrace();	
				} catch (IOException e) {
					e.printStackTrace();			
				}
				
				httpEntity = httpResponse.getEntity();
			} else {
				HttpPost httppost = new HttpPost(url);										
				String reqName = httppost.getURI().getPath();
				try{
			         if( reqName.contains("/") && reqName.lastIndexOf("/") < reqName.length() - 1 )
			                reqName = reqName.substring(reqName.lastIndexOf("/") + 1);
				}catch(Exception e){}
				
				IgawLogger.Logging(context, "IGAW_QA", "ADBrix HTTP thread > reqName : " + url 
						 + ", param size: " + params.size(), 3, true);
				// The caller's list is changed in place, and afterwards it holds only the single
				// queryString pair.
				if(encodeParams){					
					String queryString = URLEncodedUtils.format(params, "UTF-8");
					params.clear();
					params.add(new BasicNameValuePair("queryString", Base64Coder.encodeString(queryString)));
				}
				
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
				httpEntity =client.execute(httppost).getEntity();
			}
			// The body is read on the worker thread and then posted, so the callback never blocks
			// on network reads.
			if(httpEntity != null) {
				response = EntityUtils.toString(httpEntity);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(response);
					}
				});
			} else {
				IgawLogger.Logging(context, "IGAW_QA", "HttpThreadForPostTracking >> httpEntity == null", 3);
				// Unlike the success path, this call runs on the worker thread, so callbacks have
				// to cope with both threads.
				callback.callback(null);
			}

		} catch(SocketTimeoutException e) {
			IgawLogger.Logging(context, "IGAW_QA", "SocketTimeoutException", 0);
			callback.callback(null);
		} catch(ConnectTimeoutException e) {
			IgawLogger.Logging(context, "IGAW_QA", "ConnectTimeoutException", 0);
			callback.callback(null);
		} catch (Exception e) {
			IgawLogger.Logging(context, "IGAW_QA", "Exception : " + e.getMessage(), 0);
			callback.callback(null);
		}
	}

}
