/*
 * Shows a login screen and logs in through two chained background tasks. The first task posts the
 * id and password to an SSL endpoint, and its pipe-separated reply is handed to a second post; a
 * successful result from that post starts MainActivity with the keys the server returns. Other
 * buttons check an invite id with the server, open the search screen, open the web site in a
 * browser, or, depending on a cached setting, either show a notice dialog or run a join-contract
 * fetch. The activity's progressDialog is shared between onClick and both login tasks. The tasks
 * read the EditText fields directly inside doInBackground, and several request values switch
 * between fixed literals and AppConstants values on AppConstants.isPushEnabled.
 */
package kr.co.velrolin.mobile.momq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;
import kr.co.velrolin.mobile.momq.util.MessageDialog;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends Activity implements OnClickListener, OnCheckedChangeListener{

	/**
	 * inviteIdField is read by RecommendCheckTask and by MelleLixLoginTask. It is cleared whenever
	 * the invite checkbox is unchecked.
	 */
	private EditText idField, passwordField, inviteIdField;
	private LinearLayout inviteLayout, rootLayout;
	private CheckBox inviteCheckBox;
	private ImageView inviteCheckButton, loginButton, joinContractButton, searchButton, webButton;
	/**
	 * Holds the last validator's return value, where true means a required field was empty and the
	 * request was not sent.
	 */
	private boolean validationFailed = false;
	/**
	 * Copied from the "direct_link" intent extra in onCreate and passed unchanged to MainActivity
	 * after a successful login. It is null when the extra is absent.
	 */
	private String directLink;
	/**
	 * Set in onClick just before RecommendCheckTask starts and read by that task's doInBackground.
	 * Base64.DEFAULT output ends with a newline.
	 */
	private String encodedUserId;
	/**
	 * Raised in onClick for the login flow and dismissed by whichever login task finishes the
	 * flow. RecommendCheckTask uses its own field of the same name instead.
	 */
	private MessageDialog progressDialog;
	/**
	 * Read from the settings cache in onCreate. Only the exact string "false" hides the invite
	 * checkbox.
	 */
	private String inviteEnabledFlag;
	private String inviteIdText;
	
	/**
	 * Returns true when the invite field is empty, after showing a toast and focusing the field.
	 * It returns false when the field has any text, so whitespace-only input counts as filled.
	 */
	private boolean validateInviteId() {
		if (!inviteIdField.getText().toString().isEmpty()) {
			return false;
		} else {
			Toast.makeText(this, getString(R.string.login_invite_code_msg), Toast.LENGTH_SHORT).show();
			inviteIdField.requestFocus();
			return true;
		}
	}
	
	/**
	 * Checks the id before the password, so only the first empty field is reported and focused. As
	 * in validateInviteId, true means validation failed.
	 */
	private boolean validateLoginFields() {
		if (!idField.getText().toString().isEmpty()) {
			if (!passwordField.getText().toString().isEmpty()) {
				return false;
			} else {
				Toast.makeText(this, getString(R.string.login_password_msg), Toast.LENGTH_SHORT).show();
				passwordField.requestFocus();
				return true;
			}
			
		} else {
			Toast.makeText(this, getString(R.string.login_id_msg), Toast.LENGTH_SHORT).show();
			idField.requestFocus();
			return true;
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
			// Checking the box shows the invite row. Unchecking hides it and clears the text, so a
			// hidden invite id is not sent later by MelleLixLoginTask.
			LayoutParams inviteLayoutParams = null;
			if (isChecked) {
				// Each check builds fresh LayoutParams, which replace the row's earlier params.
				// The 20 bottom margin is in raw pixels, as LayoutParams margins are.
				inviteLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				inviteLayoutParams.bottomMargin = 20;
				inviteLayout.setLayoutParams(inviteLayoutParams);
				inviteLayout.setVisibility(View.VISIBLE);
				inviteIdField.requestFocus();
			} else {
				inviteLayout.setVisibility(View.GONE);
				inviteIdField.setText("");
			}
		
	}

	@Override
	public void onClick(View v) {
		// Routes every click registered in onCreate by view id. Unknown ids fall through to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.login_signin_btn:
			// The login tasks start only when both fields are non-empty.
			validationFailed = validateLoginFields();
			if (!validationFailed) {
				// This progress dialog stays up across both login tasks and is dismissed in
				// MelleLixLoginTask.onPostExecute, or in SslLoginTask.onPostExecute when the
				// first step fails.
				progressDialog = MessageDialog.showDialog(this, "", "", true, false, null);
				new SslLoginTask(this).execute();
			}
			break;
		case R.id.login_join_btn:
			// Boolean.valueOf yields true only for "true" in any letter case. A missing or
			// different value shows the notice dialog instead of fetching contracts.
			if (Boolean.valueOf(AppConstants.settingsCache.get(AppConstants.isJoinKey))) {
				
				// JoinContractTask finishes this activity when it completes.
				new JoinContractTask(this).execute();	
			} else {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.m_multi_purpose_dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
				Button confirmButton = (Button) dialog.findViewById(R.id.mini_dialog_btn);
				confirmButton.setText(android.R.string.ok);
				TextView messageDialog = (TextView) dialog.findViewById(R.id.mini_dialog_msg);
				messageDialog.setMovementMethod(new ScrollingMovementMethod());
				messageDialog.setText(getString(R.string.login_join_notice));
		
				
				// With cancelling disabled, back or an outside tap cannot close the dialog; only
				// the OK button does.
				dialog.setCancelable(false);
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				Point point = new Point();
				wm.getDefaultDisplay().getSize(point);
				
				// The dialog is 80% of the screen width, and the message is 80% of that. For
				// example, a 1080 px screen gives 864 for the dialog and 691 for the text, since
				// 691.2 is truncated.
				lp.width = (int) ((point.x) * 0.8);
				messageDialog.setWidth((int) (lp.width * 0.8));
				dialog.show();
				confirmButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});	
				
				break;
			}
			
			break;
		case R.id.invite_check_btn:
			// This path checks only the invite field, so the id sent with it may be empty.
			validationFailed = validateInviteId();
			if (!validationFailed) {
				inviteIdText = inviteIdField.getText().toString();
				// getBytes uses the platform default charset before Base64 encoding.
				encodedUserId = Base64.encodeToString(idField.getText().toString().getBytes(), Base64.DEFAULT);
				new RecommendCheckTask(this).execute();
			}
			break;
		case R.id.search_btn:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.login_mellelix_btn:
			
			// Opens homeUrl plus "m/" in whatever app handles VIEW intents. The activity then
			// finishes, so going back does not return to this screen.
			Intent v3Intent = new Intent(Intent.ACTION_VIEW);
				v3Intent.setData(Uri.parse(AppConstants.homeUrl + "m/"));
				startActivity(v3Intent);
				finish();
			break;
		default:
			break;
		}
		
	}
	
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_login);
		rootLayout = (LinearLayout) findViewById(R.id.login_root_layout);
		
		// A custom background is applied only if intro.png exists in the app's private files
		// directory. Otherwise the layout's own background stays.
		File publicBackgroundDir = new File(getFilesDir() + "/intro.png");
		if (publicBackgroundDir.exists()) {
			
			Bitmap bitmapImage = BitmapFactory.decodeFile(getFilesDir()+ "/" + "intro" + ".png");
			BitmapDrawable background = new BitmapDrawable(bitmapImage);
			rootLayout.setBackgroundDrawable(background);
		}
		
		idField = (EditText) findViewById(R.id.login_id_edit);
		passwordField = (EditText) findViewById(R.id.login_password_edit);
		inviteIdField = (EditText) findViewById(R.id.login_invite_id_edit);
		inviteLayout = (LinearLayout) findViewById(R.id.login_invite_id_layout);
		inviteCheckBox = (CheckBox) findViewById(R.id.inviteIdCheckBox);
		inviteCheckButton = (ImageView) findViewById(R.id.invite_check_btn);
		loginButton = (ImageView) findViewById(R.id.login_signin_btn);
		joinContractButton = (ImageView) findViewById(R.id.login_join_btn);
		searchButton = (ImageView) findViewById(R.id.search_btn);
		webButton = (ImageView) findViewById(R.id.login_mellelix_btn);
		
		inviteCheckButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		joinContractButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		inviteCheckBox.setOnCheckedChangeListener(this);
		webButton.setOnClickListener(this);
		
		// Nothing in this class makes the invite check button visible again.
		inviteCheckButton.setVisibility(View.GONE);
		
		inviteEnabledFlag = AppConstants.settingsCache.get(AppConstants.isInvitationKey);
		if (inviteEnabledFlag.equals("false")) {
			inviteCheckBox.setVisibility(View.GONE);
		}
		// Saved here so it survives until MainActivity is launched after login.
		directLink = getIntent().getStringExtra("direct_link");
		
		
	}
	
	/**
	 * Sends the Base64-encoded user id and invite id to the info API with type
	 * "check_recommend_id". It then shows the server's message in a dialog, and when both result
	 * and invite_result are true, the dialog's OK button also hides the invite checkbox.
	 */
	private class RecommendCheckTask extends AsyncTask<Void, Void, Boolean> {

		private LoginActivity activity;
		private LoginActivity hostActivity;
		/**
		 * Hides the activity field of the same name inside this task. It is shown in onPreExecute
		 * and dismissed in onPostExecute.
		 */
		private MessageDialog progressDialog;
		/**
		 * Stays null when there is no reply or when parsing fails before "result" is read.
		 * onPostExecute then takes the failure branch.
		 */
		private Boolean result;
		private String message = "";
		private Boolean inviteResult;
		
		public RecommendCheckTask(LoginActivity activity) {
			this.activity = activity;
			this.hostActivity = activity;
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			HttpRequestHelper2 httpRequest = new HttpRequestHelper2();
			String userId = encodedUserId;
			String fullUrl = AppConstants.homeUrl + "list/API/mellelix_info.html";
			
			List<NameValuePair> kvPairs = new ArrayList<NameValuePair>();
			// The two branches differ only in the admin_id value.
			if (AppConstants.isPushEnabled) {
				kvPairs.add(new BasicNameValuePair("admin_id", "demoshop"));
				kvPairs.add(new BasicNameValuePair("type", "check_recommend_id"));
				kvPairs.add(new BasicNameValuePair("user_id", userId));
				// The invite id is read again from the field at request time and Base64-encoded
				// like the user id.
				kvPairs.add(new BasicNameValuePair("invite_id",  Base64.encodeToString(inviteIdField.getText().toString().getBytes(), Base64.DEFAULT)));
				kvPairs.add(new BasicNameValuePair("uuid",  AppUtils.getAndroidId(hostActivity)));
				
			} else {
				kvPairs.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));
				kvPairs.add(new BasicNameValuePair("type", "check_recommend_id"));
				kvPairs.add(new BasicNameValuePair("user_id", userId));
				kvPairs.add(new BasicNameValuePair("invite_id", Base64.encodeToString(inviteIdField.getText().toString().getBytes(), Base64.DEFAULT)));
				kvPairs.add(new BasicNameValuePair("uuid",  AppUtils.getAndroidId(hostActivity)));
			}
			
			String response = httpRequest.requestWithParams(fullUrl, 2, kvPairs);
			if (response != null) {
				try {
					JSONObject responseJO = new JSONObject(response);
					// Boolean.valueOf maps only "true" (any letter case) to true, so a reply of
					// "Y" counts as false. Keys are read in order, so a missing "msg" throws
					// before invite_result is set, leaving inviteResult null.
					result = Boolean.valueOf(responseJO.getString("result"));
					message = responseJO.getString("msg");
					inviteResult = Boolean.valueOf(responseJO.getString("invite_result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// There are three outcomes. Result and invite_result both true show a dialog whose OK
			// also hides the checkbox. Result true with any other invite_result shows a plain
			// dialog, and anything else shows a plain dialog too.
			if (result != null && result) {
				if (Boolean.TRUE.equals(inviteResult)) {
					final Dialog dialog = new Dialog(LoginActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.m_multi_purpose_dialog);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				
					Button confirmButton = (Button) dialog.findViewById(R.id.mini_dialog_btn);
					confirmButton.setText(android.R.string.ok);
					TextView messageDialog = (TextView) dialog.findViewById(R.id.mini_dialog_msg);
					messageDialog.setMovementMethod(new ScrollingMovementMethod());
					// The single-argument URLDecoder.decode uses the platform default charset and
					// turns "+" into a space. When no reply arrived, message is still "" and the
					// dialog is empty.
					messageDialog.setText(URLDecoder.decode(message));
				
					
					dialog.setCancelable(false);
					WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					Point point = new Point();
					wm.getDefaultDisplay().getSize(point);
					
					lp.width = (int) ((point.x) * 0.8);
					messageDialog.setWidth((int) (lp.width * 0.8));
					dialog.show();
					confirmButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Hiding the checkbox does not uncheck it, so the invite row stays
							// visible and its text is still sent at login.
							inviteCheckBox.setVisibility(View.GONE);
							dialog.dismiss();
						}
					});	
				} else {
					final Dialog dialog = new Dialog(LoginActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.m_multi_purpose_dialog);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				
					Button confirmButton = (Button) dialog.findViewById(R.id.mini_dialog_btn);
					confirmButton.setText(android.R.string.ok);
					TextView messageDialog = (TextView) dialog.findViewById(R.id.mini_dialog_msg);
					messageDialog.setMovementMethod(new ScrollingMovementMethod());
					messageDialog.setText(URLDecoder.decode(message));
				
					
					dialog.setCancelable(false);
					WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					Point point = new Point();
					wm.getDefaultDisplay().getSize(point);
					
					lp.width = (int) ((point.x) * 0.8);
					messageDialog.setWidth((int) (lp.width * 0.8));
					dialog.show();
					confirmButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
				}
			} else {
				final Dialog dialog = new Dialog(LoginActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.m_multi_purpose_dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
				Button confirmButton = (Button) dialog.findViewById(R.id.mini_dialog_btn);
				confirmButton.setText(android.R.string.ok);
				TextView messageDialog = (TextView) dialog.findViewById(R.id.mini_dialog_msg);
				messageDialog.setMovementMethod(new ScrollingMovementMethod());
				messageDialog.setText(URLDecoder.decode(message));
			
				
				dialog.setCancelable(false);
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				Point point = new Point();
				wm.getDefaultDisplay().getSize(point);
				
				lp.width = (int) ((point.x) * 0.8);
				messageDialog.setWidth((int) (lp.width * 0.8));
				dialog.show();
				confirmButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			// Dismisses any dialog left over from an earlier run of this same task instance, then
			// shows a fresh one.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = MessageDialog.showDialog(hostActivity, "", "", true, false, null);
		}
		
	}
	

	/**
	 * Posts the id and password to the SSL endpoint. On a "Y" reply it starts MelleLixLoginTask
	 * with the raw reply.
	 */
	private class SslLoginTask extends AsyncTask<Void, Void, String> {

		private LoginActivity activity;
		private LoginActivity hostActivity;
		
		public SslLoginTask(LoginActivity activity) {
			this.activity = activity;
			this.hostActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(Void... arg0) {
			HttpRequestHelper2 httpRequest = new HttpRequestHelper2();
			
			List<NameValuePair> kvPairs = new ArrayList<NameValuePair>();
			// These two fields are the same on both branches; only sslid changes with
			// isPushEnabled.
			kvPairs.add(new BasicNameValuePair("sslip", AppConstants.serverHost));
			kvPairs.add(new BasicNameValuePair("ok", "makeshop"));
			if (AppConstants.isPushEnabled) {
				kvPairs.add(new BasicNameValuePair("sslid", "demoshop"));
				kvPairs.add(new BasicNameValuePair("id", idField.getText().toString()));
				kvPairs.add(new BasicNameValuePair("passwd", passwordField.getText().toString()));
				
				// The trimmed id is saved before the request, so it is stored even when login
				// fails. The id sent in the request is not trimmed.
				new PrefStore(LoginActivity.this).putString("PREF_USER_ID", idField.getText().toString().trim());
			} else {
				kvPairs.add(new BasicNameValuePair("sslid", AppConstants.appPassword));

				kvPairs.add(new BasicNameValuePair("id", idField.getText().toString()));
				kvPairs.add(new BasicNameValuePair("passwd", passwordField.getText().toString()));
				
				new PrefStore(LoginActivity.this).putString("PREF_USER_ID", idField.getText().toString().trim());
			}
			
			// The URL comes from LoginViewController, and the raw reply string, possibly null,
			// goes to onPostExecute.
			String response = httpRequest.requestWithParams(LoginViewController.sslLoginUrl, 2, kvPairs);
			
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// The SSL reply is expected as "result|msecure_key|mkey". StringTokenizer skips empty
			// fields, so "Y||k" yields only two tokens. A missing reply or one with fewer than
			// three fields is treated as a failure.
			StringTokenizer tokenizer = new StringTokenizer(response == null ? "" : response, "|");
			String result = "";
			// Only the first token is kept here; MelleLixLoginTask splits the raw reply again. For
			// example, "Y|abc|def" yields result "Y", while "Y|abc" leaves result "" and fails.
			if (tokenizer.countTokens() >= 3) {
				result = tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
			}
			
			if (result.equals("Y")) {
				// Passes the raw reply, not the parsed tokens. The shared progressDialog stays up
				// until the next task finishes.
				new MelleLixLoginTask(activity).execute(response);
			} else {
				// On failure this task ends the flow itself, so it closes the dialog raised in
				// onClick.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, getString(R.string.ssl_exception), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Second login step. It forwards the three SSL reply fields, along with site values, the
	 * encoded invite id and the device id, to the member-login URL. It parses a JSON result, then
	 * either opens MainActivity with the returned keys or shows the server's message.
	 */
	private class MelleLixLoginTask extends AsyncTask<String, Void, Boolean> {

		private LoginActivity activity;
		private LoginActivity hostActivity;
		/**
		 * Reset to false at the start of doInBackground, so onPostExecute always receives a
		 * non-null value.
		 */
		private Boolean success;
		private String message = "";
		private String msecureKey, mkey;
		/** constructor */
		public MelleLixLoginTask(LoginActivity activity) {
			this.activity = activity;
			this.hostActivity = activity;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			success = false;
			// SSL login response: "success|msecure_key|mkey"
			String msecureKeyMkey = params[0];
			StringTokenizer kvTokenizer = new StringTokenizer(msecureKeyMkey, "|");
			// SslLoginTask starts this task only when the reply has at least three tokens, so each
			// of these nextToken calls finds a value.
			String successValue = kvTokenizer.nextToken();
			String msecureValue = kvTokenizer.nextToken();
			String mkeyValue = kvTokenizer.nextToken();
			
			String inviteId, encode="";
			inviteId = inviteIdField.getText().toString();
			try {
				// The invite id is URL-encoded as EUC-KR and then Base64-encoded. For example,
				// "abc" stays "abc" after URL encoding and becomes "YWJj" plus a newline after
				// Base64.
				encode = URLEncoder.encode(inviteId, "euc-kr");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			HttpRequestHelper2 httpRequest = new HttpRequestHelper2();
			// The member-login URL is a format string filled with the server value from the
			// settings cache.
			String fullUrl = String.format(LoginViewController.memberLoginUrl, AppConstants.settingsCache.get(AppConstants.serverKey));
			List<NameValuePair> kvPairs = new ArrayList<NameValuePair>();
			kvPairs.add(new BasicNameValuePair("success", successValue));
			kvPairs.add(new BasicNameValuePair("msecure_key", msecureValue));
			kvPairs.add(new BasicNameValuePair("mkey", mkeyValue));
			// As in the other requests, isPushEnabled chooses fixed literals or AppConstants
			// values for db and url.
			if (AppConstants.isPushEnabled) {
				kvPairs.add(new BasicNameValuePair("db", "demoshop"));
				kvPairs.add(new BasicNameValuePair("url", "demoshop.example"));
				kvPairs.add(new BasicNameValuePair("invite_user", Base64.encodeToString(encode.getBytes(), Base64.DEFAULT)));
				
				
			} else {
				kvPairs.add(new BasicNameValuePair("db", AppConstants.appPassword));
				kvPairs.add(new BasicNameValuePair("url", AppConstants.homeHost));
				kvPairs.add(new BasicNameValuePair("invite_user", Base64.encodeToString(encode.getBytes(), Base64.DEFAULT)));
			}
			
			// The device id is added on both branches.
			kvPairs.add(new BasicNameValuePair("uuid",  AppUtils.getAndroidId(hostActivity)));
			
			String response = httpRequest.requestWithParams(fullUrl, 2, kvPairs);
			if (response != null) {
				try {
					JSONObject responseJO = new JSONObject(response);
					// A null reply or a missing "result" key leaves success false. Only the text
					// "true" in any letter case gives a successful login.
					success = Boolean.valueOf(responseJO.getString("result"));
					// msg is read on both branches, but the keys are read only on success. A
					// successful reply without msg throws before the keys are set, leaving them
					// null.
					if (success) {
						message = responseJO.getString("msg");
						msecureKey = responseJO.getString("msecure_key");
						mkey = responseJO.getString("mkey");
					} else {
						message = responseJO.getString("msg");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Closes the dialog raised in onClick, which stayed up through both tasks.
			if (progressDialog != null) {
				progressDialog.dismiss();
			} 
			if (result) {
				PrefStore pref = new PrefStore(hostActivity);
				// PREF_AUTOLOGIN_VALUE is set to "Y" only when it is empty or unset, so an
				// existing value is kept.
				String autoLoginValue = pref.getString("PREF_AUTOLOGIN_VALUE", "");
				if (autoLoginValue.isEmpty()) {
					pref.putString("PREF_AUTOLOGIN_VALUE", "Y");
				}
				// An empty or whitespace-only msg goes straight to MainActivity. Otherwise the
				// message is shown first, and MainActivity opens when OK is pressed.
				if (message.trim().isEmpty()) {
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					// These keys come from the JSON reply of this step, not from the SSL reply
					// tokens.
					intent.putExtra("msecurekey", msecureKey);
					intent.putExtra("mkey", mkey);
					intent.putExtra("direct_link", directLink);
					intent.putExtra("status", true);
					startActivity(intent);
					// Finishing removes the login screen, so back from MainActivity does not
					// return here.
					finish();
				} else {
					final Dialog dialog = new Dialog(LoginActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.m_multi_purpose_dialog);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				
					Button confirmButton = (Button) dialog.findViewById(R.id.mini_dialog_btn);
					confirmButton.setText(android.R.string.ok);
					TextView messageDialog = (TextView) dialog.findViewById(R.id.mini_dialog_msg);
					messageDialog.setMovementMethod(new ScrollingMovementMethod());
					messageDialog.setText(URLDecoder.decode(message));
				
					
					dialog.setCancelable(false);
					WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					Point point = new Point();
					wm.getDefaultDisplay().getSize(point);
					
					lp.width = (int) ((point.x) * 0.8);
					messageDialog.setWidth((int) (lp.width * 0.8));
					dialog.show();
					confirmButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							intent.putExtra("msecurekey", msecureKey);
							intent.putExtra("mkey", mkey);
							intent.putExtra("direct_link", directLink);
							intent.putExtra("status", true);
							startActivity(intent);
							finish();
						}
					});
					
					
				}
				
			} else {
				
				// Login failed. The dialog shows the server's msg, or is empty when no reply or
				// msg was parsed.
				final Dialog dialog = new Dialog(LoginActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.m_multi_purpose_dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
				Button confirmButton = (Button) dialog.findViewById(R.id.mini_dialog_btn);
				confirmButton.setText(android.R.string.ok);
				TextView messageDialog = (TextView) dialog.findViewById(R.id.mini_dialog_msg);
				messageDialog.setMovementMethod(new ScrollingMovementMethod());
				messageDialog.setText(URLDecoder.decode(message));
			
				
				dialog.setCancelable(false);
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				Point point = new Point();
				wm.getDefaultDisplay().getSize(point);
				
				lp.width = (int) ((point.x) * 0.8);
				messageDialog.setWidth((int) (lp.width * 0.8));
				dialog.show();
				confirmButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

			}
				
		}
	}
	
	
	/**
	 * Requests join-contract entries from the info API with type "get_join_contract" and collects
	 * each element of the reply's "data" array as a string.
	 */
	private class JoinContractTask extends AsyncTask<Void, Void, ArrayList<String>> {

		private LoginActivity activity;
		private LoginActivity hostActivity;
		private ArrayList<String> contracts;
		private JSONArray dataArray;
		
		public JoinContractTask(LoginActivity activity) {
			contracts = new ArrayList<String>();
			this.activity = activity;
			this.hostActivity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			
			
		}

		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			String targetUrl = "";
			HttpRequestHelper2 httpRequest = new HttpRequestHelper2();
			

			if (AppConstants.isPushEnabled) {
				targetUrl = AppConstants.homeUrl + "list/API/mellelix_info.html";
			} else {
				targetUrl = AppConstants.homeUrl + "list/API/mellelix_info.html";
			}
			List<NameValuePair> kvPairs = new ArrayList<NameValuePair>();
			// Only admin_id depends on isPushEnabled.
			if (AppConstants.isPushEnabled) {
				kvPairs.add(new BasicNameValuePair("admin_id", "demoshop"));
				kvPairs.add(new BasicNameValuePair("type", "get_join_contract"));
				
			} else {
				kvPairs.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));
				kvPairs.add(new BasicNameValuePair("type", "get_join_contract"));
			}
			String response = httpRequest.requestWithParams(targetUrl, 2, kvPairs);
			if (response != null) {
				try {
					JSONObject responseObject = new JSONObject(response);
					// If the reply has no "data" array, the JSONException is caught and the list
					// stays empty. Each element is stored through toString, so nested objects
					// become their JSON text.
					dataArray = responseObject.getJSONArray("data"); 
					for (int i = 0; i < dataArray.length(); i++) {
						contracts.add(dataArray.get(i).toString());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return contracts;
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// The login activity finishes once the fetch completes, whether or not any contracts
			// were read.
			finish();
			
		}
		
		
		
	}


	
	
	
	
}
