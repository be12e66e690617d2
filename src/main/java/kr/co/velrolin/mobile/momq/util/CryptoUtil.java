/*
 * Encrypts a UTF-8 string to Base64 text and decrypts such text back, through AES in CBC mode with
 * PKCS5 padding. Each call builds a fresh Cipher and derives the key through keySpec, so decrypt
 * must be given the same key string that encrypt used.
 */
package kr.co.velrolin.mobile.momq.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 서버로 보내는 값의 암호화/복호화 (AES/CBC/PKCS5Padding, IV 0, Base64.DEFAULT).
 * 키 문자열의 UTF-8 바이트를 32바이트로 맞춰(모자라면 0 으로 채우고 넘치면 자름) AES 키로 쓴다.
 * Base64.DEFAULT 라서 결과에 "\n" 이 붙을 수 있고, 호출하는 쪽이 지운다.
 */
public class CryptoUtil {

    /**
     * Sixteen bytes, the AES block size that CBC needs here; encrypt and decrypt share this one
     * array so their outputs match.
     */
    private static final byte[] IV = new byte[16];

    private static SecretKeySpec keySpec(String key) throws UnsupportedEncodingException {
        // A 5-byte key becomes those 5 bytes plus 27 zero bytes; a 12-syllable Korean key (36
        // UTF-8 bytes) is cut to 32, possibly mid-character.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 32), "AES");
    }

    public static String encrypt(String plain, String key) throws InvalidKeyException, UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(IV));
        // Padding rounds up to 16 bytes, so a 20-byte input gives 32 ciphertext bytes and 44
        // Base64 characters before any line break.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.DEFAULT);
    }

    public static String decrypt(String encoded, String key) throws InvalidKeyException, UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(IV));
        // A wrong key or altered ciphertext usually surfaces here as BadPaddingException from
        // doFinal.
        return new String(cipher.doFinal(Base64.decode(encoded, Base64.DEFAULT)), "UTF-8");
    }
}
