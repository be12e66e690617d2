package com.tms.sdk.crypto;

/**
 * 요청 암호화 (TextCipher 참고). 평문이나 키가 없거나 실패하면 null.
 */
public class TextEncryptor {

	public static String encrypt(String plain, String key) {
		if (plain == null || key == null) {
			return null;
		}
		try {
			return TextCipher.encrypt(plain, key);
		} catch (Exception e) {
			return null;
		}
	}
}
