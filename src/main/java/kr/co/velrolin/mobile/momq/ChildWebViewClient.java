package kr.co.velrolin.mobile.momq;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;

import kr.co.velrolin.mobile.momq.util.AppUtils;

/**
 * Handles page loads in subWebView2. It rewrites popup-close links, hands app and store URLs to
 * other apps, and shows a network error when offline.
 */
class ChildWebViewClient extends WebViewClient {
    final ChildWebViewHandler this$0;

    ChildWebViewClient(ChildWebViewHandler childWebViewHandler) {
        this.this$0 = childWebViewHandler;
    }

    /**
     * Parses an intent URI, limits it to browsable activities and clears any explicit component
     * and selector, so the system resolver picks the target.
     */
    private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
        // After each load, links whose href is exactly javascript:popup_close(); are rewritten to
        // call window.Android.closeWindow() instead.
        AppUtils.evaluateJs(this.this$0.this$0.this$0.subWebView2, "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.Android.closeWindow();\"}}", this.this$0.this$0.this$0.filePathCallback);
        if (this.this$0.this$0.this$0.progressBar != null) {
            this.this$0.this$0.this$0.progressBar.setVisibility(8);
        }
        super.onPageFinished(view, url);
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // While skipNextLoad is set, page starts are ignored entirely, including the progress bar
        // and the super call.
        if (this.this$0.this$0.this$0.skipNextLoad) {
            return;
        }
        // When offline, the URL is kept in pendingUrl and the error view is shown. No other branch
        // runs.
        if (!AppUtils.isNetworkConnected(this.this$0.this$0.this$0)) {
            this.this$0.this$0.this$0.pendingUrl = url;
            this.this$0.this$0.this$0.showNetworkError(view);
        } else if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
            this.this$0.this$0.this$0.subWebView2.stopLoading();
            this.this$0.this$0.this$0.subWebView2.afterExternalLaunch();
            try {
                Intent intent = parseBrowsableIntent(url);
                this.this$0.this$0.this$0.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.this$0.this$0.this$0, this.this$0.this$0.this$0.getString(R.string.install_app), 1).show();
            } catch (URISyntaxException e2) {
                e2.printStackTrace();
            }
        } else if (url.startsWith("naversearchapp://addshortcut")) {
            this.this$0.this$0.this$0.subWebView2.stopLoading();
            this.this$0.this$0.this$0.subWebView2.afterExternalLaunch();
            try {
                Intent intent2 = parseBrowsableIntent(url);
                this.this$0.this$0.this$0.startActivity(intent2);
            } catch (ActivityNotFoundException e3) {
                e3.printStackTrace();
            } catch (URISyntaxException e4) {
                e4.printStackTrace();
            }
        } else if (url.contains("com.kakao.story") || url.contains("kakaolink://send") || url.contains("intent://plusfriend") || url.contains("storylink://posting") || url.contains("kakaostory://") || url.startsWith("market://details?id=")) {
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
            this.this$0.this$0.this$0.subWebView2.stopLoading();
            if (url.startsWith("market://details?id=")) {
                Intent intent3 = new Intent("android.intent.action.VIEW");
                intent3.setData(Uri.parse(url));
                this.this$0.this$0.this$0.startActivity(intent3);
            } else if (url.startsWith("intent:kakaolink://send")) {
                try {
                    Intent intent4 = parseBrowsableIntent(url);
                    this.this$0.this$0.this$0.startActivity(intent4);
                } catch (ActivityNotFoundException e5) {
                    Toast.makeText(this.this$0.this$0.this$0, this.this$0.this$0.this$0.getString(R.string.install_app), 1).show();
                } catch (URISyntaxException e6) {
                    e6.printStackTrace();
                }
            } else if (url.startsWith("intent:storylink://posting")) {
                try {
                    Intent intent5 = parseBrowsableIntent(url);
                    this.this$0.this$0.this$0.startActivity(intent5);
                } catch (ActivityNotFoundException e7) {
                    Toast.makeText(this.this$0.this$0.this$0, this.this$0.this$0.this$0.getString(R.string.install_app), 1).show();
                } catch (URISyntaxException e8) {
                    e8.printStackTrace();
                }
            } else {
                // Launch the URI's package if it is installed, otherwise open its store page. The
                // four listed packages get only a toast.
                String packageName = null;
                try {
                    packageName = Intent.parseUri(url, 1).getPackage();
                    if (this.this$0.this$0.this$0.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                        Intent intent6 = parseBrowsableIntent(url);
                        this.this$0.this$0.this$0.startActivity(intent6);
                    } else {
                        Intent intent7 = new Intent("android.intent.action.VIEW");
                        intent7.setData(Uri.parse("market://details?id=" + packageName));
                        if (packageName == null) {
                            this.this$0.this$0.this$0.subWebView2.stopLoading();
                            Toast.makeText(this.this$0.this$0.this$0, this.this$0.this$0.this$0.getString(R.string.install_app), 1).show();
                            return;
                        } else if (packageName.equals("com.kakao.talk") || packageName.equals("com.kakao.story") || packageName.equals("jp.naver.line.android") || packageName.equals("com.nhn.android.band")) {
                            this.this$0.this$0.this$0.subWebView2.stopLoading();
                            Toast.makeText(this.this$0.this$0.this$0, this.this$0.this$0.this$0.getString(R.string.install_app), 1).show();
                            return;
                        } else {
                            this.this$0.this$0.this$0.startActivity(intent7);
                        }
                    }
                } catch (URISyntaxException e9) {
                    e9.printStackTrace();
                } catch (ActivityNotFoundException e10) {
                    e10.printStackTrace();
                    if (packageName == null) {
                        String intentUri = url.substring(url.indexOf("package=") + 8, url.length());
                        packageName = intentUri.substring(0, intentUri.indexOf(";"));
                        if (packageName.equals("com.kakao.talk") || packageName.equals("com.kakao.story") || packageName.equals("jp.naver.line.android") || packageName.equals("com.nhn.android.band")) {
                            this.this$0.this$0.this$0.subWebView2.stopLoading();
                            Toast.makeText(this.this$0.this$0.this$0, this.this$0.this$0.this$0.getString(R.string.install_app), 1).show();
                            return;
                        }
                    }
                    Intent intent8 = new Intent("android.intent.action.VIEW");
                    intent8.setData(Uri.parse("market://details?id=" + packageName));
                    this.this$0.this$0.this$0.startActivity(intent8);
                }
            }
        } else {
            // URLs with this host text are opened in the package set below instead of loading
            // here.
            if (url.contains("youtube.com")) {
                this.this$0.this$0.this$0.subWebView2.stopLoading();
                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
                youtubeIntent.setData(Uri.parse(url)); // Set the YouTube URL
                youtubeIntent.setPackage("com.google.android.youtube"); // Open the URL in the YouTube app
                this.this$0.this$0.this$0.startActivity(youtubeIntent);
                this.this$0.this$0.this$0.subWebView2.afterExternalLaunch();
            } else if (url.startsWith("intent://")) {
                this.this$0.this$0.this$0.subWebView2.stopLoading();
                try {
                    Intent intent9 = parseBrowsableIntent(url);
                    this.this$0.this$0.this$0.startActivity(intent9);
                } catch (ActivityNotFoundException e11) {
                    if (url.contains("com.hanaskcard.paycla")) {
                        Intent intent10 = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.hanaskcard.paycla"));
                        this.this$0.this$0.this$0.startActivity(intent10);
                    } else if (url.contains("com.skp.android.paypin")) {
                        Intent intent11 = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.skp.android.paypin"));
                        this.this$0.this$0.this$0.startActivity(intent11);
                    } else if (url.indexOf("intent://citispayapp") > -1) {
                        Intent intent12 = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.citibank.cardapp"));
                        this.this$0.this$0.this$0.startActivity(intent12);
                    } else {
                        try {
                            Intent intent13 = Intent.parseUri(url, 1);
                            Intent intent14 = new Intent("android.intent.action.VIEW");
                            // A null package throws here; the catch below then shows the toast.
                            if (intent13.getPackage().equals("com.kakao.talk") || intent13.getPackage().equals("com.kakao.story") || intent13.getPackage().equals("jp.naver.line.android") || intent13.getPackage().equals("com.nhn.android.band")) {
                                this.this$0.this$0.this$0.subWebView2.stopLoading();
                                Toast.makeText(this.this$0.this$0.this$0, this.this$0.this$0.this$0.getString(R.string.install_app), 1).show();
                                return;
                            }
                            intent14.setData(Uri.parse("market://details?id=" + intent13.getPackage()));
                            this.this$0.this$0.this$0.startActivity(intent14);
                        } catch (Exception e12) {
                            e12.printStackTrace();
                            this.this$0.this$0.this$0.subWebView2.stopLoading();
                            Toast.makeText(this.this$0.this$0.this$0, this.this$0.this$0.this$0.getString(R.string.install_app), 1).show();
                            return;
                        }
                    }
                    e11.printStackTrace();
                } catch (URISyntaxException e13) {
                    e13.printStackTrace();
                }
                return;
            }
            // Phone and message schemes open an external app, then fall through to the normal load
            // steps below as well.
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent15 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                this.this$0.this$0.this$0.startActivity(intent15);
            }
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
            if (this.this$0.this$0.this$0.progressBar != null) {
                this.this$0.this$0.this$0.progressBar.setVisibility(0);
            }
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Errors during a skipped load are ignored. Otherwise the error view is shown only when
        // the network is down.
        if (this.this$0.this$0.this$0.skipNextLoad) {
            return;
        }
        if (!AppUtils.isNetworkConnected(this.this$0.this$0.this$0)) {
            this.this$0.this$0.this$0.showNetworkError(view);
        }
    }
}
