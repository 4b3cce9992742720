/*
 * Performs a blocking HTTP GET and streams the response body into a file. download opens an
 * AndroidHttpClient with a 5 s connect timeout and an 8 s read timeout, rejects any status but
 * 200, copies the entity through IoUtils, and closes the client in every case. getInstance returns
 * a new object on each call.
 */
package com.igaworks.imagecache;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("NewApi")
public class HttpDownloader {
	
	public static final int CONNECTION_TIMEOUT_LENGTH = 5000;
	public static final int SOCKET_TIMEOUT_LENGTH = 8000;
	
	/**
	 * Overwrites the file with the whole body, then consumes the entity even if the copy throws,
	 * so the response content is released.
	 */
	private File writeEntityToFile(HttpEntity entity, File file) throws IOException {
        try {
            IoUtils.copy(entity.getContent(), file);
        } finally {
            IoUtils.close(null);
            entity.consumeContent();
        }
        return file;
    }

    private void checkStatus(HttpResponse response) throws IOException {
        int status = response.getStatusLine().getStatusCode();
        // Any other code, even 201 or 204, becomes an IOException with the code in its message.
        if (status != HttpStatus.SC_OK) {
            throw new IOException("invalid response code:" + status);
        }
    }

    public static HttpDownloader getInstance() {
        return new HttpDownloader();
    }

    public File download(String href, File file) throws IOException {
        AndroidHttpClient client = null;
        HttpGet request = null;
        try {
        	client = AndroidHttpClient.newInstance("ANDROID");
            request = new HttpGet(href);
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_LENGTH);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_LENGTH);
            HttpResponse response = client.execute(request);
            checkStatus(response);
            return writeEntityToFile(response.getEntity(), file);
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            if (request != null) {
                request.abort();
            }
            throw e;
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

}
