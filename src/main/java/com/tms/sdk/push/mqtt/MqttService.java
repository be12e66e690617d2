/*
 * Deprecated started service that reads the MQTT server URL from settings on each start command.
 * For start, force-start or boot-completed actions, carried in the intent's "intentAction" extra,
 * it wakes a dark screen with a dim wake lock that its handler releases 30 s later. It opens no
 * MQTT connection itself and returns START_NOT_STICKY on every path. When no app user id is
 * stored, it stops itself using the last intent. onDestroy cancels the close timeout of the
 * manager's connection, if there is one.
 */
package com.tms.sdk.push.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tms.sdk.PushConstants;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * MQTT service
 *
 */
@Deprecated
public class MqttService extends Service implements PushConstants {

    /**
     * Parsed in onCreate and parsed again in onStartCommand if that first attempt left it null.
     */
    private URI serverUri;
    /**
     * Message id used only for the wake lock release.
     */
    private final int releaseWhat = 34590;
    private PowerManager.WakeLock wakeLock;
    private final long wakeLockTimeoutMillis = 30000L;
    /**
     * Kept so stopService can stop this service by the intent that started it.
     */
    private Intent lastIntent;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if ( msg.what == releaseWhat ){
                // The release is posted rather than run inline; removeMessages then drops any
                // other pending release.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (wakeLock != null && wakeLock.isHeld()){
                            wakeLock.release();
                        }
                    }
                });
                removeMessages(releaseWhat);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.info("onCreate()");
        super.onCreate();

        try {
            serverUri = new URI(SdkSettings.getMqttServerUrl(getApplicationContext()));
        } catch (URISyntaxException e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // requireInstance throws when no manager exists, and the catch below swallows that.
            if ( MqttManager.requireInstance().getConnection() != null ) {
                MqttManager.requireInstance().getConnection().cancelTimeout();
            }
        } catch (Exception e){}
        Logger.info("onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("onStartCommand()");

        try {
            if (serverUri == null){
                serverUri = new URI(SdkSettings.getMqttServerUrl(getApplicationContext()));
            }

            // mqtt server url
            Logger.info("(MQTT) serverUrl: " + SdkSettings.getMqttServerUrl(getApplicationContext()));

            // protocol(ssl, tcp)
            String protocol = serverUri.getScheme();

            // mqtt server address
            String server = serverUri.getHost();

            // mqtt server port
            int port = serverUri.getPort();

            if (intent == null){
                return START_NOT_STICKY;
            } else {
                lastIntent = intent;
            }

            String receivedAction = intent.getStringExtra("intentAction");
            Logger.info("receivedAction : " + receivedAction);

            // The action comes from an extra, not from intent.getAction().
            if("MQTT.START".equals(receivedAction) || "MQTT.FORCE_START".equals(receivedAction) || Intent.ACTION_BOOT_COMPLETED.equals(receivedAction)){
                PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
                // wake the screen while the screen is off; released by the handler after the timeout
                if (wakeLock == null || !wakeLock.isHeld()) {
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");
                }
                // Acquired only while the screen is off and the lock is not already held, so
                // repeated starts do not stack; each acquire schedules exactly one release.
                if (!pm.isScreenOn() && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                    handler.sendEmptyMessageDelayed(releaseWhat, wakeLockTimeoutMillis);
                }
            }

            // appUserId 은 cert 요청 후 받은 값
            String appUserId = SdkSettings.getAppUserId(getApplicationContext());

            // A stored user id ends the command here; only an empty one reaches the stopService
            // below.
            if (!TextUtils.isEmpty(appUserId)) {
                return START_NOT_STICKY;
            }
        }catch (Exception e){
            Logger.error(e.getMessage());
            return START_NOT_STICKY;
        }

        try {
            Logger.warn("AppUserId is null, Please DeviceCert first");
            stopService(lastIntent);
        } catch (Exception ignore) {
        }

        return START_NOT_STICKY;
    }
}
