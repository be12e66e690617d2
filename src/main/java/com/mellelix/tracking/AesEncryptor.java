/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * text. It uses the current tracking key from AdvertisingIdHolder as the raw key bytes and the
 * shared iv array as the IV.
 */
package com.mellelix.tracking;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
	
	private static String key = "";
	public static byte[] iv = new byte[16];
	
	/**
	 * The key is read again on each call, so it must be set first. Its UTF-8 length must be 16, 24
	 * or 32 bytes, or cipher.init throws InvalidKeyException. A null tracking key throws
	 * NullPointerException, and Base64.DEFAULT inserts line breaks in long output.
	 */
	public static String encrypt(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        try {
        	key = AdvertisingIdHolder.getTrackingKey();
        	byte[] plainTextBytes = text.getBytes("UTF-8");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
            return Base64.encodeToString(cipher.doFinal(plainTextBytes), Base64.DEFAULT);
        } catch (Exception e) {
        	// Any exception reaches the caller unchanged.
        	throw e;
        }
    }
}
