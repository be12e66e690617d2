/*
 * Routes the user after a deferred step, reaching the main activity through step.task.handler. A
 * connected session always opens PushHistoryActivity with request code 1000. A disconnected
 * session does the same only when the cached adultType is "N"; otherwise it sets
 * flagPermissionGranted and runs the page's login-state check in the shared main WebView.
 */
package kr.co.velrolin.mobile.momq;

import android.content.Intent;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;

class CheckLoginStatusNestedRunnable implements Runnable {
	final MainActivity.DeferredStep step;

	CheckLoginStatusNestedRunnable(MainActivity.DeferredStep step) {
		this.step = step;
	}

	@Override
	public void run() {
		// The connected flag is read from the AppSession singleton, which
		// ChildWebChromeClient.onJsConfirm sets from one-letter confirm messages.
		if (!AppSession.getInstance().isConnected()) {
			if (AppConstants.settingsCache.get(AppConstants.adultType).equals("N")) {
				Intent intent = new Intent(this.step.task.handler.mainActivity, PushHistoryActivity.class);
				this.step.task.handler.mainActivity.startActivityForResult(intent, 1000);
			} else {
				this.step.task.handler.mainActivity.flagPermissionGranted = true;
				AppUtils.evaluateJs(MainActivity.mainWebView, "javascript:checkMellelixLoginState();", this.step.task.handler.mainActivity.filePathCallback);
			}
		}
		else {
			Intent intent = new Intent(this.step.task.handler.mainActivity, PushHistoryActivity.class);
			this.step.task.handler.mainActivity.startActivityForResult(intent, 1000);
		}
	}
}
