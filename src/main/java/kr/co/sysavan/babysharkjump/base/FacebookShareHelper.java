/*
 * Posts a local picture with a message to the user's Facebook photos. The constructor keeps the
 * activity weakly, along with the message and path. On first use it also builds the static client,
 * request runner and session listener that every later instance shares. shareFacebook restores the
 * saved session and posts at once if it is valid; otherwise it asks for authorization, and
 * LoginDialogListener posts after login succeeds. The host activity must forward onActivityResult
 * so that authorization can finish.
 */
package kr.co.sysavan.babysharkjump.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.ssbooks.share.BaseRequestListener;
import com.ssbooks.share.SessionEvents;
import com.ssbooks.share.SessionStore;
import com.ssbooks.share.facebook.AsyncRequestRunner;
import com.ssbooks.share.facebook.DialogError;
import com.ssbooks.share.facebook.FacebookClient;
import com.ssbooks.share.facebook.FacebookError;
import com.ssbooks.share.facebook.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;

class FacebookShareHelper
{
	ProgressDialog progressDialog;
	WeakReference< Activity > activityRef = new WeakReference<Activity>( null );
	String shareMessage = "";
	String picturePath = "";

	/**
	 * Static and shared by all instances; they are set only when session is still null, so
	 * Constants.FACEBOOK_APP_ID is read once.
	 */
	static FacebookClient session;
	static AsyncRequestRunner graphRequester;
	static SessionListener sessionListener;
	static Context appContext;

	public FacebookShareHelper( Activity activity, String shareMessage, String path ) 
	{
		activityRef = new WeakReference<Activity>( activity );
		
		this.shareMessage = shareMessage;
		this.picturePath = path;

		// A null session marks first use, so the auth and logout listeners are registered only
		// once however many helpers are created.
		if ( session == null ) {
			appContext = activity.getApplicationContext();

			session = new FacebookClient( Constants.FACEBOOK_APP_ID );
			graphRequester = new AsyncRequestRunner( session );
			sessionListener = new SessionListener();

			SessionEvents.addAuthListener( sessionListener );
			SessionEvents.addLogoutListener( sessionListener );
		}
	}

	private void postPhoto()
	{
		// The dialog cannot be cancelled, so it stays up until WallPostRequestListener.onComplete
		// or the catch block below dismisses it.
		progressDialog = new ProgressDialog( activityRef.get() );
		progressDialog.setMessage( "Loading..." );
		progressDialog.setCancelable(false);
		progressDialog.setOwnerActivity( activityRef.get() );
		progressDialog.show();

		try {

			// decodeFile yields null for an unreadable path; the resulting exception is caught,
			// logged and the dialog dismissed.
			Bitmap image = BitmapFactory.decodeFile( picturePath );

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The JPEG bytes at quality 100 are sent as the "picture" field, with the message, in
			// a POST to "me/photos".
			image.compress( Bitmap.CompressFormat.JPEG, 100, baos );
			byte[] b = baos.toByteArray();

			Bundle params = new Bundle();
			params.putString("message", shareMessage);
			params.putByteArray("picture", b);

			graphRequester.request( "me/photos", params, "POST", new WallPostRequestListener(), null );

			// The bundle already holds the compressed bytes in b, so the request no longer uses
			// the bitmap itself.
			image.recycle();
			
		} catch ( Exception e) {
			e.printStackTrace();
			if ( progressDialog.isShowing() )
				progressDialog.dismiss();
		}
	}

	public static void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Does nothing until a helper has been constructed; otherwise it passes the activity
		// result to the client to complete a pending authorize.
		if ( session != null )
			session.authorizeCallback( requestCode, resultCode, data );
	}

	public void shareFacebook()
	{
		// Needs the constructor to have run, since session is used without a null check.
		SessionStore.restore( session, appContext );

		if ( session.isSessionValid() ) {

			postPhoto();

		} else {

			String[] permissions = { "publish_actions", "publish_stream" };
			// Only a successful login posts the photo; failures and cancels just report a login
			// error.
			session.authorize( activityRef.get(), permissions, new LoginDialogListener() );
		}
	}

	static class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener
	{
		@Override
		public void onAuthSucceed() {
			// Saving here lets later shareFacebook calls restore a valid session and skip the
			// login dialog.
			SessionStore.save( session, appContext );
		}

		@Override
		public void onAuthFail(String error) {
		}

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			SessionStore.clear( appContext );
		}
	}

	class LoginDialogListener implements FacebookClient.DialogListener
	{
		@Override
		public void onComplete( Bundle values ) {
			SessionEvents.onLoginSuccess();
			postPhoto();
		}	

		@Override
		public void onFacebookError( FacebookError facebookError ) {
			SessionEvents.onLoginError(facebookError.getMessage());
		}

		@Override
		public void onError( DialogError error ) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");		
		}
	}


	class WallPostRequestListener extends BaseRequestListener
	{
		@Override
		public void onComplete( String response, Object state )
		{
			Log.d("FacebookShareHelper", "Got response: " + response);
			// Dismissing before parsing closes the dialog whatever the response holds.
			if ( progressDialog.isShowing() )
				progressDialog.dismiss();

			final Activity activity = activityRef.get();

			try
			{
				// The message value is discarded; this only checks the response. A FacebookError
				// clears the stored session, so the next share asks to log in again.
				JsonUtil.parseJson( response ).getString( "message" );
			} 
			catch ( JSONException e )
			{
				if ( activity != null ) {
					activity.runOnUiThread(new Runnable() {
						public void run() {

						}
					});				
				}
				Log.w( "FacebookShareHelper", "JSON Error in response" );
			}
			catch ( FacebookError e )
			{
				if ( activity != null ) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							SessionStore.clear(activity);
						}
					});
				}
				Log.w("FacebookShareHelper", "Facebook Error: " + e.getMessage());
			}
		}
	}
}
