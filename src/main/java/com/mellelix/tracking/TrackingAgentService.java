/*
 * Started service that turns the "message" extra of each start intent into a TrackingRequest and
 * queues it on the shared executor.
 */
package com.mellelix.tracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TrackingAgentService extends Service {
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		TrackingUtils.log("onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// The intent is null when the system restarts a sticky service, and then there is nothing
		// to send.
		if (intent != null) {
			TrackingExecutor executor = TrackingExecutor.getInstance();
			if (intent.getStringExtra("message") != null
					&& intent.getStringExtra("message").length() > 0) {
				TrackingRequest request = new TrackingRequest(intent.getStringExtra("message"));
				TrackingUtils.log("onStartCommand");
				try {
					// Throws if TrackingExecutor.init has not been called in this process; the
					// request is then dropped after its stack trace is printed.
					executor.execute(request);
				} catch (TrackingException e) {
					e.printStackTrace();
				}
			}
		}

		return START_STICKY;
	}

}
