package com.tms.sdk.crypto;

/**
 * SDK 내부 문자열 복원. 이 빌드에서는 주어진 값을 그대로 돌려준다.
 */
public class StringDecoder {

	public static String decode(String value) {
		return value;
	}
}
