/*
 * Routes the user on login state for a given activity and session. Connected opens
 * PushHistoryActivity with request code 1000. Disconnected does the same when the cached adultType
 * is "N"; otherwise it sets flagPermissionGranted and runs the page's login-state check in the
 * main WebView.
 */
package kr.co.velrolin.mobile.momq;

import android.content.Intent;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;

class CheckLoginStatusRunnable implements Runnable {
	final MainActivity activity;
	final AppSession appSession;
	
	CheckLoginStatusRunnable(MainActivity activity, AppSession appSession) {
		this.activity = activity;
		this.appSession = appSession;
	}
	
	@Override
	public void run() {
		// This reads the session passed in at construction, not AppSession.getInstance() as the
		// nested variants do.
		if (!this.appSession.isConnected()) {
			if (AppConstants.settingsCache.get(AppConstants.adultType).equals("N")) {
				Intent intent = new Intent(this.activity, PushHistoryActivity.class);
				this.activity.startActivityForResult(intent, 1000);
			} else {
				this.activity.flagPermissionGranted = true;
				AppUtils.evaluateJs(MainActivity.mainWebView, "javascript:checkMellelixLoginState();", this.activity.filePathCallback);
			}
		}
		else {
			Intent intent = new Intent(this.activity, PushHistoryActivity.class);
			this.activity.startActivityForResult(intent, 1000);
		}
	}
}
