/*
 * Static helpers that turn org.json arrays into Java lists, copy and filter arrays of objects,
 * build query strings, and remove array elements on old and new Android versions. The filter and
 * find helpers choose an opt getter of JSONObject by reflection, based on the runtime type of the
 * wanted value. They call that getter on each element and compare the result with equals. Matches
 * are returned as copies re-parsed from each object's text. An unsupported value type makes them
 * print a stack trace and return null.
 */
package com.evlanix.net;

import android.annotation.SuppressLint;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtility {

	public static ArrayList<JSONObject> toArrayList(JSONArray array) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			// optJSONObject gives null for elements that are not objects, so the list keeps the
			// array's length, with null in those slots.
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	public static ArrayList<Integer> toIntegers(JSONArray array) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// A failed cast ends the loop silently, so the list holds only the elements before it: [1,
		// 2, "x", 4] gives [1, 2]. A null array also lands in the catch and gives an empty list.
		try {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				list.add((Integer) array.opt(i));
			}
		} catch (Exception ex) {
		}
		return list;
	}

	public static ArrayList<String> toStringArrayList(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			// optString turns non-string elements into their string form.
			list.add(array.optString(i));
		}
		return list;
	}

	public static ArrayList<JSONObject> toReversedArrayList(JSONArray array) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		int length = array.length();
		for (int i = length - 1; i >= 0; i--) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	public static JSONArray getCopyFromJsonArray(JSONArray ja) {

		if (ja == null) {
			return null;
		} else {
			// Elements that are not objects arrive as null, because toArrayList reads them with
			// optJSONObject.
			return new JSONArray(JSONUtility.toArrayList(ja));
		}
	}
	
	public static List<JSONObject> getCopyFromJsonList(
			List<JSONObject> list) {

		if (list == null) {
			return null;
		}

		List<JSONObject> newList = new ArrayList<JSONObject>();

		for (JSONObject json : list) {
			try {
				// Each object is rebuilt from its text, so the returned objects are separate from
				// the input ones; a null element throws NullPointerException here.
				newList.add(new JSONObject(json.toString()));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		return newList;
	}

	public static JSONArray filterJsonArrayByValue(
			JSONArray jsonArray, String fieldName, Object inputValue) {
		if (jsonArray == null) {
			return null;
		}

		Class<JSONObject> jsonObjectClass = JSONObject.class;
		Method method = null;
		try {
			// The getter follows the value's type, and opt defaults then count as matches:
			// searching the Integer 0 uses optInt, which returns 0 when the field is missing, so
			// objects lacking the field match. A Long value falls to the
			// UnsupportedOperationException.
			if (inputValue instanceof Integer) {
				method = jsonObjectClass.getDeclaredMethod("optInt", String.class);
			} else if (inputValue instanceof String) {
				method = jsonObjectClass.getDeclaredMethod("optString", String.class);
			} else if (inputValue instanceof Boolean) {
				method = jsonObjectClass.getDeclaredMethod("optBoolean", String.class);
			} else if (inputValue instanceof Double) {
				method = jsonObjectClass.getDeclaredMethod("optDouble", String.class);
			}else {
				// The surrounding catch takes this exception too, so callers get null and not the
				// exception.
				throw new UnsupportedOperationException("only support Integer, String, Boolean, Double!");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		List<JSONObject> newList = new ArrayList<JSONObject>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject one;
			try {
				one = jsonArray.optJSONObject(i);
				// invoke returns a boxed value of the same type as inputValue, so equals compares
				// by value. A non-object element makes one null, and invoking on a null target
				// throws NullPointerException, which this catch does not cover.
				if (method.invoke(one, fieldName).equals(inputValue)) {
					newList.add(new JSONObject(one.toString()));
				}
			} catch (JSONException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException e) {
				throw new RuntimeException(e);
			}

		}

		// Past the type check the result is never null; it is empty when nothing matches.
		JSONArray result = new JSONArray(newList);
		return result;
	}
	
	public static JSONObject findJSONObjectByValue(
			JSONArray jsonArray, String fieldName, Object fieldValue) {
		if (jsonArray == null) {
			return null;
		}

		Class<JSONObject> jsonObjectClass = JSONObject.class;
		Method method = null;
		try {
			if (fieldValue instanceof Integer) {
				method = jsonObjectClass.getDeclaredMethod("optInt", String.class);
			} else if (fieldValue instanceof String) {
				method = jsonObjectClass.getDeclaredMethod("optString", String.class);
			} else if (fieldValue instanceof Boolean) {
				method = jsonObjectClass.getDeclaredMethod("optBoolean", String.class);
			} else if (fieldValue instanceof Double) {
				method = jsonObjectClass.getDeclaredMethod("optDouble", String.class);
			}else {
				throw new UnsupportedOperationException("only support Integer, String, Boolean, Double!");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject one;
			try {
				one = jsonArray.optJSONObject(i);
				// Only the first match is returned, as a copy; later matches are ignored.
				if (method.invoke(one, fieldName).equals(fieldValue)) {
					JSONObject jsonObject = new JSONObject(one.toString());
					return jsonObject;
				}
			} catch (JSONException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException e) {
				throw new RuntimeException(e);
			}

		}

		return null;
	}
	
	public static String jsonStringToQueryParamString(String jsonString) {
		
		StringBuilder queryBuilder = new StringBuilder("");
		
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<String> keys = jsonObject.keys();
			// Values are appended through toString with no URL encoding, in the object's key
			// order: {"a":1,"b":"x y"} can give a=1&b=x y.
			while (keys.hasNext()) {
				String key = keys.next();
				
				queryBuilder.append(key).append('=')
				.append(jsonObject.opt(key).toString())
				.append('&');
				
			}
			
		} catch (Throwable e) {
			// Any failure, including unparsable input, yields an empty string.
			return "";
		} 
		
		String ret =  queryBuilder.toString();
		// Drops the '&' written after the last pair; an empty object gives "".
		if(ret.endsWith("&")) {
			ret = ret.substring(0, ret.length() - 1);
		}

		return ret;
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	public static void removeAt(JSONArray array, int index)
			throws NoSuchFieldException, IllegalAccessException {

		// From KITKAT on, JSONArray.remove is used. Older runtimes reach the private "values" list
		// by reflection. There, an index past the end is ignored, but a negative index reaches
		// List.remove, which throws IndexOutOfBoundsException.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			array.remove(index);
		} else {
			Field valuesField = JSONArray.class.getDeclaredField("values"); // 获取私有属性
			valuesField.setAccessible(true);// 设置访问权限
			List<Object> values = (List<Object>) valuesField.get(array);
			if (index < values.size()) { // 进行范围检查
				values.remove(index);
			}
		}
	}

}
