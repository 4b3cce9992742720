/*
 * Opens other apps or store listings through the package manager, always using the Application
 * returned by AppUtils.getApp. Run asks getProperPkgName whether the app, or a handler for its URL
 * scheme, is present. It then starts the app with RunApp, or falls back to ProcessInstall.
 * ProcessInstall maps a store mapping id to a market id through MarketLauncher and reaches
 * launchStoreById, as the Launch*Store helpers do. launchStoreById runs the store launch at once
 * when mGameEngineMode is set and otherwise posts it to mHandler after 500 ms, so its true result
 * only means a launch was scheduled.
 */
package kr.co.sysavan.util;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.List;

import kr.co.sysavan.sspatcher.MarketLauncher;

public class AppLauncher
{
	public static boolean ProcessInstall(String storeMappingId, String packageName)
	{
		if (TextUtils.isEmpty(packageName))
		{
			return false;
		}

		// A null storeMappingId throws here, because the empty-package check above is the only
		// guard. " AbC " becomes "abc" before the lookup.
		storeMappingId = storeMappingId.toLowerCase().trim();

		int marketId = MarketLauncher.findMarketFromCMSID(storeMappingId);
		return launchStoreById(marketId, packageName);
	}

	public static boolean ProcessInstall(String storeMappingId, String packageName, MarketLauncher.MarketOptions options)
	{
		if (TextUtils.isEmpty(packageName)) return false;

		storeMappingId = storeMappingId.toLowerCase().trim();

		int marketId = MarketLauncher.findMarketFromCMSID(storeMappingId);
		return launchStoreById(marketId, packageName, options);
	}

	//해당 마켓으로 연결
	public static boolean LaunchGoogleMarket(String packageName)
	{
		return LaunchGoogleMarket(packageName, null);
	}

	public static boolean LaunchGoogleMarket(String packageName, MarketLauncher.MarketOptions options)
	{
		// Like the Launch*Store methods below, this passes a fixed market id straight to
		// launchStoreById. Only this overload and the second ProcessInstall carry MarketOptions.
		return launchStoreById(3, packageName, options);
	}

	public static boolean LaunchTStore(String appName)
	{
		return launchStoreById(1, appName);
	}

	public static boolean LaunchAmazonStore(String appName)
	{
		return launchStoreById(5, appName);
	}

	public static boolean LaunchSamsungStore(String appName)
	{
		return launchStoreById(4, appName);
	}

	public static  boolean LaunchXiaomiStore(String appName)
	{
		return launchStoreById(6, appName);
	}

	public static boolean LaunchBaiduStore(String appName)
	{
		return launchStoreById(7, appName);
	}

	public static boolean LaunchQihoo360Store(String appName)
	{
		return launchStoreById(8, appName);
	}

	//스마트폰 설치 여부 확인하고 설치 했으면 실행하고 안했으면 바로 설치
	public static boolean Run(String storeMappingId, String packageName, String scheme, String appName)
	{
		boolean result = false;
		// Runs outside the try, so a null packageName throws from trim instead of returning false.
		packageName = getProperPkgName(packageName, scheme);
		try
		{
			if (packageName.isEmpty())
			{
				// When neither the package nor a scheme handler is found, the store is opened with
				// appName, not with the package name.
				result = ProcessInstall(storeMappingId, appName);
			}
			else
			{
				result = RunApp(packageName);
			}
		}
		catch (Exception e)
		{
			Log.e("SSAppLaunch", "", e);
		}
		return result;
	}

	//설치 여부 확인해서 있으면 실행
	public static boolean RunApp(String packageName)
	{
		boolean result = false;
		try
		{
			final Application app = AppUtils.getApp();
			PackageManager pm = app.getPackageManager();
			// getLaunchIntentForPackage gives null for a package that has no launcher activity.
			// The NullPointerException on the next line is caught below, and the method returns
			// false.
			Intent appLaunchIntent = pm.getLaunchIntentForPackage(packageName);
			appLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			appLaunchIntent.setAction(Intent.ACTION_MAIN);
			appLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			app.startActivity(appLaunchIntent);
			result = true;
		}
		catch (Exception e)
		{
			Log.e("SSAppLaunch", "", e);
		}
		return result;
	}

	public static boolean RunAppByUrl(String scheme) {
		return RunAppByUrl(scheme, null);
	}

	public static boolean RunAppByUrl(String scheme, String packageName)
	{
		boolean result = false;
		try
		{
			final Application app = AppUtils.getApp();
			PackageManager pm = app.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
			if (!TextUtils.isEmpty(packageName)) {
				intent.setPackage(packageName);
			}
			// Resolving first means an unhandled URL returns false instead of throwing from
			// startActivity. When packageName is set, only activities in that package count.
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			if (!list.isEmpty())
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				app.startActivity(intent);
				result = true;
			}
		}
		catch (Exception e)
		{
			Log.e("SSAppLaunch", "", e);
		}
		return result;
	}

	private static boolean launchStoreById(final int marketId, final String packageName)
	{
		return launchStoreById(marketId, packageName, null);
	}

	//Package name으로 Market id, url 정보를 넘겨서 스토어실행하는 메소드
	private static boolean launchStoreById(final int marketId, final String packageName, final MarketLauncher.MarketOptions options)
	{
		// The empty check is the only path to false. The caller never sees what launchMarket later
		// does.
		if (TextUtils.isEmpty(packageName)) return false;

		Runnable job = new Runnable()
		{
			@Override
			public void run()
			{
				MarketLauncher.launchMarket(AppUtils.getApp(), marketId, packageName, false, true, options);
			}
		};
		if (mGameEngineMode)
		{
			job.run();
		}
		else
		{
			// The delayed job captures marketId, packageName and options, which is why the
			// parameters are final.
			mHandler.postDelayed(job, 500);
		}

		return true;
	}

	public static HashSet<String> getInstalledPackageNames()
	{
		final Application app = AppUtils.getApp();
		HashSet<String> installedList = new HashSet<String>();

		List<PackageInfo> list = app.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < list.size(); i++)
		{
			PackageInfo packageInfo = list.get(i);
			// Names are lowercased so that getProperPkgName can match them ignoring case; the set
			// drops duplicates.
			String packageNameTemp = packageInfo.packageName.toLowerCase();
			String packageVersionName = packageInfo.versionName;
			int packageVersionCode = packageInfo.versionCode;
			installedList.add(packageNameTemp);
		}
		return installedList;
	}

	/**
	 * Returns the trimmed name if installed (matched ignoring case), else the package of the first activity
	 * that handles scheme, else "".
	 */
	public static String getProperPkgName(String pkgName, String scheme)
	{
		pkgName = pkgName.trim();

		HashSet<String> installedList = getInstalledPackageNames();
		// The lookup lowercases as well, yet the returned name keeps its case. For example, "
		// Com.Foo " yields "Com.Foo" when com.foo is installed.
		boolean installed = installedList.contains(pkgName.toLowerCase());
		if (!installed)
		{
			pkgName = "";
			if (!installed && !AppUtils.isEmptyString(scheme))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
				List<ResolveInfo> list = AppUtils.getApp().getPackageManager().queryIntentActivities(intent, 0);
				if (!list.isEmpty())
				{
					// When several apps handle the scheme, the first entry in the list from
					// queryIntentActivities wins.
					pkgName = list.get(0).activityInfo.packageName;
				}
			}
		}
		return pkgName;
	}

	public static boolean isInstalled(String packageName, String scheme)
	{
		packageName = getProperPkgName(packageName, scheme);
		// Also true when only a scheme handler is found, even if packageName itself is not
		// installed.
		return !packageName.isEmpty();
	}

	/**
	 * Read each time a store launch is scheduled, so set it before calling the Launch or
	 * ProcessInstall methods.
	 */
	public static boolean mGameEngineMode = false;

	public static void setGameEngineMode(boolean useGameEngineMode)
	{
		mGameEngineMode = useGameEngineMode;
	}

	/**
	 * Handler() binds to the looper of the thread that first initializes AppLauncher, and throws
	 * on that thread if it has no looper.
	 */
	public static Handler mHandler = new Handler();
}
