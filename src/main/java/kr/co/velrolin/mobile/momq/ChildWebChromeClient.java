/*
 * One class serves all three WebView levels and branches on level. The constructors set level to
 * 1, or to the opener's level plus one. Opening a popup builds a PopupWebView and configures it.
 * It then wires in a chrome client one level deeper and a ChildWebViewClient, hides the main
 * WebView and attaches the popup to a frame. Only after that does it hand the popup to WebView
 * through the transport message. Closing undoes those steps for its own level. All shared state
 * lives on MainActivity: listAdapter, subWebView2, flagUploading, flagLoaded, and the pending JS
 * results and file callbacks it keeps for later completion.
 */
package kr.co.velrolin.mobile.momq;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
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

/**
 * Chrome client of the main WebView (level 1) and of the two popup levels it opens: window.open in
 * the main page opens listAdapter (level 2), window.open in listAdapter opens subWebView2 (level 3).
 * File choosing, JS alerts and confirms go to the activity; each level closes its own popup.
 */
class ChildWebChromeClient extends MainActivity.BaseChromeClient {
    /**
     * The activity whose fields hold every popup reference, flag and pending callback that this
     * client reads or writes.
     */
    final MainActivity mainActivity;
    /** 1 = main WebView, 2 = listAdapter, 3 = subWebView2 */
    final int level;

    /**
     * A blank 10×10 bitmap returned as the video poster for levels 1 and 2.
     */
    Bitmap defaultVideoPoster = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The callback is parked on the activity so the chooser result (request code 10001) can be
        // delivered to it. A newer chooser call overwrites it.
        mainActivity.fileCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 10001);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Passes "" rather than acceptType, so the requested type never narrows the picker.
        openFileChooser(uploadMsg, "");
    }

    /** Chrome client of the main WebView. */
    ChildWebChromeClient(MainActivity mainActivity, Activity activity) {
        // Qualified superclass call, needed because BaseChromeClient is an inner class of
        // MainActivity.
        mainActivity.super(activity);
        this.mainActivity = mainActivity;
        this.level = 1;
    }

    /** Chrome client of the popup that the WebView of {@code opener} opens. */
    ChildWebChromeClient(ChildWebChromeClient opener, MainActivity mainActivity) {
        mainActivity.super(mainActivity);
        this.mainActivity = mainActivity;
        // An opener at level 1 yields level 2 (listAdapter), and an opener at level 2 yields level
        // 3 (subWebView2).
        this.level = opener.level + 1;
    }

    @Override
    @Nullable
    public Bitmap getDefaultVideoPoster() {
        // Level 3 falls back to whatever poster the base class supplies.
        return level < 3 ? defaultVideoPoster : super.getDefaultVideoPoster();
    }

    @Override
    public void onCloseWindow(WebView window) {
        // Level 1 only logs, and the main WebView stays in place.
        if (level == 1) {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
        } else if (level == 2) {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ onCloseWindow ++");
            super.onCloseWindow(window);
            // alimImage was hidden when subWebView2 opened. It is shown again only when
            // lastLoadedUrl is exactly "Y".
            if (mainActivity.lastLoadedUrl != null && mainActivity.lastLoadedUrl.equals("Y")) {
                if (mainActivity.alimImage != null) {
                    mainActivity.alimImage.setVisibility(View.VISIBLE);
                }
            }
            // The main WebView, hidden when listAdapter opened, comes back before listAdapter is
            // detached and then destroyed. The destroy happens after removal from the frame.
            MainActivity.mainWebView.setVisibility(View.VISIBLE);
            FrameLayout frame = mainActivity.findViewById(R.id.main_overlay_layout);
            frame.removeView(mainActivity.listAdapter);
            // Clears the flag that createListPopup set while listAdapter exists.
            mainActivity.flagUploading = false;
            mainActivity.listAdapter.destroy();
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
        } else {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ onCloseWindow2 ++");
            super.onCloseWindow(window);
            // Reverses createSubPopup: listAdapter becomes visible, subWebView2 is detached and
            // then destroyed, and flagLoaded, set at its creation, is cleared.
            mainActivity.listAdapter.setVisibility(View.VISIBLE);
            ((FrameLayout) mainActivity.findViewById(R.id.childwebview2frame)).removeView(mainActivity.subWebView2);
            mainActivity.subWebView2.destroy();
            mainActivity.flagLoaded = false;
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "-- onCloseWindow2 --");
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Level 1 opens level 2 and level 2 opens level 3. Level 3 defers to the base class, and
        // its WebView also has multiple windows turned off.
        if (level == 1) {
            return createListPopup(view, resultMsg);
        } else if (level == 2) {
            return createSubPopup(view, resultMsg);
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /** window.open in the main page: listAdapter over the main WebView. */
    private boolean createListPopup(WebView view, Message resultMsg) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ onCreateWindow ++");
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "onCreateView Url : " + view.getUrl());
        // The drawer is locked closed while listAdapter covers the main page.
        mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.flagUploading = true;
        // Replaces the activity's listAdapter reference, which onCloseWindow, popup() and
        // DownloadStartListener all read later.
        mainActivity.listAdapter = new PopupWebView(mainActivity);
        WebSettings settings = mainActivity.listAdapter.getSettings();
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Must be true so that window.open inside listAdapter reaches onCreateWindow of its
        // level-2 chrome client, which builds subWebView2.
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        mainActivity.applyUserAgentSuffix(mainActivity.listAdapter);

        // 다운로드 이벤트 처리
        mainActivity.listAdapter.setDownloadListener(new DownloadStartListener(this));
        // WebView Font 설정
        settings.setTextZoom(100);

        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ mChildWebView onCloseWindow ++");

        // Webview cookie 설정
        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookie acceptance is per WebView, so each popup must enable it on its own.
        cookieManager.setAcceptThirdPartyCookies(mainActivity.listAdapter, true);

        // Lets HTTPS pages in the popup load some HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Exposed as window.android. ChildWebViewClient.onPageFinished rewrites popup_close links
        // to call window.android.closeWindow().
        mainActivity.listAdapter.addJavascriptInterface(mainActivity.new JsBridge(), "android");

        mainActivity.listAdapter.setWebChromeClient(new ChildWebChromeClient(this, mainActivity));
        mainActivity.listAdapter.setWebViewClient(new ChildWebViewClient(this));
        // For onCreateWindow, WebView always puts a WebViewTransport in resultMsg.obj.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        MainActivity.mainWebView.setVisibility(View.GONE);

        FrameLayout layout = (FrameLayout) mainActivity.findViewById(R.id.main_overlay_layout);
        layout.addView(mainActivity.listAdapter);  // 자식웹뷰 현재 레이아웃에 붙이기

        // The popup is handed over only after its settings, clients and layout are in place, so
        // the first load in the new window already uses them.
        transport.setWebView(mainActivity.listAdapter);
        resultMsg.sendToTarget();

        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "-- onCreateWindow --");
        // Returning true tells WebView that a window was created and the message was sent.
        return true;
    }

    /** window.open in listAdapter: subWebView2 over it. */
    private boolean createSubPopup(WebView view, Message resultMsg) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ onCreateWindow2 ++");
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "onCreateView2 Url : " + view.getUrl());

        // The alert image's animation is stopped and the image hidden while subWebView2 is open.
        // onCloseWindow at level 3 does not restore it; level 2's close does.
        if (mainActivity.alimImage != null) {
            mainActivity.alimImage.clearAnimation();
            Animation animation = mainActivity.alimImage.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            mainActivity.alimImage.setVisibility(View.GONE);
        }
        // Stays true while subWebView2 exists, and the level-3 onCloseWindow clears it.
        mainActivity.flagLoaded = true;

        //WebView 생성
        mainActivity.subWebView2 = new PopupWebView(mainActivity);
        WebSettings webSettings2cl = mainActivity.subWebView2.getSettings();
        webSettings2cl.setAllowFileAccess(true);
        webSettings2cl.setDatabaseEnabled(true);
        webSettings2cl.setJavaScriptEnabled(true);
        webSettings2cl.setDomStorageEnabled(true);
        webSettings2cl.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With multiple windows off, window.open inside subWebView2 never reaches onCreateWindow,
        // so no fourth level is built.
        webSettings2cl.setSupportMultipleWindows(false);   // no multiple windows!
        webSettings2cl.setLoadWithOverviewMode(true);
        webSettings2cl.setUseWideViewPort(true);
        webSettings2cl.setBuiltInZoomControls(true);
        webSettings2cl.setDisplayZoomControls(false);
        webSettings2cl.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings2cl.setAllowFileAccess(true);
        webSettings2cl.setAllowFileAccessFromFileURLs(false);
        webSettings2cl.setAllowUniversalAccessFromFileURLs(false);
        mainActivity.applyUserAgentSuffix(mainActivity.subWebView2);
        // This listener targets subWebView2, assigned just above.
        mainActivity.subWebView2.setDownloadListener(new ChildDownloadStartListener(this));
        mainActivity.subWebView2.getSettings().setTextZoom(100);
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ mChildWebView2 onCloseWindow ++");
        CookieManager cookieManager;
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(mainActivity.subWebView2, true);
        mainActivity.subWebView2.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Level 3 exposes a JavascriptBridge under the same name "android", where level 2 uses
        // JsBridge.
        mainActivity.subWebView2.addJavascriptInterface(mainActivity.new JavascriptBridge(), "android");
        mainActivity.subWebView2.setWebChromeClient(new ChildWebChromeClient(this, mainActivity));
        // The opener is level 2, so popup() resolves to subWebView2 and shouldOverrideUrlLoading
        // uses only the default behaviour.
        mainActivity.subWebView2.setWebViewClient(new ChildWebViewClient(this));
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        MainActivity.mainWebView.setVisibility(View.GONE);

        FrameLayout frame = mainActivity.findViewById(R.id.childwebview2frame);
        // subWebView2 goes into childwebview2frame, not main_overlay_layout, and the level-3 close
        // removes it from that same frame.
        frame.addView(mainActivity.subWebView2);
        transport.setWebView(mainActivity.subWebView2);
        resultMsg.sendToTarget();

        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "-- onCreateWindow2 --");
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // A one-character alert, such as alert("Y"), is confirmed at once with no dialog.
        if (message.length() == 1) {
            result.confirm();
        } else {
            // The result is kept on the activity. The page waits until the dialog confirms it.
            mainActivity.alertMessage = message;
            mainActivity.jsResult = result;
            mainActivity.showAlertDialog();
        }
        // Both branches return true, so WebView never shows its own alert dialog.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // In the main page a one-character confirm reports the shop login state: "N" logged out,
        // anything else logged in.
        if (level == 1 && message.length() == 1) {
            // Only exactly "N" marks the session disconnected. Any other single character, such as
            // "Y", marks it connected. Popups and longer messages go to the dialog instead.
            if (message.equals("N")) {
                AppUtils.logMessage(AppUtils.LogLevel.ERROR, message);
                AppSession.getInstance().setConnected(false);
            } else {
                AppSession appSession = AppSession.getInstance();
                appSession.setConnected(true);
                AppUtils.logMessage(AppUtils.LogLevel.ERROR, message);
            }
            // Confirming makes the page's confirm() return true without showing anything.
            result.confirm();
        } else {
            // The message and pending result are stored on the activity before its confirm dialog
            // is shown.
            mainActivity.dialogMessage = message;
            mainActivity.jsPromptResult = result;
            mainActivity.showJsConfirmDialog();
        }
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Only the main WebView reports progress. Popups only show and hide the bar through
        // ChildWebViewClient.
        if (level == 1 && mainActivity.progressBar != null) {
            mainActivity.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "@@@ MainActivity WebView " + level + " ++onShowFileChooser++");
        // Stored even when permission is missing. In that case the method returns false, which by
        // WebView's contract means this callback is not used, so the user has to pick again after
        // granting.
        mainActivity.filePathCallback2 = filePathCallback;
        // API 33 and above need only CAMERA. API 32 and below also need WRITE_EXTERNAL_STORAGE.
        // Both requests use code 3346.
        if (Build.VERSION.SDK_INT > 32) {
            if (mainActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mainActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 3346);
                return false;
            }
        } else {
            if (mainActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    mainActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mainActivity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3346);
                return false;
            }
        }

        // 권한 있는 경우: camera capture is offered as an extra entry beside the file picker; the
        // result returns with request code 10004.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target URI is kept on the activity so the captured photo can be located when result
        // 10004 arrives.
        mainActivity.cameraImageUri = AppUtils.createImageUri(MainActivity.appContext);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mainActivity.cameraImageUri);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooserIntent = Intent.createChooser(i, "File Select");
        // The camera intent appears as an extra entry inside the file chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
        mainActivity.startActivityForResult(chooserIntent, 10004);
        return true;
    }
}
