package kr.co.sysavan.ssiap;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Finds the app's own store activity: an activity in the manifest that extends GoogleStoreV3.
 */
class StoreActivityFinder {
	static Class< ? > findActivityClass( Context context ) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_ACTIVITIES );
			if ( info.activities != null ) {
				for ( ActivityInfo activity : info.activities ) {
					// One activity class that can't be loaded ends the whole search and null is
					// returned.
					Class< ? > clazz = Class.forName( activity.name );
					// GoogleStoreV3 itself is skipped; the first subclass in manifest order wins.
					if ( clazz != GoogleStoreV3.class && GoogleStoreV3.class.isAssignableFrom( clazz ) ) {
						return clazz;
					}
				}
			}
		} catch ( Exception e ) {
			// no custom activity
		}
		return null;
	}
}
