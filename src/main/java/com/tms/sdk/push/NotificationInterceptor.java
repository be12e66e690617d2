/*
 * Stores the context and intent of each received broadcast, so a subclass that calls
 * super.onReceive can read the push afterwards, either as a PushMessage built from the extras or
 * as the "remoteMessage" parcelable extra. Both getters log an error and return null before any
 * broadcast has arrived. canHandle returns true unconditionally.
 */
package com.tms.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import com.tms.sdk.common.util.Logger;

import model.PushMessage;

/**
 * 수신한 Push Intent 데이터를 조회합니다.
 */
public class NotificationInterceptor extends BroadcastReceiver {
    private Context context;
    private Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Push 데이터를 조회합니다.
     *
     * @return PushMessage
     */
    public PushMessage getPushData() {
        if (this.context == null || this.intent == null) {
            Logger.error("[NotificationInterceptor] must be declared \"super.onReceive(context, intent);\" first");

            return null;
        }

        PushMessage push = new PushMessage(intent.getExtras());

        return push;
    }

    /**
     * Push 데이터를 조회합니다.
     *
     * @return RemoteMessage
     */
    public RemoteMessage getRemoteMessage() {
        if (this.context == null || this.intent == null) {
            Logger.error("[NotificationInterceptor] must be declared \"super.onReceive(context, intent);\" first");

            return null;
        }

        try {
            // Returns null when the extra is absent. Any exception thrown while reading it is
            // logged and also yields null.
            return intent.getParcelableExtra("remoteMessage");
        } catch (Exception e) {
            Logger.error(e.toString());
        }

        return null;
    }

    /**
     * PushMSG 데이터를 처리가능여부를 판단하다.
     */
    public boolean canHandle() {
        return true;
    }
}
