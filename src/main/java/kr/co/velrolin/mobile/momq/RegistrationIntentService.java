/*
 * Sends the push token to the token server when the stored current token differs from the stored
 * previous one. onHandleIntent compares PREF_TOKEN_VALUE with PREF_TOKEN_VALUE_PREV and calls
 * uploadToken when they differ. uploadToken gathers preference values, encrypts the Android id
 * with CryptoUtil and hands the form fields to TokenUploadThread, which posts them on its own
 * thread and logs the reply.
 */
package kr.co.velrolin.mobile.momq;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.CryptoUtil;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegistrationIntentService extends IntentService {
	// 토큰 등록 주소
	public static String tokenUrl = "http://push.storehost.example/api/insert_token_new.html";

	public RegistrationIntentService() {
		// Name given to the IntentService worker thread.
		super("dddd");
	}

	/**
	 * Uploads the push token to the server.
	 * 
	 * @param ctx
	 * @param token
	 *            : push token
	 * @param internalStorageFlag
	 *            : false - nothing is uploaded
	 * @param saveOnly
	 *            : not used
	 */
	private void uploadToken(Context ctx, String token,
			boolean internalStorageFlag, boolean saveOnly) {
		// The only call site passes true here; saveOnly is never read.
		if(!internalStorageFlag) return;

		PrefStore pref = new PrefStore(ctx);
		String alimYn = pref.getString("PREF_ALIM_VALUE", "N");
		String naemValue = pref.getString("PREF_USER_NAME","");
		try{
			// URL-encodes the name before it is sent, so "a b" becomes "a+b"; if encoding fails,
			// an empty name is sent.
			naemValue = URLEncoder.encode(naemValue,"UTF-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			naemValue = "";
		}
		pref.getString("PREF_USER_ID", "").trim();

		String uuid = AppUtils.getAndroidId(ctx);
		String deviceInfo = AppUtils.getDeviceInfo(ctx);
		if (deviceInfo != null) {
			deviceInfo.isEmpty();
		}

		// 안드로이드 아이디를 암호화하여 uuid 로 사용
		try {
			// When encryption fails with any of the listed exceptions, uuid becomes empty and the
			// upload still goes ahead.
			uuid = CryptoUtil.encrypt(uuid, "YOUR_ENCRYPTION_KEY");
		} catch (InvalidKeyException ike) {
			ike.printStackTrace();
			uuid = "";
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			uuid = "";
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
			uuid = "";
		} catch (NoSuchPaddingException nspe) {
			nspe.printStackTrace();
			uuid = "";
		} catch (InvalidAlgorithmParameterException iape) {
			iape.printStackTrace();
			uuid = "";
		} catch (IllegalBlockSizeException ibse) {
			ibse.printStackTrace();
			uuid = "";
		} catch (BadPaddingException bpe) {
			bpe.printStackTrace();
			uuid = "";
		}

		// 암호화 결과의 줄바꿈 제거
		String insertURL = tokenUrl;
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		args.add(new BasicNameValuePair("uuid", uuid.replace("\n", "")));
		args.add(new BasicNameValuePair("token", token));
		args.add(new BasicNameValuePair("app_id", "ANDROID"));
		args.add(new BasicNameValuePair("shop_id", AppConstants.appPassword));
		args.add(new BasicNameValuePair("alim_yn", alimYn));
		args.add(new BasicNameValuePair("user_name", naemValue));
		args.add(new BasicNameValuePair("common_uuid", AppUtils
				.getAdDeviceId(ctx)));
		// The POST runs on its own thread, so onHandleIntent returns without waiting for the
		// reply.
		Thread th = new TokenUploadThread(insertURL, args);
		th.start();
		
		
		
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		PrefStore pref = new PrefStore(this);
		String tokenCurrent = pref.getString("PREF_TOKEN_VALUE",
				"");
		String tokenPrevious = pref.getString(
				"PREF_TOKEN_VALUE_PREV", "");
		// when token changed.
		if (!tokenCurrent.equals(tokenPrevious)) {
			// Passing true for internalStorageFlag is what lets uploadToken go past its first
			// check.
			uploadToken(getApplicationContext(), tokenCurrent, true,
					true);
		}
		// no previous token stored yet
		if (tokenPrevious.equals(""))
			pref.putString("PREF_TOKEN_VALUE_PREV", tokenCurrent);

		
	}
	
	private class TokenUploadThread extends Thread {

		private String url;
		private List<NameValuePair> params;

		public TokenUploadThread(String url, List<NameValuePair> params) {
			this.url = url;
			this.params = params;
		}

		@Override
		public void run() {
			HttpRequestHelper2 helper = new HttpRequestHelper2();
			String response = null;
			// Any exception is swallowed, and the WARN line below still logs, with response left
			// null.
			try {
				response = helper.requestWithParams(url,
						2, params);

				AppUtils.logMessage(AppUtils.LogLevel.ERROR, "response : " + response);
			} catch (Exception ex) {
			}
			AppUtils.logMessage(AppUtils.LogLevel.WARN, "Success :" + response);
		}
	}

}
