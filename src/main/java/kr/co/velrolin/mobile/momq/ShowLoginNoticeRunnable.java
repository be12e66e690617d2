/*
 * Tells the user that login is needed for the push's benefit and where to find the button, then
 * loads the push entry's loadUrl in the main WebView.
 */
package kr.co.velrolin.mobile.momq;

import android.os.Build;

import com.google.android.material.snackbar.Snackbar;

import kr.co.velrolin.mobile.momq.database.PushInfo;
import kr.co.velrolin.mobile.momq.util.AppUtils;

class ShowLoginNoticeRunnable implements Runnable {
	final MainActivity activity;
	final PushInfo pushInfo;
	
	ShowLoginNoticeRunnable(MainActivity activity, PushInfo pushInfo) {
		this.activity = activity;
		this.pushInfo = pushInfo;
	}
	
	@Override
	public void run() {
		String message = "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)";
		// API 31 and later get a long snackbar on the activity_main view; earlier versions get a
		// centered toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			Snackbar.make(this.activity.findViewById(R.id.activity_main), message, Snackbar.LENGTH_LONG).show();
		} else {
			AppUtils.showCenteredToast(this.activity, message);
		}
		// The page loads without waiting for the notice to close.
		MainActivity.mainWebView.loadUrl(this.pushInfo.loadUrl);
	}
}
