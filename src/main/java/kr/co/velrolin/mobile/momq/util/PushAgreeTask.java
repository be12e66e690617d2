/*
 * Brings the server's push agreement and the local alarm setting into line, posting SET_PUSH_AGREE
 * to the join API when they differ. The caller sets agreeValue, then calls decideAction, which
 * maps the pair to a PushState. Both off opens an agreement dialog, either mixed case executes
 * this task with "Y", and both on does nothing. doInBackground sends the admin id, the Base64 user
 * id, an encrypted q value and the push_agree argument, then reads result and msg from the JSON
 * reply. onPostExecute then shows a toast, may store the local setting, and signals the JS bridge.
 */
package kr.co.velrolin.mobile.momq.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.util.AppUtils.LogLevel;

public class PushAgreeTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * The CRMY/CRMN half follows agreeValue ("N" gives CRMN) and the PUSHY/PUSHN half follows
	 * PREF_ALIM_VALUE ("N" gives PUSHN).
	 */
	private enum PushState {
		CRMY_PUSHY, CRMY_PUSHN, CRMN_PUSHY, CRMN_PUSHN;
	}
	
	private Context context;
	private String message;
	private String agreeValue;
	private PushState pushState;
	/**
	 * Stays false unless the reply's result is true; onPostExecute reads this field rather than
	 * its argument.
	 */
	private boolean success = false;
	private MessageDialog progressDialog;
	/**
	 * When false, no progress dialog is shown and onPostExecute does nothing after dismissing, not
	 * even the bridge message.
	 */
	private boolean showDialog;
	/**
	 * Only handed to the AgreementDialog in the both-off case.
	 */
	private final View view;
	
	public PushAgreeTask(Context context, boolean showDialog, View view) {
		this.context = context;
		this.showDialog = showDialog;
		this.view = view;
	}
	
	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (showDialog)
			progressDialog = MessageDialog.showDialog(context, "", "", true, false, null);
	}
	
	@Override
	protected Boolean doInBackground(String... arg0) {
		PrefStore prefStore = new PrefStore(context);
		String userId = prefStore.getString("PREF_USER_ID", "");
		String encodedUserId = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);
		String urlString = AppConstants.homeUrl + "list/API/mellelix_join.html";
		HttpRequestHelper2 helper = new HttpRequestHelper2();
		List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
		nvPairs.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));
		nvPairs.add(new BasicNameValuePair("type", "SET_PUSH_AGREE"));
		nvPairs.add(new BasicNameValuePair("user_id", encodedUserId));
		// q joins the app password, the Android id and the raw user id with pipes before
		// encryption. If encryption throws, no request is sent and success stays false.
		String qParam = AppConstants.appPassword + "|" + AppUtils.getAndroidId(context) + "|" + userId;
		AppUtils.logMessage(LogLevel.ERROR, "qParam : " + qParam);
		
		try {
			qParam = CryptoUtil.encrypt(qParam, "CHANGE_ME_32_BYTE_ENCRYPTION_KEY");
			AppUtils.logMessage(LogLevel.ERROR, "qParam : " + qParam);
			nvPairs.add(new BasicNameValuePair("q", qParam));
			// Needs at least one argument; decideAction always passes "Y".
			String pushAgree = arg0[0];
			AppUtils.logMessage(LogLevel.ERROR, "push_agree : " + pushAgree);
			nvPairs.add(new BasicNameValuePair("push_agree", pushAgree));
			String response = helper.requestWithParams(urlString, 2, nvPairs);
			AppUtils.logMessage(LogLevel.ERROR, "response : " + response);
			// A null reply leaves success false. A reply without a boolean result throws
			// JSONException, which is caught with the same outcome.
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				success = obj.getBoolean("result");
				if (!success) {
					message = obj.getString("msg");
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
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (!showDialog) return;
		String toastMessage;
		// A failed call ends here without a toast or bridge message.
		if (!success) {
			return;
		}
		
		// If the server agreed but the local setting was off, the setting is switched to "Y". If
		// the local setting was already on, only the toast is shown.
		if (pushState == PushState.CRMY_PUSHN) {
			toastMessage = context.getString(R.string.toast_push_enabled);
			PrefStore prefStore = new PrefStore(context);
			prefStore.putString("PREF_ALIM_VALUE", "Y");
			AppUtils.showCenteredToast(context, toastMessage);
		}
		else if (pushState == PushState.CRMN_PUSHY) {
			toastMessage = context.getString(R.string.toast_push_enabled);
			AppUtils.showCenteredToast(context, toastMessage);
		}
		// Sent after every successful call that runs with a dialog, whatever the state.
		AppSession.getInstance().getJsBridge().sendEmptyMessage(0);
	}
	
	/**
	 * setAgreeValue must be called first, or the equals call throws. Call this on the UI thread,
	 * since it may show a dialog or start the task, and at most once per instance because an
	 * AsyncTask executes only once. In the both-off case the context must be an Activity.
	 */
	public void decideAction() {
		PrefStore prefStore = new PrefStore(context);
		// A missing setting counts as "N"; any other value counts as on. For example, agreeValue
		// "Y" with no stored setting gives CRMY_PUSHN and execute("Y").
		String alimValue = prefStore.getString("PREF_ALIM_VALUE", "N");
		// Combines the server-side agreement with the local alarm setting
		if (agreeValue.equals("N")) {
			if (alimValue.equals("N")) {
				pushState = PushState.CRMN_PUSHN;
			}
			else {
				pushState = PushState.CRMN_PUSHY;
			}
		}
		else {
			if (alimValue.equals("N")) {
				pushState = PushState.CRMY_PUSHN;
			}
			else {
				pushState = PushState.CRMY_PUSHY;
			}
		}
		switch (pushState) {
		case CRMN_PUSHN:
			View alimLayout = LayoutInflater.from(context).inflate(R.layout.alim_agreement, 
					(ViewGroup) ((Activity)context).findViewById(R.id.alimview_root), false);
			AgreementDialog dialog = new AgreementDialog(context, alimLayout, null, view);
			dialog.setAgreed(true);
			dialog.showDialog();
			break;
		case CRMN_PUSHY:
			execute("Y");
			break;
		case CRMY_PUSHN:
			
			execute("Y");
			break;
		default:
			//DO NOTHING
			break;
		}
	}
	
	public void setAgreeValue(String agreeValue) {
		this.agreeValue = agreeValue;
	}
}
