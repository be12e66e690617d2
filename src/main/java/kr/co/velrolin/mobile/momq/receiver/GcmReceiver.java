/*
 * Receives push broadcasts, and for the GCM RECEIVE action only, retargets the intent at
 * GCMIntentService in this package and queues it through NotificationJobService. Every other
 * action is logged and dropped.
 */
package kr.co.velrolin.mobile.momq.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import kr.co.velrolin.mobile.momq.GCMIntentService;
import kr.co.velrolin.mobile.momq.NotificationJobService;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.AppUtils.LogLevel;

/**
 *
 * GCM 수신자
 *
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logMessage(LogLevel.ERROR, "intent :" + intent.getAction());
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            intent.setComponent(new ComponentName(context.getPackageName(), GCMIntentService.class.getName()));
            NotificationJobService.enqueueNotification(context, intent);
        }
    }
}
