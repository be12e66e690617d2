/*
 * Shows a delivery-lookup web page in a WebView and fills it with data fetched from the server.
 * Each time a page load finishes, a background task posts the stored user id, a date range and,
 * depending on AppConstants.isPushEnabled, an encrypted device key. The task then passes the
 * response's "data" array to the page's insertData JavaScript function. JavaScript alert and
 * confirm calls from the page are answered with native dialogs. The last array received is kept in
 * an activity field and sent again when a later load returns none.
 */
package kr.co.velrolin.mobile.momq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.CryptoUtil;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;
import kr.co.velrolin.mobile.momq.util.MessageDialog;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryActivity extends Activity {
	
	private WebView webView;
	
	private String pageUrl = "https://pushapp2.example/api/delivery/delivery.html";

	/**
	 * JSON text of the last data array handed to the page. Until one load succeeds it is null, and
	 * string concatenation then makes the call "javascript:insertData(null)".
	 */
	private String insertDataJson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_delivery);

		webView = (WebView) findViewById(R.id.webView);
		
		// JavaScript must be on for the page's own script to run and for the insertData calls made
		// after each load to run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				
		// 페이지 로드 후 리스너 설정
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				new LoadDeliveryTask(DeliveryActivity.this, view).execute();
			}
		});
		
		// alert창 띄우는 처리 추가
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				
				// alert창을 설정하자
		        final Dialog dialog = new Dialog(DeliveryActivity.this);
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.dialog_ok);
		        
		        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		        final Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
		        btnOk.setText(android.R.string.ok);
		        
		        final TextView tvMessage = (TextView)dialog.findViewById(R.id.textView_message);
		        tvMessage.setMovementMethod(new ScrollingMovementMethod());
		        tvMessage.setText(message);
		                
		        // 창 닫기 불가능하도록 설정
		        dialog.setCancelable(false);
		        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE); 
		        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		        Display display = windowManager.getDefaultDisplay();
		        
		        Point screenSize = new Point();
		        display.getSize(screenSize);
		        int width = screenSize.x;
		        // The dialog is 80% of the screen width and the message 80% of that. For example,
		        // a 1080 px screen gives an 864 px dialog and (int)(864 * 0.8) = 691 px of text.
		        int deviceWidth = (int)(width * 0.80);
		        
		        params.width = deviceWidth;
		        tvMessage.setWidth((int)(deviceWidth * 0.8));
		        dialog.show();  // 다이얼로그 보이기
		        
		        btnOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						result.confirm();
						dialog.dismiss();
					}
				});
		        
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				
				new AlertDialog.Builder(DeliveryActivity.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
								}).create().show();
				
				return true;
			}
		});
		
		webView.loadUrl(pageUrl);
	}
	
	/**
	 * Receives the value the insertData call evaluates to and only writes it to the debug log.
	 */
	private ValueCallback<String> mValueCallback = 
			new ValueCallback<String>() {
		
		@Override
		public void onReceiveValue(String value) {
			AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + value);
		}
	};

	/**
	 * Runs one data fetch per page load. Its output reaches onPostExecute through the dataArray
	 * field rather than the returned list.
	 */
	private class LoadDeliveryTask extends AsyncTask<Void, Void, ArrayList<String>> {
		private JSONArray dataArray;
		private String dataString;
		private DeliveryActivity owner;
		private DeliveryActivity activityRef;
		private Boolean success;
		private String message;
		private MessageDialog progressDialog;
		private ArrayList<String> results = new ArrayList<>();
		private WebView taskWebView;

		public LoadDeliveryTask(DeliveryActivity activty, WebView webView) {
			this.owner = activty;
			this.activityRef = activty;
			this.taskWebView = webView;
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {

			this.success = false;
			this.message = "";
			
			HttpRequestHelper2 httpHelper = new HttpRequestHelper2();
			// The id comes from PrefStore and is Base64-encoded with DEFAULT flags, which end the
			// output with a newline. Only the branch where isPushEnabled is false strips that
			// newline.
			String user_id=Base64.encodeToString(new PrefStore(owner).getString("PREF_USER_ID", "").getBytes(), Base64.DEFAULT);

			ArrayList<String> pastDates = AppUtils.getPastDateParts(3);
			
			// Builds today's end date as yyyyMMdd. Calendar.MONTH is zero-based, hence month + 1.
			// A month index of 2 with day 5 gives "03" and "05".
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			
			String monthStr = String.valueOf(month + 1);
			String dayStr = String.valueOf(day);
			
			if(monthStr.length() == 1) {
				monthStr = "0" + String.valueOf(month + 1);
			} else {
				monthStr = String.valueOf(month + 1);
			}
			
			if(dayStr.length() == 1) {
				dayStr = "0" + String.valueOf(day);
			}			
			
			// The key is the Android ID followed by "|make_delivery". It is sent as m_key only
			// when isPushEnabled is false.
			String key_org = AppUtils.getAndroidId(activityRef) + "|make_delivery";
			// 암호화에 실패하면 원문 키를 그대로 사용한다.
			String encrypted = key_org;
			
			try {			
				encrypted = CryptoUtil.encrypt(key_org, "YOUR_32_BYTE_ENCRYPTION_KEY_HERE");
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
			String endDate = String.valueOf(year) + String.valueOf(monthStr) + String.valueOf(dayStr);
			// The start date is the first three entries of AppUtils.getPastDateParts(3) joined
			// with no separator, in the same order as the end date.
			String startDate = pastDates.get(0) + pastDates.get(1) + pastDates.get(2);
			
			String url = AppConstants.homeUrl + "list/API/mellelix_info.html";
			
			List<NameValuePair> params3 = new ArrayList<NameValuePair>();
			
			// When isPushEnabled is true, a fixed admin id is sent and m_key is left out.
			// Otherwise AppConstants.appPassword is the admin id and the encrypted key is sent
			// with its newlines removed.
			if(AppConstants.isPushEnabled) {
				params3.add(new BasicNameValuePair("admin_id", "test_admin"));
				params3.add(new BasicNameValuePair("type", "find_delivery"));
				params3.add(new BasicNameValuePair("user_id", user_id));
				params3.add(new BasicNameValuePair("start_date", startDate));
				params3.add(new BasicNameValuePair("end_date", endDate));
			} else {
				params3.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));
				params3.add(new BasicNameValuePair("type", "find_delivery"));
				params3.add(new BasicNameValuePair("user_id", user_id.replace("\n", "")));
				params3.add(new BasicNameValuePair("start_date", startDate));
				params3.add(new BasicNameValuePair("end_date", endDate));
				params3.add(new BasicNameValuePair("m_key", encrypted.replace("\n", "")));
			}
			
			// A null response means no reply, and the task leaves dataArray unset.
			String rtnJson = httpHelper.requestWithParams(url, 2, params3);
			
			// 응답이 null이 아니면.
			if(rtnJson != null) {
				JSONObject json;
				try {
					// The fields are read in order result, msg, data. A JSONException at any of
					// them skips the rest, so a missing "msg" also leaves dataArray null.
					json = new JSONObject(rtnJson);
					
					// 서버로부터 받은 결과 추출
					success = Boolean.valueOf(json.getString("result"));
					message = json.getString("msg");
					dataString = json.getString("data");
					dataArray = (JSONArray) json.get("data");				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				success = false;
			}
			
			return results;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// With no new array, the previously stored JSON is sent again so the page keeps the
			// last data it was shown.
			if(dataArray == null) {
				AppUtils.evaluateJs(this.taskWebView, 
						"javascript:insertData(" + insertDataJson + ")", mValueCallback);
			} else {
				insertDataJson = dataArray.toString();
				
				AppUtils.evaluateJs(this.taskWebView, 
						"javascript:insertData(" + insertDataJson + ")", mValueCallback);
			}

			// The progress dialog is closed only after the data call has been issued to the page.
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			
			// 이미 떠 있는 프로그레스 다이얼로그가 있으면 닫는다.
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			// Opened on the UI thread before the request starts and closed in onPostExecute.
			progressDialog = MessageDialog.showDialog(activityRef, "", "", true, false, null);
		}
	}
}
