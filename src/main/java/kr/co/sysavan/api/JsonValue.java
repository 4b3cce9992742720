/*
 * Wraps one JSON value together with its text form. It is built from raw JSON text, a number, a
 * string, a boolean, a JSONArray or a JSONObject, and it reports whether the value is an object,
 * an array or a scalar. Text input is parsed by parseValue; array and object input is kept as
 * given, with its text taken from toString.
 */
package kr.co.sysavan.api;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonValue
{
	private String jsonString;
	private Object value;
	private static final String TAG = "sssapi";

	private JsonValue(final String json)
	{
		this.jsonString = json;
		this.value = parseValue(json);
	}

	private JsonValue(final JSONArray array)
	{
		this.jsonString = array.toString();
		this.value = array;
	}

	private JsonValue(final JSONObject obj)
	{
		this.jsonString = obj.toString();
		this.value = obj;
	}

	/**
	 * JSONObject parses only objects, so the value is embedded under key k and read back: input 42
	 * becomes {"k" : 42} and yields the number 42. On malformed input the error is logged and null
	 * is returned.
	 */
	private static Object parseValue(final String json)
	{
		Object value = null;
		try
		{
			// wrap the raw json value in an object so any value type can be parsed
			final String tempKey = "k";
			final String jsonSnippet = String.format("{ \"%s\" : %s}", tempKey, json);
			final JSONObject jObj = new JSONObject(jsonSnippet);
			value = jObj.get(tempKey);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "", e);
		}

		return value;
	}

	public static JsonValue parse(final String json)
	{
		return new JsonValue(json);
	}

	public static JsonValue valueOf(final Number num)
	{
		JsonValue retVal = null;

		try
		{
			// numberToString rejects null, NaN and infinite numbers; in those cases the trace is
			// printed and null is returned.
			final String jsonString = JSONObject.numberToString(num);
			retVal = new JsonValue(jsonString);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	public static JsonValue valueOf(final String value)
	{
		// quote adds the surrounding quotes and escapes, so parsing gives back the original
		// string.
		final String jsonString = JSONObject.quote(value);
		return new JsonValue(jsonString);
	}

	public static JsonValue valueOf(final JSONArray value)
	{
		final JsonValue retVal = new JsonValue(value);
		return retVal;
	}

	public static JsonValue valueOf(final JSONObject value)
	{
		final JsonValue retVal = new JsonValue(value);
		return retVal;
	}

	public static JsonValue valueOf(final boolean field)
	{
		final String jsonString = field ? "true" : "false";
		return new JsonValue(jsonString);
	}

	/**
	 * The cast throws ClassCastException when the value is neither a JSONArray nor null;
	 * getJSONObject works the same way for JSONObject.
	 */
	public JSONArray getJSONArray()
	{
		return (JSONArray) this.value;
	}

	public JSONObject getJSONObject()
	{
		return (JSONObject) this.value;
	}

	public String getJsonString()
	{
		return this.jsonString;
	}

	public JsonValueType getObjType()
	{
		// Anything that is not an object or an array reports Value, including the null left by a
		// failed parse.
		JsonValueType retVal = JsonValueType.Value;
		if (this.value instanceof JSONObject)
			retVal = JsonValueType.JsonObject;
		else if (this.value instanceof JSONArray)
			retVal = JsonValueType.JsonArray;
		return retVal;
	}

	public Object getValueObject()
	{
		return this.value;
	}

	public boolean isArray()
	{
		return this.value instanceof JSONArray;
	}

	public boolean isObject()
	{
		return this.value instanceof JSONObject;
	}

	@Override
	public String toString()
	{
		return getJsonString();
	}

	public enum JsonValueType
	{
		JsonObject, JsonArray, Value
	}
}
