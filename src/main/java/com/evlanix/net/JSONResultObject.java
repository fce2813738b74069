/*
 * Builds JSON result envelopes holding "code", "message" and "result" keys, and reads a named
 * field from anywhere inside a JSON tree. The two getRecursive overloads call each other to walk
 * objects and arrays depth-first and return the first match. The typed getters call getRecursive,
 * convert the value's string form, and fall back to a default when the field is missing or cannot
 * be converted. Conversion failures are logged at WARNING and not thrown.
 */
package com.evlanix.net;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一般使用方法: <br/>
 * <code>
 * JSONObject constructGcJson() <br/>
 * {<br/>
 *   &nbsp;&nbsp;return JSONResultObject.OK<br/>
 * } <br/>
 * <br/>
 * JSONObject result=constructGcJson(); <br/>
 * int code=result.getInt("code"); <br/>
 * String userName=result.getJSONObject("result").getString("user_name"); <br/>
 * userName=JSONResultObject.getStringRecursive(result,"user_name"); <br/>
 * </code>
 */
public class JSONResultObject extends JSONObject {

	public static final int CODE_OK = 0;
	public static final int CODE_NOT_LOGIN = 2305;
	public static final int CODE_OPERATE_FAILED = 2500;
	/**
	 * OK is one static instance seen by every caller, so a put on it changes the envelope for all
	 * of them.
	 */
	public static final JSONResultObject OK = new JSONResultObject();
	
	public boolean isOk()
	{
		// An envelope with no "code" key reads as -1 and so is not OK; only a code of CODE_OK (0)
		// passes.
		return this.optInt("code", -1)==0;
	}

	public JSONResultObject(int code, String message, JSONObject result) {
		// org.json's put with a null value removes the key, so the no-argument constructor yields
		// an envelope with no "result" key at all; put's checked JSONException is rethrown
		// unchecked.
		try {
			this.put("code", code);
			this.put("message", message);
			this.put("result", result);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public JSONResultObject(JSONObject result) {
		this(CODE_OK, "", result);
	}

	public JSONResultObject() {
		this(CODE_OK, "", null);
	}

	/**
	 * 尝试在递归查找字段,完全的实现
	 */
	public static Object getRecursive(JSONObject ret, String name) {
		if (ret == null)  {
			return null;
		}

		// The object's own keys are checked before any child. Across children the search is
		// depth-first, so for {a:{b:{x:1}}, c:{x:2}} the result is 1 when "a" is iterated before
		// "c".
		if (ret.has(name)) {
			return ret.opt(name);
		}

		JSONArray retNames = ret.names();
		// names() is null for an empty object
		if (retNames == null) {
			return null;
		}
		for (int i = 0; i < retNames.length(); i++) {
			Object o = ret.opt(retNames.optString(i));
			if (o instanceof JSONObject) {
				// A null from the child means no match there, so the loop moves on to the next
				// key; a field holding JSON null returns JSONObject.NULL, which counts as found.
				Object ro = getRecursive((JSONObject) o, name);
				if (null != ro) {
					return ro;
				}
			} else if (o instanceof JSONArray) {
				Object ro = getRecursive((JSONArray) o, name);
				if (null != ro) {
					return ro;
				}
			}
		}
		return null;
	}

	public static Object getRecursive(JSONArray ret, String name) {
		if(ret == null) {
			return null;
		}
		
		// Scalar elements are skipped because only objects and arrays can hold named fields.
		for(int i = 0; i < ret.length(); i ++) {
			Object object = ret.opt(i);
			if(object instanceof JSONArray) {
				Object returnObject = getRecursive((JSONArray) object, name);
				if(null != returnObject)
					return returnObject;
			} else if(object instanceof JSONObject) {
				Object returnObject = getRecursive((JSONObject) object, name);
				if(null != returnObject)
					return returnObject;
			}
		}
		
		return null;
	}
	
	public static int getIntRecursive(JSONObject ret, String name) {
		return getIntRecursive(ret, name, 0);
	}

	public static String getStringRecursive(JSONObject ret, String name) {
		return getStringRecursive(ret, name, "");
	}

	public static Calendar getTimeRecursive(JSONObject ret, String name) {
		// The default is the current time, taken anew on each call.
		return getTimeRecursive(ret, name, Calendar.getInstance());
	}

	public static double getDoubleRecursive(JSONObject ret, String name) {
		return getDoubleRecursive(ret, name, 0.0);
	}

	/**
	 * Works on the string form, so 42 and "42" both give 42, while 4.5 fails parseInt, is logged
	 * and yields defaultV.
	 */
	public static int getIntRecursive(JSONObject ret, String name, int defaultV) {
		Object o = getRecursive(ret, name);
		if (o != null) {
			String result = o.toString();
			if (result.length() < 1) {
				return defaultV;
			}

			try {
				return Integer.parseInt(result);
			} catch (Exception ex) {
				Logger.getLogger("TEST").log(
						Level.WARNING, ex.getMessage());
			}
		}

		return defaultV;
	}

	public static String getStringRecursive(JSONObject ret, String name,
			String defaultV) {
		Object o = getRecursive(ret, name);
		if (o != null) {
			// A JSON null prints as "null", which replaceNullString swaps for defaultV.
			return replaceNullString(o.toString(), defaultV);
		} else {
			return defaultV;
		}
	}

	public static Calendar getTimeRecursive(JSONObject ret, String name,
			Calendar defaultV) {
		Object o = getRecursive(ret, name);
		if (o != null) {
			try {
				// Any exception from the time parser leaves the method returning defaultV.
				return Utility.parseTimeFromServerFormat(o.toString());
			} catch (Exception ex) {
				Logger.getLogger("TEST").log(
						Level.WARNING, ex.getMessage());
			}
		}

		return defaultV;
	}

	public static double getDoubleRecursive(JSONObject ret, String name,
			double defaultV) {
		Object o = getRecursive(ret, name);
		if (o != null) {
			String result = o.toString();
			if (result.length() < 1) {
				return defaultV;
			}

			try {
				return Double.parseDouble(result);
			} catch (Exception ex) {
				Logger.getLogger("TEST").log(
						Level.WARNING, ex.getMessage());
			}
		}

		return defaultV;
	}
	
	private static String replaceNullString(String oldString, String defaultV) {
		String newString = oldString;
		int length = 0;
		// The whole trimmed text is compared to "null" ignoring case, so " NULL " becomes defaultV
		// but "nullable" is kept.
		if (newString != null
				&& (length = newString.trim().length()) > 0
				&& newString.trim().substring(0, length)
						.equalsIgnoreCase("null")) {
			newString = defaultV;
		}
		if (newString == null)
			newString = defaultV;

		return newString;
	}
}
