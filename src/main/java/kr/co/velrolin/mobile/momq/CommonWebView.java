/*
 * Shows one page from the launching intent in a WebView under a title bar, with a close button
 * that finishes the activity.
 */
package kr.co.velrolin.mobile.momq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 제목과 함께 한 페이지를 보여 주는 WebView 화면. 엑스트라: mUrl, mTitle, isMap (지도 페이지면
 * latitude/longitude 를 주소에 붙인다), isAd.
 */
public class CommonWebView extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview);

		Intent intent = getIntent();
		String url = intent.getStringExtra("mUrl");
		if (intent.getBooleanExtra("isMap", false)) {
			url += (url.contains("?") ? "&" : "?") + "lat=" + intent.getDoubleExtra("latitude", 0)
					+ "&lng=" + intent.getDoubleExtra("longitude", 0);
		}

		((TextView) findViewById(R.id.common_webview_title)).setText(intent.getStringExtra("mTitle"));
		findViewById(R.id.common_webview_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.common_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
