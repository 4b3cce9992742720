/*
 * Schedules and cancels local push notifications identified by string keys. addLocalPush parses a
 * yyyyMMddHHmmss time and ignores times already past. It then unregisters any push under the same
 * key and registers a new LocalPushItem on the named thread pool. Keys become request codes
 * through String.hashCode, so removeLocalPush finds the item a key registered. setApplication must
 * be called first.
 */
package kr.co.sysavan;

import android.app.Application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import kr.co.sysavan.sspatcher.AsyncTaskBase;
import kr.co.sysavan.sspatcher.NamedThreadPool;
import kr.co.sysavan.sspush.LocalPushItem;
import kr.co.sysavan.sspush.SSLocalPush;

import org.json.JSONObject;

/**
 * 로컬 푸시를 등록하고 해제하는 기능을 할 수 있도록 돕는 함수
 * 
 * @class SSGameLocalPush
 */
public class SSGameLocalPush {
	static Application mApp = null;
	
	private final static NamedThreadPool gExecutor = new NamedThreadPool("SSGameLocalPush");
	
	public static void setApplication(Application app)
	{
		mApp = app;
	}
	
	// -----------------------------------------------------------------------------------------------
	// 푸시 등록 관련한 부분은 이 부분에 정의해 놓음
	
	// 주의 : 모든 날짜 정보는 yyyyMMddHHmmss 로 인코딩된 데이터임
	public static void addLocalPush(final String key, String strDate, final String strTitle, int reqCode, final String recallAppURL) {
		Calendar calendarCurrent = Calendar.getInstance();
		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			format.parse(strDate);
		} catch (ParseException e) {}
		
		// The alarm time is read from the formatter's calendar, which holds the fields set by the
		// parse above.
		final Calendar calendarAlarmTime = format.getCalendar();
		
		if (calendarAlarmTime.before(calendarCurrent)) return;	// 이미 지난 시간이면 등록하지 않는다.
		
		// 같은 키로 등록된 푸시를 먼저 해제한다
		removeLocalPush(key);
		
		new AsyncTaskBase() {
			protected Long registerLocalPush(Long... params) {				
				JSONObject subObject = new JSONObject();					
				try {
					subObject = new JSONObject();	// 부가 데이터 (빈 객체)
				} catch (Exception e)
				{
				}
				final String subString = subObject.toString();
				
				// The request code comes from the key, not from the reqCode parameter, so
				// removeLocalPush(key) targets this same item.
				int reqCode = convertKeyToReqCode(key);
				LocalPushItem pushItem = new LocalPushItem(reqCode, calendarAlarmTime, strTitle, subString, recallAppURL, false);
				SSLocalPush.registerLocalPush(mApp, pushItem);
				 
				return null;
			};
			@Override
			protected Object doInBackground(Object... params) {
				return registerLocalPush((Long[])params);
			}
			
		}.execute(gExecutor, new Long[0]);
	}
	
	private static int convertKeyToReqCode(String key)
	{
        // Keys with equal hash codes map to the same request code, so registering one of them
        // replaces the other.
        int lhash = key.hashCode();

        return lhash;
	}
	
	public static void removeLocalPush(String key) {
		final int reqCode = convertKeyToReqCode(key);
		SSLocalPush.unregisterLocalPush(mApp, reqCode);
	}
	
	public static void removeAllLocalPushes() {
		ArrayList<LocalPushItem> registeredLocalPushItems = SSLocalPush.getRegisteredLocalPushes(mApp);
		
		for (LocalPushItem item : registeredLocalPushItems)
		{
			// Each item reported by SSLocalPush is unregistered by its stored request code, not by
			// its key.
			SSLocalPush.unregisterLocalPush(mApp, item.reqcode);
		}
	}
}
