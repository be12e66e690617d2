/*
 * Takes a string result handed back by the WebView, such as a script evaluation result, and only
 * writes it to the debug log under a barcode-scan label; the stored activity is never read.
 */
package kr.co.velrolin.mobile.momq;

import android.webkit.ValueCallback;

import kr.co.velrolin.mobile.momq.util.AppUtils;

class BarcodeValueCallback implements ValueCallback<String> {
	final MainActivity mainActivity;
	
	BarcodeValueCallback(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onReceiveValue(String value) {
		AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "mValueCallback barcode scan : " + value);
	}
}
