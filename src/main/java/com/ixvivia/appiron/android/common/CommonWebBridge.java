/*
 * Bridges a WebView page to AppIron authentication: JavaScript calls performAuth, which
 * authenticates through the AppIron singleton, saves the session id and token when the result is
 * "0000", and then hands both to the page's appIronAuthCheckCallBack function on the handler's
 * thread.
 */
package com.ixvivia.appiron.android.common;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixvivia.appiron.android.AppIron;

public class CommonWebBridge {

	private WebView webView;
	private Context context;
	private String appKey;
	private String appSecret;
	private String url;
	private String sessionId;
	private String token;

	/**
	 * Uses the Looper of the thread that constructs the bridge; WebView calls must run on its UI
	 * thread, not the JavaScript interface thread.
	 */
	private Handler handler = new Handler();

	/**
	 *
	 * @param context
	 * @param webview
	 * @param url
	 */
	public CommonWebBridge(Context context, WebView webview, String url) {
		this.webView = webview;
		this.context = context;
		this.url = url;

		this.sessionId = "";
		this.token = "";
	}

	@Deprecated
	public CommonWebBridge(Context context, WebView webview, String url, String appKey, String appSecret) {
		this.webView = webview;
		this.context = context;
		this.url = url;
		this.appKey = appKey;
		this.appSecret = appSecret;

		this.sessionId = "";
		this.token = "";
	}

	private void postAuthCallback() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				invokeJavascript(webView, "appIronAuthCheckCallBack", sessionId, token);
			}
		});
	}

	/**
	 * Wraps each value in single quotes, escaping backslashes first and quotes second, so a value
	 * a'b is passed as 'a\'b'; arguments are comma-separated.
	 */
	private void invokeJavascript(WebView webview, String method, String... params) {
		
		StringBuffer sbJs = new StringBuffer();
		sbJs.append("javascript:").append(method).append("(");
		for (int i = 0; i < params.length; i++) {
			// escape so a value cannot close the quoted JavaScript string
			String param = String.valueOf(params[i]).replace("\\", "\\\\").replace("'", "\\'");
			sbJs.append("'").append(param).append("'");
			if (i != params.length - 1) {
				sbJs.append(",");
			}
		}
		sbJs.append(")");
		webview.loadUrl(sbJs.toString());
	}

	@JavascriptInterface
	public void performAuth() {
		AppIron appIron = AppIron.getInstance(this.context);
		String authResult;
		// Falls back to plain authentication if either key or secret is null or empty.
		if (this.appKey == null || "".equals(this.appKey) || this.appSecret == null || "".equals(this.appSecret)) {
			authResult = appIron.authenticate(this.url);
		} else {
			authResult = appIron.authenticateWithKeys(this.url, this.appKey, this.appSecret);
		}

		// On failure the earlier values remain, so the callback still fires with empty strings or
		// the last successful pair.
		if ("0000".equals(authResult)) {
			this.sessionId = appIron.getSessionId();
			this.token = appIron.getToken();
		}

		postAuthCallback();
	}
}
