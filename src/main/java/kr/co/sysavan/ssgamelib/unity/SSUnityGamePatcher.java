/*
 * Wraps the static SSGamePatcher calls in a lazily created single instance and forwards patcher
 * events as string calls on a registered SSUnityCBHandler. sharedInstance builds the instance once
 * and registers one event handler with SSGamePatcher. That handler reads mUnityCBHandler and
 * mUnityListener each time an event fires, so both may be set after creation. Each event becomes
 * CallFunc(listenerName, eventName, stringArgs), and events that arrive while no handler is set
 * are dropped. initPatcher takes its two ids from a JSON string.
 */
package kr.co.sysavan.ssgamelib.unity;

import kr.co.sysavan.SSGamePatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class SSUnityGamePatcher
{
	public interface SSUnityCBHandler
	{
		void CallFunc(String objectName, String funcName, String args);
	}
	
	private String mUnityListener = null;
	private SSUnityCBHandler mUnityCBHandler = null;
	private static SSUnityGamePatcher mInst = null;
	
	public static SSUnityGamePatcher sharedInstance() {
		if( null == mInst )
		{
			mInst = new SSUnityGamePatcher();
			// The handler is registered only on the first call, so it stays bound to this one
			// instance and sees later changes to its fields.
			mInst.initHandler();
		}
		return mInst;
	}
	
	public String calcMD5( String $target ) {
		return SSGamePatcher.calcMD5($target);
	}
	
	public String getListConfig() {
		return SSGamePatcher.getListConfig();
	}
	
	public String getPatchFilePath( String $dataPath ) {
		return SSGamePatcher.getPatchFilePath($dataPath);
	}
	
	public String getTextDataFromUrl( String $url ) {
		return SSGamePatcher.getTextDataFromUrl($url);
	}
	
	void initHandler() {
		SSGamePatcher.setUnityMode(true);
		SSGamePatcher.setUnityHandler( new SSGamePatcher.SSGamePatcherUnityHandler() {
			
			@Override
			public void onUnityPatchComplete() {
				if( null != mUnityCBHandler )
				{
					// Completion first reports a status of "100" and then the completion event, so
					// the receiver's progress is full before it learns the patch is done.
					mUnityCBHandler.CallFunc(mUnityListener, "onSSPatcherDownloadStatus", "100");
				}
				
				if( null != mUnityCBHandler )
				{
					mUnityCBHandler.CallFunc(mUnityListener, "onSSPatcherPatchComplete", "");
				}
			}
			
			@Override
			public void onUnityNotiDownloadStatus(int nCurrent, int nTotal) {
				// Guards the division: with nTotal 0 and nCurrent 0 the result is "0.0" instead of
				// NaN.
				if( nTotal <= 0 )
					nTotal = 1;
				
				// Percent as a float string; for example 3 of 8 gives (3/8)*100 = "37.5".
				String currValue = String.valueOf( ( (float) nCurrent / (float)nTotal ) * 100);
			
				if( null != mUnityCBHandler )
				{
					mUnityCBHandler.CallFunc(mUnityListener, "onSSPatcherDownloadStatus", currValue);
				}
			}
			
			@Override
			public void onUnityFirstTimeAppInstall() {
				if( null != mUnityCBHandler )
				{
					mUnityCBHandler.CallFunc(mUnityListener, "onSSPatcherFirstTimeAppInstall", "");
				}
			}
			
			@Override
			public void onUnityEventPopupClosed(boolean isClosed) {
				//0, 1 로 던질것
				String bPopupClosed = "0";
				if( true == isClosed )
					bPopupClosed = "1";
				
				if( null != mUnityCBHandler )
				{
					// Uses the same listener-object and function-name scheme as the other events,
					// with the flag as its only argument.
					mUnityCBHandler.CallFunc(mUnityListener, "onSSPatcherEventPopupClosed", bPopupClosed);
				}
			}
			
			@Override
			public void onUnityCheckToBeUpdatedFileUnity(String jsonData) {
				if( null != mUnityCBHandler )
				{
					mUnityCBHandler.CallFunc(mUnityListener, "onSSPatcherCheckToBeUpdatedFileUnity", jsonData);
				}
			}
		});
	}
	
	public void initPatcher( String $strParamJson ) {
		try {
			// Missing keys become empty strings. Malformed JSON is caught silently, and in that
			// case SSGamePatcher.initPatcher is never called.
			JSONObject jsonObj = new JSONObject( $strParamJson );
			SSGamePatcher.initPatcher(jsonObj.optString( "cmsId", "" ), jsonObj.optString( "appId", "" ));
			SSGamePatcher.setUnityMode(true);
		}
		catch( JSONException e )
		{
			
		}
	}
	
	public boolean isPatchFileExist( String $dataPath ) {
		return SSGamePatcher.isPatchFileExist($dataPath);
	}
	
	public void resumeCheckToBeUpdatedFile( String $strParam ) {
		SSGamePatcher.resumeCheckToBeUpdatedFile($strParam);
	}
	
	public void setUnityCBHandler( SSUnityCBHandler $cbHandler ) {
		this.mUnityCBHandler = $cbHandler;
	}
	
	public void setUnityListener( String $strListObject ) {
		this.mUnityListener = $strListObject;
	}
	
	public void setUnityMode( boolean $bEnable ) {
		SSGamePatcher.setUnityMode($bEnable);
	}
	
	public void showEvents() {
		SSGamePatcher.showEvents();
	}
};
