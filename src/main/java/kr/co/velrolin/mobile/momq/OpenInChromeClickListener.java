/*
 * A click handler that dismisses the given dialog, opens the home URL's m/ path in the Chrome app,
 * and then finishes the main activity reached through the handler.
 */
package kr.co.velrolin.mobile.momq;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kr.co.velrolin.mobile.momq.util.AppConstants;

class OpenInChromeClickListener implements View.OnClickListener {
	final MainActivity.DeferredHandler handler;
	final Dialog dialog;
	
	OpenInChromeClickListener(MainActivity.DeferredHandler handler, Dialog dialog) {
		this.handler = handler;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
		Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.homeUrl + "m/"));
		// Because the intent is pinned to Chrome's package, startActivity throws
		// ActivityNotFoundException when Chrome is not installed.
		chromeIntent.setPackage("com.android.chrome");
		this.handler.mainActivity.startActivity(chromeIntent);
		// The activity finishes right after the launch, which leaves the user in the browser.
		this.handler.mainActivity.finish();
	}
}
