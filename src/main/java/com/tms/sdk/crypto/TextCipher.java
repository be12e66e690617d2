/*
 * Encrypts and decrypts text with AES in CBC mode, deriving the key from a string and framing each
 * result as a random IV followed by the ciphertext, Base64 encoded. Both directions share keySpec,
 * so the same key string must be used for a round trip to work.
 */
package com.tms.sdk.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 요청/응답 암호: AES-128/CBC/PKCS5Padding, 키 = SHA-256(키 문자열)의 앞 16바이트,
 * 결과 = Base64(IV 16바이트 + 암호문), 줄바꿈 없음. 푸시 서버와 같은 방식이다.
 */
final class TextCipher {

	private TextCipher() {
	}

	static String encrypt(String plain, String key) throws Exception {
		byte[] iv = new byte[16];
		// A fresh random IV per call means encrypting the same text twice gives different outputs.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	static String decrypt(String encrypted, String key) throws Exception {
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		// The minimum is 16 IV bytes plus one padded block. Even empty text pads to a full 16-byte
		// block. For example, "abc" pads to 16 bytes, the output is 32 bytes, and the Base64 form
		// is 44 characters.
		if (in.length < 32) {
			throw new IllegalArgumentException("cipher text too short");
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		byte[] aes = new byte[16];
		System.arraycopy(digest, 0, aes, 0, 16);
		return new SecretKeySpec(aes, "AES");
	}
}
