/*
 * Declares a service that supports no binding: onBind returns null, so clients can only start it.
 */
package kr.co.velrolin.mobile.momq.smart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 재시작 알람(ACTION.RESTART.Smart)으로 시작되는 서비스
 */
public class SmartService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
