/*
 * Registers and cancels two repeating AlarmManager alarms: a daily one that opens BlankActivity
 * from 2 a.m. tomorrow, and one that starts SmartService with a restart action every five minutes,
 * beginning two seconds after the call. Each scheduling method cancels its own alarm first and
 * then registers the new one. Cancelling works only because each cancel method rebuilds a
 * PendingIntent that matches the scheduled one: the same request code, the same target class and,
 * for the service, the same action.
 */
package kr.co.velrolin.mobile.momq.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import kr.co.velrolin.mobile.momq.BlankActivity;
import kr.co.velrolin.mobile.momq.smart.SmartService;

/**
 * 알람 설정, 스케쥴링
 *
 *
 */
public class AlarmScheduler {
    // 매일 반복 알람 요청 코드
    public static final int DAILY_REQUEST_CODE = 16;
    // SmartService 재시작 알람 요청 코드
    public static final int SERVICE_REQUEST_CODE = 14;

    // 매 오전 2시에 삽질..
    public static void scheduleDailyAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so day 32 rolls into the next month. Minutes and seconds
        // keep their current values, so a call at 14:37:05 on 31 January yields 1 February
        // 02:37:05.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        setDailyAlarm(calendar.getTimeInMillis(), context);
    }

    // 알람 설정 삽질, for DAILY_REQUEST_CODE
    private static void setDailyAlarm(long timeInMillis, Context context) {
        cancelDailyAlarm(context);
        Intent intent = new Intent(context, BlankActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                DAILY_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. The alarm then repeats every 24
        // hours, and since API 19 repeating alarms are inexact, so each firing may drift.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
    
    // 알람 만들기.. 5 분마다 반복하는 스마트
    public static void scheduleServiceRestart(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 2);    // 2초 후 시작
        
        cancelServiceRestart(context);

        Intent intent = new Intent(context, SmartService.class);
        // This action string is repeated in cancelServiceRestart; the two must stay identical, or
        // the cancel there will not match this alarm.
        intent.setAction("ACTION.RESTART.Smart");
        
        PendingIntent pendingIntent ;
	    // From API 31 a PendingIntent must declare its mutability or creating it throws, so
	    // FLAG_IMMUTABLE is passed there; older versions get flags 0.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //api 31
	    	pendingIntent = PendingIntent.getService(context,
                    SERVICE_REQUEST_CODE,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getService(context,
                    SERVICE_REQUEST_CODE,
                    intent,
                     0);
		}
            
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes two seconds after the call, then every 300 × 1000 = 300,000 ms,
        // which is five minutes.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (300 * 1000), pendingIntent);
    }

    // 알람서비스 취소 삽질, for DAILY_REQUEST_CODE
    private static void cancelDailyAlarm(Context context) {
        Intent intent = new Intent(context, BlankActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                DAILY_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This removes the alarm only if it matches the PendingIntent built in setDailyAlarm; when
        // no such alarm is registered, the call does nothing.
        alarmManager.cancel(pendingIntent);
    }

    // 서비스 재시작 알람 취소..
    public static void cancelServiceRestart(Context context) {

        Intent intent = new Intent(context, SmartService.class);
        intent.setAction("ACTION.RESTART.Smart");

        PendingIntent pendingIntent ;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //api 31
	    	pendingIntent = PendingIntent.getService(context,
                    SERVICE_REQUEST_CODE,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
		} else {
		    pendingIntent = PendingIntent.getService(context,
                    SERVICE_REQUEST_CODE,
                    intent,
                     0);
		}

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
