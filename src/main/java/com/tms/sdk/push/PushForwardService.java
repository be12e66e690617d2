package com.tms.sdk.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * FCM에서 수신한 푸시를 처리하는 {@link BroadcastReceiver}로 전달하는 역할을 수행합니다.
 */
public class PushForwardService extends Service {
    /**
     * FCM에서 수신한 푸시를 처리하는 {@link BroadcastReceiver}로 전달
     * @param context 현재 {@link Context}
     * @param extras FCM에서 수신한 {@link Bundle}
     */
    public void forwardToReceiver(Context context, Bundle extras) {
        Intent forward = new Intent(getApplicationContext(), PushReceiver.class);
        forward.setAction("com.google.android.fcm.intent.RECEIVE");
        forward.putExtras(extras);
        context.sendBroadcast(forward);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
