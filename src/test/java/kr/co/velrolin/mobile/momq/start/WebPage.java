/*
 * Plays the web page's side for Robolectric tests, whose WebView runs no script. It finds the
 * activity's front WebView and calls that WebView's chrome client, WebViewClient, download
 * listener or "android" bridge as a page would for each action string. The weak REPORTED map is
 * shared across finishLoads calls so that each loaded URL is reported once per WebView.
 * answerDialog then taps the positive button of the latest dialog the app put up.
 */
package kr.co.velrolin.mobile.momq.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The web page's part, which Robolectric's WebView does not play (it runs no JavaScript): what
 * the page in the front WebView would make the WebView call. Actions:
 * open:&lt;path&gt; (window.open of a page of the shop), alert:&lt;text&gt;, confirm:&lt;text&gt;
 * (JS dialogs; the user answers OK), upload (an &lt;input type=file&gt; tapped), download:&lt;path&gt;,
 * link:&lt;url&gt; (a link tapped), close (the page's popup_close link, through the "android"
 * bridge).
 */
public final class WebPage {

    /**
     * Last URL reported as finished, per WebView; weak keys let discarded WebViews drop out of the
     * map.
     */
    private static final Map<WebView, String> REPORTED = new java.util.WeakHashMap<>();

    private WebPage() {
    }

    /** the front WebView: the last shown WebView of the screen */
    public static WebView front(Activity activity) {
        return last(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk in child order: a WebView found later replaces an earlier one, so the last
     * shown one wins, and a hidden view hides its whole subtree by returning null.
     */
    private static WebView last(View view) {
        if (!view.isShown()) {
            return null;
        }
        // A WebView is itself a ViewGroup, so a WebView nested inside it still replaces it below.
        WebView found = view instanceof WebView ? (WebView) view : null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView child = last(group.getChildAt(i));
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    /** The WebView engine's part: reports each newly loaded page of the screen as finished. */
    public static void finishLoads(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            // Reported only when a URL was loaded, differs from the last one reported and a client
            // is set; loading the same URL twice in a row is reported once.
            if (url != null && !url.equals(REPORTED.get(web)) && shadowOf(web).getWebViewClient() != null) {
                REPORTED.put(web, url);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                finishLoads(group.getChildAt(i));
            }
        }
    }

    public static void act(Activity activity, String action) throws Exception {
        WebView web = front(activity);
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        // open and download paths are joined onto this base, e.g. "open:/m/x.html" becomes homeUrl
        // + "/m/x.html".
        String base = kr.co.velrolin.mobile.momq.util.AppConstants.homeUrl;
        System.out.println("[start] page: " + action + " (in " + (web == null ? "no web view" : web.getClass().getSimpleName()) + ")");
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        if (action.startsWith("open:")) {
            WebView.WebViewTransport transport = web.new WebViewTransport();
            // The transport rides as the message's obj, where the chrome client puts the new
            // WebView it creates.
            Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
            // The page is loaded only when the client accepts the window and fills in a WebView;
            // the WebView's client then gets started and finished in that order, since the test
            // engine reports neither.
            if (chrome.onCreateWindow(web, false, true, msg) && transport.getWebView() != null) {
                transport.getWebView().loadUrl(base + arg);
                shadowOf(transport.getWebView()).getWebViewClient().onPageStarted(transport.getWebView(), base + arg, null);
                shadowOf(transport.getWebView()).getWebViewClient().onPageFinished(transport.getWebView(), base + arg);
            }
        } else if (action.startsWith("alert:")) {
            // The JsResult answers by printing what the app chose (see result).
            chrome.onJsAlert(web, web.getUrl(), arg, result("alert"));
        } else if (action.startsWith("confirm:")) {
            chrome.onJsConfirm(web, web.getUrl(), arg, result("confirm"));
        } else if (action.equals("upload")) {
            // The callback only prints the files the app hands back, or null when the choice is
            // cancelled; no chooser params are passed.
            chrome.onShowFileChooser(web, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    System.out.println("[start]   page got files: " + (value == null ? null : Arrays.asList(value)));
                }
            }, null);
        } else if (action.startsWith("download:")) {
            // Content disposition is null and the length is 0, so the listener has only the URL
            // and MIME type to go on.
            shadowOf(web).getDownloadListener().onDownloadStart(base + arg, web.getSettings().getUserAgentString(),
                    null, "application/octet-stream", 0);
            android.app.DownloadManager dm = (android.app.DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
            // the listener looks the file name up off the main thread, then hands the download on
            for (long end = System.currentTimeMillis() + 10000;
                    shadowOf(dm).getRequestCount() == 0 && System.currentTimeMillis() < end; ) {
                AppStart.settle();
            }
            int count = shadowOf(dm).getRequestCount();
            if (count > 0) {
                System.out.println("[start]   DownloadManager has " + count + " request(s), last: "
                        + shadowOf(shadowOf(dm).getRequest(count - 1)).getUri());
            }
        } else if (action.startsWith("link:")) {
            final Uri uri = Uri.parse(arg);
            android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
            // Only when the client does not take the link does the WebView load it itself, so only
            // then is a page start reported.
            if (!client.shouldOverrideUrlLoading(web, request(uri))) {
                client.onPageStarted(web, arg, null);
            }
        } else if (action.equals("close")) {
            Object bridge = shadowOf(web).getJavascriptInterface("android");
            // getMethod finds only public methods; setAccessible still lets the call through when
            // the bridge's class itself is not public.
            java.lang.reflect.Method close = bridge.getClass().getMethod("closeWindow");
            close.setAccessible(true);
            close.invoke(bridge);
        } else {
            System.out.println("[start]   unknown page action");
        }
    }

    /** The user answers the dialog on screen with its OK (positive) button, if it has one. */
    public static void answerDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View ok = null;
        // Both AppCompat and framework AlertDialogs are handled; any other dialog leaves ok null
        // and nothing is tapped.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ok = ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        } else if (dialog instanceof android.app.AlertDialog) {
            ok = ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        }
        if (dialog != null && dialog.isShowing() && ok != null) {
            System.out.println("[start]   tap OK");
            ok.performClick();
        }
    }

    /** a JS dialog's result, as the user answering OK */
    private static JsResult result(final String kind) throws Exception {
        // The receiver interface is nested in JsResult and not public, so it is loaded by name and
        // implemented with a dynamic proxy that prints the result's getResult on
        // onJsResultComplete and returns null for every call.
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = java.lang.reflect.Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType},
                (proxy, method, args) -> {
                    if (method.getName().equals("onJsResultComplete")) {
                        Object r = args[0];
                        System.out.println("[start]   page " + kind + " answered: " + r.getClass().getMethod("getResult").invoke(r));
                    }
                    return null;
                });
        // The constructor that takes a receiver is reached by reflection, so it is made accessible
        // first.
        Constructor<JsResult> ctor = JsResult.class.getDeclaredConstructor(receiverType);
        ctor.setAccessible(true);
        return ctor.newInstance(receiver);
    }

    private static WebResourceRequest request(final Uri uri) {
        // A tapped main-frame link: a GET with a user gesture, no redirect and no headers.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return uri;
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
