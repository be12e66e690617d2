/*
 * Opens the intent's url in a popup WebView by making the main WebView run window.open with that
 * url. onCreate configures the main WebView; its onCreateWindow builds popupWebView, hides the
 * main view, adds the popup to the parent frame and returns it through the WebViewTransport
 * message. In both views, non-http links are handed to other apps through ACTION_VIEW. Page
 * progress drives progressBar, and a page-initiated window close finishes the activity. The back
 * key steps back through the popup's history, or finishes at once when type is "delivery".
 */
package kr.co.velrolin.mobile.momq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import kr.co.velrolin.mobile.momq.util.AppConstants;

public class ShareActivity extends Activity {
	
	/**
	 * Both values are replaced in onCreate by the intent extras, which may be null.
	 */
	private String url = "";
	private String type = "";
	
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_2_activity_share);

		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		
		webView = (WebView) findViewById(R.id.popup_webview);
		
		// progressBar is declared further down and is assigned here, before any page callback can
		// use it.
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.mellelix_horizontal_progress));
		webView.getSettings().setJavaScriptEnabled(true);
		// Multiple-window support must be on, or window.open never reaches onCreateWindow.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		String defaultUserAgent = webView.getSettings().getUserAgentString();
		
		// Appends AppConstants.blankText2 to the WebView's default user agent.
		webView.getSettings().setUserAgentString(defaultUserAgent + " " + AppConstants.blankText2);
		

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				
				// http and https stay in the WebView; any other scheme, such as tel: or mailto:,
				// is passed to the system.
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					return super.shouldOverrideUrlLoading(webview, url);
					
				} else {
					// Otherwise allow the OS to handle it
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app can handle this link
					}
					// Returns true even when no app can take the link, so the WebView never tries
					// to load that scheme itself.
					return true;
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// Kept in a field because onKeyDown uses it for back navigation.
				popupWebView = new WebView(ShareActivity.this);
				popupWebView.getSettings().setAllowFileAccess(true);
				popupWebView.getSettings().setDatabaseEnabled(true);
				popupWebView.getSettings().setJavaScriptEnabled(true);
				popupWebView.getSettings().setDomStorageEnabled(true);
				popupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				popupWebView.getSettings().setSupportMultipleWindows(true);
				popupWebView.getSettings().setUseWideViewPort(true);
				popupWebView.getSettings().setBuiltInZoomControls(true);
				popupWebView.getSettings().setDisplayZoomControls(false);
				popupWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

				popupWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onCloseWindow(WebView window) {
						super.onCloseWindow(window);
						// A page calling window.close ends the whole activity.
						finish();
					}

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						progressBar.setProgress(newProgress);
					}
				});
				popupWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView webview,
							String url) {
						if (url != null
								&& (url.startsWith("http://") || url
										.startsWith("https://"))) {
							return super.shouldOverrideUrlLoading(webview, url);

						} else {
							// Otherwise allow the OS to handle it
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// No installed app can handle this link
							}
							return true;
						}
					}
				});
				// The transport contract: attach the new WebView, send the message, then return
				// true to report that a window was created.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				// Hides the main view so that only the popup is visible in the shared frame.
				webView.setVisibility(View.GONE);
				((FrameLayout) findViewById(R.id.activity_main_webview_parent))
						.addView(popupWebView);
				transport.setWebView(popupWebView);
				resultMsg.sendToTarget();
				return true;
			}

		});

		// Escape the url so it cannot break out of the JavaScript string literal
		String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
		// Running window.open here triggers onCreateWindow above; an input of it's becomes it\'s,
		// and a null url becomes the text 'null'.
		webView.loadUrl("javascript:window.open('" + safeUrl + "')");

	}

	/**
	 * Declared after onCreate but assigned inside it and inside onCreateWindow.
	 */
	private ProgressBar progressBar;
	private WebView popupWebView;

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		try {
			
			// For "delivery", any key press finishes the activity, and super.onKeyDown still runs.
			if(type != null && type.equals("delivery")){
				this.finish();
			}else if(keyCode == KeyEvent.KEYCODE_BACK && popupWebView.canGoBack()) {
				popupWebView.goBack();
				return true;
			}
		} catch (Exception e) {
			
			this.finish();
		}
		// Reached for other keys and when the popup cannot go back, leaving default handling to
		// the platform.
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public void onPostResume() {
		super.onPostResume();
	}

}
