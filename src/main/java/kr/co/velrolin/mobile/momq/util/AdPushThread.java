/*
 * Records a reference value and the current date in preferences, then reports them to the ad push
 * count endpoint on its own thread. All the work is in run. The preference writes come first. Then
 * the form pairs are built from the shop id, the OS, the reference and a `gubun` flag taken from
 * the enabled switch. A pipe-joined key code, encrypted with CryptoUtil, is added last. The
 * request is synchronous and its reply is only logged, so the thread should be started rather than
 * run called directly, which would block the caller.
 */
package kr.co.velrolin.mobile.momq.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import kr.co.velrolin.mobile.momq.util.AppUtils.LogLevel;

public class AdPushThread extends Thread {
	private Context appContext;
	private boolean enabled;
	private String refValue;
	
	/**
	 * Only stores its arguments; nothing is saved or sent until the thread is started.
	 */
	public AdPushThread(Context context, String refValue, boolean enabled) {
		appContext = context;
		this.enabled = enabled;
		this.refValue = refValue;
	}
	
	public void run() {
		String gubun;
		// An enabled switch sends "0" and a disabled one sends "1".
		gubun = enabled ? "0" : "1";
		// A null reference becomes "", so both the stored preference and the "ref" field get a
		// string; an empty one is left as it is.
		if (refValue == null || refValue.length() == 0)
			refValue = "";
		
		PrefStore prefStore = new PrefStore(appContext);
		prefStore.putString("PREF_REF_VALUE", refValue);
		// The date is stored as eight digits in yyyyMMdd form. Both preferences are written before
		// the request, so they are kept whether or not it succeeds.
		prefStore.putString("PREF_REF_INPUT_TIME", AppUtils.getCurrentDateString("yyyyMMdd"));
		
		HttpRequestHelper2 helper = new HttpRequestHelper2();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("shop_id", AppConstants.appPassword));
		nameValuePairs.add(new BasicNameValuePair("os", "ANDROID"));
		nameValuePairs.add(new BasicNameValuePair("ref", refValue));
		nameValuePairs.add(new BasicNameValuePair("gubun", gubun));
		String uuid = "vendorhub";
		AppUtils.logMessage(LogLevel.ERROR, "uuid is " + uuid);
		String keyCode, encodedkeyCode;
		// The key code is a fixed prefix and the uuid joined with a pipe.
		keyCode = String.format("mellelix|%s", uuid);
		AppUtils.logMessage(LogLevel.ERROR, "keyCode is " + keyCode);
		// Falls back to the plain key code when encryption fails
		encodedkeyCode = keyCode;
		try {
			// Each crypto exception is only printed and run carries on, sending the unencrypted
			// key code assigned just above.
			encodedkeyCode = CryptoUtil.encrypt(keyCode, "CHANGE_ME_32_BYTE_ENCRYPTION_KEY");
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		AppUtils.logMessage(LogLevel.ERROR, "encodedkeyCode is " + encodedkeyCode);
		// Line breaks are removed from the encrypted text so the keycode value is sent as a single
		// line.
		encodedkeyCode = encodedkeyCode.replace("\n", "");
		AppUtils.logMessage(LogLevel.ERROR, "encodedkeyCode is " + encodedkeyCode);
		nameValuePairs.add(new BasicNameValuePair("keycode", encodedkeyCode));
		
		String response = helper.requestWithParams(AppConstants.adPushCountUrl, 
				2, nameValuePairs);
		AppUtils.logMessage(LogLevel.ERROR, response);
	}

}
