/*
 * Shows a titled page in a WebView, taking the title and address from the launching intent's
 * mTitle and mUrl extras. InlineWebViewClient keeps every navigation inside the view, and the
 * chrome client turns page alert and confirm calls into native dialogs. When the page asks for
 * fullscreen video, onShowCustomView lays the video view in a black container over the whole
 * window and remembers it with its callback. hideCustomView undoes this, either when the page
 * leaves fullscreen or when back is pressed. customView, customViewCallback and
 * fullscreenContainer are set together and cleared together.
 */
package kr.co.velrolin.mobile.momq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupWebview extends Activity implements View.OnClickListener {
    private WebView webView;
    private TextView titleView;
    private LinearLayout closeLayout;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Inflated on the first request and reused for every later video load.
     */
    private View videoProgressView;
    private View customView;

    /**
     * Leaves fullscreen by removing the container from the decor view, clearing the state, and
     * telling WebView the custom view is gone. It does nothing when no custom view is showing.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);

        fullscreenContainer = null;
        customView = null;
        // The callback is used before it is nulled; clearing it first would lose the only way to
        // tell WebView that fullscreen ended.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, and closes the screen only when no custom view is
        // showing.
        if (customViewCallback != null) {
            hideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close area is a LinearLayout registered in onCreate; tapping it finishes the
            // screen.
            case R.id.alt_notice_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.webview);

        Intent intent = getIntent();

        // mTitle fills the header and mUrl is the page to show.
        String mTitle = intent.getExtras().getString("mTitle");
        final String mUrl = intent.getExtras().getString("mUrl");

        webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(mUrl);

        TextView noticeTitleTextView = (TextView) findViewById(R.id.notice_title_textview);
        // This layout's own notice title is hidden; the header text goes to alt_notice_title
        // instead.
        noticeTitleTextView.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.alt_notice_title);
        titleView.setText(mTitle);
        closeLayout = (LinearLayout) findViewById(R.id.alt_notice_close);
        closeLayout.setOnClickListener(this);

        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom is allowed, and each load goes to the network instead of the cache.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // With multiple windows off, links that target a new window open in this same WebView.
        webView.getSettings().setSupportMultipleWindows(false);

        webView.setWebViewClient(new InlineWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                // Created on first use and kept in videoProgressView.
                if (videoProgressView == null) {
                    LayoutInflater inflater = LayoutInflater.from(PopupWebview.this);
                    videoProgressView = inflater.inflate(R.layout.video_progress, null);
                }
                return videoProgressView;
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                final Dialog dialog = new Dialog(PopupWebview.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_alert_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                Button positiveButton = (Button) dialog.findViewById(R.id.dialog_confirm);
                positiveButton.setText(android.R.string.ok);

                TextView messageText = (TextView) dialog.findViewById(R.id.dialog_message);
                messageText.setMovementMethod(new ScrollingMovementMethod());
                messageText.setText(message);

                dialog.setCancelable(false);

                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);

                int nWidth = (int) (size.x * 0.8);
                params.width = nWidth;
                // The dialog is 80 percent of the screen width and the text 80 percent of that: a
                // 720 px screen gives 576 and 460.
                messageText.setWidth((int) (params.width * 0.8));
                dialog.show();

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Releases the page's waiting script, then closes; the dialog cannot be
                        // cancelled, so this button is its only exit.
                        result.confirm();
                        dialog.dismiss();
                    }
                });

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Both buttons resolve the JsResult and the dialog cannot be cancelled, so the
                // page's confirm() always gets a boolean.
                new AlertDialog.Builder(PopupWebview.this)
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

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // Only one fullscreen view is allowed at a time. A second request is refused by
                // reporting it hidden at once, which leaves the current one in place.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                // The container fills the decor view, so the video covers the whole window
                // including the header. The view and callback are kept for hideCustomView.
                FrameLayout decor = (FrameLayout) getWindow().getDecorView();
                fullscreenContainer = new FullscreenVideoContainer(PopupWebview.this);
                fullscreenContainer.addView(view, params);
                decor.addView(fullscreenContainer, params);

                customView = view;
                customViewCallback = callback;
            }
        });

        // This load runs with JavaScript on and both clients attached.
        webView.loadUrl(mUrl);
    }

    /**
     * Keeps every URL of any scheme inside this WebView by loading it directly and returning true,
     * which skips WebView's own handling.
     */
    private class InlineWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Black backdrop that fills any space the fullscreen video leaves uncovered.
     */
    private static class FullscreenVideoContainer extends FrameLayout {
        public FullscreenVideoContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        // Consumes every touch so it does not reach the views underneath.
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
