/*
 * Fetches the display name for one user id from the join API, decrypts it and stores it as
 * PREF_USER_NAME, then calls an optional DoneListener. A progress dialog covers the background
 * request, which sends the admin id, the Base64 user id and an encrypted q value. onPostExecute
 * writes the preference even when no name came back, storing "", so the listener called from there
 * finds the preference already written.
 */
package kr.co.velrolin.mobile.momq.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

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
import org.json.JSONException;
import org.json.JSONObject;

import kr.co.velrolin.mobile.momq.util.AppUtils.LogLevel;

public class UserNameTask extends AsyncTask<Void, Void, String> {
	
	private Context context;
	private String userId;
	private String userName;
	private MessageDialog progressDialog;
	/**
	 * Set with setCallback before the task runs; if it is null, no notification is sent.
	 */
	private DoneListener callback;
	
	public UserNameTask(Context context, String userId) {
		this.context = context;
		// userId must not be null, since the background step calls getBytes on it.
		this.userId = userId;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String utf8UserId = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);
		String urlString = AppConstants.homeUrl + "list/API/mellelix_join.html";
		HttpRequestHelper2 helper = new HttpRequestHelper2();
		List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
		nvPairs.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));
		nvPairs.add(new BasicNameValuePair("type", "GET_USER_NAME"));
		nvPairs.add(new BasicNameValuePair("user_id", utf8UserId));
		// Same q layout as the push agreement call: app password, Android id and raw user id
		// joined by pipes, then encrypted.
		String qParam = AppConstants.appPassword + "|" + AppUtils.getAndroidId(context) + "|" + userId;
		AppUtils.logMessage(LogLevel.ERROR, "qParam : " + qParam);
		
		try {
			qParam = CryptoUtil.encrypt(qParam, "CHANGE_ME_32_BYTE_ENCRYPTION_KEY");
			AppUtils.logMessage(LogLevel.ERROR, "qParam : " + qParam);
			nvPairs.add(new BasicNameValuePair("q", qParam));
			String response = helper.requestWithParams(urlString, 2, nvPairs);
			AppUtils.logMessage(LogLevel.ERROR, "response : " + response);
			// null when the request failed: no name comes back
			if (response == null) return null;
			JSONObject obj = new JSONObject(response);
			boolean result = obj.getBoolean("result");
			// A false result or an empty data object leaves userName null. A non-empty data object
			// must hold "name"; otherwise the JSONException is caught and userName stays null.
			if (result) {
				JSONObject dataObj = obj.getJSONObject("data");
				int dataLen = dataObj.length();
				String encodedName;
				if (dataLen > 0) {
					encodedName = dataObj.getString("name");
					AppUtils.logMessage(LogLevel.ERROR, "encodedName : " + encodedName);
					// The name arrives encrypted and is decrypted with the same key used for q; a
					// decryption failure is caught and leaves userName null.
					userName = CryptoUtil.decrypt(encodedName, "CHANGE_ME_32_BYTE_ENCRYPTION_KEY");
				}
			}
			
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userName;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null)
			progressDialog.dismiss();
		// Null and empty both become "", so a failed lookup overwrites any earlier stored name
		// with an empty one.
		if (userName == null || userName.length() == 0) {
			userName = "";
		}
		PrefStore prefStore = new PrefStore(context);
		prefStore.putString("PREF_USER_NAME", userName);
		AppUtils.logMessage(LogLevel.ERROR, "User name is " + userName);
		// Called after the preference write, so the listener can read the new name from PrefStore.
		if (callback != null)
			callback.onDone();
	}
	
	public void setCallback(DoneListener callback) {
		this.callback = callback;
	}

	public interface DoneListener {
		public void onDone();
	}

	@Override
	protected void onPreExecute() {
		// The dialog shown here is the one onPostExecute dismisses.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = MessageDialog.showDialog(context, "", "", true, false, null);
	}
}
