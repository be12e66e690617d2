/*
 * Handles browser-chrome events for a WebView hosted by MainActivity, keeping all results in that
 * activity's fields and views. File uploads go out as chooser intents with request codes, and the
 * upload callbacks are stored on MainActivity for its result handling. A window-open request from
 * the page builds a PopupWebView, puts it in the childwebview2frame container and hides the main
 * WebView; onCloseWindow shows the main WebView again. JavaScript alert and confirm calls are
 * parked on MainActivity with their JsResult so its dialogs can answer them.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.PopupWebView;

class ChildWebChromeClient extends MainActivity.BaseChromeClient {
    final MainActivity mainActivity;
    /**
     * A freshly created bitmap has every pixel zero, which is fully transparent, so
     * getDefaultVideoPoster hands WebView an invisible 10x10 image instead of its default poster.
     */
    Bitmap defaultVideoPoster = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, "");
    }

    /**
     * acceptType is ignored and every MIME type is offered. The single-file callback is stored on
     * the activity, and the pick is delivered to the activity's onActivityResult with request code
     * 10001.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        mainActivity.fileCallback = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 10001);
    }

    /**
     * Both acceptType and capture are dropped, so a capture hint never opens the camera on this
     * path.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * BaseChromeClient is an inner class of MainActivity, so the qualified
     * mainActivity.super(activity) call binds it to that enclosing instance.
     */
    ChildWebChromeClient(MainActivity mainActivity, Activity activity) {
        mainActivity.super(activity);
        this.mainActivity = mainActivity;
    }

    @Override
    @Nullable
    public Bitmap getDefaultVideoPoster() {
        return defaultVideoPoster;
    }

    /**
     * Shows the main WebView again, takes mainActivity.listAdapter out of the frame and destroys
     * it, and resets flagUploading. alimImage becomes visible again only when lastLoadedUrl is the
     * literal "Y"; otherwise its visibility is left as it is.
     */
    @Override
    public void onCloseWindow(WebView window) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ onCloseWindow ++");
        super.onCloseWindow(window);
        if (mainActivity.lastLoadedUrl != null && mainActivity.lastLoadedUrl.equals("Y")) {
            if (mainActivity.alimImage != null) {
                mainActivity.alimImage.setVisibility(View.VISIBLE);
            }
        }
        MainActivity.mainWebView.setVisibility(View.VISIBLE);
        FrameLayout frame = mainActivity.findViewById(R.id.childwebview2frame);
        frame.removeView(mainActivity.listAdapter);
        mainActivity.flagUploading = false;
        mainActivity.listAdapter.destroy();
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ onCreateWindow2 ++");
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "onCreateView2 Url : " + view.getUrl());

        if (mainActivity.alimImage != null) {
            mainActivity.alimImage.clearAnimation();
            Animation animation = mainActivity.alimImage.getAnimation();
            if(animation!=null){
                animation.cancel();
            }
            mainActivity.alimImage.setVisibility(View.GONE);
        }
        mainActivity.flagLoaded = true;

        //WebView 생성
        mainActivity.subWebView2 = new PopupWebView(mainActivity);
        WebSettings webSettings2cl = mainActivity.subWebView2.getSettings();
        webSettings2cl.setAllowFileAccess(true);
        webSettings2cl.setDatabaseEnabled(true);
        webSettings2cl.setJavaScriptEnabled(true);
        webSettings2cl.setDomStorageEnabled(true);
        webSettings2cl.setCacheMode(WebSettings.LOAD_NO_CACHE);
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
        mainActivity.subWebView2.setDownloadListener(new ChildDownloadStartListener(this));
        mainActivity.subWebView2.getSettings().setTextZoom(100);
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ mChildWebView2 onCloseWindow ++");
        CookieManager cookieManager;
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(mainActivity.subWebView2, true);
        mainActivity.subWebView2.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mainActivity.subWebView2.addJavascriptInterface(mainActivity.new JavascriptBridge(), "android");
        mainActivity.subWebView2.setWebChromeClient(new PopupChromeClient(this, mainActivity));
        mainActivity.subWebView2.setWebViewClient(new PopupWebViewClient(this));
        // resultMsg.obj holds the WebViewTransport supplied by the platform. The popup must be set
        // on it before sendToTarget, or the opener receives no WebView.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        MainActivity.mainWebView.setVisibility(View.GONE);

        FrameLayout frame = mainActivity.findViewById(R.id.childwebview2frame);
        frame.addView(mainActivity.subWebView2);
        transport.setWebView(mainActivity.subWebView2);
        resultMsg.sendToTarget();

        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "-- onCreateWindow2 --");
        return true;
    }

    /**
     * A one-character message is confirmed at once with no dialog; for example, alert("1") returns
     * to the script immediately. Any other length, including an empty message, is stored with its
     * JsResult for showAlertDialog. Returning true suppresses WebView's own dialog, so the script
     * waits until the stored result is answered.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (message.length() == 1) {
            result.confirm();
        } else {
            mainActivity.alertMessage = message;
            mainActivity.jsResult = result;
            mainActivity.showAlertDialog();
        }
        return true;
    }

    /**
     * The JsResult is stored in jsPromptResult, not jsResult. Returning true means the script
     * stays blocked until showJsConfirmDialog's handling answers it.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        mainActivity.dialogMessage  = message;
        mainActivity.jsPromptResult = result;
        mainActivity.showJsConfirmDialog();
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "@@@ MainActivity ChildWebview ++onShowFileChooser++");

        mainActivity.filePathCallback2 = filePathCallback;

        // On API 33 and above only CAMERA is checked. Below that, CAMERA and
        // WRITE_EXTERNAL_STORAGE are both required, and if either is missing both are requested
        // under code 3346. These branches return false and launch no chooser in this call,
        // although filePathCallback2 is already set.
        if(Build.VERSION.SDK_INT > 32){
            if(mainActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mainActivity.requestPermissions(new String[] {Manifest.permission.CAMERA}, 3346);
                return false;
            }
        }
        else {
            if (mainActivity.checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED ||
                mainActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mainActivity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3346);
                return false;
            }
        }

        // The camera capture is added as an initial intent on the file chooser, so it appears next
        // to the file pickers. EXTRA_OUTPUT makes the camera write the photo to cameraImageUri
        // instead of returning it, which is why that URI is kept on the activity. The result comes
        // back under request code 10004.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        mainActivity.cameraImageUri = AppUtils.createImageUri(MainActivity.appContext);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mainActivity.cameraImageUri);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent fileSelect = Intent.createChooser(i, "File Select");
        fileSelect.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
        mainActivity.startActivityForResult(fileSelect, 10004);
        return true;
    }
}
