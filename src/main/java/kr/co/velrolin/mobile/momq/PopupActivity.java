/*
 * Shows a title-less popup holding a WebView loaded from AppConstants.adUrl followed by
 * AppConstants.homeHost, with confirm and close buttons. Confirm hands RESULT_OK with the extra
 * end set to Y back to the caller, while close just finishes. Page alert and confirm calls appear
 * as native dialogs, and links containing click.html open outside the popup through ACTION_VIEW.
 */
package kr.co.velrolin.mobile.momq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;

@SuppressLint("NewApi")
public class PopupActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private Button confirmButton, closeButton;

    /**
     * Both buttons end the popup, but only confirm sets a result, so close leaves the default
     * RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_confirm:

                // This intent only carries the end=Y extra back; it is handed to setResult, not
                // started.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("end", "Y");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_close:
                finish();
                break;
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the popup window do not close it.
        this.setFinishOnTouchOutside(false);

        setContentView(R.layout.popup_activity);

        webView = (WebView) findViewById(R.id.popupWebView);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        closeButton = (Button) findViewById(R.id.btn_close);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings ws = webView.getSettings();
        // Every load goes to the network instead of the cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(false);

        webView.getSettings().setDomStorageEnabled(true);
        // Fixed at 100 percent so the system font size setting does not rescale the page text.
        webView.getSettings().setTextZoom(100);

        webView.setWebViewClient(new PopupWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                final Dialog dialog = new Dialog(PopupActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_alert_dialog);
                // A transparent background lets only the custom layout's own shape show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                Button positiveButton = (Button) dialog.findViewById(R.id.dialog_confirm);
                positiveButton.setText(android.R.string.ok);

                TextView messageText = (TextView) dialog.findViewById(R.id.dialog_message);
                messageText.setMovementMethod(new ScrollingMovementMethod());
                messageText.setText(message);

                // The dialog is not cancelable, so OK is its only exit, and OK always resolves the
                // JsResult.
                dialog.setCancelable(false);

                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);

                // The dialog is 80 percent of the screen width and the message 80 percent of that:
                // a 1080 px screen gives 864 and 691.
                int nWidth = (int) (size.x * 0.8);
                params.width = nWidth;
                messageText.setWidth((int) (params.width * 0.8));
                dialog.show();

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        result.confirm();
                    }
                });

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The two buttons map to confirm and cancel and the dialog cannot be cancelled, so
                // the page's confirm() always gets an answer.
                new AlertDialog.Builder(PopupActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });

        webView.loadUrl(AppConstants.adUrl + AppConstants.homeHost);
    }

    private class PopupWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "onPageFinished : " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "onPageStarted : " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "shouldOverrideUrlLoading : " + url);
            // click.html links open through ACTION_VIEW outside this WebView, and returning true
            // stops the WebView from loading them; every other URL loads in place.
            if (url.contains("click.html")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PopupActivity.this.startActivity(browserIntent);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}
