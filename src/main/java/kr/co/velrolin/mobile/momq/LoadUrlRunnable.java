/*
 * Loads the push entry's loadUrl into the static main WebView. The stored activity is not used by
 * run.
 */
package kr.co.velrolin.mobile.momq;

import kr.co.velrolin.mobile.momq.database.PushInfo;

class LoadUrlRunnable implements Runnable {
	final MainActivity activity;
	final PushInfo pushInfo;
	
	LoadUrlRunnable(MainActivity activity, PushInfo pushInfo) {
		this.activity = activity;
		this.pushInfo = pushInfo;
	}
	
	@Override
	public void run() {
		MainActivity.mainWebView.loadUrl(this.pushInfo.loadUrl);
	}
}
