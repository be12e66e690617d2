/*
 * Handles WebView chrome events for the main activity and writes its results into shared
 * MainActivity fields instead of returning them. File picks store the WebView's callback on the
 * activity and start choosers with request codes 10001 or 10004, so the activity's result handling
 * must answer those stored callbacks. A new-window request builds a PopupWebView, hides the main
 * WebView and attaches the popup to the overlay layout. One-character JS alerts and confirms are
 * answered at once, and the confirm letter sets the session's connected flag; longer messages are
 * parked on the activity for its own dialogs.
 */
package kr.co.velrolin.mobile.momq;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.PopupWebView;

class ChildWebChromeClient extends MainActivity.BaseChromeClient {
	final MainActivity mainActivity;
	
	/**
	 * A blank 10x10 ARGB bitmap is created once per client and returned for every default video
	 * poster request.
	 */
	Bitmap defaultPoster = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	
	/**
	 * Every openFileChooser overload funnels into the two-argument version with an empty accept
	 * type.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		this.openFileChooser(uploadFile, "");
	}
	
	/**
	 * acceptType is ignored, so the picker always asks for any openable file. The callback is kept
	 * on the activity, which must answer it when request code 10001 returns.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
		this.mainActivity.fileCallback = uploadFile;
		
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		this.mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 10001);
	}
	
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		// capture is dropped too, so this path never offers the camera.
		this.openFileChooser(uploadFile, "");
	}
	
	ChildWebChromeClient(MainActivity mainActivity, Activity context) {
		// BaseChromeClient is an inner class of MainActivity, so its constructor needs the
		// enclosing instance given as the qualifier.
		mainActivity.super(context);
		this.mainActivity = mainActivity;
	}
	
	@Nullable
	@Override
	public Bitmap getDefaultVideoPoster() {
		return this.defaultPoster;
	}
	
	@Override
	public void onCloseWindow(WebView window) {
		AppUtils.logMessage(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
	}
	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ onCreateWindow ++");
		AppUtils.logMessage(AppUtils.LogLevel.ERROR, "onCreateView Url : "+view.getUrl());
		// The drawer stays locked closed while the popup window is in front.
		this.mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		this.mainActivity.flagUploading = true;
		// The popup WebView is kept in the activity's listAdapter field and replaces any earlier
		// one, so later code reaches the current popup there.
		this.mainActivity.listAdapter = new PopupWebView(this.mainActivity);
		this.mainActivity.listAdapter.getSettings().setAllowFileAccess(true);
		this.mainActivity.listAdapter.getSettings().setDatabaseEnabled(true);
		this.mainActivity.listAdapter.getSettings().setJavaScriptEnabled(true);
		this.mainActivity.listAdapter.getSettings().setDomStorageEnabled(true);
		
		// The popup skips the HTTP cache and may open further windows of its own.
		this.mainActivity.listAdapter.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.mainActivity.listAdapter.getSettings().setSupportMultipleWindows(true);
		this.mainActivity.listAdapter.getSettings().setUseWideViewPort(true);
		this.mainActivity.listAdapter.getSettings().setLoadWithOverviewMode(true);
		this.mainActivity.listAdapter.getSettings().setBuiltInZoomControls(true);
		this.mainActivity.listAdapter.getSettings().setDisplayZoomControls(false);
		this.mainActivity.listAdapter.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.mainActivity.listAdapter.getSettings().setAllowFileAccess(true);
		this.mainActivity.listAdapter.getSettings().setAllowFileAccessFromFileURLs(false);
		this.mainActivity.listAdapter.getSettings().setAllowUniversalAccessFromFileURLs(false);
		
		this.mainActivity.applyUserAgentSuffix(this.mainActivity.listAdapter);
		
		// 다운로드 이벤트 처리
		this.mainActivity.listAdapter.setDownloadListener(new DownloadStartListener(this));
		// WebView Font 설정
		this.mainActivity.listAdapter.getSettings().setTextZoom(100);
		
		AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ mChildWebView onCloseWindow ++");
		
		// Webview cookie 설정
		CookieManager cookieManager = CookieManager.getInstance();
		// Third-party cookies are enabled for this popup WebView; the cookie manager applies the
		// setting per WebView.
		cookieManager.setAcceptThirdPartyCookies(mainActivity.listAdapter, true);
		
		// Mixed content is always allowed, so an https popup still loads http resources.
		this.mainActivity.listAdapter.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		
		// A new JsBridge is exposed to the popup's scripts under the name android.
		this.mainActivity.listAdapter.addJavascriptInterface(mainActivity.new JsBridge(), "android");
		
		// The popup's chrome and view clients receive this client, which lets their callbacks
		// reach the same activity.
		this.mainActivity.listAdapter.setWebChromeClient(new PopupWebChromeClient(this, this.mainActivity));
		this.mainActivity.listAdapter.setWebViewClient(new ChildWebViewClient(this));
		// The transport carried in resultMsg is where the new window's WebView must be placed.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		// The main WebView is hidden so that only the popup shows in the overlay.
		MainActivity.mainWebView.setVisibility(WebView.GONE);
		
		FrameLayout layout = (FrameLayout)this.mainActivity.findViewById(R.id.main_overlay_layout);
		layout.addView(this.mainActivity.listAdapter);  // 자식웹뷰 현재 레이아웃에 붙이기
		
		// The popup goes to the transport and the message is sent only after it is configured and
		// attached. Returning true tells the WebView that a window was created.
		transport.setWebView(this.mainActivity.listAdapter);
		resultMsg.sendToTarget();
		
		AppUtils.logMessage(AppUtils.LogLevel.ERROR, "-- onCreateWindow --");
		return true;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// A one-character alert is confirmed with no dialog. Longer ones are stored with their
		// JsResult for showAlertDialog, which must confirm or cancel it, or the page's script
		// stays blocked.
		if (message.length() == 1) {
			result.confirm();
		}
		else {
			this.mainActivity.alertMessage = message;
			this.mainActivity.jsResult = result;
			this.mainActivity.showAlertDialog();
		}
		return true;
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		// One-character confirms act as a signal from the page: "N" marks the session
		// disconnected, any other single character marks it connected, and the confirm is answered
		// at once. For example, confirm("Y") sets connected to true without showing anything.
		if (message.length() == 1) {
			if (message.equals("N")) {
				AppUtils.logMessage(AppUtils.LogLevel.ERROR, message);
				AppSession.getInstance().setConnected(false);
			}
			else {
				AppSession appSession = AppSession.getInstance();
				appSession.setConnected(true);
				AppUtils.logMessage(AppUtils.LogLevel.ERROR, message);
			}
			result.confirm();
		} else {
			// Longer messages wait on the activity, and showJsConfirmDialog must resolve
			// jsPromptResult.
			this.mainActivity.dialogMessage = message;
			this.mainActivity.jsPromptResult = result;
			this.mainActivity.showJsConfirmDialog();
		}
		return true;
	}
	
	@Override
	public void onProgressChanged(WebView webView, int newProgress) {
		// Progress updates are skipped while the progress bar is null.
		if (this.mainActivity.progressBar != null) {
			this.mainActivity.progressBar.setProgress(newProgress);
		}
	}
	
	@Override
	public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		AppUtils.logMessage(AppUtils.LogLevel.ERROR, "@@@ MainActivity WebView ++onShowFileChooser++");
		// The callback is stored first, so it sits on the activity whether the chooser opens now
		// or after a permission request.
		this.mainActivity.filePathCallback2 = filePathCallback;
		// Above S_V2 (API 32), that is API 33 and later, only the camera permission is requested;
		// older versions also need WRITE_EXTERNAL_STORAGE. Both requests use code 3346, and
		// returning false means no chooser opens on this call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
			if (this.mainActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				this.mainActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 3346);
				return false;
			}
		} else {
			if (this.mainActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
					this.mainActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				this.mainActivity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3346);
				return false;
			}
		}
		
		// 권한 있는 경우
		Intent contentSelectionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes its photo to this new Uri, which is kept on the
		// activity for reading when the result arrives.
		this.mainActivity.cameraImageUri = AppUtils.createImageUri(MainActivity.appContext);
		contentSelectionIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.mainActivity.cameraImageUri);
		
		Intent fileSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		fileSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		fileSelectionIntent.setType("*/*");
		
		// The chooser lists openable files of any type and adds the camera capture as an extra
		// first choice; its result returns with request code 10004.
		Intent chooserIntent = Intent.createChooser(fileSelectionIntent, "File Select");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{contentSelectionIntent});
		this.mainActivity.startActivityForResult(chooserIntent, 10004);
		return true;
	}
}
