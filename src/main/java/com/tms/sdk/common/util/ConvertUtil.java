package com.tms.sdk.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 값 변환 유틸 (색상 16진수, HashMap <-> JSONObject)
 */
public class ConvertUtil {

	/**
	 * 0~255 값을 두 자리 16진수 문자열로 (예: 10 -> "0A")
	 */
	public static String toHex(int value) {
		return String.format("%02X", value & 0xFF);
	}

	/**
	 * HashMap 을 JSONObject 로. 배열 값은 JSONArray 가 된다.
	 */
	public static JSONObject toJson(HashMap<String, Object> map) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Object[]) {
				JSONArray array = new JSONArray();
				for (Object item : (Object[]) value) {
					array.put(item);
				}
				value = array;
			}
			json.put(entry.getKey(), value);
		}
		return json;
	}

	/**
	 * JSONObject 를 HashMap 으로
	 */
	public static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.get(key));
		}
		return map;
	}
}
