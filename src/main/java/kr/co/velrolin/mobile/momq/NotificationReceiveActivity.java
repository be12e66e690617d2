/*
 * Handles a tap on a push notification whose push_key comes from the PendingIntent built by
 * NotificationJobService. onCreate lowers the stored badge count, records a numeric tapped key
 * with a timestamp, starts StatsSyncTask to report the click, and opens IntroActivity with
 * direct_link and noticlick extras. The top app is looked up from running tasks on Android 10 and
 * later, or from running processes before that. Every resulting branch still launches
 * IntroActivity the same way and finishes.
 */
package kr.co.velrolin.mobile.momq;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.apache.http.message.BasicNameValuePair;

/**
 *
 * 알림을 클릭했을 때 클릭 정보를 먼저 보내고 인트로 화면을 여는 Activity 
 *
 */
public class NotificationReceiveActivity  extends Activity{
	private String pushKey;

	// 푸시 클릭 통계 주소
	public static String statsUrl = "http://pushapp.vendor.example/api/daily_push_stats2.html";

	/**
	 * Lowers PREF_BADGE_COUNT by one but never below zero (3 becomes 2, 0 stays 0), then passes
	 * the new count to AppUtils.setBadgeCount.
	 */
	private void decrementBadgeCount(final Context context) {
		final PrefStore prefStore = new PrefStore(context);
		int badgeCount = prefStore.getInt("PREF_BADGE_COUNT", 0);

		if (badgeCount > 0) {
			badgeCount = badgeCount - 1;
		}

		if (badgeCount < 0) {
			badgeCount = 0;
		}
		
		prefStore.putInt("PREF_BADGE_COUNT", badgeCount);
		AppUtils.setBadgeCount(context, badgeCount);
	}
	
	private class TopAppInfo {
		String packageName;
		boolean isPushHistoryScreen;
	}
	
	/**
	 * Looks only at the first running process and returns null unless it is in the foreground. The
	 * history-screen flag comes from AppSession.isHidden(), not from the process.
	 */
	private TopAppInfo findTopProcessInfo(final ActivityManager am) {
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
	    if (processes == null || processes.size() == 0) {
	      return null;
	    }

	    RunningAppProcessInfo topRunningProcessInfo = processes.get(0);
	    TopAppInfo finalTopAppInfo = null;
	    if (topRunningProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

	      finalTopAppInfo = new TopAppInfo();

	      finalTopAppInfo.packageName = topRunningProcessInfo.processName;
		  final AppSession _appSession = AppSession.getInstance();
		  finalTopAppInfo.isPushHistoryScreen = _appSession.isHidden();
	    }
	
	    return finalTopAppInfo;
	}

	@RequiresApi(api = Build.VERSION_CODES.Q)
	private TopAppInfo findTopTaskInfo(final ActivityManager am) {
		// Asks for the top task only. Its top activity gives the package, and the flag is true
		// only when that activity is PushHistoryActivity.
		List<RunningTaskInfo> taskInfos = am.getRunningTasks(1);
		if (taskInfos == null || taskInfos.size() == 0) {
			return null;
		}

		RunningTaskInfo topRunningTaskInfo = taskInfos.get(0);
		final ComponentName topActivity = topRunningTaskInfo.topActivity;

		TopAppInfo finalTopAppInfo = new TopAppInfo();
		finalTopAppInfo.packageName = topActivity.getPackageName();

		AppUtils.logMessage(AppUtils.LogLevel.ERROR, "topRunningTaskInfo.mPackage :"
				+ finalTopAppInfo.packageName);
		finalTopAppInfo.isPushHistoryScreen = false;

		if (topActivity.getClassName().equals("kr.co.velrolin.mobile.momq.PushHistoryActivity")) {
			finalTopAppInfo.isPushHistoryScreen = true;
		}

		return finalTopAppInfo;
	}
	
	@Override   
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.notification_receive);     
		final Intent intent = getIntent();
		AppUtils.logMessage(AppUtils.LogLevel.ERROR, "intent action : " + intent.getAction());
		// Only the received-push action is handled; any other action leaves the activity showing
		// its layout without finishing.
		if (intent.getAction().equals(AppConstants.receivedAction)) {
			decrementBadgeCount(this);
			AppUtils.logMessage(AppUtils.LogLevel.ERROR, "push : " + intent.getDataString());
			
			pushKey = intent.getStringExtra("push_key");
			// Strips the suffix the key may carry so that "00" and "location" compare equal. Any
			// other key must be numeric, or parseInt throws.
			pushKey = pushKey.replace("|makepowerapp","");
			
	    	if (!(pushKey.equals("00"))
					&& !(pushKey.equals("location"))) {
	    		final int pushLog_Id = Integer.parseInt(pushKey);
	    		
	    		// For numeric keys above -2, the key and the tap time are stored, the stats task
	    		// starts with the key as skey, and PREF_STATICINIT is set.
	    		if (pushLog_Id > -2)
	    		{
	    			// Ping 한 푸시키에 대한 클릭 정보 Saved.
	    			PrefStore prefStore = new PrefStore(this);
					prefStore.putString("PREF_ONETIME_RKEY_VALUE", pushKey); 
					prefStore.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
					
			        StatsSyncTask statsSyncTask = new StatsSyncTask();

			        statsSyncTask.configure(pushKey, this);

			        // execute runs onPreExecute on this thread first, so configure must already
			        // have supplied the context.
			        statsSyncTask.execute(
			    			new String[] { statsUrl });
			        
			        prefStore.putBoolean("PREF_STATICINIT", true);
	    		}
	    	}
	    	
	    	final ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	
	    	TopAppInfo topAppInfo = null; 
	    	// The lookup only picks a branch: every branch below starts IntroActivity with
	    	// CLEAR_TOP and NEW_TASK and the same extras, then finishes.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	    	  topAppInfo = findTopTaskInfo(am);
	    	} else {
	    	  topAppInfo = findTopProcessInfo(am);
	    	}
	    	if(topAppInfo == null) {
	    		AppUtils.logMessage(AppUtils.LogLevel.ERROR, "topActivity : null");
	       		Intent appInfo = new Intent();
	       		appInfo.setClass(this, IntroActivity.class);
				appInfo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	       		appInfo.putExtra("direct_link","Y");
	       		appInfo.putExtra("noticlick", AppUtils.getCurrentDateString("yyyyMMddHHmmss")); 
	       		
	       		startActivity(appInfo);  
	       		finish();
	    	} else {
	    		AppUtils.logMessage(AppUtils.LogLevel.ERROR, "topActivity : " + topAppInfo.packageName);
	    		if(topAppInfo.packageName.equals("kr.co.velrolin.mobile.momq") == true) {
	    			if(topAppInfo.isPushHistoryScreen == true) {
	    				Intent appInfo = new Intent();
						appInfo.setClass(this, IntroActivity.class);
						appInfo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						appInfo.putExtra("direct_link","Y");
						appInfo.putExtra("noticlick", AppUtils.getCurrentDateString("yyyyMMddHHmmss")); 
				
						startActivity(appInfo);  
						finish();
	    			} else {
	    				Intent appInfo = new Intent();
	    				appInfo.setClass(this, IntroActivity.class);
						appInfo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						appInfo.putExtra("direct_link","Y");
						appInfo.putExtra("noticlick", AppUtils.getCurrentDateString("yyyyMMddHHmmss")); 
				
						startActivity(appInfo);  
						finish();
	    			}
               	}
	    		else
	    		{

                    AppUtils.logMessage(AppUtils.LogLevel.ERROR, "ELSE!!");

					Intent appInfo = new Intent();
					appInfo.setClass(this, IntroActivity.class);
					appInfo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					appInfo.putExtra("direct_link","Y");
					appInfo.putExtra("noticlick", AppUtils.getCurrentDateString("yyyyMMddHHmmss"));

					startActivity(appInfo);
					finish();
	    		}
	    	}
		}
	}
	
	/**
	 * Reports a click at most once per pending push log. onPreExecute sets shouldSend from
	 * PREF_BADGE_PUSH_LOG, doInBackground posts the request, and onPostExecute clears the
	 * preference on success.
	 */
	public static class StatsSyncTask extends AsyncTask<String, Void, Boolean> {
		private String sessionKey;
		private boolean shouldSend;

		private Context context;
		private PrefStore prefStore;

		@Override
		protected Boolean doInBackground(final String... parameters) {
			if(shouldSend) {
				HttpRequestHelper2 httpRequestHelper = new HttpRequestHelper2();

				final String url = parameters[0];
				AppUtils.logMessage(AppUtils.LogLevel.ERROR,
    					">>>> url <<<<<<" + url);
				
				List<BasicNameValuePair> params2 = new ArrayList<BasicNameValuePair>();
				
				// Posts shop_id, skey (the tapped key) and os, plus the stored user ID twice: raw
				// as userId and URL-encoded as user_id, or empty when none is stored.
				params2.add(new BasicNameValuePair("shop_id",
						AppConstants.appPassword));
				params2.add(new BasicNameValuePair("skey", sessionKey));  
				params2.add(new BasicNameValuePair("os", "ANDROID"));  

				String userId = "";
		   		PrefStore prefStore = new PrefStore(context);
				String userId_pref = prefStore.getString("PREF_USER_ID", "");
		   		if(userId_pref != null) {
		   			if(userId_pref.length() != 0) {
		   				userId = userId_pref;
		   			}
		   		}
				
				params2.add(new BasicNameValuePair("userId", userId));  
				userId = URLEncoder.encode(userId);
				params2.add(new BasicNameValuePair("user_id", userId));  
				
				AppUtils.logMessage(AppUtils.LogLevel.ERROR,
    					">>>> params2 <<<<<<" + params2);

				String jsonStr = httpRequestHelper.requestWithParams(url,
						2, params2);
				AppUtils.logMessage(AppUtils.LogLevel.ERROR,
    					">>>> jsonStr <<<<<<" + jsonStr);
				
				// Any non-null response counts as success; its content is not inspected.
				if (jsonStr != null) {
					shouldSend = true;
				} else {
					shouldSend = false;
				}
			
			} 
			
			return shouldSend;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			AppUtils.logMessage(AppUtils.LogLevel.ERROR,
					"result :" + result);
			// Clearing the preference stops further sends until NotificationJobService stores a
			// new key.
			if ((result == true)) {

				prefStore.putString("PREF_BADGE_PUSH_LOG", "");
			}
		}

		public void configure(final String sessionKey, final Context context) {
			this.sessionKey = sessionKey;
			
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			prefStore = new PrefStore(context);
			
			final String pushLog_Id = prefStore.getString("PREF_BADGE_PUSH_LOG", "");

			if (!(pushLog_Id.equals(""))) {
				shouldSend = true;
			} else {
				shouldSend = false;
			}
		}
	}
}
