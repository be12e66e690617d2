package com.ixvivia.appiron.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Runs an AuthThread while the screen is on. Screen off stops the loop, and screen on starts a new
 * thread from the last start intent.
 */
public class AppIronService extends Service {

	private static final String TAG = "AppIronService";

	private BroadcastReceiver screenReceiver;
	private AuthThread authThread = null;
	private Intent currentIntent = null;

	public AppIronService() {
		this.screenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Screen off only ends the loop. The service stays alive so the next screen-on can
				// resume.
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					if (authThread != null) {
						authThread.stopRunning();
					}
					authThread = null;
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					// A new thread gets a new deadline, so the timeout window restarts at each
					// screen-on.
					authThread = createAuthThread();
					authThread.start();
				}
			}
		};
	}

	private AuthThread createAuthThread() {
		AuthThread _authThread = new AuthThread();
		_authThread.setContext(super.getApplicationContext());
		String _serverUrl = null;
		int _serverInterval = 60;
		int _serverTimeout = 1800;
		Messenger _cbMessenger = null;
		// Relies on currentIntent, which onStart sets before the first thread is created.
		Bundle bundle = currentIntent.getExtras();
		if (bundle != null) {
			_serverUrl = bundle.getString("appiron.authapp.url");
			_serverInterval = bundle.getInt("appiron.authapp.interval", 60);
			_serverTimeout = bundle.getInt("appiron.authapp.timeout", 1800);
			_cbMessenger = (Messenger) bundle.getParcelable("appiron.authapp.callbackhandler");
		}

		if (_serverUrl == null)
			Log.e(TAG, "AppIron Target Server is NULL !!!");

		if (_cbMessenger == null)
			Log.e(TAG, "AppIron CallBack Messenger is NULL !!!");

		_authThread.setTimeout(_serverTimeout);
		_authThread.setInterval(_serverInterval);
		_authThread.setDaemon(true);
		_authThread.setServerUrl(_serverUrl);
		_authThread.setCallback(_cbMessenger);
		return _authThread;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		IntentFilter _filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		_filter.addAction(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(screenReceiver, _filter);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(screenReceiver);
		if (authThread != null) {
			authThread.stopRunning();
			// The interrupt wakes the thread from its sleep so it can see running == false without
			// waiting a full interval.
			authThread.interrupt();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null) {
			return;
		}
		// A later start intent replaces currentIntent. A thread that already exists keeps its old
		// settings, and new values take effect only when a thread is created.
		this.currentIntent = intent;
		
		if (authThread == null) {
			authThread = createAuthThread();
		}

		if (!authThread.isAlive()) {
			try {
				authThread.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * This class is a Service-Inner Thread<br>
	 * It requests auth repeatedly until its timeout has passed.<br>
	 * Default timeout value is [<strong>1800 sec</strong>]<br>
	 * After the timeout period, the auth service will be stopped automatically.
	 */
	private static class AuthThread extends Thread {

		private Context context;
		private int timeoutSeconds;
		private int intervalMillis;
		private String serverUrl;
		private Messenger callback;

		private boolean running;

		/**
		 * Returns current time as a yyyyMMddHHmm number.
		 * 
		 * @return
		 */
		private long getNowStamp() {
			Date now = new java.util.Date();
			DateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			long nowStamp = 0;

			try {
				nowStamp = Long.parseLong(format.format(now));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return nowStamp;
		}

		/**
		 * Core logic of Authorization thread.
		 */
		private void runAuthLoop() {

			// With no URL, running stays false, so the loop never runs and the service is not
			// stopped by the deadline check.
			if (this.serverUrl == null) {
				Log.e(TAG, "AppIron Target Server is NULL !!!");
			} else {
				running = true;
			}

			AppIron appIron = AppIron.getInstance(context);
			long deadLine = computeDeadline(timeoutSeconds);
			long nowStamp = getNowStamp();
			// Both stamps are yyyyMMddHHmm numbers, so they compare at minute resolution. Because
			// of the <=, the loop continues through the deadline minute itself.
			while (running && nowStamp <= deadLine) {
				String authResult = appIron.authenticate(serverUrl);
				appIron.setAuthResult(authResult);

				if (authResult.equals("0000")) {
					appIron.setSessionId(appIron.getSessionId());
					appIron.setToken(appIron.getToken());
				}
				String[] tokens = { appIron.getStoredSessionId(), appIron.getStoredToken() };
				Message msg = new Message();
				// The result "0000" parses to 0, which AuthHandler treats as success.
				msg.what = Integer.parseInt(authResult);
				// On failure the stored session ID and token from an earlier success are still
				// sent.
				msg.obj = tokens;
				try {
					Log.i(TAG, "send res...!");
					callback.send(msg);
				} catch (RemoteException exception) {
				}
				try {
					Thread.sleep(intervalMillis);
				} catch (Exception e) {
				}

				nowStamp = getNowStamp();
			}
			// Reaching this point without passing the deadline means stopRunning ended the loop,
			// so the service keeps running.
			running = false;

			// Automatic Authenticated check daemon, will be shutdown.
			if (nowStamp > deadLine) {
				AppIron appIron2 = AppIron.getInstance(context);
				appIron2.stopAuthService();
			}
		}

		/**
		 * Return working state of AuthThread.
		 * 
		 * @return Working state.
		 */
		private boolean isRunning() {
			return running;
		}

		/**
		 * Sets the context used to get the AppIron instance.
		 * 
		 * @param context
		 */
		private void setContext(Context context) {
			this.context = context;
		}

		private void setInterval(int sec) {
			// The value is stored as given and used directly in Thread.sleep. AppIron already
			// passes milliseconds.
			this.intervalMillis = sec;
		}

		/**
		 * Setter of Timeout property. It controls AuthThread's lifecycle.
		 * 
		 * @param seconds
		 */
		private void setTimeout(int seconds) {
			this.timeoutSeconds = seconds;
		}

		/**
		 * Setter of Target Server URL
		 * 
		 * @param url Target server's URL
		 */
		private void setServerUrl(String url) {
			this.serverUrl = url;
		}

		/**
		 * Set <i><b>false</b></i> to Working state of AuthThread,<br>
		 * and <B>AuthThread</B> will be shutted down.
		 */
		private void stopRunning() {
			running = false;
		}

		/**
		 * Setting the <strong>timeout</strong> value to DeadLine.
		 * 
		 * @param timeout Timeout value 
		 * @return Target time to Long
		 */
		private long computeDeadline(int timeout) {
			// DeadTime = NOW() + timeout
			Date now = new java.util.Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			// For example, 1800 seconds sets the deadline 30 minutes ahead, cut down to the minute
			// by the format below.
			cal.add(Calendar.SECOND, timeout);

			Date deadTime = cal.getTime();
			DateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			long deadLine = 0;

			try {
				deadLine = Long.parseLong(format.format(deadTime));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return deadLine;
		}

		public void setCallback(Messenger messenger) {
			this.callback = messenger;
		}

		@Override
		public void run() {
			this.runAuthLoop();
		}
	}
}
