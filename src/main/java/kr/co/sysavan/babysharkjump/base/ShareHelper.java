/*
 * Launches Android share intents aimed at one of five social apps and reports a result back to
 * native code. Callers register the current activity with setActivity and a message queue with
 * setQueueMessage before sharing. The activity is held weakly, so once it has been collected the
 * check returns false and a share does nothing. TARGET_PACKAGES is indexed by the
 * FACEBOOK..GOOGLE_PLUS constants, and both checkShareTarget and shareImage look up their package
 * there; shareImage ends by handing a call to nativeOnShareImageResult to queueMessage.
 */
package kr.co.sysavan.babysharkjump.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ShareCompat;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

public class ShareHelper {
	static final int FACEBOOK = 1;
	static final int TWITTER = 2;
	static final int INSTAGRAM = 3;
	static final int KAKAO_STORY = 4;
	static final int GOOGLE_PLUS = 5;
	
	/**
	 * Slot 0 is an empty placeholder, so the constants 1 to 5 index their packages directly. An
	 * index outside 0..5 throws ArrayIndexOutOfBoundsException before any null check.
	 */
	static final String[] TARGET_PACKAGES = {
		"",
		"com.facebook.katana",
		"com.twitter.android",
		"com.instagram.android",
		"com.kakao.story",
		"com.google.android.apps.plus"
	};
	private static CommonGLQueueMessage queueMessage = null;
	
	public static void setQueueMessage(CommonGLQueueMessage message) {
		queueMessage = message;
	}
	
	

	static Handler mainHandler = new Handler(Looper.getMainLooper());

	static WeakReference<Activity> activityRef = new WeakReference<Activity>(
			null);

	/**
	 * Returns true only when the activity is still held and at least one activity in the target
	 * package accepts ACTION_SEND for image/png. For example, targetIndex 2 checks the package in
	 * slot 2.
	 */
	public static boolean checkShareTarget(int targetIndex) {
		String targetPackage = TARGET_PACKAGES[targetIndex];
		boolean result = false;
		Activity activity = activityRef.get();
		if ( activity != null) {
	    	Intent intent = new Intent(Intent.ACTION_SEND);
	    	intent.setPackage(targetPackage);
	    	intent.setType("image/png");
	    	PackageManager pm =  activity.getPackageManager();
	    	List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	    	result = (list != null && list.isEmpty() == false);
		}
		return result;
	}
	
	/**
	 * Implemented in the native library; shareImage passes 0 through it.
	 */
	static native void nativeOnShareImageResult(int result);

	public static void onResume(Activity baseGameActivity) {
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		FacebookShareHelper.onActivityResult(requestCode, resultCode, data);
	}

	public static void setActivity(Activity baseGameActivity) {
		// Each call replaces the reference, so the latest activity wins, and the WeakReference
		// lets that activity be collected after it is destroyed.
		activityRef = new WeakReference<Activity>(baseGameActivity);
	}

	public static void shareImage(int targetIndex, String filePath, String textToShare) {
		
		String targetPackage = TARGET_PACKAGES[targetIndex];
		Activity activity = activityRef.get();
		
		if (activity != null) {
			try {
				
				// The Google+ branch builds its intent with ShareCompat and type text/plain, while
				// still attaching the file as a stream.
				if ( targetIndex == GOOGLE_PLUS ) { 
					activity.startActivity(ShareCompat.IntentBuilder.from(activity)
							.setType("text/plain")
							.setText(textToShare)
							.setStream(Uri.fromFile(new File(filePath)))
							.getIntent()
							.setPackage(targetPackage));
				} else {
					Log.d("path", filePath);
					
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setPackage(targetPackage);
					intent.putExtra(Intent.EXTRA_TEXT, textToShare);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
					intent.setType("image/*");
					// setFlags replaces every flag, so it must come before addFlags or the
					// read-permission grant would be wiped.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.startActivity(intent);
				}
			} catch (Exception e) {
				Log.e("ShareHelper", "", e);
			}
			
			// Always return success.
			queueMessage.run(new Runnable() {
				public void run() {
					// Reached only when an activity is held, whether or not startActivity threw.
					// With no activity, native code receives no result at all.
					nativeOnShareImageResult(0);
				}
			});
		}
	}


}
