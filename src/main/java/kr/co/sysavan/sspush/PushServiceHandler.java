package kr.co.sysavan.sspush;

import android.content.Context;

/**
 * One implementation per push transport; the active one is chosen by the class name saved in
 * NotificationSettings.
 */
interface PushServiceHandler {

	public void initialize_sspush(Context ctx, PushConfig config);

	/**
	 * 등록한다.
	 *
	 */
	public void registerPushService(Context context);

	/**
	 * 단말 가지고 있는 기기 토큰 값과 등록 여부를 서버로 보낸다.
	 *
	 */
	public void registerToSSPushServer(Context context);


	/**
	 * 등록 해제한다.
	 *
	 */
	public void unregisterPushService(Context context);
}
