/*
 * Opens PushHistoryActivity from the main activity reached through step.task.handler, with request
 * code 1000 so that the result returns to that activity.
 */
package kr.co.velrolin.mobile.momq;

import android.content.Intent;

class OpenPushHistoryNestedRunnable implements Runnable {
	final MainActivity.DeferredStep step;

	OpenPushHistoryNestedRunnable(MainActivity.DeferredStep step) {
		this.step = step;
	}

	@Override
	public void run() {
		Intent intent = new Intent(this.step.task.handler.mainActivity, PushHistoryActivity.class);
		this.step.task.handler.mainActivity.startActivityForResult(intent, 1000);
	}
}
