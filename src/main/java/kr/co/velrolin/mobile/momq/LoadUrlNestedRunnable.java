/*
 * Loads the push entry's loadUrl into the shared static main WebView. The stored step is never
 * read.
 */
package kr.co.velrolin.mobile.momq;

import kr.co.velrolin.mobile.momq.database.PushInfo;

class LoadUrlNestedRunnable implements Runnable {
	final MainActivity.DeferredStep step;
	final PushInfo pushInfo;

	LoadUrlNestedRunnable(MainActivity.DeferredStep step, PushInfo pushInfo) {
		this.step = step;
		this.pushInfo = pushInfo;
	}

	@Override
	public void run() {
		MainActivity.mainWebView.loadUrl(this.pushInfo.loadUrl);
	}
}
