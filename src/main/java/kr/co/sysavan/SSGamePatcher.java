/*
 * Drives PatchManager's patch download flow for native or Unity game code, and gives helpers for
 * MD5 checks and for mapping patch URLs to local files. initPatcher stores the ids and posts
 * InitPatcher to mHandler, whose thread registers the PatchManager listeners and then starts
 * patching. Listener events are passed to the queue from setQueueMessage, where mUnityMode picks
 * between the native callbacks and the Unity handler. When PatchManager asks which files need
 * updating, the game answers with a JSON array of url/checksum objects; these are added to a
 * download list before ResumePatcher lets PatchManager continue. setActivity, setApplication and
 * setQueueMessage must be called before initPatcher.
 */
package kr.co.sysavan;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.FileHelper2;
import kr.co.sysavan.sspatcher.PatchManager;
import kr.co.sysavan.sspatcher.WebLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSGamePatcher {
	static public interface SSGamePatcherUnityHandler {
		void onUnityNotiDownloadStatus(int curTotalDownloadCnt, int curBatchDownloadCnt);
		void onUnityCheckToBeUpdatedFileUnity(String url);
		void onUnityPatchComplete();
		void onUnityEventPopupClosed(boolean isPromotation);
		void onUnityFirstTimeAppInstall();
	}
	
	static public interface SSGamePatcherQueueMessage extends CommonGLQueueMessage {
	}

	enum PatcherAction {
		InitPatcher,	
		ResumePatcher,
		ShowEvents,
	}
	
	static Activity mAct = null; 
	static Application mApp = null;	
	static CommonGLQueueMessage mQueueMessage = null;
	static String mCmsId = "";
	static String mAppId = "";
	static boolean mUnityMode = false;
	static SSGamePatcherUnityHandler mUnityHandler = null;
	/**
	 * Log endpoint: the ssgame.server system property, or a fixed default when it is unset, with
	 * /q.php appended.
	 */
	static final String WebLogUrl = System.getProperty("ssgame.server", "http://patchlog.example") + "/q.php";
		
    static public void setQueueMessage(CommonGLQueueMessage msg) {
    	mQueueMessage = msg;
    }
    
    
    /**
     * Returns the lowercase hex MD5 of the file, or an empty string when the path is missing,
     * unreadable or not a regular file, or when reading fails. The loop only drains the stream,
     * because DigestInputStream feeds every read into digest. BigInteger(1, hash) treats the bytes
     * as unsigned and %032x pads to 32 digits, so a hash that starts with a zero byte still gives
     * 32 characters.
     */
    static public String calcMD5(String path) {
		File file = new File(path);
		if ( !file.exists() || !file.canRead() || !file.isFile() ) {
			return "";
		}

		FileInputStream is = null;
		String output = "";
		try {
			is = new FileInputStream(path);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			DigestInputStream dis = new DigestInputStream(is, digest);
			byte[] buffer = new byte[8192]; // 8k
			while (dis.read(buffer) != -1) {
			}

			byte[] hash = digest.digest();

			BigInteger bi = new BigInteger(1, hash);
			output = String.format("%032x", bi);

		} catch (Exception ex) {

		} finally {
			// Closing in finally releases the file even when reading throws; a failure to close is
			// ignored.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {

			}
		}
		
		return output;
	}

    /**
     * Local file for url in FileHelper2's private storage, named by convertUrlToLocalPath.
     */
    static public String getPatchFilePath(String url) {     
    	File file = FileHelper2.getPrivateLocalFile(convertUrlToLocalPath(url));
    	return file.getAbsolutePath();
    }
    
    /**
     * A null from readTextFromFile becomes an empty string, so callers never get null.
     */
    static public String getTextDataFromUrl(String url) {
    	File file = FileHelper2.getPrivateLocalFile(convertUrlToLocalPath(url));
    	String data = FileHelper2.readTextFromFile(file);
    	if ( data == null ) {
    		data = "";
    	}
    	return data;
    }
    
    static public boolean isPatchFileExist(String url) {
    	File file = FileHelper2.getPrivateLocalFile(convertUrlToLocalPath(url));
    	return file.exists();
    }
    
    /**
     * Kept here to choose the callback path, and also passed on to PatchManager.
     */
    static public void setUnityMode(boolean mode) {
    	mUnityMode = mode;
    	PatchManager.inst().setUnityMode( mode );
    }
    
    static public void setUnityHandler(SSGamePatcherUnityHandler unityHandler) {
    	mUnityHandler = unityHandler;
    }
    
	static public void setActivity(Activity act) {				
		mAct = act;
	}
	
	static public void setApplication(Application app) {				
		mApp = app;
		PatchManager.inst().setApplication(app);
	}
	
	/**
	 * Only stores the ids and posts InitPatcher; the setup runs later on mHandler's thread.
	 */
	public static void initPatcher(String cmsId, String appId)
	{		
		mCmsId = cmsId;
		mAppId = appId;
		mHandler.sendEmptyMessage(PatcherAction.InitPatcher.ordinal());
	}
	
	/**
	 * Tells native or Unity code, on the queue's thread, that an event popup closed.
	 */
	static final PatchManager.OnEventPopupClosedListener popupClosedToGame = new PatchManager.OnEventPopupClosedListener() {
		@Override
		public void onClosed(final boolean isPromotation) {
			mQueueMessage.run( new Runnable() {
				public void run() {
					// mUnityMode is read when the runnable runs, not when the popup closed.
					if ( mUnityMode ) {
						onUnityEventPopupClosed(isPromotation);
					}
					else {
						onEventPopupClosed(isPromotation);
					}
				}
			});
		}
	};

	/**
	 * Runs on mHandler's thread. The log server URL is set first, and startPatch is called last,
	 * once the config and every listener are in place.
	 */
	public static void initPatcherInternal() {		
		WebLogger.inst().setServerUrl(WebLogUrl);
				
		PatchManager pm = PatchManager.inst();
		pm.setParentActivity(mAct);
		pm.setApplication(mApp);
		pm.setConfig(mCmsId, mAppId);
		pm.setShowSplashWindow(false);
		// Unity path: forwards only the url to the Unity handler and returns true. The answer
		// comes later through resumeCheckToBeUpdatedFile, which fills PatchManager's download list
		// and resumes.
		pm.setOnCheckToBeUpdatedFileUnityListener(new PatchManager.OnCheckUnityListener() {
			@Override
			public boolean onCheck(final String url, final String curVersion) {
				// pathc acitivty에서 호출한 스레드 일 경우. queuemsg 추가
				mQueueMessage.run( new Runnable() {
					public void run() {
						onUnityCheckToBeUpdatedFileUnity(url);
					}
				});		
				return true;
			}
		});
		// Native path: returns true at once, then on the queue asks native code for a JSON array
		// of objects with url and checksum. Each entry goes into downloadList under its local
		// name; for example, a url with path /a/b.dat is saved as a_b.dat.
		pm.setOnCheckToBeUpdatedFileByGLThreadListener(new PatchManager.OnCheckGLThreadListener() {
			@Override
			public boolean onCheck(final String url, final String curVersion, final PatchManager.DownloadList downloadList) {
				// pathc acitivty에서 호출한 스레드 일 경우. queuemsg 추가
				mQueueMessage.run( new Runnable() {
					public void run() {
						String str = SSGamePatcher.onCheckToBeUpdatedFile(url);
						if ( str != null && str.length() > 0 ) {							
							try {
								JSONArray jo = new JSONArray(str);
								for(int i = 0; i < jo.length(); ++i) {
									JSONObject obj = jo.getJSONObject(i);
									if ( obj != null ) {
										String fromUrl = obj.optString("url");
										String currVersion =  obj.optString("checksum"); 
										String saveFileFullPath = convertUrlToLocalPath(fromUrl);	
										downloadList.addDownloadElement(fromUrl, currVersion, saveFileFullPath, true);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Resume is posted even when the answer is empty or is not valid JSON, so
						// patching continues with whatever entries were added.
						mHandler.sendEmptyMessage(PatcherAction.ResumePatcher.ordinal());
					}
				});
				return true;
			}
		});
		pm.setOnDownloadStatusListener(new PatchManager.OnDownloadStatusListener() {			
			public void onDownloadStatus(final int curTotalDownloadCnt, final int curBatchDownloadCnt) {
				mQueueMessage.run( new Runnable() {
					public void run() {
						if ( mUnityMode ) {
							onUnityNotiDownloadStatus(curTotalDownloadCnt, curBatchDownloadCnt );
						}
						else {
							onNotiDownloadStatus(curTotalDownloadCnt, curBatchDownloadCnt);
						}
					}
				});					
			}
		});
		// Shared listener; showEventsInternal may replace it with one that also removes its
		// overlay.
		pm.setOnEventPopupClosedListener(popupClosedToGame);
		pm.setOnPatchCompleteListener(new PatchManager.OnPatchCompleteListener() {
			@Override
			public void onComplete() {
				// The log batch size comes from the downloaded version config, and pending logs
				// are sent before the game is told that patching finished.
				WebLogger.inst().setActionLogCntPerOnce( PatchManager.inst().getVersionConfig().appInfoActionLogCntPerOnce );
				WebLogger.inst().sendLogToServer();
				mQueueMessage.run( new Runnable() {
					public void run() {
						if ( mUnityMode ) {
							onUnityPatchComplete();																	
						}
						else {
							onPatchComplete();	
						}
					}
				});
			}
		});
		pm.setOnFirstTimeAppInstallListener(new PatchManager.OnFirstTimeAppInstallListener() {
			@Override
			public void onFirstTime() {
				mQueueMessage.run( new Runnable() {
					public void run() {
						if ( mUnityMode ) {
							onUnityFirstTimeAppInstall();
						}
						else {
							onFirstTimeAppInstall();
						}
					}
				});				
			}
		});		
		
		pm.startPatch();
	}
	
	/**
	 * Posts ShowEvents so the overlay is built on mHandler's thread.
	 */
	public static void showEvents() {
		mHandler.sendEmptyMessage(PatcherAction.ShowEvents.ordinal());
	}
    
	public static void showEventsInternal() {
		// A full-size RelativeLayout is added over the activity's content frame for PatchManager
		// to draw events into.
		final FrameLayout content = (FrameLayout)(mAct.getWindow().getDecorView().findViewById(android.R.id.content));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final RelativeLayout eventLayout = new RelativeLayout(mAct);
        eventLayout.setLayoutParams(layoutParams);
        content.addView(eventLayout);
        
    	// checkEvents reports whether an event is shown; if not, the overlay is removed right away
    	// and the game gets no close callback.
    	boolean promatioin = PatchManager.inst().checkEvents( eventLayout );
    	if (promatioin ) {
    		// This replaces the listener set in initPatcherInternal, so it also tells native or
    		// Unity code that the popup closed.
    		PatchManager.inst().setOnEventPopupClosedListener(new PatchManager.OnEventPopupClosedListener() {				
				@Override
				public void onClosed(boolean isPromotation) {
					content.removeView(eventLayout);
					popupClosedToGame.onClosed(isPromotation);
				}
			});
    	}
    	else {
    		content.removeView(eventLayout);
    	}
	}
	
	/**
	 * Turns a url into a flat file name: its path without the leading slash, with every / replaced
	 * by _. Example: a url with path /patch/v2/data.bin gives patch_v2_data.bin. Host and query
	 * are dropped, so URLs that differ only in those map to the same name; an empty url gives an
	 * empty string.
	 */
	public static String convertUrlToLocalPath(String url) {
		String localPath = "";
		if ( url.length() > 0 ) {
			Uri uri = Uri.parse(url);		
			localPath = uri.getPath();
			// Requires a non-empty url to have a path that starts with /, since substring(1) drops
			// that first character.
			localPath = localPath.substring(1);
			localPath = localPath.replace("/", "_");
		}
		
		return localPath;
	}
	
	/**
	 * Bound to the looper of the thread that loads this class; msg.what must be a PatcherAction
	 * ordinal.
	 */
	static Handler mHandler = new Handler() {
    	public void handleMessage(final Message msg) {
    		super.handleMessage(msg);
    	
    		PatcherAction action = PatcherAction.values()[msg.what];
    		switch (action) {
	    		case InitPatcher:
	    			initPatcherInternal();	    			
	    			break;
				case ResumePatcher:
					// Posted after the download list has been filled, so PatchManager continues
					// with the added entries.
					PatchManager.inst().resumeOnCheckToBeUpdatedFileByGLThread();
					break;
				case ShowEvents:
					showEventsInternal();
					break;    				
			}
		}
    };

    static public String getListConfig() {
    	return PatchManager.inst().getListConfig().data;
    }
    
	// native callback
    // 버전이 업데이트 되어야할 파일 리스트를 받아서 처리 하자.
    public static native String onCheckToBeUpdatedFile(String url);
    public static native void onNotiDownloadStatus(int curTotalDownloadCnt, int curBatchDownloadCnt);
    public static native void onPatchComplete();
    public static native void onEventPopupClosed(boolean isPromotation);
    public static native void onFirstTimeAppInstall();
    
    /**
     * Each Unity forwarder does nothing while no Unity handler is set.
     */
    static public void onUnityCheckToBeUpdatedFileUnity(String url) {
    	if ( mUnityHandler != null ) {
    		mUnityHandler.onUnityCheckToBeUpdatedFileUnity(url);
    	}
    }
    static public void onUnityNotiDownloadStatus(int curTotalDownloadCnt, int curBatchDownloadCnt) {
    	if ( mUnityHandler != null ) {
    		mUnityHandler.onUnityNotiDownloadStatus(curTotalDownloadCnt, curBatchDownloadCnt);
    	}
    }
    static public void onUnityPatchComplete() {
    	if ( mUnityHandler != null ) {
    		mUnityHandler.onUnityPatchComplete();
    	}
    }
    static public void onUnityEventPopupClosed(boolean isPromotation) {
    	if ( mUnityHandler != null ) {
    		mUnityHandler.onUnityEventPopupClosed(isPromotation);
    	}
    }
    static public void onUnityFirstTimeAppInstall() {
    	if ( mUnityHandler != null ) {
    		mUnityHandler.onUnityFirstTimeAppInstall();
    	}
    }
    
    /**
     * Takes the Unity side's answer to onUnityCheckToBeUpdatedFileUnity, in the same JSON format
     * as the native path. It fills PatchManager's current download list on the queue's thread and
     * resumes even on empty or invalid input.
     */
    static public void resumeCheckToBeUpdatedFile(final String json) {
    	mQueueMessage.run( new Runnable() {
			public void run() {				
				// json 파싱.
				if ( json != null && json.length() > 0  ) {
					try {
						PatchManager.DownloadList downloadList = PatchManager.inst().getDownloadList();
						JSONArray jo = new JSONArray(json);
						for(int i = 0; i < jo.length(); ++i) {
							JSONObject obj = jo.getJSONObject(i);
							if ( obj != null ) {
								String fromUrl = obj.optString("url");
								String currVersion =  obj.optString("checksum"); 
								String saveFileFullPath = convertUrlToLocalPath(fromUrl);								
								downloadList.addDownloadElement(fromUrl, currVersion, saveFileFullPath, true);								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(PatcherAction.ResumePatcher.ordinal());
			}
		});    	
    }
    
    static public void setStartWithoutVersionInfo(boolean bEnabled) {
    	PatchManager.inst().setStartableWithoutVersionInfo(bEnabled);
    }
}
