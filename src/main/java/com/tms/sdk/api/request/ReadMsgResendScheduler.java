/*
 * Retries sending the stored read-message list on a timer. A start action, from a read or from
 * device cert, arms one exact alarm RESEND_DELAY_MS ahead and replaces any pending one. When that
 * alarm delivers ACTION_RESEND_RESEND, the persisted retry count goes up and
 * ReadMsgRequest.resendRead sends the list; a "000" reply resets the count. The alarm path does
 * not re-arm itself, so each further try needs another start broadcast. Once the count reaches
 * MAX_RESEND_COUNT, a start only resets it.
 */
package com.tms.sdk.api.request;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PreferenceStore;
import com.tms.sdk.common.util.SdkSettings;

public class ReadMsgResendScheduler extends BroadcastReceiver {
    public static final String ACTION_RESEND_START_FROM_READMSG = "ACTION_RESEND_START_FROM_READMSG";    // 일반 시작
    public static final String ACTION_RESEND_START_FROM_DEVICECERT = "ACTION_RESEND_START_FROM_DEVICECERT";    // 디바이스 인증시 시작
    public static final String ACTION_RESEND_RESEND = "ACTION_RESEND_RESEND";    // 재 전송
    /**
     * Shared by isAlarmScheduled and buildResendIntent, which also use the same action, so both
     * address one PendingIntent.
     */
    private static final int REQUEST_CODE = 901231;
    public final static long RESEND_DELAY_MS = 10 * 1000;    // 10초
    public final static String PREF_KEY_RESEND_COUNT = "PREF_READMSG_RESEND_COUNT";    // Resend Count
    public final static int MAX_RESEND_COUNT = 5;
    private AlarmManager alarmManager;

    /**
     * FLAG_NO_CREATE returns null instead of creating one, so a non-null result means a matching
     * PendingIntent already exists. FLAG_IMMUTABLE is added for target SDK 31 and above, where a
     * mutability flag is required.
     */
    private boolean isAlarmScheduled(Context context) {
        boolean scheduled = false;
        Intent intent = new Intent(context, ReadMsgResendScheduler.class);
        intent.setAction(ACTION_RESEND_RESEND);
        PendingIntent pending_intent;
        int targetSdk = SdkSettings.getTargetSdkVersion(context);
        if (targetSdk >= 31) {
            pending_intent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending_intent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
        }
        if (pending_intent != null) {
            scheduled = true;
        }
        return scheduled;
    }

    private PendingIntent buildResendIntent(Context context) {
        Intent intent = new Intent(context, ReadMsgResendScheduler.class);
        intent.setAction(ACTION_RESEND_RESEND);
        int targetSdk = SdkSettings.getTargetSdkVersion(context);
        // FLAG_UPDATE_CURRENT reuses the existing token, so a cancel with this intent matches an
        // alarm set with an earlier one.
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                targetSdk >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void scheduleAlarm(Context context, AlarmManager manager) {
        Calendar calendar = Calendar.getInstance();
        // Example: scheduled at time T ms, the alarm fires near T + 10000.
        // setExactAndAllowWhileIdle may fire even in idle mode. Any exception, such as a
        // SecurityException where exact alarms are not permitted, is only logged and no alarm is
        // set.
        long time_ms = calendar.getTimeInMillis() + RESEND_DELAY_MS;
        Logger.debug("AlarmManager Scheduled, next alarm at " + DateUtil.formatMillis(time_ms));
        Logger.info("Device os version: " + Build.VERSION.SDK_INT);
        try {
            Logger.debug("Alarm schedule using setExactAndAllowWhileIdle.");
            PendingIntent pendingIntent = buildResendIntent(context);
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time_ms , pendingIntent);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // get action
        String action = intent.getAction();
        Logger.info("[onReceive] action=" + action);

        JSONArray readArray = SdkSettings.getReadList(context);
        // With nothing pending, every action returns here and the retry count is left as it is.
        if (readArray == null || readArray.length() <= 0) {
            // 재전송할 항목 없음
            Logger.info("[ReadMsgResend] completed");
            return;
        }

        final PreferenceStore prefs = new PreferenceStore(context);
        // The count lives in preferences so it survives between broadcasts, each of which may
        // reach a new receiver instance.
        int resendCount = prefs.getIntWithDefault(PREF_KEY_RESEND_COUNT, 0);
        if (ACTION_RESEND_START_FROM_READMSG.equals(action) ||
                ACTION_RESEND_START_FROM_DEVICECERT.equals(action)) {  // readMsg 호출시 || 디바이스 인증시
            Logger.info("[ReadMsgResend] resendCount=" + resendCount);
            // Example: count 4 arms the alarm, while count 5 logs the list as failed and resets to
            // 0, so the next start begins a fresh series.
            if (resendCount < MAX_RESEND_COUNT) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                boolean isScheduled = false;
                isScheduled = isAlarmScheduled(context);
                if (isScheduled) {
                    Logger.info("[ReadMsgResend] already Scheduled");
                    // 이미 예약되어 있으면 예약 취소 후 재예약
                    alarmManager.cancel(buildResendIntent(context));
                }
                scheduleAlarm(context, alarmManager);
            }
            else {
                Logger.info("[ReadMsgResend] resend failed " + readArray.toString());
                prefs.putInt(PREF_KEY_RESEND_COUNT, 0);
            }

        } else if (ACTION_RESEND_RESEND.equals(action)) {   // 10초 후 alarm에 의해 호출된 경우
            // prefs에 저장된 이전 readMsg 정보 재 전송
            resendCount++;
            prefs.putInt(PREF_KEY_RESEND_COUNT, resendCount);
            
            ReadMsgRequest request = new ReadMsgRequest(context);
            request.resendRead(readArray, new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String code, JSONObject response) {
                    Logger.info("[ReadMsgResend] code : " + code + " json : " + response.toString());
                    // return code 000 일때 pref에 저장한 count 초기화
                    if ("000".equals(code)) {
                        prefs.putInt(PREF_KEY_RESEND_COUNT, 0);
                    }
                }
            });
        }
    }
}
