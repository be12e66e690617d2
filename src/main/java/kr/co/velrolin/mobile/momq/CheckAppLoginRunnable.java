/*
 * Decides what happens after the app's login check, using only the cached adultType setting. When
 * it is "N", PushHistoryActivity opens for a result with request code 1000; otherwise the
 * activity's flagPermissionGranted is set and the main WebView runs the page's login-state check,
 * with filePathCallback as the result callback.
 */
package kr.co.velrolin.mobile.momq;

import android.content.Intent;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;

class CheckAppLoginRunnable implements Runnable {
	final MainActivity activity;
	
	CheckAppLoginRunnable(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (AppConstants.settingsCache.get(AppConstants.adultType).equals("N")) {
			Intent intent = new Intent(this.activity, PushHistoryActivity.class);
			this.activity.startActivityForResult(intent, 1000);
		} else {
			this.activity.flagPermissionGranted = true;
			AppUtils.evaluateJs(MainActivity.mainWebView, "javascript:checkMellelixLoginState();", this.activity.filePathCallback);
		}
	}
}
