/*
 * Handles taps on push notifications: for the app's received action it lowers the stored badge
 * count, records click statistics for numeric push keys, and opens a screen. A key of "00" or
 * "location" skips statistics and tracking; any other key goes through Integer.parseInt, and
 * values above -2 are recorded. If this app's process is in the foreground with the push history
 * screen flagged, a push-open event goes to the tracker and the history screen is restarted. In
 * every other case IntroActivity starts as a direct link stamped with the click time.
 * PushStatsTask posts statistics in the background only when a pending log exists.
 */
package kr.co.velrolin.mobile.momq.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.mellelix.tracking.TrackerImpl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kr.co.velrolin.mobile.momq.IntroActivity;
import kr.co.velrolin.mobile.momq.PushHistoryActivity;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.AppUtils.LogLevel;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.apache.http.message.BasicNameValuePair;

/**
 *
 * 노티 수신자
 *
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Set on each received broadcast and reused by both the statistics and tracker branches of
     * onReceive.
     */
    private String pushKey;

    // 푸시 클릭 통계 주소
    public static String statsUrl = "http://pushapp.example/api/daily_push_stats2.html";

    // 트래커 초기화 여부 (프로세스당 한 번)
    private static boolean trackerInitialized = false;

    /**
     * Decrements the persisted badge count by one, never below zero, and pushes the result to the
     * launcher badge: 3 becomes 2, 0 stays 0, and a stored -1 is reset to 0.
     */
    private void updateBadgeCount(Context context) {
        PrefStore prefs = new PrefStore(context);
        int badgeCount = prefs.getInt("PREF_BADGE_COUNT", 0);
        if (badgeCount > 0) {
            badgeCount--;
        }

        if (badgeCount < 0) {
            badgeCount = 0;
        }

        prefs.putInt("PREF_BADGE_COUNT", badgeCount);
        AppUtils.setBadgeCount(context, badgeCount);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logMessage(LogLevel.ERROR, "intent action : " + intent.getAction());
        if (intent.getAction().equals(AppConstants.receivedAction)) {
            updateBadgeCount(context);
            AppUtils.logMessage(LogLevel.ERROR, "push : " + intent.getDataString());
            pushKey = intent.getStringExtra("push_key");
            // The marker suffix is stripped, so "123|makepowerapp" becomes "123" and can be
            // parsed.
            pushKey = pushKey.replace("|makepowerapp", "");
            boolean isOnetimeKey = pushKey.equals("location") ? true : false;
            // "00" and "location" bypass parsing; every other key is passed to Integer.parseInt.
            if (!pushKey.equals("00") && !isOnetimeKey) {
                int pushKeyVal = Integer.parseInt(pushKey);
                // Keys of -1 and above pass; -2 and lower are neither stored nor reported.
                if (pushKeyVal > -2) {
                    PrefStore tmpPrefs = new PrefStore(context);
                    // The key and its arrival time are saved before the request starts, so they
                    // persist whatever the statistics post returns.
                    tmpPrefs.putString("PREF_ONETIME_RKEY_VALUE", pushKey);
                    tmpPrefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
                    // setParams must precede execute, because onPreExecute builds PrefStore from
                    // the context given there.
                    PushStatsTask ot = new PushStatsTask();
                    ot.setParams(pushKey, context);
                    ot.execute(statsUrl);
                    tmpPrefs.putBoolean("PREF_STATICINIT", true);
                }
            }

            // Null means no foreground process was found, so the app is opened through
            // IntroActivity.
            TopAppInfo topActivity = findForegroundProcess((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

            if (topActivity == null) {
                AppUtils.logMessage(LogLevel.ERROR, "topActivity : null");
                Intent mainIntent = new Intent();
                mainIntent.setClass(context, IntroActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("direct_link", "Y");
                String sCurrentDate = AppUtils.getCurrentDateString("yyyyMMddHHmmss");
                mainIntent.putExtra("noticlick", sCurrentDate);
                context.startActivity(mainIntent);
            } else {
                AppUtils.logMessage(LogLevel.ERROR, "topActivity : " + topActivity.processName);
                // Compares the process name with the package name, which is the name of the app's
                // default process.
                if (topActivity.processName.equals("kr.co.velrolin.mobile.momq")) {
                    if (topActivity.isPushHistory) {
                        if (!pushKey.equals("00") && !isOnetimeKey) {
                            int pushKeyVal = Integer.parseInt(pushKey);
                            if (pushKeyVal > -2) {
                                String sCurrentDate = AppUtils.getCurrentDateString("yyyyMMddHHmmss");
                                // The tracker is set up at most once per process; the static flag
                                // outlives individual receiver instances.
                                if (!trackerInitialized) {
                                    TrackerImpl.getInstance().init(context, false, AppUtils.getAndroidId(context), AppUtils.getAdDeviceId(context), AppConstants.appPassword, AppConstants.secretKey, sCurrentDate);
                                    trackerInitialized = true;
                                }
                                TrackerImpl.getInstance().sendPushOpen(context, pushKey);
                            }
                        }
                        ((PushHistoryActivity) PushHistoryActivity.appContext).finish();
                        // The running history screen, reached above through PushHistoryActivity's
                        // static appContext, is finished and replaced by a new instance.
                        Intent mainIntent = new Intent();
                        mainIntent.setClass(context, PushHistoryActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainIntent);
                    } else {
                        // Same IntroActivity launch as the other branches: CLEAR_TOP with
                        // NEW_TASK, direct_link "Y", and noticlick holding the click time as
                        // yyyyMMddHHmmss.
                        Intent mainIntent = new Intent();
                        mainIntent.setClass(context, IntroActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainIntent.putExtra("direct_link", "Y");
                        String sCurrentDate = AppUtils.getCurrentDateString("yyyyMMddHHmmss");
                        mainIntent.putExtra("noticlick", sCurrentDate);
                        context.startActivity(mainIntent);
                    }
                } else {
                    AppUtils.logMessage(LogLevel.ERROR, "ELSE!!");
                    Intent mainIntent = new Intent();
                    mainIntent.setClass(context, IntroActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainIntent.putExtra("direct_link", "Y");
                    String sCurrentDate = AppUtils.getCurrentDateString("yyyyMMddHHmmss");
                    mainIntent.putExtra("noticlick", sCurrentDate);
                    context.startActivity(mainIntent);
                }
            }
        }
    }

    /**
     * Result of the foreground lookup: the process or package name and whether the push history
     * screen counts as showing.
     */
    private class TopAppInfo {
        String processName;
        boolean isPushHistory;
    }

    private TopAppInfo findTopActivity(ActivityManager activityManager) {
        List<RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() != 0) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            TopAppInfo tInfo = new TopAppInfo();
            tInfo.processName = topActivity.getPackageName();
            AppUtils.logMessage(LogLevel.ERROR, "topRunningTaskInfo.mPackage :" + tInfo.processName);

            tInfo.isPushHistory = false;
            if (topActivity.getClassName().equals("kr.co.velrolin.mobile.momq.PushHistoryActivity")) {
                tInfo.isPushHistory = true;
            }

            return tInfo;
        } else {
            return null;
        }
    }

    /**
     * Looks only at the first entry of the running-process list, and returns info only when that
     * entry has FOREGROUND importance. isPushHistory comes from AppSession's hidden flag rather
     * than from the activity stack.
     */
    private TopAppInfo findForegroundProcess(ActivityManager activityManager) {
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        if (appProcessInfoList != null && appProcessInfoList.size() != 0) {
            ActivityManager.RunningAppProcessInfo topInfo = appProcessInfoList.get(0);

            TopAppInfo tInfo = new TopAppInfo();
            int importance = topInfo.importance;
            if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                tInfo.processName = topInfo.processName;
                tInfo.isPushHistory = AppSession.getInstance().isHidden();
                return tInfo;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Posts push-click statistics only when PREF_BADGE_PUSH_LOG holds pending text, and clears
     * that log once the server answers with any non-null body.
     */
    public class PushStatsTask extends AsyncTask<String, Void, Boolean> {

        private Context context;
        private String pushKey;
        private PrefStore prefs;
        private boolean shouldSend;

        @Override
        protected Boolean doInBackground(String... params) {
            if (shouldSend) {
                HttpRequestHelper2 hrh = new HttpRequestHelper2();
                String url = params[0];
                AppUtils.logMessage(LogLevel.ERROR, ">>>> url <<<<<<" + url);

                List<BasicNameValuePair> params2 = new ArrayList<BasicNameValuePair>();
                params2.add(new BasicNameValuePair("shop_id", AppConstants.appPassword));
                params2.add(new BasicNameValuePair("skey", pushKey));
                params2.add(new BasicNameValuePair("os", "ANDROID"));

                PrefStore prefStore = new PrefStore(context);
                String userId = prefStore.getString("PREF_USER_ID", "");
                // An absent or empty user id is sent as an empty string.
                userId = (userId == null || userId.length() == 0) ? "" : userId;
                params2.add(new BasicNameValuePair("userId", userId));

                // The same id is sent twice: raw as userId, and URL-encoded with the platform
                // default charset as user_id.
                userId = URLEncoder.encode(userId);
                params2.add(new BasicNameValuePair("user_id", userId));

                AppUtils.logMessage(LogLevel.ERROR, ">>>> params2 <<<<<<" + params2);
                String jsonStr = hrh.requestWithParams(url, 2, params2);
                AppUtils.logMessage(LogLevel.ERROR, ">>>> jsonStr <<<<<<" + jsonStr);

                // shouldSend is reused as the result: it is true only when the request returned a
                // body.
                if (jsonStr != null) {
                    shouldSend = true;
                } else {
                    shouldSend = false;
                }
            }
            // With nothing pending, false is returned and no request is made.
            return shouldSend;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 결과가 만들어졌다면.
            AppUtils.logMessage(LogLevel.ERROR, "result :" + result);
            // After the log is cleared, later tasks skip the request until something writes to it
            // again.
            if (result) {
                prefs.putString("PREF_BADGE_PUSH_LOG", "");

            }
        }

        public void setParams(String pushKey, Context context) {
            this.pushKey = pushKey;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the calling thread before doInBackground, so the decision to send is fixed
            // here from the pending log.
            prefs = new PrefStore(context);
            String logs = prefs.getString("PREF_BADGE_PUSH_LOG", "");
            if (!logs.equals("")) {
                shouldSend = true;
            } else {
                shouldSend = false;
            }
        }
    }

}
