/*
 * Stores typed settings through PreferenceHelper, either as plain preferences or, in encrypt mode,
 * as AES-encrypted strings under encrypted key names. In encrypt mode every typed getter and
 * setter goes through getString or setString and converts the value to and from text. A value
 * written in one mode is stored under a different key name from the one the other mode reads, so
 * setEncryptMode and setEncryptSeed should be settled before values are stored.
 */
package kr.co.sysavan;

import android.app.Application;

import kr.co.sysavan.sspatcher.CryptoUtils;
import kr.co.sysavan.util.AppUtils;
import kr.co.sysavan.util.PreferenceHelper;

public class SSGameProperty {
	private static boolean mEncryptMode = false;
	private static String mDefaultSeed = "PLACEHOLDER_SEED";
	private static CryptoUtils mCrypto = new CryptoUtils();
	
	static public void setApplication(Application app) {
		AppUtils.setApp(app);
	}
	
	static public void setEncryptMode(boolean b) {
		mEncryptMode = b;
	}
	
	static public void setEncryptSeed(String seed) {
		mDefaultSeed = seed;
		// The seed is cut to its first 16 characters; a 20-character seed keeps only characters 1
		// to 16.
		if ( mDefaultSeed.length() > 16 ) {
			mDefaultSeed = mDefaultSeed.substring(0,16);
		}
	}
	
	static public boolean getBool(String key, boolean defValue) {
		if ( mEncryptMode == true ) {
			try {
				// Boolean.parseBoolean does not throw: any stored text other than true, ignoring
				// case, reads as false.
				defValue = Boolean.parseBoolean( getString(key, Boolean.toString(defValue))  );						
			} catch(Exception e) {
			}
		}
		else {
			defValue = PreferenceHelper.getPrefBoolean(key, defValue);
		}
		return defValue;
	}
		
	static public double getDouble(String key, double defValue) {
		if ( mEncryptMode == true ) {
			try {
				// Stored text that does not parse as a number leaves defValue unchanged.
				defValue = Double.parseDouble( getString(key, Double.toString(defValue))  );						
			} catch(Exception e) {
			}
		}
		else {
			// Plain mode stores doubles as float, so 0.1 reads back as 0.10000000149011612.
			defValue = PreferenceHelper.getPrefFloat(key, (float)defValue);
		}
		return defValue;
	}
	
	
	static public int getInt(String key, int defValue) {
		if ( mEncryptMode == true ) {
			try {
				defValue = Integer.parseInt( getString(key, Integer.toString(defValue)) );						
			} catch(Exception e) {
			}
		}
		else {
			defValue = PreferenceHelper.getPrefInt(key, defValue);
		}
		return defValue;
	}
		
	static public String getString(String key, String defValue) {
		if ( mEncryptMode == true ) {
			try {			
				// The key is encrypted with the seed and stripped of line breaks and spaces to
				// make the stored key name. The default is encrypted too, so a missing key
				// decrypts back to defValue; a null decryption gives an empty string, and an
				// exception leaves defValue unchanged.
				String newkey = CryptoUtils.AesCipher.encrypt(mDefaultSeed, key).replace("\n", "").replace("\r","").replace(" ", "");
				String newValue = mCrypto.encryptText(mDefaultSeed, defValue);
				newValue = PreferenceHelper.getPrefString(newkey, newValue);				
				String orgValue = mCrypto.decryptText(mDefaultSeed, newValue);
				if ( orgValue != null ) {
					defValue = orgValue;
				}
				else {
					defValue = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		else {
			defValue = PreferenceHelper.getPrefString(key, defValue);
		}
		return defValue;
	}
	
	static public void setBool(String key, boolean value) {
		if ( mEncryptMode == true ) {
			setString( key,  Boolean.toString(value) );
		}
		else {
			PreferenceHelper.setPrefBoolean(key, value);
		}
	}
	
	static public void setDouble(String key, double value) {
		if ( mEncryptMode == true ) {
			setString( key,  Double.toString(value));
		}
		else {
			PreferenceHelper.setPrefFloat(key, (float)value);
		}
	}
	
	static public void setInt(String key, int value) {
		if ( mEncryptMode == true ) {
			setString( key,  Integer.toString(value) );
		}
		else {
			PreferenceHelper.setPrefInt(key, value);
		}
	}
	
	/**
	 * In encrypt mode the typed setters store their text through this method; an exception is only
	 * printed.
	 */
	static public void setString(String key, String value) {
		if ( mEncryptMode == true ) {
			try {
				String newKey = CryptoUtils.AesCipher.encrypt(mDefaultSeed, key).replace("\n", "").replace("\r","").replace(" ", "");
				String newValue = mCrypto.encryptText(mDefaultSeed, value);
				PreferenceHelper.setPrefString(newKey, newValue);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		else {
			PreferenceHelper.setPrefString(key, value);
		}
	}
	
	static public void dump() {
		PreferenceHelper.dump();
	}
}
