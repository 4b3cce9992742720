package kr.co.sysavan.ssgamelib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Part of the Kakao link helpers' replacement: tells whether an app handles a link URI.
 */
class LinkUris {

	static boolean isAvailable(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
