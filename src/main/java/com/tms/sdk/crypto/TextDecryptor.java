package com.tms.sdk.crypto;

/**
 * 응답 복호화 (TextCipher 참고). 암호문이나 키가 없거나 복호화에 실패하면 null.
 */
public class TextDecryptor {

	public static String decrypt(String encrypted, String key) {
		if (encrypted == null || encrypted.length() == 0 || key == null) {
			return null;
		}
		try {
			return TextCipher.decrypt(encrypted, key);
		} catch (Exception e) {
			return null;
		}
	}
}
