/*
 * Starts PushHistoryActivity from the given activity with request code 1000, and the result
 * returns there.
 */
package kr.co.velrolin.mobile.momq;

import android.content.Intent;

class OpenPushHistoryRunnable implements Runnable {
	final MainActivity activity;
	
	OpenPushHistoryRunnable(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Intent intent = new Intent(this.activity, PushHistoryActivity.class);
		this.activity.startActivityForResult(intent, 1000);
	}
}
