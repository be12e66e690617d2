package com.tms.sdk.common.util;

import java.util.regex.Pattern;

/**
 * 문자열 유틸
 */
public class StringUtils {

	private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>|&[a-zA-Z]+;|&#[0-9]+;");

	/**
	 * null 또는 "" 이면 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 하나라도 비어 있으면 true
	 */
	public static boolean isAnyEmpty(String... strs) {
		if (strs == null) {
			return true;
		}
		for (String str : strs) {
			if (isEmpty(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * HTML 태그나 엔티티가 있으면 true
	 */
	public static boolean containsHtml(String str) {
		return !isEmpty(str) && HTML_TAG.matcher(str).find();
	}
}
