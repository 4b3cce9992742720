package kr.co.sysavan;

import android.app.Application;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.util.AppLauncher;
import kr.co.sysavan.util.AppUtils;

/**
 * Static bridge between native game code and AppLauncher: runs another app, or opens its store
 * page. AppLauncher answers at once, so each call returns its result.
 */
public class SSGameAppLaunch {

	public static interface SSGameAppLaunchQueueMessage extends CommonGLQueueMessage {
	}

	private static CommonGLQueueMessage mQueueMessage = null;

	/**
	 * Called on the main thread, so AppLauncher's handler is made there; the native game calls the
	 * rest from its own thread, so AppLauncher works in game engine mode.
	 */
	public static void setApplication(Application app) {
		// Call this once, from the main thread, before any of the launch methods below.
		AppUtils.setApp(app);
		AppLauncher.setGameEngineMode(true);
	}

	public static void setQueueMessage(CommonGLQueueMessage msg) {
		mQueueMessage = msg;
	}

	/**
	 * Runs the app when it is installed (by package name, or by the app that handles scheme);
	 * otherwise opens the store that storeMappingId names on appName.
	 */
	public static boolean run(String storeMappingId, String packageName, String scheme, String appName) {
		// AppLauncher's answer is returned as it is; each launch method below passes its result
		// straight through.
		return AppLauncher.Run(storeMappingId, packageName, scheme, appName);
	}

	public static boolean runApp(String packageName) {
		return AppLauncher.RunApp(packageName);
	}

	public static boolean runAppByUrl(String scheme, String packageName) {
		return AppLauncher.RunAppByUrl(scheme, packageName);
	}

	public static boolean processInstall(String storeMappingId, String packageName) {
		return AppLauncher.ProcessInstall(storeMappingId, packageName);
	}

	public static boolean isInstalled(String packageName, String scheme) {
		return AppLauncher.isInstalled(packageName, scheme);
	}
}
