/*
 * Hosts a web page in a WebView that can shrink into a picture-in-picture window and hand links
 * back to the main screen. Page script calls the JsBridge methods through the name registered in
 * setWebViewSettings, and each one hops to the UI thread to notify the page, finish the screen, or
 * call enterPip with a link. enterPip stores that link in pendingUrl and enters
 * picture-in-picture. onPictureInPictureModeChanged then loads the link in MainActivity's WebView
 * and brings MainActivity forward. The WebView and the current activity are kept in static fields,
 * which onDestroy clears, and non-web links are turned into intents with a store-page fallback.
 */
package kr.co.velrolin.mobile.momq;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Rational;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URISyntaxException;

import kr.co.velrolin.mobile.momq.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PIPActivity extends AppCompatActivity {
    /**
     * Static so code outside this class can drive it through loadUrl; it is set in onCreate and
     * nulled in onDestroy.
     */
    public static WebView webView;
    /**
     * Link waiting to be opened in the main screen; null means there is nothing to open.
     */
    private String pendingUrl = null;
    private String startUrl = null;
    private static String lastUrl;
    /**
     * The most recently created instance; onStop finishes through it, and onDestroy clears it only
     * while it still points at the destroyed activity.
     */
    public static Activity instance;
    /**
     * Receives the result of each script run through AppUtils.evaluateJs and only logs it.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
            AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + s);
        }
    };

    /**
     * Held as Object and reused for every entry into picture-in-picture; enterPip casts it back to
     * the builder after an instanceof check.
     */
    private final Object pipParamsBuilder = new PictureInPictureParams.Builder();

    /**
     * Methods exposed to page script. WebView calls them on a background thread, so each one posts
     * its work with runOnUiThread before touching the WebView or the activity.
     */
    private class JsBridge {

        @JavascriptInterface
        public void sauceflexEnter() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.logMessage(AppUtils.LogLevel.ERROR, "sauceflexEnter");
                    // Calls the page's own sauceflexPictureInPictureUse(true) and dispatches the
                    // event object it returns on window.
                    AppUtils.evaluateJs(webView, "(function() { window.dispatchEvent(sauceflexPictureInPictureUse(true)); })();", valueCallback);

                }
            });
        }

        @JavascriptInterface
        public void sauceflexMoveBanner(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.logMessage(AppUtils.LogLevel.ERROR, "sauceflexMoveBanner :" + json);
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String url = jsonObject.getString("linkUrl");

                            if (url != null) {
                                enterPip(url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void sauceflexMoveExit() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.logMessage(AppUtils.LogLevel.ERROR, "sauceflexMoveExit");
                    // Finishes first, then reorders an existing MainActivity to the front instead
                    // of creating a new one; if the main WebView is null, only the finish happens.
                    finish();
                    if (MainActivity.mainWebView != null) {
                        Intent mIntent = new Intent(PIPActivity.this, MainActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(mIntent);
                    }
                }
            });
        }

        @JavascriptInterface
        public void sauceflexMoveProduct(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.logMessage(AppUtils.LogLevel.ERROR, "sauceflexMoveProduct :" + json);
                    if (json != null) {
                        try {
                            // Same handling as sauceflexMoveBanner: the product link becomes
                            // pendingUrl and is opened in the main screen once picture-in-picture
                            // starts.
                            JSONObject jsonObject = new JSONObject(json);
                            String url = jsonObject.getString("linkUrl");

                            if (url != null) {
                                enterPip(url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        @JavascriptInterface
        public void sauceflexPictureInPicture() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.logMessage(AppUtils.LogLevel.ERROR, "sauceflexPictureInPicture");
                    // Passing null means no link is handed to the main screen, and it discards any
                    // link stored earlier.
                    enterPip(null);
                }
            });
        }
    }

    /**
     * Loads a URL into the PIP WebView from anywhere, ignoring null or invalid URLs. It works only
     * between onCreate and onDestroy, because it goes through the static webView.
     */
    public static void loadUrl(String url) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "URL 유효성체크 : " + URLUtil.isValidUrl(url));
        if (url != null && URLUtil.isValidUrl(url))
            webView.loadUrl(url);
    }

    /**
     * Resets the static lastUrl, which onDestroy also clears.
     */
    public static void clearState() {
        lastUrl = null;
    }

    /**
     * Replaces the WebView's user-agent string with MainActivity.currentUrl2 and logs the result.
     * It needs webView to be bound, which onCreate does first.
     */
    private void applyUserAgent() {
        webView.getSettings().setUserAgentString(MainActivity.currentUrl2);
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "User-Agent after: " + webView.getSettings().getUserAgentString());
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSettings() {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "++setWebViewSetting++");
        // Wide viewport with overview mode lays the page out to the WebView's width, whether full
        // screen or shrunk.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(false);
        // Third-party cookie acceptance is a per-WebView setting, so it is enabled here for this
        // instance.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // Compatibility mode lets some non-HTTPS subresources load on HTTPS pages.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Page script reaches JsBridge as window.sauceflex, for example
        // window.sauceflex.sauceflexPictureInPicture().
        webView.addJavascriptInterface(new JsBridge(), "sauceflex");
        webView.setWebChromeClient(new WebChromeClient());
        // PipWebViewClient decides which URLs stay in the WebView and which become intents.
        webView.setWebViewClient(new PipWebViewClient());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "sauceflex onCreate!!!!");
        setContentView(R.layout.pip_layout);
        // Zero animations make the screen appear without a transition.
        overridePendingTransition(0, 0);

        // The start page comes from the launching intent's nb_url extra. It is loaded only after
        // the settings and user agent are applied, so the first request already carries them.
        startUrl = getIntent().getStringExtra("nb_url");
        webView = findViewById(R.id.webview);

        setWebViewSettings();
        applyUserAgent();

        webView.loadUrl(startUrl);

        // Published in the static field that onStop finishes through and onDestroy clears.
        instance = this;

    }

    // Remembers the link to open in the main screen once picture-in-picture is entered.
    private void enterPip(String url) {
        // A null argument clears any earlier link, so nothing is opened when the window shrinks.
        pendingUrl = url;
        // The field is final and initialised with a builder, so this check passes and guards the
        // cast below.
        if (pipParamsBuilder instanceof PictureInPictureParams.Builder) {
            // The page gets a sauceflexPictureInPictureOn event before the window shrinks;
            // onPictureInPictureModeChanged sends the matching Off event on leaving.
            AppUtils.evaluateJs(webView, "(function() { window.dispatchEvent(sauceflexPictureInPictureOn); })();", valueCallback);
            // 900:1600 reduces to 9:16, a portrait window 0.5625 times as wide as it is tall.
            Rational aspectRatio = new Rational(900, 1600);
            enterPictureInPictureMode(((PictureInPictureParams.Builder) pipParamsBuilder).setAspectRatio(aspectRatio).build());
        }

    }


    @Override
    protected void onDestroy() {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "sauceflex onDestroy!!!");
        // Releases the WebView and drops the static references so the destroyed view is not kept
        // alive; the null check keeps destroy from running twice.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            lastUrl = null;
        }
        // Clears the shared reference only if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "sauceflex onPause!!!");
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "sauceflex onResume!!!");
        super.onResume();
    }

    @Override
    protected void onStop() {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "sauceflex onStop!!!");
        // Finishes the activity whenever it stops, including when its picture-in-picture window is
        // dismissed, so it does not stay in the background.
        if (webView != null && instance != null) {
            instance.finish();
        }
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pressing Home or switching away shrinks the page into picture-in-picture and keeps any
        // link already waiting.
        enterPip(pendingUrl);
    }

    @Override
    public void onBackPressed() {
        // Back shrinks the page into picture-in-picture instead of closing it, and discards any
        // waiting link.
        enterPip(null);
    }


    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "onPictureInPictureModeChanged : " + isInPictureInPictureMode);
        // On entering, a waiting link goes to MainActivity's WebView and MainActivity is reordered
        // to the front. The link is then cleared so a later entry does not open it again. For
        // example, a banner tap stores its linkUrl, the window shrinks, and the main screen shows
        // that link.
        if (isInPictureInPictureMode) {
            if (null != pendingUrl) {
                MainActivity.loadUrlInWebView(pendingUrl);
                if (MainActivity.mainWebView != null) {
                    Intent mIntent = new Intent(PIPActivity.this, MainActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(mIntent);
                }
                pendingUrl = null;
            }
        } else {
            // On leaving picture-in-picture, the page gets the sauceflexPictureInPictureOff event.
            AppUtils.evaluateJs(webView, "(function() { window.dispatchEvent(sauceflexPictureInPictureOff); })();", valueCallback);
        }
    }

    private class PipWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mSauceflex_webview onPageStarted : " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Builds an intent from an intent: URI and adds the browsable category. It clears the
         * explicit component and selector, so the system resolves the intent by its action, data
         * and package rather than by a class named in the URI.
         */
        private Intent parseBrowsableIntent(String url) throws URISyntaxException {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent;
        }

        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mSauceflex_webview shouldOverrideUrlLoading : " + request.getUrl());
            // Starts as true, so every non-web URL is kept out of the WebView whether or not its
            // intent starts.
            boolean result = true;
            String url = request.getUrl().toString();
            // Web URLs go to the default handler, which returns false and lets the WebView load
            // them itself.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                result = super.shouldOverrideUrlLoading(webView, url);
            } else if (url.startsWith("intent:kakaolink://send")) {
                try {
                    Intent intent = parseBrowsableIntent(url);
                    PIPActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PIPActivity.this, getString(R.string.install_app), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("intent:storylink://posting")) {
                try {
                    Intent intent = parseBrowsableIntent(url);
                    PIPActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PIPActivity.this, getString(R.string.install_app), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Intent intent = parseBrowsableIntent(url);
                    PIPActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (url.indexOf("paypin://") > -1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.skp.android.paypin"));
                        PIPActivity.this.startActivity(intent);
                    } else {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent intent2 = new Intent(
                                    Intent.ACTION_VIEW);
                            intent2.setData(Uri
                                    .parse("market://details?id="
                                            + intent.getPackage()));
                            PIPActivity.this.startActivity(intent2);
                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            }
            return result;
        }

        /**
         * This string form is called by WebView before API 24. Its branches mirror the request
         * overload above, so a change to one needs the same change in the other.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView views, String url) {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mSauceflex_webview shouldOverrideUrlLoading : " + url);
            boolean result = true;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                result = super.shouldOverrideUrlLoading(views, url);
            } else if (url.startsWith("intent:kakaolink://send")) {
                try {
                    Intent intent = parseBrowsableIntent(url);
                    PIPActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PIPActivity.this, getString(R.string.install_app), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("intent:storylink://posting")) {
                try {
                    Intent intent = parseBrowsableIntent(url);
                    PIPActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PIPActivity.this, getString(R.string.install_app), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Intent intent = parseBrowsableIntent(url);
                    PIPActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (url.indexOf("paypin://") > -1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.skp.android.paypin"));
                        PIPActivity.this.startActivity(intent);
                    } else {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent intent2 = new Intent(
                                    Intent.ACTION_VIEW);
                            intent2.setData(Uri
                                    .parse("market://details?id="
                                            + intent.getPackage()));
                            PIPActivity.this.startActivity(intent2);
                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            }
            return result;
        }
    }
}
