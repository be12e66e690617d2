package kr.co.velrolin.mobile.momq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import kr.co.velrolin.mobile.momq.util.AppUtils;

/**
 * Chrome client for subWebView2. It routes file choosing, JS alerts and confirms, and window
 * closing to the activity reached through this$0.
 */
class ChildWebChromeClient extends MainActivity.BaseChromeClient {
    final ChildWebViewHandler this$0;

    /**
     * The older overloads store a single-Uri callback in fileCallback and open a chooser for any
     * openable file; the result returns with request code 10001.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.this$0.this$0.this$0.fileCallback = uploadMsg;
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("*/*");
        this.this$0.this$0.this$0.startActivityForResult(Intent.createChooser(i, "File Chooser"), 10001);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, "");
    }

    ChildWebChromeClient(ChildWebViewHandler childWebViewHandler, Activity activity) {
        // The base class is an inner class, so its enclosing instance must be named in the super
        // call.
        childWebViewHandler.this$0.this$0.super(activity);
        this.this$0 = childWebViewHandler;
    }

    @Override // android.webkit.WebChromeClient
    public void onCloseWindow(WebView window) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++ onCloseWindow2 ++");
        super.onCloseWindow(window);
        // listAdapter is shown again, then subWebView2 is taken out of its container before
        // destroy(). It must not be used after this.
        this.this$0.this$0.this$0.listAdapter.setVisibility(0);
        ((FrameLayout) this.this$0.this$0.this$0.findViewById(R.id.subWebViewcontainer)).removeView(this.this$0.this$0.this$0.subWebView2);
        this.this$0.this$0.this$0.subWebView2.destroy();
        this.this$0.this$0.this$0.flagLoaded = false;
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "-- onCloseWindow2 --");
    }

    @Override // android.webkit.WebChromeClient
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // A one-character message is confirmed at once and no dialog is shown.
        if (message.length() == 1) {
            result.confirm();
            return true;
        }
        // The result is kept on the activity. The page waits until the dialog confirms or cancels
        // it.
        this.this$0.this$0.this$0.alertMessage = message;
        this.this$0.this$0.this$0.jsResult = result;
        this.this$0.this$0.this$0.showAlertDialog();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        // The confirm result is stored in jsPromptResult for showJsConfirmDialog() to answer.
        this.this$0.this$0.this$0.dialogMessage = message;
        this.this$0.this$0.this$0.jsPromptResult = result;
        this.this$0.this$0.this$0.showJsConfirmDialog();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "@@@ MainActivity ChildWebview2 ++onShowFileChooser++");
        // The callback is stored before the permission check. When permissions are missing, false
        // is returned and no chooser opens.
        this.this$0.this$0.this$0.filePathCallback2 = filePathCallback;
        // SDK 32 and lower need camera and storage permission, newer versions only camera. Both
        // cases request with code 3346.
        if (Build.VERSION.SDK_INT <= 32) {
            if (!(this.this$0.this$0.this$0.checkSelfPermission("android.permission.CAMERA") == 0 && this.this$0.this$0.this$0.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0)) {
                this.this$0.this$0.this$0.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, 3346);
                return false;
            }
        } else if (this.this$0.this$0.this$0.checkSelfPermission("android.permission.CAMERA") != 0) {
            this.this$0.this$0.this$0.requestPermissions(new String[]{"android.permission.CAMERA"}, 3346);
            return false;
        }
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // A new image URI is kept in cameraImageUri so the result handler can find a photo the
        // camera wrote there.
        Uri photoURI = AppUtils.createImageUri(MainActivity.appContext);
        this.this$0.this$0.this$0.cameraImageUri = photoURI;
        takePictureIntent.putExtra("output", photoURI);
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("*/*");
        Intent chooserIntent = Intent.createChooser(i, "File Select");
        // Camera capture is offered as an extra entry beside the file picker; the result returns
        // with request code 10004.
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{takePictureIntent});
        this.this$0.this$0.this$0.startActivityForResult(chooserIntent, 10004);
        return true;
    }
}
