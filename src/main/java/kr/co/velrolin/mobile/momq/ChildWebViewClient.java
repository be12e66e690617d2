package kr.co.velrolin.mobile.momq;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;

import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.PopupWebView;

/**
 * Handles page loads in the popup WebViews: listAdapter (opened by the main WebView's chrome
 * client) and subWebView2 (opened by listAdapter's). It rewrites popup-close links, hands app and
 * store URLs to other apps, and shows a network error when offline.
 */
class ChildWebViewClient extends WebViewClient {
    /**
     * The activity whose popup fields, flags and progress bar this client uses.
     */
    final MainActivity mainActivity;
    /** chrome client of the WebView that opened this popup */
    final ChildWebChromeClient opener;

    ChildWebViewClient(ChildWebChromeClient opener) {
        this.opener = opener;
        this.mainActivity = opener.mainActivity;
    }

    /** the popup this client drives */
    private PopupWebView popup() {
        // Opener level 1 maps to listAdapter, and any other level maps to subWebView2.
        return opener.level == 1 ? mainActivity.listAdapter : mainActivity.subWebView2;
    }

    /**
     * Parses an intent: URI and adds the BROWSABLE category. Clearing component and selector means
     * the intent resolves by its action, data and package, not by a class named in the URL. It
     * throws URISyntaxException on a malformed URI.
     */
    private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    private void showInstallToast() {
        Toast.makeText(mainActivity, mainActivity.getString(R.string.install_app), Toast.LENGTH_LONG).show();
    }

    /**
     * For these packages no store redirect is made, and an install toast is shown instead.
     */
    private static boolean isSharePackage(String packageName) {
        return packageName.equals("com.kakao.talk") ||
                packageName.equals("com.kakao.story") ||
                packageName.equals("jp.naver.line.android") ||
                packageName.equals("com.nhn.android.band");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
        // 2차 팝업창 close: after each load, links whose href is exactly javascript:popup_close();
        // are rewritten to call the "android" bridge's closeWindow() instead.
        AppUtils.evaluateJs(popup(), "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.android.closeWindow();\"}}", mainActivity.filePathCallback);
        if (mainActivity.progressBar != null) {
            // The progress bar is hidden after every popup load, matching the show in
            // onPageStarted.
            mainActivity.progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Skips everything, including super.onPageStarted and the progress bar.
        if (mainActivity.skipNextLoad) {
            return;
        }
        // When offline the URL is remembered and the error is shown, but the load is not stopped
        // here.
        if (!AppUtils.isNetworkConnected(mainActivity)) {
            mainActivity.pendingUrl = url;
            mainActivity.showNetworkError(view);
        } else if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
            // Here the load is stopped and afterExternalLaunch runs before the app is launched.
            popup().stopLoading();
            popup().afterExternalLaunch();
            try {
                Intent intent = parseBrowsableIntent(url);
                mainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showInstallToast();
            } catch (URISyntaxException e2) {
                e2.printStackTrace();
            }
        } else if (url.startsWith("naversearchapp://addshortcut")) {
            popup().stopLoading();
            popup().afterExternalLaunch();
            try {
                Intent intent2 = parseBrowsableIntent(url);
                mainActivity.startActivity(intent2);
            } catch (ActivityNotFoundException e3) {
                showInstallToast();
            } catch (URISyntaxException e4) {
                e4.printStackTrace();
            }
        } else if (url.contains("com.kakao.story") || url.contains("kakaolink://send") || url.contains("intent://plusfriend") || url.contains("storylink://posting") || url.contains("kakaostory://") || url.startsWith("market://details?id=")) {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
            popup().stopLoading();
            // Store links are opened directly. A failure is only logged, with no toast.
            if (url.startsWith("market://details?id=")) {
                Intent intent3 = new Intent(Intent.ACTION_VIEW);
                intent3.setData(Uri.parse(url));
                try {
                    mainActivity.startActivity(intent3);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("intent:kakaolink://send")) {
                try {
                    Intent intent4 = parseBrowsableIntent(url);
                    mainActivity.startActivity(intent4);
                } catch (ActivityNotFoundException e5) {
                    showInstallToast();
                } catch (URISyntaxException e6) {
                    e6.printStackTrace();
                }
            } else if (url.startsWith("intent:storylink://posting")) {
                try {
                    Intent intent5 = parseBrowsableIntent(url);
                    mainActivity.startActivity(intent5);
                } catch (ActivityNotFoundException e7) {
                    showInstallToast();
                } catch (URISyntaxException e8) {
                    e8.printStackTrace();
                }
            } else {
                // If the package has a launcher entry, the parsed intent is launched. Otherwise
                // the store page opens, unless the package is null or a share app.
                String packageName = null;
                try {
                    packageName = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
                    if (mainActivity.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                        Intent intent6 = parseBrowsableIntent(url);
                        mainActivity.startActivity(intent6);
                    } else {
                        // The store intent is built first, but it is only started after the null
                        // and share-app checks.
                        Intent intent7 = new Intent(Intent.ACTION_VIEW);
                        intent7.setData(Uri.parse("market://details?id=" + packageName));
                        if (packageName == null) {
                            popup().stopLoading();
                            showInstallToast();
                            return;
                        } else if (isSharePackage(packageName)) {
                            popup().stopLoading();
                            showInstallToast();
                            return;
                        } else {
                            mainActivity.startActivity(intent7);
                        }
                    }
                } catch (URISyntaxException e9) {
                    e9.printStackTrace();
                } catch (ActivityNotFoundException e10) {
                    e10.printStackTrace();
                    if (packageName == null) {
                        int packageIndex = url.indexOf("package=");
                        // Needs "package=" followed later by ";". Without both, the install toast
                        // is shown.
                        if (packageIndex < 0 || url.indexOf(";", packageIndex) < 0) {
                            popup().stopLoading();
                            showInstallToast();
                            return;
                        }
                        // Adding 8 skips "package=". For example, "…;package=com.x.y;end" gives
                        // "com.x.y;end" and then "com.x.y".
                        String intentUri = url.substring(packageIndex + 8, url.length());
                        packageName = intentUri.substring(0, intentUri.indexOf(";"));
                        if (isSharePackage(packageName)) {
                            popup().stopLoading();
                            showInstallToast();
                            return;
                        }
                    }
                    // Retries with the store page, and shows the install toast if no store app
                    // handles it.
                    Intent intent8 = new Intent(Intent.ACTION_VIEW);
                    intent8.setData(Uri.parse("market://details?id=" + packageName));
                    try {
                        mainActivity.startActivity(intent8);
                    } catch (ActivityNotFoundException e) {
                        showInstallToast();
                    }
                }
            }
        } else {
            // URLs with this host text are opened in the YouTube app instead of loading here.
            if (url.contains("youtube.com")) {
                // The load is stopped before the YouTube app starts, and afterExternalLaunch runs
                // after it.
                popup().stopLoading();
                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
                youtubeIntent.setData(Uri.parse(url)); // Set the YouTube URL
                youtubeIntent.setPackage("com.google.android.youtube"); // Open the URL in the YouTube app
                mainActivity.startActivity(youtubeIntent);
                popup().afterExternalLaunch();
            } else if (url.startsWith("intent://")) {
                popup().stopLoading();
                try {
                    Intent intent9 = parseBrowsableIntent(url);
                    mainActivity.startActivity(intent9);
                } catch (ActivityNotFoundException e11) {
                    // Three payment apps matched by URL text get fixed store ids. Any other intent
                    // uses the package named in the intent.
                    if (url.contains("com.hanaskcard.paycla")) {
                        Intent intent10 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                        mainActivity.startActivity(intent10);
                    } else if (url.contains("com.skp.android.paypin")) {
                        Intent intent11 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                        mainActivity.startActivity(intent11);
                    } else if (url.indexOf("intent://citispayapp") > -1) {
                        Intent intent12 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                        mainActivity.startActivity(intent12);
                    } else {
                        try {
                            Intent intent13 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent intent14 = new Intent(Intent.ACTION_VIEW);
                            // An intent with no package makes isSharePackage throw, and the catch
                            // below turns that into the install toast.
                            if (isSharePackage(intent13.getPackage())) {
                                popup().stopLoading();
                                showInstallToast();
                                return;
                            }
                            intent14.setData(Uri.parse("market://details?id=" + intent13.getPackage()));
                            mainActivity.startActivity(intent14);
                        } catch (Exception e12) {
                            e12.printStackTrace();
                            popup().stopLoading();
                            showInstallToast();
                            return;
                        }
                    }
                    e11.printStackTrace();
                } catch (URISyntaxException e13) {
                    e13.printStackTrace();
                }
                return;
            }
            // Dial and message schemes start an external activity, but execution goes on: the bar
            // is shown and super.onPageStarted runs.
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent15 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mainActivity.startActivity(intent15);
            }
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
            if (mainActivity.progressBar != null) {
                mainActivity.progressBar.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The base handler runs first. Afterwards only an offline state shows the network error,
        // and other errors are ignored here.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mainActivity.skipNextLoad) {
            return;
        }
        if (!AppUtils.isNetworkConnected(mainActivity)) {
            mainActivity.showNetworkError(view);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only listAdapter's client (opened from the main WebView) routes these schemes here.
        if (opener.level != 1) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        String url = request.getUrl().toString();
        Intent intent = null;
        AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "@@@ mChildWebView shouldOverrideUrlLoading url = " + url);
        if (url.startsWith("fb://")) {
            // 페북 열기
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e0) {
                // do nothing
            }
            return true;
        } else if (url.startsWith("intent:") && url.contains("kakao")) {
            // resolve intent scheme for 3rd-party apps(KakaoTalk, KakaoStory etc)
            try {
                intent = parseBrowsableIntent(url);
                mainActivity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e0) {
                // 설치되지 않은 앱일 경우
                if (intent == null) {
                    return false;
                }
                final String packageName = intent.getPackage();
                if (packageName != null) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    mainActivity.startActivity(marketIntent);
                    return true;
                }

                // try fallback url
                try {
                    Intent wForwardIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Without a package, the browser_fallback_url extra, if present, loads in this
                    // same view.
                    String wExtra = wForwardIntent.getStringExtra("browser_fallback_url");

                    if (wExtra != null) {
                        view.loadUrl(wExtra);
                        return true;
                    }
                    // Returning false lets WebView try the URL itself.
                    return false;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
        // Other URLs, and every URL in subWebView2, load normally.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
