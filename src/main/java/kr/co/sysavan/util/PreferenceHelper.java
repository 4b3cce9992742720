/*
 * Reads and writes single values in one private SharedPreferences file named by preferenceName,
 * always through the Application from AppUtils.getApp. Getters return the given default when no
 * Application is available, and setters then do nothing. Each setter commits its own edit, so the
 * write has finished when it returns. dump logs every stored entry together with its type.
 */
package kr.co.sysavan.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class PreferenceHelper
{
	private static String preferenceName = "SSPreferrence";

	/**
	 * A null defValue throws on unboxing when the Application exists, because getBoolean takes a
	 * primitive. For every getter, a key stored under another type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public static Boolean getPrefBoolean(String key, Boolean defValue)
	{
		Boolean value = defValue;
		if (AppUtils.getApp() != null)
		{
			SharedPreferences SS_Pref = AppUtils.getApp().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
			if (SS_Pref != null)
			{
				value = SS_Pref.getBoolean(key, defValue);
			}
		}

		return value;
	}

	/**
	 * Returns a primitive, so a null defValue also throws when no Application exists, at the
	 * unboxing on return.
	 */
	public static float getPrefFloat(String key, Float defValue)
	{
		Float value = defValue;
		if (AppUtils.getApp() == null)
		{
			value = defValue;
		}
		else
		{
			SharedPreferences SS_Pref = AppUtils.getApp().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
			if (SS_Pref == null)
			{
				value = defValue;
			}
			else
			{
				value = SS_Pref.getFloat(key, defValue);
			}
		}

		return value;
	}

	public static int getPrefInt(String key, int defValue)
	{
		int value = defValue;
		if (AppUtils.getApp() != null)
		{
			SharedPreferences SS_Pref = AppUtils.getApp().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
			if (SS_Pref != null)
			{
				value = SS_Pref.getInt(key, defValue);
			}
		}

		return value;
	}

	public static String getPrefString(String key, String defValue)
	{
		String value = defValue;

		if (AppUtils.getApp() != null)
		{
			SharedPreferences SS_Pref = AppUtils.getApp().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
			if (SS_Pref != null)
			{
				value = SS_Pref.getString(key, defValue);
			}
		}

		return value;
	}

	public static void setPrefBoolean(String key, Boolean value)
	{
		if (AppUtils.getApp() != null)
		{
			SharedPreferences SS_Pref = AppUtils.getApp().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
			if (SS_Pref != null)
			{
				// Each setter opens and commits its own editor, so setting several keys costs one
				// commit each. A null Boolean value throws when it is unboxed for putBoolean.
				SharedPreferences.Editor ed = SS_Pref.edit();
				if (ed != null)
				{
					ed.putBoolean(key, value);
					ed.commit();
				}
			}
		}
	}

	public static void setPrefFloat(String key, Float value)
	{
		if (AppUtils.getApp() != null)
		{
			SharedPreferences SS_Pref = AppUtils.getApp().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
			if (SS_Pref != null)
			{
				SharedPreferences.Editor ed = SS_Pref.edit();
				if (ed != null)
				{
					ed.putFloat(key, value);
					ed.commit();
				}
			}
		}
	}

	/**
	 * Same path as the other setters: nothing is written when getApp returns null, and the int is
	 * committed at once otherwise.
	 */
	public static void setPrefInt(String key, int value)
	{
		if (AppUtils.getApp() != null)
		{
			SharedPreferences SS_Pref = AppUtils.getApp().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
			if (SS_Pref != null)
			{
				SharedPreferences.Editor ed = SS_Pref.edit();
				if (ed != null)
				{
					ed.putInt(key, value);
					ed.commit();
				}
			}
		}
	}

	public static void setPrefString(String key, String value)
	{
		if (AppUtils.getApp() != null)
		{
			SharedPreferences SS_Pref = AppUtils.getApp().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
			if (SS_Pref != null)
			{
				SharedPreferences.Editor ed = SS_Pref.edit();
				if (ed != null)
				{
					ed.putString(key, value);
					ed.commit();
				}
			}
		}
	}

	public static void dump()
	{
		SharedPreferences pref = AppUtils.getApp().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);

		StringBuilder builder = new StringBuilder();
		builder.append("Dumping shared preferences...\n");

		for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				// Each entry becomes a line such as "(volume)=(0.5)(Float)" for a float 0.5 stored
				// under volume; a null value prints as (null) with no type.
				builder.append(String.format("(%s)=(null)%n", entry.getKey()));
			} else {
				builder.append(String.format("(%s)=(%s)(%s)%n", entry.getKey(), String.valueOf(value), value.getClass().getSimpleName()));
			}
		}

		builder.append("Dump complete\n");

		// The whole dump goes out as a single debug message under the SSPreference tag.
		Log.d("SSPreference", builder.toString());
	}
}
