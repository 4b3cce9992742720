/*
 * Forwards player, meta, counter, event and payment requests from native code to the SysaVanApi
 * singleton, and passes each listener result back to a matching native on-method through
 * mQueueMessage. setActivity must run first, since it hands the application to SysaVanApi, and
 * setQueueMessage must run before any result arrives. Meta JSON returned on success is cached,
 * encrypted with CryptoUtils.AesCipher and mDefaultSeed: own meta goes into mInfo under its key,
 * and connect-id lookups go into mKakaoInfo under _ext. Null Object results become "{}" before
 * they reach native code.
 */
package kr.co.sysavan;

import android.app.Activity;

import java.util.Hashtable;

import kr.co.sysavan.util.AppUtils;
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.CryptoUtils;
import kr.co.sysavan.sspatcher.SysaVanApi;

import org.json.JSONObject;

public class SSGameIServiceAPI {
	
	// 상태 변수
	private static Activity mAct = null ;
	/**
	 * Stays null until setQueueMessage; every listener calls mQueueMessage.run, so a result
	 * arriving earlier throws NullPointerException.
	 */
	private static CommonGLQueueMessage mQueueMessage = null;
	/**
	 * The same seed is passed to both encrypt and decrypt, so cached values are read back with the
	 * seed that wrote them.
	 */
	private static String mDefaultSeed = "PLACEHOLDER_SEED";
	/**
	 * Values are encrypted strings keyed by meta key. Both tables are created once in the static
	 * block and never replaced. playerGetLocalMetaByKey and clearLocalMeta act only on mInfo.
	 */
	private static Hashtable<String,Object> mInfo;
	private static Hashtable<String,Object> mKakaoInfo;
	
	static {
		mInfo = new Hashtable<String,Object>();
        mKakaoInfo = new Hashtable<String,Object>();
	}
	
	/**
	 * Adds no members, so any implementation is also a CommonGLQueueMessage and can be passed to
	 * setQueueMessage.
	 */
	public static interface SSGameIServiceAPIQueueMessage extends CommonGLQueueMessage{}
	/**
	 * act must not be null, since its Application is passed to SysaVanApi right away.
	 */
	public static void setActivity( Activity act )	{	mAct = act;	
	SysaVanApi.inst().setApplication(mAct.getApplication());}
	public static void setQueueMessage( CommonGLQueueMessage queueMsg) { mQueueMessage = queueMsg;} 

	public static native void  onPlayerRegisterToRealm( boolean ret, boolean samePlayer );
    /**
     * The listener fires later, and its two flags are forwarded unchanged to
     * onPlayerRegisterToRealm through the queue; the Kakao and Facebook variants below follow the
     * same path.
     */
    public static void playerRegisterToRealm( String realm ) {
		SysaVanApi.inst().playerRegister(realm, new SysaVanApi.PlayerRegisteredListener() {
			
			@Override
			public void onSSApiPlayerRegistered(final boolean success, final boolean samePlayer ) {
				mQueueMessage.run(new Runnable() {
					
					@Override
					public void run() {
						onPlayerRegisterToRealm(success, samePlayer);
					}
				});
			}
		});
	}
	
	public native static void  onPlayerRegisterToKakao( boolean ret, boolean samePlayer );						
	public static void playerRegisterToKakao( 
			String userId, String pw, String nick_name, String email, String kakaoToken) {
		SysaVanApi.inst().playerRegisterToKakao(userId, pw, nick_name, email, kakaoToken, new SysaVanApi.PlayerRegisteredListener() {
			
			@Override
			public void onSSApiPlayerRegistered(final boolean success, final boolean samePlayer) {
				mQueueMessage.run( new Runnable() {
					
					@Override
					public void run() {
						onPlayerRegisterToKakao(success, samePlayer);
					}
				});
			}
		});
	}
	
	public native static void  onPlayerRegisterToFacebook( boolean ret, boolean samePlayer );							
	public static void playerRegisterToFacebook( 
			String userId, 
			String pw, 
			String nick_name, 
			String email) {
		
		SysaVanApi.inst().playerRegisterToFacebook(userId, pw, nick_name, email, new SysaVanApi.PlayerRegisteredListener() {
			
			@Override
			public void onSSApiPlayerRegistered( final boolean success, final boolean samePlayer ) {
				mQueueMessage.run( new Runnable() {
					
					@Override
					public void run() {
						onPlayerRegisterToFacebook(success, samePlayer);
					}
				});
			}
		});
	}
	
	/**
	 * Only forwards the logout; there is no callback, and cached meta in mInfo stays until
	 * clearLocalMeta is called.
	 */
	public static void playerLogout() {
		SysaVanApi.inst().playerLogout();
	}
	
	// META
	
	public static native void onPlayerGetMetaByKey( boolean ret, String metaJson );						
	public static void playerGetMetaByKey( final String key )
	{
		SysaVanApi.inst().playerGetMeta(key, new SysaVanApi.PlayerGetMetaListener() {
			
			@Override
			public void onSSApiPlayerGetMeta( final boolean success, final Object metaJson ) {
				// The string is built on the listener's thread before queuing. It is cached only
				// on success, so a failed fetch keeps any earlier cached value for the key.
				final String strMeta = (metaJson != null)? metaJson.toString() : "{}";
				mQueueMessage.run( new Runnable() {
					
					@Override
					public void run() {
						if( success )
						{
							setEncryptVal(key, strMeta, mInfo);
						}
						onPlayerGetMetaByKey( success, strMeta.toString() );
					}
				});
			}
		});		
	}
	
	public native static void onPlayerClearMetaByKey( boolean ret, String foceRet );		
	public static void playerClearMetaByKey( String key, String extra ) {
		SysaVanApi.inst().playerClearMeta(key, extra, new SysaVanApi.PlayerClearMetaListener(){

			@Override
			public void onSSApiPlayerClearMeta( final boolean success, final String message) {
				mQueueMessage.run(  new Runnable() {
					
					@Override
					public void run() {
						onPlayerClearMetaByKey(success, message);
					}
				});
			}
		});
	}
	
	public static native void onPlayerSetMetaByKey( boolean  result );						
	/**
	 * The value is not cached locally; only playerGetMetaByKey and playerSetMetaExtensionByKey
	 * write to mInfo.
	 */
	public static void playerSetMetaByKey( String key, final String value ) {
		SysaVanApi.inst()
		.playerSetMeta(
			key,
			 value, 
			 new SysaVanApi.PlayerSetMetaListener() {
				
				@Override
				public void onSSApiPlayerSetMeta( final boolean success) {
					mQueueMessage.run(new Runnable() {
						
						@Override
						public void run() {
							onPlayerSetMetaByKey( success);
						}
					});
				}
			 });			
	}
 
    public static native void onSendPaymentToKakao( boolean result  );						
	public static void sendPaymentToKakao( String orderId, String itemName, String totalAmount, 
			String tax, String buyerName, String buyerTel, String usedCouponList  ) {
		// All payment fields go to SysaVanApi unchanged, and only the boolean result comes back to
		// native code.
		SysaVanApi.inst().connectKakaoSendPayment(orderId, itemName, totalAmount, tax, 
				buyerName, buyerTel, usedCouponList, new SysaVanApi.KakaoPaymentListener() {
			
			@Override
			public void onSSApiConnectkakaoSendPayment( final boolean result  ) {
				mQueueMessage.run(new Runnable() {
					
					@Override
					public void run() {
						onSendPaymentToKakao(result );
					}
				});				
			}
		});					
	}

	/** local 메타 초기화	 */
	public static void clearLocalMeta()
	{
		mInfo.clear();
	}
	/**
	 * Returns "" when the key was never cached or its decryption fails.
	 */
	public static String playerGetLocalMetaByKey(String key)
	{
		return getDecryptVal(key, mInfo);
	}
	/**
	 * Checks only whether SysaVanApi holds a non-empty private key; no request is made.
	 */
	public static boolean isLoggedIn()
	{
		return !AppUtils.isEmptyString( SysaVanApi.inst().getPrivateKey() );
	} 

	public native static void onPlayerSetMetaExtensionByKey( boolean ret, String extJson,String lobbyJson ); 						
	public static void playerSetMetaExtensionByKey( String realm, final String name, final String _ext, final String key, 
			String lobbyMeta ) 
	{
		SysaVanApi.inst().playerSetMetaExtension( 
			realm, name, _ext, key, lobbyMeta, 
			new SysaVanApi.PlayerSetMetaExtensionListener() {
				@Override
				public void onSSApiPlayerSetMetaExtension( final boolean success, Object extMeta,
						final String lobbyMeta) {
					
					// On success the returned meta is cached under the key argument, not under
					// name or _ext.
					final String strMeta = (extMeta!=null)? extMeta.toString() : "{}";
					
					mQueueMessage.run(new Runnable() {
						
						@Override
						public void run() {
							if( success)
							{
								setEncryptVal( key, strMeta, mInfo );
							}
							onPlayerSetMetaExtensionByKey( success, strMeta,  lobbyMeta);
						}
					});
				}
			} );			
	}

	public native static void onPlayerGetMetaByFacebookId( boolean ret, String gameJson,String lobbyJson ); 						
	public static void playerGetMetaByFacebookId( String connectId, String accessToken, final String _ext, 
			String realm ) {
		SysaVanApi.inst().playerGetMetaByFacebookId(connectId,accessToken, _ext,   realm,  new SysaVanApi.MetaByConnectIdListener() {
			
			@Override
			public void onSSApiPlayerGetMetaByConnectId(final boolean success,
					Object meta, final String lobbyMeta) {
				final String strMeta = (meta != null)? meta.toString(): "{}";      
				
				mQueueMessage.run(new Runnable() {
					
					@Override
					public void run() {
						if( success ) {
							// Cached in mKakaoInfo under _ext; playerGetMetaByFacebookId and
							// playerGetMetaByKakaoId share this table, so the same _ext from
							// either replaces the other's value.
							setEncryptVal( _ext, strMeta, mKakaoInfo );
						}
						
						onPlayerGetMetaByFacebookId( success, strMeta, lobbyMeta );
					}
				});
			}
		});
	}
	
	public native static void onPlayerGetMetaByKakaoId( boolean ret, String gameJson,String lobbyJson ); 						
	public static void playerGetMetaByKakaoId( String connectId, String accessToken, final String _ext, 
			String realm ) {
		SysaVanApi.inst().playerGetMetaByKakaoId(connectId,accessToken, _ext,   realm,  new SysaVanApi.MetaByConnectIdListener() {
			
			@Override
			public void onSSApiPlayerGetMetaByConnectId(final boolean success,
					Object meta, final String lobbyMeta) {
				final String strMeta = (meta != null)? meta.toString(): "{}";      
				
				mQueueMessage.run(new Runnable() {
					
					@Override
					public void run() {
						if( success ) {
							setEncryptVal( _ext, strMeta, mKakaoInfo );
						}
						onPlayerGetMetaByKakaoId( success, strMeta, lobbyMeta );
					}
				});
			}
		});
	}
	
	// Counter & event
	
	public native static void onCounter(boolean ret, String userCounter, int val);						
	private static void processCounter( boolean ret, final String userCounterId, final Object extMeta )
	{
		// Example: {"value":7} gives 7. A missing "value", or a null extMeta turned into "{}",
		// gives 0 and keeps the reported success. Text that is not a JSON object gives 0 and
		// success false.
		final String strExt = (extMeta!=null)? extMeta.toString(): "{}";	
		mQueueMessage.run(new Runnable() {
			
			@Override
			public void run() {
				Integer counterValue = 0;
				boolean success = ret;
				try {
					JSONObject jsonObj = new JSONObject( strExt.toString() );
					counterValue = jsonObj.optInt( "value", 0 );
				} catch (Exception e) {
					success = false;
				}
				onCounter(success, userCounterId,counterValue);
			}
		});
	}

	/**
	 * The set branch calls counterDetailSet with 1 and two nulls, and the get branch calls
	 * counterDetailGet. Both report through processCounter using the key returned by the listener,
	 * not userCounterId.
	 */
	public static void counter( String userCounterId, boolean isSetOperation ) {
		if(isSetOperation) {
			SysaVanApi.inst().counterDetailSet(userCounterId, 1, null, null, new SysaVanApi.CounterDetailSetListener() {
				
				@Override
				public void onSSApiCounterDetailSet( boolean success, String key, Object extMeta ) {
					processCounter( success, key, extMeta );
				}
			});
		}
		else {
			SysaVanApi.inst().counterDetailGet(userCounterId, new SysaVanApi.CounterDetailGetListener() {
				
				@Override
				public void onSSApiCounterDetailGet( boolean success, String key, Object extMeta ) {
					processCounter( success, key, extMeta );
				}
			});
		}
	}

	public native static void onEventApply( boolean ret, int id, int amount );						
	/**
	 * id is final so it can be echoed back to onEventApply along with the amount from the
	 * listener.
	 */
	public static void eventApply( final int id ) {
		SysaVanApi.inst().eventApplyByEventId(id, new SysaVanApi.EventAppliedListener() {
			
			@Override
			public void onSSApiEventApplied(final boolean success, final int amount) {
				mQueueMessage.run(new Runnable() {
					
					@Override
					public void run() {
						onEventApply( success, id, amount) ;
					}
				});
			}
		});
	}


    public native static void onEventList( boolean ret, String envMeta ); 						
	public static void eventList( boolean ongoing ) {
		SysaVanApi.inst().eventList(ongoing, new SysaVanApi.EventListListener() {
			
			@Override
			public void onSSApiEventList(final boolean success, Object metaList) {
				// A null list becomes "{}" before queuing.
				final String strMeta = (metaList!=null)? metaList.toString() : "{}";
				mQueueMessage.run(new Runnable() {
					
					@Override
					public void run() {
						onEventList( success, strMeta );
					}
				});
			}
		});
	}

	public static String getPlayerName()
	{
		// null is turned into "" so callers always get a string.
		String playerName = SysaVanApi.inst().getPlayerName();
		if (playerName == null)
			playerName = "";
		return playerName;
	}

	/** 보안을 위한 메소드  */
	public static void setEncryptVal(String key, String val, Hashtable<String, Object> hashObj)
	{

		// If encryption throws, "" is stored under the key and replaces any earlier value.
		String newVal = "";
		try {
			newVal = CryptoUtils.AesCipher.encrypt(mDefaultSeed, val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		hashObj.put(key, newVal);
	}

	/** 보안을 위한 메소드  */
	public static String getDecryptVal(String key, Hashtable<String, Object> hashObj)
	{
		// A missing key or a decryption failure both yield "".
		String newVal = "";
		Object val = hashObj.get(key);
		try {
			if ( val != null)
				newVal = CryptoUtils.AesCipher.decrypt(mDefaultSeed, val.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newVal;
	}
}
