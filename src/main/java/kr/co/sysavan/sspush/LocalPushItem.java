package kr.co.sysavan.sspush;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import kr.co.sysavan.sspatcher.DebugLog;

import org.json.JSONObject;

/**
 * Local Push 구성하는 데이터 모델 <br/>
 * JSON 변환 시 사용하는 키 <br/>
 *   reqcode, firetime, msg, data, picturepath, silentmode, noti_id <br/>
 *   (firetime 은 GMT 기준 yyyyMMddHHmmss 형식) <br/>
 */
public class LocalPushItem{

	/** 로그용 태그 */
	final static public String TAG = "SSLocalPushItem";
	/**
	 * Firetime is serialized with this pattern, e.g. 2:05:09 PM GMT on March 7, 2021 becomes
	 * "20210307140509". Because there is no zone field, the text is only correct while the
	 * formatter's zone is GMT.
	 */
	final static public String DateFormatPattern = "yyyyMMddHHmmss";
	/**
	 * This single formatter is shared by every item. Each constructor sets its zone to GMT, so
	 * parse and format agree only after some item has been constructed.
	 */
	final static public SimpleDateFormat DateFormat = new SimpleDateFormat(DateFormatPattern);
	/** 요청 코드 */
	public int reqcode = 0;

	/** asset 경로를 이미지 URI 로 변환 */
	static public String picUriFromAsset(String path){
		return "file:///android_asset/"+(path.startsWith("/")?path.substring(1):path);
	}
	/** 파일을 이미지 URI 로 변환 */
	static public String picUriFromFile(File picFilePath){
		return picFilePath.toURI().toString();
	}
	/** 알림에 표시할 이미지 URI */
	public String pictureUri = "";
	public Calendar firetime = null;//Alarm 발생할 시간 
	/**  LocalPush 의 메세지 내용과 데이터 */
	public String msg = "", data = "";
	/** silent 모드 여부 */
	public boolean silentMode = false;
	public int noti_id;
	public LocalPushItem(int reqcode_, Calendar firetime_, String message, String data_, boolean silentMode_){
		DateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));		

		reqcode = reqcode_;
		firetime = firetime_;
		msg = message;
		data = data_;
		pictureUri = "";
		silentMode = silentMode_;
		noti_id = 0;
	}
	public LocalPushItem(int reqcode_, Calendar firetime_, String message, String data_, String picUri, boolean silentMode_){
		this(reqcode_, firetime_, message, data_, silentMode_);
		pictureUri = picUri;
	}
	/**
	 * Every failure is logged and swallowed, so the item can come back only partly filled. If
	 * "reqcode" is missing, reqcode stays 0 and firetime stays null. If "firetime" does not parse,
	 * firetime keeps the current time.
	 */
	public LocalPushItem(JSONObject item){
		pictureUri = "";
		try {
			DateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));		
			reqcode = item.getInt("reqcode");
			// The Calendar is created before the parse. A malformed time string therefore leaves
			// firetime as "now" rather than null.
			firetime= Calendar.getInstance();
			firetime.setTime(DateFormat.parse(item.getString("firetime")));
			// Only reqcode and firetime are required keys. The others fall back to empty, false or
			// 0.
			msg = item.optString("msg","");
			data= item.optString("data","");
			pictureUri = item.optString("picturepath","");
			silentMode = item.optBoolean("silentmode",false);
			noti_id = item.optInt("noti_id", 0);
		} catch (Exception e) {
		  DebugLog.error(TAG, "", e);
		}
	}
	/**
	 * Keys match those read by the JSON constructor, so a round trip keeps every field. A null
	 * firetime throws inside the try, and the object is returned with only "reqcode" set.
	 */
	public JSONObject toJsonObject(){
		JSONObject item = new JSONObject();
		try {
			item.put("reqcode", reqcode);
			item.put("firetime", DateFormat.format(firetime.getTime()));
			item.put("msg", msg);
			item.put("data", data);
			item.put("picturepath", pictureUri);
			item.put("silentmode", silentMode);
			item.put("noti_id", noti_id);
		} catch (Exception e) {}
		return item;
	}
}
