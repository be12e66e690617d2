/*
 * Lets the user request a lookup of their ID and password by name and email. onClick checks both
 * fields and, only when both are filled, starts FindAccountTask. The task shows a progress dialog,
 * posts the name (EUC-KR bytes, Base64) and the email to findAccountUrl formatted with the
 * configured server, and reads "result" and "msg" from the JSON reply. When result is true, a
 * dialog shows the decoded message and closes the activity on OK; otherwise the message goes into
 * txtResult.
 */
package kr.co.velrolin.mobile.momq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;
import kr.co.velrolin.mobile.momq.util.MessageDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class SearchActivity extends Activity implements View.OnClickListener{
	private EditText edtEmail;
	private EditText edtMyName;
	private Button btnSearch;
	
	private TextView txtResult;
	
	/**
	 * Holds the last validateInput result, where true means a field was empty.
	 */
	private boolean search = false;

	/** 아이디/비밀번호 찾기 주소 (%s = 설정의 server) */
	public static String findAccountUrl = "https://%s.storehost.example/list/API/mellelix_join.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_search);
		edtMyName = (EditText)findViewById(R.id.edt_popup_search_my_name);
		edtEmail = (EditText)findViewById(R.id.edt_popup_search_email);
		btnSearch = (Button)findViewById(R.id.btn_popup_search_button);
		txtResult = (TextView) findViewById(R.id.txt_search_result);
		
		btnSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_popup_search_button:
			// validateInput returns true on missing input, so the task starts only when it returns
			// false.
			search = validateInput();
			if(!search){
				 (new FindAccountTask(this)).execute();
			}
			break;
		}
	}
	
	private Boolean validateInput() {
		if (edtMyName.getText().toString().isEmpty()) {
			// A duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(this, getString(R.string.join_2_input_name_str), 0).show();
			edtMyName.requestFocus();
			return true;
		}

		if (edtEmail.getText().toString().isEmpty()) {
			Toast.makeText(this, getString(R.string.join_3_input_email_str), 0).show();
			edtEmail.requestFocus();
			return true;
		}
		return false;
	}

	private class FindAccountTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Both fields refer to the same activity; only activityRef is used.
		 */
		private SearchActivity activityRef;
		private SearchActivity owner;
		private MessageDialog progressDialog;
		private Boolean result;
		private String message;

		public FindAccountTask(SearchActivity activity) {
			this.owner = activity;
			this.activityRef = activity;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = MessageDialog.showDialog(activityRef, "", "", true,
					false, null);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			result = false;
			String name = "";
			message = "";
			String myName = edtMyName.getText().toString();
			try {
				// Flag 0 is Base64.DEFAULT, which wraps lines and ends the output with a newline;
				// if EUC-KR is unsupported, name stays empty.
				name = Base64.encodeToString(myName.getBytes("EUC-KR"), 0);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpRequestHelper2 helper = new HttpRequestHelper2();
			String URL = String.format(findAccountUrl, AppConstants.settingsCache.get(AppConstants.serverKey));
			List<NameValuePair> args = new ArrayList<NameValuePair>();

			// The two branches differ only in admin_id; every other field is identical.
			if (AppConstants.isPushEnabled) {
				args.add(new BasicNameValuePair("admin_id", "demo_admin"));
				args.add(new BasicNameValuePair("type", "find_id_password"));
				args.add(new BasicNameValuePair("email", edtEmail.getText()
						.toString()));
				args.add(new BasicNameValuePair("user_name", name));
				args.add(new BasicNameValuePair("url", AppConstants.homeUrl));
			} else {
				args.add(new BasicNameValuePair("admin_id",
						AppConstants.appPassword));
				args.add(new BasicNameValuePair("type", "find_id_password"));
				args.add(new BasicNameValuePair("email", edtEmail.getText()
						.toString()));
				args.add(new BasicNameValuePair("user_name", name));
				args.add(new BasicNameValuePair("url", AppConstants.homeUrl));
			}

			// A null response leaves message empty, so the failure branch clears txtResult.
			String response = helper.requestWithParams(URL,
					2, args);

			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Boolean.valueOf(String) is true only for "true", ignoring case; any other
					// value, such as "Y", gives false.
					result = Boolean.valueOf(jsonObject.getString("result"));
					message = jsonObject.getString("msg");
					
				} catch (JSONException e) {
					e.printStackTrace();
					result = false;
					// This fixed message is what txtResult shows when the reply is not valid JSON
					// or lacks a key.
					message = "서버 응답을 처리할 수 없습니다.";
				}
			} else {
				result = false;
			}
			return result;
		}

		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
				
			if(result){
				final Dialog dialog = new Dialog(SearchActivity.this);
				
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.a_1_dialog_push_message);

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				
				Button btnOk = (Button) dialog.findViewById(R.id.btnPushDialogOk);
				btnOk.setText(android.R.string.ok);
				
				TextView txtMessage = (TextView) dialog.findViewById(R.id.txtPushMessage);
				txtMessage.setMovementMethod(new ScrollingMovementMethod());
				
				// Expects msg to be URL-encoded; decoding turns "+" into a space and %XX sequences
				// into characters using the platform default charset.
				txtMessage.setText(URLDecoder.decode(message));
				
				
				dialog.setCancelable(false);
				
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

				Point size = new Point();
				wm.getDefaultDisplay().getSize(size);
				// On a 1080px-wide screen the dialog width is 864 and the message text width is
				// 691.
				params.width = (int) (size.x * 0.8);
				

				txtMessage.setWidth((int) (params.width * 0.8));
				dialog.show();
				
				/** 띄워진 dialog 상의 button 들에 대해 클릭 처리 기능 */
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Acknowledging the result closes the search screen as well as the dialog.
						finish();
					}
				});
			}else{
				// Failure path: the dialog is not shown, and the user stays on the form to retry.
				txtResult.setText(URLDecoder.decode(message));
			}
		}
	}
}
