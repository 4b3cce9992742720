package kr.co.sysavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import kr.co.sysavan.util.AppUtils;
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.ssgamelib.KakaoLink;
import kr.co.sysavan.ssgamelib.StoryLink;

/**
 * 카카오톡 / 카카오스토리 링크 관련 기능 구현
 * 
 * @class SSGameKakaoLink
 */
public class SSGameKakaoLink {

	// 액티비티 정보
	private static Activity mAct = null;

	// 전달한 애플리케이션 데이터에 대한 저장 키
	private static final String LatestAppDataKey = "ssgamekakaolink_appdata";

	public static void setActivity(Activity act) {
		mAct = act;
	}

	/**
	 * @interface SSGameKakaoLinkQueueMessage
	 * 
	 * 큐메시지의 배출을 요청할 메시지 큐, 핸들러를 통하도록 책임을 위임한다.
	 */
	public interface SSGameKakaoLinkQueueMessage extends CommonGLQueueMessage {
	}

	private static ArrayList<Map<String, String>> mMetaInfoArray = new ArrayList<Map<String, String>>();
	private static Map<String, Object> mStoryUrlInfoAndroid = new Hashtable<String, Object>(1);
	private static String mAppLaunchData = ""; // 미리 제작해 놓은 키를 기반으로 해당 app 데이터가 있으면 이것이 셋팅될 것이다.

	/**
	 * 기존 데이터를 모두 지우는 함수
	 */
	public static void clearMetaDatas() {
		mMetaInfoArray.clear();
	}

	/**
	 * 메타데이터를 설정하는 함수
	 * 
	 * @param: os 운영체제 정보
	 * @param: devicetype 디바이스 타입
	 * @param: installurl 설치 링크
	 * @param: executeurl 실행 링크
	 */
	public static void addMetaData(String os, String devicetype, String installurl, String executeurl) {
		Map<String, String> mapDeviceInfo = new Hashtable<String, String>(1);

		mapDeviceInfo.put("os", os);
		mapDeviceInfo.put("devicetype", devicetype);
		mapDeviceInfo.put("installurl", installurl);
		mapDeviceInfo.put("executeurl", executeurl);

		mMetaInfoArray.add(mapDeviceInfo); // 배열에 추가
	}

	/**
	 * 앱 구동 시 받은 실행 인자값에서, 마지막으로 저장된 앱 데이터 키에 해당하는 값을 찾아서 기억하는 부분
	 */
	public static void checkAppLaunchData(String appLaunchData) {
		if (!AppUtils.isEmptyString(appLaunchData)) // 데이터가 있다면
		{
			Uri uri = Uri.parse(appLaunchData);

			// The query parameter is looked up with the key saved by the last link sent. If no key
			// was saved, the launch data is reset to empty, even when the URI carries parameters.
			String appDataKey = SSGameProperty.getString(LatestAppDataKey, "");
			if (AppUtils.isEmptyString(appDataKey))
				mAppLaunchData = "";
			else
				mAppLaunchData = uri.getQueryParameter(appDataKey);
		}
	}

	public static String getAppLaunchData() {
		return mAppLaunchData;
	}

	public static void clearAppLaunchData() {
		SSGameProperty.setString(LatestAppDataKey, "");
		mAppLaunchData = "";
	}

	/**
	 * 카카오톡 실행이 가능한지 여부를 리턴하는 함수
	 * 
	 * @return true: 가능 상태, false: 불가능 상태
	 */
	public static boolean getIsInstalled() {
		KakaoLink kakaoLink = KakaoLink.getLink(mAct.getApplicationContext());

		return kakaoLink.isAvailableIntent();
	}

	/**
	 * 카카오 스토리 실행이 가능한지 여부를 리턴하는 함수
	 */
	public static boolean getIsStoryInstalled() {
		StoryLink kakaoLink = StoryLink.getLink(mAct.getApplicationContext());

		return kakaoLink.isAvailableIntent();
	}

	/**
	 * 메타데이터를 기반으로 복사해서 만드는 함수
	 * 
	 * @param: appDataKey 각 앱 데이터 키
	 * @param: appDataVal 각 앱 데이터 값
	 */
	private static ArrayList<Map<String, String>> getMetaDataWithAppData(String appDataKey, String appDataVal) {

		// The key is stored before either early return, so even an empty key overwrites the saved
		// one. checkAppLaunchData relies on this value at the next launch.
		SSGameProperty.setString(LatestAppDataKey, appDataKey); // 마지막으로 전달한 앱 데이터 키 저장

		// When no key is given or no metadata is set, the shared list itself is returned, not a
		// copy.
		ArrayList<Map<String, String>> result = mMetaInfoArray;
		if (AppUtils.isEmptyString(appDataKey)) // appDataKey가 비어있다면..
			return result;

		if (mMetaInfoArray.isEmpty()) // 메타데이터가 설정되지 않았다.. 그렇다면
										// 패스...
			return result;

		// 메타 데이터 복사응 위한 부분
		result = new ArrayList<Map<String, String>>();
		for (Map<String, String> data : mMetaInfoArray) {
			Map<String, String> newMeta = new Hashtable<String, String>(1);

			newMeta.put("os", data.get("os"));
			newMeta.put("devicetype", data.get("devicetype"));

			newMeta.put("installurl", data.get("installurl"));

			// 실행 URL에 앱 데이터 키/값을 추가
			newMeta.put("executeurl", data.get("executeurl") + "?" + appDataKey + "=" + appDataVal);

			result.add(newMeta); // 배열에 추가
		}

		return result;
	}

	public static void openAppLink(final String templateId, String templateArgs, String appDataKey,
			String appDataVal) {
		KakaoLink kakaoLink = KakaoLink.getLink(mAct.getApplicationContext());

		if (kakaoLink.isAvailableIntent()) {

			ArrayList<Map<String, String>> metaInfoArray = getMetaDataWithAppData(appDataKey, appDataVal); // 전송할 메타데이터 생성
			try {
				String packageName = mAct.getPackageName();
				String versionName = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).versionName;

				String encoder = "UTF-8";
				kakaoLink.openKakaoAppLink(mAct, // 액티비티
						"http://link.kakao.com",
						templateArgs,
						packageName,
						versionName,
						templateId,
						encoder,
						metaInfoArray);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	enum KakaoLinkAction {
		OpenAppLink, OpenAppLinkWithMsgBox,
	}

	// 메인 스레드에서 메시지를 처리하는 핸들러
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// msg.what is used as an index into values(), so the message codes must stay in enum
			// declaration order. Only OpenAppLinkWithMsgBox is handled; OpenAppLink messages are
			// ignored.
			KakaoLinkAction kaka = KakaoLinkAction.values()[msg.what];
			switch(kaka)
			{
			case OpenAppLinkWithMsgBox:
				{
					Bundle data = msg.getData();
					openAppLinkWithMsgBoxInternal(
							data.getString("title"), 
							data.getString("msg"), 
							data.getString("appDataKey"),
							data.getString("appDataVal"),
							data.getString("msgBoxTitle"),
							data.getString("msgBoxMsg"),
							data.getString("msgBoxOkBtn"),
							data.getString("msgBoxCancelBtn"));
				}
				break;
			}
		}
	};	
	
	// 큐 메시지를 이용하여 배출하는 부분임.
	public static void openAppLinkWithMsgBox(String templateId, String templateArgs, String appDataKey, String appDataVal,
			String msgBoxTitle,
			String msgBoxMsg,
			String msgBoxOkBtn,
			String msgBoxCancelBtn) {
		Message msg = new Message();
		msg.what = KakaoLinkAction.OpenAppLinkWithMsgBox.ordinal();
		
		Bundle bundle = new Bundle();
		// The keys "title" and "msg" actually carry templateId and templateArgs. handleMessage
		// reads them back under the same keys.
		bundle.putString("title", templateId);
		bundle.putString("msg", templateArgs);
		bundle.putString("appDataKey", appDataKey);
		bundle.putString("appDataVal", appDataVal);
		
		bundle.putString("msgBoxTitle", msgBoxTitle);
		bundle.putString("msgBoxMsg", msgBoxMsg);
		bundle.putString("msgBoxOkBtn", msgBoxOkBtn);
		bundle.putString("msgBoxCancelBtn", msgBoxCancelBtn);
		
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	// 실제 알럿을 띄우는 부분
	private static void openAppLinkWithMsgBoxInternal(final String templateId, final String templateArgs, final String appDataKey, final String appDataVal, 
			String msgBoxTitle,
			String msgBoxMsg,
			String msgBoxOkBtn,
			String msgBoxCancelBtn) 
	{
		KakaoLink kakaoLink = KakaoLink.getLink(mAct.getApplicationContext());

		// If KakaoTalk is not available, no dialog is shown and nothing is reported.
		if (kakaoLink.isAvailableIntent()) {

			// 메시지 창 띄우고, 결과에 따라 연결
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openAppLink(templateId, templateArgs, appDataKey, appDataVal);
				}
			};
			// A null listener means the negative button only dismisses the dialog.
			DialogInterface.OnClickListener cancel = null;
			
			new AlertDialog.Builder(mAct)
				.setTitle(msgBoxTitle)
		        .setMessage(msgBoxMsg)
		        .setPositiveButton(msgBoxOkBtn, ok) 
		        .setNegativeButton(msgBoxCancelBtn, cancel)
		        .show();
		}
	}

	/**
	 * URL 멥 선언... url에 대한 정보를 입력하기 위해서 필요한 부분, 기존에 있으면, 이 부분을 제거하고 다시 설정한다.
	 */
	public static void setStoryUrlInfo(String title, String desc, String imageurl, String type) {
		// Each call replaces all story info fields. openStoryLink sends whatever was set last.
		mStoryUrlInfoAndroid.clear();
		mStoryUrlInfoAndroid.put("title", title);
		mStoryUrlInfoAndroid.put("desc", desc);
		// imageurl is stored as a one-element String array, so the map values are not all strings.
		mStoryUrlInfoAndroid.put("imageurl", new String[] { imageurl }); // 이미지 URL은 배열 형태로 넣는다.
		mStoryUrlInfoAndroid.put("type", type);
	}

	/**
	 * 카카오 스토리에 링크를 붙이는 부분
	 * 
	 * @param: strUrl URL
	 * @param: strParam 텍스트
	 */
	public static void openStoryLink(String strUrl, String strParam) {
		StoryLink kakaoLink = StoryLink.getLink(mAct.getApplicationContext());

		// 카카오스토리 실행 가능 여부 확인
		if (kakaoLink.isAvailableIntent()) {
			try {
				String packageName = mAct.getPackageName();
				String versionName = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).versionName;

				String encoder = "UTF-8";

				// 카카오스토리 실행
				kakaoLink.openKakaoLink(mAct, // 현재 액티비티
						strUrl,
						packageName, versionName, strParam, encoder, mStoryUrlInfoAndroid);

			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}
}
