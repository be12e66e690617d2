/*
 * Shows the device's stored push-notification history as a paged, selectable list, and lets each
 * entry be shared or have its benefit claimed. The list is refreshed from servers before it is
 * shown. On creation a chain of background tasks starts: a login check using the WebView's
 * cookies, a user-info update when logged in, a sync that applies server edits and use flags to
 * the local database, and a benefit lookup whose completion finally fills the list through
 * showPage. Entries are read page by page into pushItems, which the adapter, scroll listener, edit
 * buttons and share and claim handlers all index by list position. The dbHelper and cursor fields
 * are reassigned by every database step, and each step opens and closes its own connection.
 */
package kr.co.velrolin.mobile.momq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.velrolin.mobile.momq.adapter.PushAdapter;
import kr.co.velrolin.mobile.momq.database.PushDetail;
import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.AppUtils.LogLevel;
import kr.co.velrolin.mobile.momq.util.CryptoUtil;
import kr.co.velrolin.mobile.momq.util.FontLoader;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;
import kr.co.velrolin.mobile.momq.util.HttpRequestWithCookieHelper;
import kr.co.velrolin.mobile.momq.util.MessageDialog;
import kr.co.velrolin.mobile.momq.util.PrefStore;
import kr.co.velrolin.mobile.momq.util.SecureLoginTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and scroll listener interfaces itself, so the edit, select-all, delete,
 * cancel and close buttons share one onClick switch, and paging is driven from onScroll.
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class PushHistoryActivity extends Activity implements OnClickListener,OnScrollListener{


	// First task of the startup chain. It reports the login state that decides whether
	// UserInfoTask runs before PushSyncTask.
	public class LoginCheckTask extends AsyncTask<String, String, String> {
		private String loginIdKey;
		private String loginState;



		@Override
		protected String doInBackground(String... params) {



			HttpRequestWithCookieHelper request = new HttpRequestWithCookieHelper();

			// Sends the WebView's cookie for this URL so the server sees the same session the
			// embedded pages use.
			String url =  AppConstants.homeUrl + "m/userinfo_check.ajax.html";
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

			urlParameters.add(new BasicNameValuePair("action_type",
					"mellelix_login_chk"));

			CookieManager cookieManager = CookieManager.getInstance();
			String cookie = cookieManager.getCookie( url );

			String data = request.requestWithCookie(	url,	2,	urlParameters,	cookie );

			AppUtils.logMessage(LogLevel.ERROR, data);

			// A null response leaves both fields null, which onPostExecute treats as not logged
			// in.
			if (data != null) {
				try {



					JSONObject jObject = new JSONObject(data);
					if (jObject.has("login_id_key")) {
						loginIdKey = jObject.getString("login_id_key");
					}
					if (jObject.has("login")) {
						loginState = jObject.getString("login");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The result string is unused; the outcome travels through loginIdKey and loginState
			// instead.
			return "";

		}


		@Override
		protected void onPostExecute(String output) {
			super.onPostExecute(output);

			PrefStore preference = new PrefStore( PushHistoryActivity.this );

			// Logged in needs a login_id_key, and any login value except "N". A missing login
			// field with a present key also counts as logged in.
			if( loginIdKey !=null && !"N".equals(loginState)) {
				AppSession.getInstance().setConnected(true);
				preference.putString("PREF_AUTOLOGIN_VALUE", "Y");

				// UserInfoTask later starts PushSyncTask and dismisses the loading dialog, so this
				// branch leaves both to it.
				PushHistoryActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						userInfoTask = new UserInfoTask(loginIdKey);
						userInfoTask.execute();
					}
				});


			}else{
				//비로그인
				AppUtils.logMessage(LogLevel.ERROR, ""+loginState);
				AppSession.getInstance().setConnected(false);
				preference.putString("PREF_AUTOLOGIN_VALUE", "N");

				// Without a login the user-info step is skipped and the sync starts directly; the
				// dialog is dismissed here because no later task in this branch does it before
				// PushBenefitTask.
				PushSyncTask pushSyncTask = new PushSyncTask();
				pushSyncTask.execute();


				if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// initViews creates loadingDialog before it executes this task, so it is non-null
			// here.
			if(!loadingDialog.isShowing()) loadingDialog.show();
		}
	}



	// These three markers split an "intent:" URL in shouldOverrideUrlLoading into its target URI
	// and its package part.
	public static final String INTENT_SCHEME = "intent:";
	public static final String INTENT_SELECTOR = "#Intent;";
	public static final String INTENT_END = ";end;";
	public static final String MARKET_DETAILS_PREFIX = "market://details?id=";

	/** 푸시 서버의 푸시 변경 내역 API */
	public static String pushHistoryEditUrl = "http://pushapp.shopbuilder.example/api/push_history_edit.html";
	/** 회원 정보 API (%s = 설정의 server) */
	public static String userInfoUrl = "https://%s.shopbuilder.example/list/API/mellelix_join.html";
	
	// Zero-based page index passed to loadNextPage; reset to 0 whenever the list is rebuilt.
	private int currentPage = 0;
	// True while loadNextPage runs, so onScroll does not request another page at the same time.
	private boolean isLoading = false;

	// Backing list shared with the adapter; replaced by showPage, appended to by loadNextPage, and
	// indexed by position in every item handler.
	private ArrayList<PushDetail> pushItems;
	private ListView listView;
	private PushAdapter adapter;
	private WebView webView;
	private PushHistoryDb dbHelper;
	private Cursor cursor;
	// Row count of the whole history table, compared with pushItems.size() to decide whether more
	// pages remain.
	private int totalCount;
	private PushAdapter.PushActionListener itemListener;
	private TextView editButton;

	private TextView selectAllButton;
	private TextView deleteButton;
	private TextView cancelButton;
	private TextView closeButton;

	private MessageDialog loadingDialog;
	private AsyncTask<String, String, String> userInfoTask;


	private boolean allSelected = false;
	// Maps the part of a push key before "|" to the server's benefit flag. It stays null until
	// PushBenefitTask parses a response, and loadNextPage then treats every entry as having no
	// benefit.
	private HashMap<String, Boolean> benefitMap = null;
	// Set in onCreate; the background tasks read preferences and the device id through it.
	public static Context appContext;

	// Last state from onScrollStateChanged; onScroll only loads more when it is non-zero, that is,
	// not idle.
	private int scrollState;
	// Cleared when a page query returns no rows and set again by showPage, so repeated scrolling
	// past the end stops issuing empty queries.
	private Boolean canLoadMore = true;

	// Filled by UserInfoTask from the server response; each stays empty when its field is absent.
	private String userGroup = "";
	private String userReserve = "";
	private String userEmoney = "";
	private String userPoint = "";
	private String userCoupon = "";

	// No-op callback for AppUtils.evaluateJs; the share scripts' return values are ignored.
	private ValueCallback<String> jsCallback = new ValueCallback<String>() {
		@Override
		public void onReceiveValue(String value) {
		}
	};



	@Override
	public void onPause() {
		// The session flag is true only while this screen is resumed (see onResume).
		AppSession.getInstance().setHidden(false);
		super.onPause();
	}





	@Override
	public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount)
	{

		// True when the last visible row reaches the end of the loaded rows. For example, first 10
		// + visible 5 >= total 15 means the bottom is shown.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

		// All five checks must hold. It must not already be loading, the bottom must be reached,
		// the user must be scrolling, the table must hold more rows than are loaded, and the
		// previous query must have returned rows.
		if(!isLoading && loadMore && scrollState != 0 && totalCount > pushItems.size() && canLoadMore){  
			currentPage++;
			loadNextPage(currentPage);
		}
	}



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}



	// Downloads an image URL to external storage and hands the file to another app through
	// ACTION_SEND. If no matching activity exists it opens that app's market page instead.
	private class ShareImageTask extends AsyncTask<String, Void, Void>{

		private String savedFileName;
		private boolean downloaded = false;

		@Override
		protected Void doInBackground(String... urls) {

			// Files go into appFolderName under the external storage root; mkdirs creates the
			// folder on first use.
			String path = Environment.getExternalStorageDirectory().toString() + appFolderName;
			File fileCacheItem = new File(path);


			if(!fileCacheItem.exists()){
				fileCacheItem.mkdirs();
			}


			Date shareDate = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
			// The file name is the current time as yyyyMMdd_HHmmss, so shares within the same
			// second write to the same file.
			savedFileName = String.valueOf(dateFormat.format(shareDate));

			String imageUrl = urls[0]; 

			new File(path + "/" + savedFileName).exists();

			String filePath = path + "/" + savedFileName + "." + "jpg";


			HttpURLConnection conn = null;
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			try {
				URL url = new URL(imageUrl);
				conn = (HttpURLConnection) url.openConnection();

				// Copies the response in 8 KB chunks until read returns 0 or -1.
				byte[] b = new byte[8192];
				inputStream = conn.getInputStream();

				File file = new File(filePath);

				outputStream = new FileOutputStream(file);

				int bRead = 0;

				while( (bRead = inputStream.read(b)) > 0){
					outputStream.write(b, 0, bRead);
				}

				inputStream.close();
				outputStream.close();

				conn.disconnect();
				// Set only after the whole copy succeeds, so a failed download skips the share
				// step in onPostExecute.
				downloaded = true;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block closes streams and the connection again on the error path; a
				// second close after the normal path is harmless.
				try {
					if (inputStream != null) inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (outputStream != null) outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) conn.disconnect();
			} 

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Nothing is shared when the download failed.
			if (!downloaded) return;

			String path = Environment.getExternalStorageDirectory().toString() + appFolderName;
			File file = new File(path + "/" + savedFileName + "." + "jpg");


			// Asks the media scanner to index the new file so gallery-based apps can see it.
			sendBroadcast(new Intent(   Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.fromFile( file )    )   );

			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); 

			// Restricting the intent to one package limits queryIntentActivities to that app's
			// handlers.
			intent.setPackage("com.instagram.android");


			final PackageManager packageManager = getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			for (ResolveInfo info : activities) {

				// Launches the first resolved activity from the package and returns, so the market
				// fallback below runs only when none was found.
				if (info.activityInfo.packageName.startsWith("com.instagram.android")) {
					final ComponentName name = new ComponentName(info.activityInfo.packageName,  info.activityInfo.name);

					intent.setComponent(name);
					startActivity(intent);
					return ;
				}
			}


			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));



		}

	}


	// Last task of the startup chain. It asks the server which stored pushes carry a benefit,
	// fills benefitMap, then rebuilds the list from page 0.
	private class PushBenefitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The cursor is opened here on the UI thread and consumed and closed in
			// doInBackground, so these two steps must run in this order.
			dbHelper = new PushHistoryDb(PushHistoryActivity.this);
			dbHelper.open();
			cursor = dbHelper.getAllPushHistory();
			totalCount = cursor.getCount();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			ArrayList<String> keyList = new ArrayList<String>();
			String key = "";
			String userKey = "";
			String pushList = "";
			while (cursor.moveToNext()) {
				// Keys are split at the first "|"; for "abc|123" the user key is "abc", and a key
				// without "|" gives "".
				key = cursor.getString(cursor.getColumnIndex("key"));		//key 가지고 오기

				AppUtils.logMessage(LogLevel.ERROR, "key : " + key);

				userKey = "";
				if (key.contains("|"))
					userKey = key.substring(0, key.indexOf("|"));

				keyList.add(userKey);

				// Builds ",k1,k2" and strips the leading comma below to send "k1,k2". With no rows
				// the list stays "".
				pushList = pushList + "," + userKey;

			}
			if (pushList.length() > 1) pushList = pushList.substring(1);
			cursor.close();
			dbHelper.close();


			String url = AppConstants.homeUrl + "list/API/mellelix_info.html";

			AppUtils.logWithTag(LogLevel.INFO, "pushBenefitTask url", url);
			AppUtils.logWithTag(LogLevel.INFO, "admin_id", AppConstants.appPassword);

			HttpRequestHelper2 request = new HttpRequestHelper2();
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));
			urlParameters.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT_LIST"));

			// The request identifier joins the admin id and device id with "|" and is encrypted
			// before sending as q.
			String qParam = AppConstants.appPassword + "|" + AppUtils.getAndroidId(PushHistoryActivity.this)+"|mellelix";

			AppUtils.logMessage(AppUtils.LogLevel.ERROR, "qParam : " + qParam);
			try {
				String q = CryptoUtil.encrypt(qParam, "CRYPT_KEY_PLACEHOLDER");

				AppUtils.logMessage(AppUtils.LogLevel.ERROR, "qParam : " + q);

				urlParameters.add(new BasicNameValuePair("q", q));
				urlParameters.add(new BasicNameValuePair("push_list", pushList));


				AppUtils.logMessage(AppUtils.LogLevel.ERROR, "push_list : " + pushList);

				String data = request.requestWithParams(url, 2, urlParameters);

				// A null response returns early, leaving benefitMap as it was before this run.
				if (data == null) return null;

				AppUtils.logMessage(AppUtils.LogLevel.ERROR, "response : " + data);

				JSONObject jObject = new JSONObject(data);
				boolean result = jObject.getBoolean("result");

				// A fresh map is created once the response parses, so a false result or empty data
				// leaves every entry without a benefit.
				benefitMap = new HashMap<String, Boolean>();
				if (result) {

					if (jObject.isNull("data")) return null;


					JSONObject jObjectData = jObject.getJSONObject("data");

					if (jObjectData.length() <= 0) return null;

					boolean isTrue;
					for (int userKeyIdx = 0, userKeyLength = keyList.size(); userKeyIdx < userKeyLength; userKeyIdx++) {

						// Rows whose key had no "|" produced an empty user key and are skipped.
						if (keyList.get(userKeyIdx) == null || keyList.get(userKeyIdx).length() <= 0) continue;

						// A key missing from the server data, or missing its benefit field, throws
						// here and is skipped, so only keys the server answered for are put in the
						// map.
						try {
							isTrue = jObjectData.getJSONObject(keyList.get(userKeyIdx)).getBoolean("benefit");
							AppUtils.logMessage(AppUtils.LogLevel.ERROR, "isTrue : " + isTrue);
							benefitMap.put(keyList.get(userKeyIdx), isTrue);
						} catch (Exception exception) {

						}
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

			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			// Runs on the UI thread after the map is ready, so the rebuilt list reflects the new
			// benefit flags. Dismissing the dialog here covers the case where it is still showing.
			currentPage = 0;
			showPage(currentPage);
			if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

		}
	}




	// Pulls push changes from the push server since a stored time and applies them to the local
	// history database, then always starts PushBenefitTask.
	private class PushSyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// The connection opened here is closed in doInBackground's finally block, including
			// after exceptions caught there.
			dbHelper = new PushHistoryDb(PushHistoryActivity.this);
			dbHelper.open();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			// The device token is "mellelix|" followed by the device id, encrypted before sending
			// as keycode.
			String token = "mellelix|"+ AppUtils.getAndroidId(appContext);

			AppUtils.logMessage(AppUtils.LogLevel.ERROR, "keyCode, before Encode "+token);
			try {
				token = CryptoUtil.encrypt(token, "CRYPT_KEY_PLACEHOLDER");

				AppUtils.logMessage(AppUtils.LogLevel.ERROR, "keyCode, after Encode "+token);
				HttpRequestHelper2 request = new HttpRequestHelper2();
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

				urlParameters.add(new BasicNameValuePair("shop_id", AppConstants.appPassword));


				PrefStore  preference = new PrefStore(appContext);

				// The first run stores the current time and still sends the empty date read before
				// storing it. Later runs send the time saved on that first run.
				String searchDate = preference.getString("PREF_INIT_PUSHHISTORY_TIME", "");

				if(searchDate.equals(""))
					preference.putString("PREF_INIT_PUSHHISTORY_TIME",AppUtils.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));


				urlParameters.add(new BasicNameValuePair("search_date", searchDate));

				urlParameters.add(new BasicNameValuePair("keycode", token));


				String data = request.requestWithParams(pushHistoryEditUrl, 2, urlParameters);

				if(data != null) {
					JSONArray jArray = new JSONArray(data);
					int count = jArray.length();
					JSONObject jObject;
					// Each element's chg_type selects the change. "1" rewrites the stored content,
					// "2" sets use_yn to N, and "3" sets it to Y. Other values are ignored.
					for(int i = 0; i < count; ++i) {
						jObject = (JSONObject)jArray.get(i);
						if(jObject != null) {
							// getString throws JSONException when a field is missing; that ends
							// the loop and skips the remaining elements.
							String chg_type = jObject.getString("chg_type");

							String title = jObject.getString("title");
							String content = jObject.getString("msg");
							String imgUrl = jObject.getString("img_url");
							String loadUrl = jObject.getString("link_url");
							String key = jObject.getString("rkey");

							if(chg_type != null && !chg_type.isEmpty()) {
								if(chg_type.equals("1")) {
									dbHelper.updatePushByKey(content, title, key,imgUrl, loadUrl);
								}else if(chg_type.equals("2")) {
									dbHelper.updateUseYnByKey(key, "N");
								}else if(chg_type.equals("3")) {
									dbHelper.updateUseYnByKey(key, "Y");
								}
							}
						}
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
			} finally {
				dbHelper.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Starts the benefit lookup even when the sync failed or returned nothing, so the list
			// is always rebuilt.
			new PushBenefitTask().execute();
		}
	}

	// Refreshes totalCount by counting all history rows, opening and closing its own connection.
	private void loadItemCount() {

		dbHelper = new PushHistoryDb( this );
		dbHelper.open();
		cursor = null;
		cursor = dbHelper.getAllPushHistory();
		totalCount = cursor.getCount();
		cursor.close();
		dbHelper.close();
	}

	// Appends one page of database rows to pushItems and refreshes the adapter. Runs on the
	// calling thread.
	private void loadNextPage(final int page) {
		isLoading = true;
		dbHelper = new PushHistoryDb( this );
		dbHelper.open();
		cursor = dbHelper.getPushHistoryPage( String.valueOf( page ) );
		// An empty page means the end of the table, and disables further scroll loading until
		// showPage resets it.
		if ( cursor.getCount() == 0 ) canLoadMore = false;
		while ( cursor.moveToNext() ) {
			String key = cursor.getString( cursor.getColumnIndex( "key" ) );
			// Same split as in PushBenefitTask, so the lookup key matches the benefitMap keys.
			String userKey = key.contains( "|" ) ? key.substring( 0, key.indexOf( "|" ) ) : "";

			PushDetail item = new PushDetail();
			item.setSeq( cursor.getInt( cursor.getColumnIndex( "_id" ) ) );
			item.setKey( key );
			// Columns map into PushDetail slots by position, not by name. The title column goes to
			// regDate and msg to imageUrl. The imgurl column goes to endDate, the slot that
			// shareItem and the share popup treat as the image URL.
			item.setRegDate( cursor.getString( cursor.getColumnIndex( "title" ) ) );
			item.setImageUrl( cursor.getString( cursor.getColumnIndex( "msg" ) ) );
			item.setEndDate( cursor.getString( cursor.getColumnIndex( "imgurl" ) ) );
			item.setUrl( cursor.getString( cursor.getColumnIndex( "loadurl" ) ) );
			// url and loadUrl both hold the loadurl column. shareItem builds share links from url,
			// and the benefit claim redirects to loadUrl.
			item.setLoadUrl( cursor.getString( cursor.getColumnIndex( "loadurl" ) ) );
			item.setCtp( cursor.getString( cursor.getColumnIndex( "ctp" ) ) );
			item.setDate( cursor.getString( cursor.getColumnIndex( "regdate" ) ) );
			// 버튼 숨김 표시(Y/N)와 이미지 크기는 여분 칸 subtext1/2, subint1/2 (기본 N, 0)
			item.setHideDetail( cursor.getString( cursor.getColumnIndex( "subtext1" ) ) );
			item.setHideZoom( cursor.getString( cursor.getColumnIndex( "subtext2" ) ) );
			item.setViewCount( cursor.getInt( cursor.getColumnIndex( "subint1" ) ) );
			item.setClickCount( cursor.getInt( cursor.getColumnIndex( "subint2" ) ) );
			// 혜택: 서버가 혜택 있음으로 알려 준 푸시 중 아직 받지 않은(check_yn N) 것
			item.setSilent( benefitMap != null && Boolean.TRUE.equals( benefitMap.get( userKey ) )
					&& !"Y".equals( cursor.getString( cursor.getColumnIndex( "check_yn" ) ) ) );
			// Each item records the login state at load time.
			item.setLoggedIn( AppSession.getInstance().isConnected() );
			pushItems.add( item );
		}
		cursor.close();
		dbHelper.close();
		adapter.notifyDataSetChanged();
		isLoading = false;
	}


	// Rebuilds the list from scratch: a new backing list and adapter, a fresh row count, then the
	// requested page.
	private void showPage( int page ) {
		canLoadMore = true;
		pushItems = new ArrayList<>();

		adapter = new PushAdapter( this, pushItems, itemListener );
		adapter.setTabView(closeButton);
		listView.setAdapter(adapter);

		loadItemCount();
		loadNextPage( page );
		// When the first page is empty the list is hidden and the empty-state text shown.
		if ( pushItems.size() == 0 ) {
			listView.setVisibility( View.GONE );
			( (TextView)findViewById( R.id.push_empty_text ) ).setVisibility( View.VISIBLE );
		} else {
			( (TextView)findViewById( R.id.push_empty_text ) ).setVisibility( View.GONE );
			listView.setVisibility( View.VISIBLE );

			// A second page is loaded at once when more rows exist, and currentPage advances with
			// it so onScroll continues from the following page.
			if ( totalCount > pushItems.size() ) {
				loadNextPage(++currentPage);
			}
		}
	}
	// Folder name appended to the external storage root by ShareImageTask.
	private final String appFolderName = "/mellelix";

	private void deleteDirectory(String path) {

		// The given path is joined under the external storage root.
		String path_ = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
		File dir = new File(path_);

		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				deleteDirectory(file.getAbsolutePath());
			else
				file.delete();
		}
		// File.delete on a directory succeeds only when it is empty, which is why its contents are
		// removed first.
		dir.delete();

	}

	// Binds the views and their listeners and prepares the hidden WebView used for sharing. It
	// then starts the login check, shows or hides the notification guide, and defines the item
	// handlers. loadingDialog is created first because LoginCheckTask shows it in onPreExecute.
	private void initViews() {
		//Loading Dialog
		loadingDialog = MessageDialog.showDialog(this, "","", true, false,null);

		listView = (ListView) findViewById( R.id.push_list );
		listView.setOnScrollListener( this );


		webView = (WebView) findViewById( R.id.WebView );
		editButton = (TextView) findViewById( R.id.push_edit );
		editButton.setOnClickListener( this );
		selectAllButton = (TextView) findViewById( R.id.push_select_all );
		selectAllButton.setOnClickListener( this );
		deleteButton = (TextView) findViewById( R.id.push_delete );
		deleteButton.setOnClickListener( this );
		cancelButton = (TextView) findViewById( R.id.push_cancel );
		cancelButton.setOnClickListener( this );
		closeButton = (TextView) findViewById( R.id.push_close );
		closeButton.setOnClickListener(this);


		// The user agent must be set before the first loadUrl so the share page is requested with
		// it.
		applyUserAgent();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {



				if (url.startsWith(INTENT_SCHEME)) {

					int start = INTENT_SCHEME.length();
					int end = url.indexOf(INTENT_SELECTOR);

					// Without "#Intent;" the URL cannot be split, and returning false lets the
					// WebView handle it.
					if (end < 0) {
						return false;
					}

					String url_scheme = url.substring(start, end);

					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_scheme)));
					} catch (ActivityNotFoundException e) {

						start = end + INTENT_SELECTOR.length();
						end = url.indexOf(INTENT_END);

						// A missing ";end;" takes the package part to the end of the URL.
						end = (end < 0) ? url.length() : end;

						String package_name = url.substring(start, end).replaceAll("package=", "");

						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS_PREFIX + package_name)));
					}

					return true;
				}



				try {

					// Links outside homeUrl open in an external app. Returning true for every URL
					// means this WebView never navigates away from the page it first loaded.
					if(url.indexOf(AppConstants.homeUrl) == -1){
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}

					// When opening the external app throws, the two scheme prefixes below open
					// their app's market page; any other URL falls back to the WebView.
					return true;
				} catch (Exception ex) {

					// kakao talk
					if(url.startsWith("kakaolink")) {
						startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse("market://details?id=com.kakao.talk")));
						return true;
					}

					// kakao story
					if(url.startsWith("kakaostory")) {
						startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse("market://details?id=com.kakao.story")));
						return true;
					}

					return false;
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
		});

		// The WebView only hosts this page so shareItem can call its JavaScript share functions;
		// it is not shown as content.
		webView.loadUrl(AppConstants.homeUrl + "m/share.html");  // 카카오 전송을 위한 webview


		new LoginCheckTask().execute();


		PrefStore store = new PrefStore( this );
		// When PREF_ALIM_VALUE is "N" the guide is shown, and its button returns result 1000 with
		// isNotiSettingY so the calling screen can act on it.
		if ( store.getString( "PREF_ALIM_VALUE", "N" ).equals("N")) {
			LinearLayout push_guide = (LinearLayout) findViewById( R.id.push_guide );

			push_guide.setVisibility( View.VISIBLE );
			( (ImageView) findViewById( R.id.push_notify_button ) ).setOnClickListener( new OnClickListener() {

				@Override
				public void onClick( View v ) {

					( (ImageView) findViewById( R.id.push_notify_button ) ).setBackgroundResource(R.drawable.img_alert_btn_1);


					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putBoolean("isNotiSettingY", true);
					intent.putExtras(extras);    //값 전달(1000)
					setResult(1000,intent);
					finish();
				}

			} );
		} else {
			LinearLayout push_guide = (LinearLayout) findViewById( R.id.push_guide );
			push_guide.setVisibility( View.GONE );
			( (ImageView) findViewById( R.id.push_notify_button ) ).setOnClickListener( null );


		}

		// Handlers called by PushAdapter with the row position, which indexes pushItems.
		itemListener = new PushAdapter.PushActionListener() {
			@Override
			public void onImageClick( final int position, View view ) {


				View popupView =  LayoutInflater.from( PushHistoryActivity.this ).inflate(R.layout.social_popup, null);

				final PopupWindow pWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);


				pWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT));


				int[] loc = {0,0};
				view.getLocationInWindow(loc);

				// Shows the share popup at the tapped view's window position, raised by 42 dp so
				// it sits above the view.
				pWindow.showAtLocation(view, 0, loc[0], loc[1]-(int)dpToPx(42));



				LinearLayout kakao 				= (LinearLayout) popupView.findViewById(R.id.pop_kakao);
				LinearLayout kakao_story 	= (LinearLayout) popupView.findViewById(R.id.pop_kakao_story);
				LinearLayout facebook 			= (LinearLayout) popupView.findViewById(R.id.pop_facebook);
				LinearLayout twitter 			= (LinearLayout) popupView.findViewById(R.id.pop_twtter);
				LinearLayout instagram		= (LinearLayout) popupView.findViewById(R.id.pop_instagram);

				// Each share option is hidden when its settings entry is "false". The image-share
				// option also needs a non-empty image URL in endDate, and the first option also
				// needs a non-empty JS key.
				if(AppConstants.settingsCache.get(AppConstants.useShareKa).equals("false")){
					kakao.setVisibility(View.GONE);
				}

				if(AppConstants.settingsCache.get(AppConstants.useShareFb).equals("false")){
					facebook.setVisibility(View.GONE);
				}

				if(AppConstants.settingsCache.get(AppConstants.useShareTw).equals("false")){
					twitter.setVisibility(View.GONE);
				}

				if(AppConstants.settingsCache.get(AppConstants.useShareKs).equals("false")){
					kakao_story.setVisibility(View.GONE);
				}

				if(AppConstants.settingsCache.get(AppConstants.useShareIn).equals("false") || ( pushItems.get( position ).getEndDate() == null || pushItems.get( position ).getEndDate().isEmpty())){
					instagram.setVisibility(View.GONE);
				}
				if(AppConstants.settingsCache.get(AppConstants.kakaoJsKey).isEmpty()){
					kakao.setVisibility(View.GONE);
				}


				// The second argument to shareItem picks the method: 0 to 4 in the order of the
				// five popup entries.
				kakao.setOnClickListener(  new OnClickListener() {
					public void onClick( View view ) {
						shareItem(position, 0);
					}
				} );

				kakao_story.setOnClickListener(  new OnClickListener() {
					public void onClick( View view ) {
						shareItem(position, 1);
					}
				} );

				facebook.setOnClickListener(  new OnClickListener() {
					public void onClick( View view ) {
						shareItem(position, 2);
					}
				} );

				twitter.setOnClickListener(  new OnClickListener() {
					public void onClick( View view ) {
						shareItem(position, 3);
					}
				} );

				instagram.setOnClickListener(  new OnClickListener() {
					public void onClick( View view ) {
						shareItem(position, 4);
					}
				} );
			}

			@Override
			public void onButtonClick( int position ) {
				// Only entries flagged as an unclaimed benefit react to the button.
				if ( pushItems.get( position ).isSilent() ) {

					if( AppSession.getInstance().isConnected() ) {

						int mSeq = pushItems.get( position ).getSeq();

						// SecureLoginTask gets the row's database id and position. Its result goes
						// to MarkReadHandler, which marks the row as received.
						SecureLoginTask secure = new SecureLoginTask(PushHistoryActivity.this, mSeq,position);
						secure.setHandler(new MarkReadHandler());
						secure.setWebView(AppSession.getInstance().getWebView());
						secure.setRedirectUrl(pushItems.get( position ).getLoadUrl());
						secure.execute(pushItems.get( position ).getLoadUrl());  //SecureLoginTask-->MarkReadHandler-->UI업데이트

					} else {
                        final Dialog dialog = new Dialog(PushHistoryActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_message_2btn_2);
                        Button ok = (Button) dialog.findViewById(R.id.btn_ok);
                        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                        ok.setText("로그인");
                        cancel.setText("취소");
                        TextView content 	= (TextView) dialog.findViewById(R.id.txt_content);
                        content.setText("혜택을 받으려면 로그인이 필요합니다.");

                        dialog.setCancelable(false);

                        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        Point size = new Point();
                        windowManager.getDefaultDisplay().getSize(size);
                        // The dialog takes 80% of the screen width and its text 80% of that; on a
                        // 1080 px screen that is 864 px and 691 px.
                        params.width = (int) (size.x * 0.8); //화면 너비의 80%

                        content.setWidth((int)(params.width * 0.8));
                        dialog.show();

                        ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The login button sets the session's loading flag and closes this
                                // screen.
                                AppSession.getInstance().setLoading(true);
                                PushHistoryActivity.this.finish();
                            }
                        });

                        cancel.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
					}
				}

			}

			@Override
			public void onTitleClick( int position ) {
				// Toggles the row's selection, then recomputes allSelected. For rows selected,
				// unselected, selected, the loop stops at the second row with false. An empty list
				// stays true.
				pushItems.get( position ).setUseYn( !pushItems.get( position ).isUseYn() );
				adapter.notifyDataSetChanged();

				boolean tmpbool = true;
				for(int i =0; i < pushItems.size(); i++){
					tmpbool = tmpbool && pushItems.get(i).isUseYn();
					if(tmpbool == false) break;
				}
				allSelected = tmpbool;

				if(allSelected){
					((TextView)findViewById( R.id.push_select_all )).setText(R.string.push_deselect_all_text);
				}else{
					((TextView)findViewById( R.id.push_select_all )).setText(R.string.push_select_all_text);
				}

			}
		};
	}

	// Appends a device tag and a fixed suffix to the WebView user agent. The endsWith check makes
	// repeated calls add it only once.
	private void applyUserAgent(){
		final String userAgentMSg = "mellelix_build_20231001";
		WebSettings settings = webView.getSettings();
		String default_ua = settings.getUserAgentString();


		AppUtils.logMessage( AppUtils.LogLevel.ERROR,"User-Agent before: " + webView.getSettings().getUserAgentString());

		final String postfix = ";"+userAgentMSg+"; shopbuilderapp";

		if(default_ua.endsWith( postfix )) {
			AppUtils.logMessage( AppUtils.LogLevel.ERROR,"User-Agent : " + webView.getSettings().getUserAgentString());
			return;
		}

		settings.setUserAgentString(default_ua + ";" + buildUserAgentTag() + postfix);

		AppUtils.logMessage( AppUtils.LogLevel.ERROR,"User-Agent after: " + webView.getSettings().getUserAgentString());
	}

	// Builds the device tag from the encrypted device id. If encryption fails, the tag stays empty
	// and gets no prefix.
	private String buildUserAgentTag(){
		String uaTag = "";

		try {
			uaTag = CryptoUtil.encrypt(AppUtils.getAndroidId(this), "CRYPT_KEY_PLACEHOLDER");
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

		if(!uaTag.isEmpty()) uaTag = "MelleLix_" + uaTag;
		// Newlines are removed so the tag stays on one user-agent line.
		return uaTag.replace("\n", "");
	}

	// Shares the entry at position by method 0 to 4, the order used by the share popup. Text and
	// title come from the imageUrl and regDate slots, and the link is homeUrl plus "m/" plus the
	// entry's url. Methods 0 and 1 call functions in the WebView page, 2 and 3 open ShareActivity
	// with a built URL, and 4 downloads the image through ShareImageTask.
	private void shareItem(int position, int shareMethod){

		String title = pushItems.get( position ).getRegDate();
		String str_msg = pushItems.get( position ).getRegDate()+"\n"+pushItems.get( position ).getImageUrl();
		String str_msg_tmp = pushItems.get( position ).getImageUrl()+"\n";
		String mUrl = "";


		// With no stored url the link falls back to homeUrl plus "m/".
		if( pushItems.get( position ).getUrl() == null ||  pushItems.get( position ).getUrl().isEmpty() ){
			mUrl  = AppConstants.homeUrl + "m/";
		} else{
			String url = AppConstants.homeUrl + "m/" + pushItems.get( position ).getUrl();
			mUrl = url;
		}

		if(shareMethod == 0){  //kakao

			String jsValue = "";
			// The text variant is used when the entry has no image URL in endDate, and the image
			// variant when it has one.
			if( pushItems.get( position ).getEndDate() == null ||  pushItems.get( position ).getEndDate().isEmpty() )  { // 이미지가 없을때 msg 설명

				String _detailUrl;
				// Message and title are URL-encoded as UTF-8; if encoding throws, the raw title is
				// used and the message keeps its unencoded form.
				try {
					String encodedMsg = URLEncoder.encode(str_msg_tmp, "UTF-8");
					title = URLEncoder.encode(pushItems.get( position ).getRegDate(), "UTF-8");
					mUrl = AppConstants.homeUrl + "m/" + pushItems.get( position ).getUrl();
					_detailUrl = AppConstants.homeUrl +  pushItems.get( position ).getUrl();
					str_msg_tmp = encodedMsg;
				}catch(Exception e){
					title = pushItems.get( position ).getRegDate();
					mUrl = AppConstants.homeUrl + "m/" + pushItems.get( position ).getUrl();
					_detailUrl = AppConstants.homeUrl +  pushItems.get( position ).getUrl();
				}
				// Every argument passes through escapeJs because each is placed inside a
				// single-quoted JavaScript string.
				jsValue = "javascript:sendToText('"+escapeJs(AppConstants.settingsCache.get(AppConstants.kakaoJsKey))+"','"+escapeJs(str_msg_tmp)+"','"+escapeJs(title)+"','"+escapeJs(mUrl)+"','"+escapeJs(_detailUrl)+"')";

				AppUtils.logMessage( AppUtils.LogLevel.ERROR,"js :"+jsValue);


			}else { //이미지가 있을때
				AppUtils.logMessage( AppUtils.LogLevel.ERROR,"msg :"+str_msg_tmp);
				AppUtils.logMessage( AppUtils.LogLevel.ERROR,"title :"+pushItems.get( position ).getRegDate()) ;
				String _detailUrl;
				try{
					String encodedMsg = URLEncoder.encode(str_msg_tmp, "UTF-8");
					title = URLEncoder.encode(pushItems.get( position ).getRegDate(), "UTF-8");
					mUrl = AppConstants.homeUrl + "m/" + pushItems.get( position ).getUrl();
					_detailUrl = AppConstants.homeUrl +  pushItems.get( position ).getUrl();
					str_msg_tmp = encodedMsg;
				}catch(Exception e){
					title = pushItems.get( position ).getRegDate();
					mUrl = AppConstants.homeUrl + "m/" + pushItems.get( position ).getUrl();
					_detailUrl = AppConstants.homeUrl +  pushItems.get( position ).getUrl();
				}
				// The image variant also passes the viewCount and clickCount values, read from the
				// subint1 and subint2 columns.
				jsValue = "javascript:sendToImg('"+escapeJs(AppConstants.settingsCache.get(AppConstants.kakaoJsKey))+"','"+escapeJs(str_msg_tmp)+"','"+escapeJs(title)+"','"+escapeJs(pushItems.get( position ).getEndDate())+"','"+escapeJs(pushItems.get( position ).getViewCount())+"','"+escapeJs(pushItems.get( position ).getClickCount())+"','"+escapeJs(mUrl)+"','"+escapeJs(_detailUrl)+"')";
			}


			AppUtils.evaluateJs(webView, jsValue, jsCallback);

		} else if(shareMethod == 1){ // kakao story

			String str_msg_url = str_msg;
			String str_content = pushItems.get( position ).getImageUrl();

			try{
				String encodedMsg = URLEncoder.encode(str_msg, "UTF-8");
				title = URLEncoder.encode(pushItems.get( position ).getRegDate(), "UTF-8");
				str_content = URLEncoder.encode(pushItems.get( position ).getImageUrl(), "UTF-8");
				str_msg_url = encodedMsg;
			}catch(Exception e){
				title = pushItems.get( position ).getRegDate();
				str_content = pushItems.get( position ).getImageUrl();
			}

			String jsValue = "javascript:send_kakao_story('"+ escapeJs(mUrl) +"','"+escapeJs(str_msg_url)+"','"+escapeJs(title)+"','"+escapeJs(str_content)+"','"+escapeJs(pushItems.get( position ).getEndDate())+"')";
			AppUtils.evaluateJs(webView, jsValue, jsCallback);

		} else if(shareMethod == 2){  // facebook

			try {

				String requestUrl ="https://www.facebook.com/sharer.php?u=";

				String share_url = mUrl;
				share_url = URLEncoder.encode( share_url, "UTF-8");

				final String url = requestUrl + share_url;
				final Intent shareIntent = new Intent( PushHistoryActivity.this ,ShareActivity.class);
				shareIntent.putExtra( "url", url );
				startActivity( shareIntent );
			}catch(Exception e){
			}

		} else if(shareMethod == 3){  // twitter

			try {
				String requestUrl ="https://www.twitter.com/share?text=";

				// The text and link are each encoded twice for this share URL, while the method-2
				// link above is encoded once.
				requestUrl += URLEncoder.encode(URLEncoder.encode(str_msg + "\n", "UTF-8"), "UTF-8");

				String share_url = mUrl;
				share_url = URLEncoder.encode(URLEncoder.encode(share_url, "UTF-8"), "UTF-8");

				final String url = requestUrl + share_url;
				final Intent shareIntent = new Intent( PushHistoryActivity.this ,ShareActivity.class);
				shareIntent.putExtra( "url", url );
				startActivity( shareIntent );
			}catch(Exception e){
			}



		}else if(shareMethod == 4){  // instagram

			// Passes the image URL from the endDate slot to the download task.
			new ShareImageTask().execute(pushItems.get( position ).getEndDate());

		}
	}

	private static String escapeJs(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format(Locale.US, "\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	// Receives the result of SecureLoginTask. On what 0, arg1 is the database id and arg2 the list
	// position. It sets check_yn to Y and clears the row's benefit flag so the row redraws without
	// it.
	public class MarkReadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					dbHelper = new PushHistoryDb( PushHistoryActivity.this );
					dbHelper.open();
					AppUtils.logMessage(LogLevel.ERROR, "mDatabaseId : " + msg.arg1 + " , Position:" + msg.arg2);
					dbHelper.updateCheckYn(msg.arg1, "Y");
					dbHelper.close();

					pushItems.get( msg.arg2 ).setSilent(false);
					adapter.notifyDataSetChanged();

					break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_push_notify );

		// Assigned before initViews starts the tasks, which read appContext in the background.
		appContext = this;


		// Opening the history resets the stored and displayed badge count and cancels notification
		// id 100.
		clearBadge(this);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if(nm != null){
			nm.cancel(100);
		}

		initViews();

		// Must follow initViews, which assigns the buttons that receive the font.
		applyTitleFont();
	}

	@Override
	public void onResume() {
		AppSession.getInstance().setHidden(true);
		super.onResume();
		// The badge is cleared again on every return to the screen.
		clearBadge(this);
	}

	@Override
	public void onClick( View arg0 ) {
		switch ( arg0.getId() ) {
			case R.id.push_edit:
				// Edit mode is refused while the list is empty or not yet loaded.
				if(pushItems == null || pushItems.size() == 0){
					Toast.makeText( PushHistoryActivity.this, getResources().getString(R.string.push_empty_edit), Toast.LENGTH_SHORT ).show();
				}else{
					setEditMode( true );
				}
				break;
			case R.id.push_select_all :
				// Flips the select-all state, updates the button text to match, and applies the
				// state to every loaded row.
				allSelected = !allSelected;

				if(allSelected){
					((TextView)findViewById( R.id.push_select_all )).setText(R.string.push_deselect_all_text);
				}else{
					((TextView)findViewById( R.id.push_select_all )).setText(R.string.push_select_all_text);
				}

				for(int i =0; i < pushItems.size(); i++){
					pushItems.get(i).setUseYn(allSelected);
				}

				adapter.notifyDataSetChanged();
				break;

			case R.id.push_delete :
				// Collects the database ids of selected rows, deletes them in one connection, and
				// rebuilds the list from page 0.
				ArrayList<Integer> tmpArrDel = new ArrayList<Integer>();
				for(int i =0; i < pushItems.size(); i++){
					if(pushItems.get(i).isUseYn()){
						tmpArrDel.add(pushItems.get(i).getSeq());
					}
				}

				int count = tmpArrDel.size();
				if(count == 0){
					Toast.makeText( PushHistoryActivity.this, getResources().getString(R.string.push_no_select_delete), Toast.LENGTH_SHORT ).show();
				}else{
					dbHelper = new PushHistoryDb( PushHistoryActivity.this );
					dbHelper.open();
					for (int i =0; i < count; i++){
						int delItem = tmpArrDel.get(i);

						AppUtils.logMessage(LogLevel.ERROR, "" + delItem);
						dbHelper.deletePushHistory(delItem);
					}
					dbHelper.close();

					currentPage = 0;
					showPage( currentPage );

					Toast.makeText( PushHistoryActivity.this, count + getResources().getString(R.string.push_suc_delete), Toast.LENGTH_SHORT ).show();

					// Leaving through cancel also clears the selection; see the cancel case below.
					cancelButton.callOnClick();
				}

				break;

			case R.id.push_cancel:
				setEditMode( false );
				// Setting allSelected to true before the click makes the select-all handler flip
				// it to false and clear every row's selection.
				allSelected = true;
				selectAllButton.performClick();
				break;
			case R.id.push_close:
				finish();
				break;
		}
	}

	// Sends the stored user id, Base64-encoded, with the login key to the user-info API. It copies
	// returned account fields into the activity, then starts PushSyncTask.
	public class UserInfoTask extends AsyncTask<String, String, String> {
		private String loginIdKey;
		public UserInfoTask( String loginIdKey) {
			this.loginIdKey = loginIdKey;
		}

		@Override
		protected String doInBackground(String... params) {


			String data = null;

			PrefStore preference = new PrefStore( PushHistoryActivity.appContext);
			String userId = preference.getString("PREF_USER_ID", "");



			String user_id = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);



			HttpRequestHelper2 request = new HttpRequestHelper2();

			// The host part of userInfoUrl is filled from the server entry in the settings cache.
			String url =  String.format(userInfoUrl, AppConstants.settingsCache.get(AppConstants.serverKey));
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

			// Both branches send the same fields and differ only in the admin_id value.
			if(AppConstants.isPushEnabled){
				urlParameters.add(new BasicNameValuePair("admin_id", "demo_admin"));
				urlParameters.add(new BasicNameValuePair("type", "update_user_info"));
				urlParameters.add(new BasicNameValuePair("user_id", user_id));
				urlParameters.add(new BasicNameValuePair("login_id_key", loginIdKey));
			}else{
				urlParameters.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));
				urlParameters.add(new BasicNameValuePair("type", "update_user_info"));
				urlParameters.add(new BasicNameValuePair("user_id", user_id));
				urlParameters.add(new BasicNameValuePair("login_id_key", loginIdKey));
			}

			data = request.requestWithParams( url,  2, urlParameters );

			AppUtils.logMessage( LogLevel.ERROR, data );

			String msg = "";
			if (data != null) {

				try {

					JSONObject jObject = new JSONObject(data);

					// getString throws when msg is missing, which skips reading all the user
					// fields below.
					msg = jObject.getString("msg");


					if (jObject.has("user_group")) {
						userGroup = jObject.getString("user_group");
					}

					if (jObject.has("user_reserve")) {
						userReserve = jObject.getString("user_reserve");
					}

					if (jObject.has("user_emoney")) {
						userEmoney = jObject.getString("user_emoney");
					}

					if (jObject.has("user_point")) {
						userPoint = jObject.getString("user_point");
					}

					if (jObject.has("user_coupon")) {
						userCoupon = jObject.getString("user_coupon");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return msg;
		}


		@Override
		protected void onPostExecute(String output) {
			super.onPostExecute(output);



			PushSyncTask pushSyncTask = new PushSyncTask();
			pushSyncTask.execute();


			// On the logged-in path the loading dialog is dismissed here, while the sync and
			// benefit tasks still run.
			if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
		}
	}
	// Swaps the toolbar between normal mode (edit, close) and edit mode (select all, delete,
	// cancel), and switches the adapter's selection mode.
	private void setEditMode( boolean isEditMode ) {
		int visibility = isEditMode ? View.GONE : View.VISIBLE;

		int reVisibility = isEditMode ? View.VISIBLE : View.GONE;
		editButton.setVisibility( visibility );

		closeButton.setVisibility(visibility);
		selectAllButton.setVisibility( reVisibility );
		deleteButton.setVisibility( reVisibility );
		cancelButton.setVisibility( reVisibility );
		adapter.setSelectMode( isEditMode );
		adapter.notifyDataSetChanged();
	}

	// Resets both the stored badge count and the launcher badge to 0.
	private void clearBadge(Context context){
		PrefStore preference = new PrefStore(context);
		preference.putInt("PREF_BADGE_COUNT", 0);

		AppUtils.setBadgeCount(context, 0);

	}
	private void applyTitleFont() {

		Typeface font = FontLoader.getFont(PushHistoryActivity.this, FontLoader.FontType.TITLE_FONT);
		editButton.setTypeface( font );
		selectAllButton.setTypeface( font );
		cancelButton.setTypeface( font );
		deleteButton.setTypeface( font );
		closeButton.setTypeface( font );

	}

	//이미지 클릭 popup 위치 Setting(dp-->pixel)
	private float  dpToPx(float dp) {
		// Converts dp to pixels with densityDpi / 160; at 480 dpi, 42 dp gives 126 px.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float px = dp * (displayMetrics.densityDpi / 160f);
		return px;
	}

}
