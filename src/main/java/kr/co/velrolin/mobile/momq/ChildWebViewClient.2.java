package kr.co.velrolin.mobile.momq;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;

import kr.co.velrolin.mobile.momq.util.AppUtils;

class ChildWebViewClient extends WebViewClient {
    final MainActivity mainActivity;

    ChildWebViewClient(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Parses an intent: URI, then adds CATEGORY_BROWSABLE and clears any explicit component and
     * selector. Only activities whose filters accept browsable launches can then receive it, and
     * the URL cannot target a named component. A malformed URI throws URISyntaxException, which
     * every caller catches.
     */
    private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
        // 2차 팝업창 close
        AppUtils.evaluateJs(mainActivity.listAdapter, "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.Android.closeWindow();\"}}",mainActivity.filePathCallback);
        if (mainActivity.progressBar != null) {
            mainActivity.progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap facIcon) {
        Toast toast;

        // While skipNextLoad is set, a page start is ignored entirely: no routing, no progress bar
        // and no super call.
        if (mainActivity.skipNextLoad) {
            return;
        }

        // When offline, the URL is kept in pendingUrl and the error screen is shown, and none of
        // the routing below runs.
        if (AppUtils.isNetworkConnected(mainActivity) == false) {
            mainActivity.pendingUrl = url;
            mainActivity.showNetworkError(view);

        } else {

            String redirectUrl = null;

            if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {

                // Loading is stopped and navigation cancelled before the launch. The branch
                // returns before the progress bar and super.onPageStarted, whether the launch
                // succeeds, finds no app (install toast) or fails to parse.
                mainActivity.listAdapter.stopLoading();
                mainActivity.listAdapter.cancelNavigation();
                Intent intent = null;
                try {
                    intent = parseBrowsableIntent(url);
                    mainActivity.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                    toast.show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return;

            } else if (url.startsWith("naversearchapp://addshortcut")) {

                mainActivity.listAdapter.stopLoading();
                mainActivity.listAdapter.cancelNavigation();
                Intent intent = null;
                try {
                    intent = parseBrowsableIntent(url);
                    mainActivity.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                    toast.show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return;

            } else if (url.contains("com.kakao.story") || url.contains("kakaolink://send") ||
                    url.contains("intent://plusfriend") || url.contains("storylink://posting") ||
                    url.contains("kakaostory://") || url.startsWith("market://details?id=")) {

                AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);

                mainActivity.listAdapter.stopLoading();

                if(url.startsWith("market://details?id=")) {

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } else if (url.startsWith("intent:kakaolink://send")) {
                    try {
                        //intent 생성
                        Intent intent = parseBrowsableIntent(url);

                        //Intent 실행
                        mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                        toast.show();


                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return;

                } else if (url.startsWith("intent:storylink://posting")) {

                    try {
                        //intent 생성
                        Intent intent = parseBrowsableIntent(url);
                        //Intent 실행
                        mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                        toast.show();

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // If getLaunchIntentForPackage finds the package installed, the app is opened
                // through a browsable intent; otherwise a store intent for that package is built.
                // A null package stops subWebView2 and only shows the install toast. Each of the
                // four listed packages also gets just the toast instead of a store page.
                String packageName = null;

                try {
                    //intent 생성
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    packageName = intent.getPackage();
                    Intent existPackage = null;
                    if (mainActivity.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                        existPackage = parseBrowsableIntent(url);
                    } else {
                        existPackage = new Intent(android.content.Intent.ACTION_VIEW);
                        existPackage.setData(Uri.parse("market://details?id=" + packageName));
                        if (packageName == null) {
                            mainActivity.subWebView2.stopLoading();

                            toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        } else if (packageName.equals("com.kakao.talk") ||
                                packageName.equals("com.kakao.story") ||
                                packageName.equals("jp.naver.line.android") ||
                                packageName.equals("com.nhn.android.band")) {

                            mainActivity.listAdapter.stopLoading();
                            toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                    }
                    mainActivity.startActivity(existPackage);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                    if (packageName == null) {
                        int startIndex = 0;
                        int endIndex = 0;
                        endIndex = url.length();
                        startIndex = url.indexOf("package=") + ("package=".length());
                        redirectUrl = url.substring(startIndex, endIndex);
                        if (startIndex < "package=".length() || redirectUrl.indexOf(";") < 0) {
                            toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                        packageName = redirectUrl.substring(0, redirectUrl.indexOf(";"));

                        if (packageName.equals("com.kakao.talk") ||
                                packageName.equals("com.kakao.story") ||
                                packageName.equals("jp.naver.line.android") ||
                                packageName.equals("com.nhn.android.band")) {

                            mainActivity.listAdapter.stopLoading();
                            toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                    }

                    // As a last resort the store listing is opened; if no app can show it either,
                    // the install toast appears.
                    Intent existPackage = new Intent(android.content.Intent.ACTION_VIEW);
                    existPackage.setData(Uri.parse("market://details?id=" + packageName));
                    try {
                        mainActivity.startActivity(existPackage);
                    } catch (ActivityNotFoundException e2) {
                        toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                return;

            } else if (url.contains("youtube.com")) {

                // The URL is sent to the package set by setPackage. This branch does not return,
                // so the tel/sms check, the progress bar and super.onPageStarted still run after
                // it.
                mainActivity.listAdapter.stopLoading();
                Intent youTubeIntent = new Intent(Intent.ACTION_VIEW);
                youTubeIntent.setData(Uri.parse(url));
                youTubeIntent.setPackage("com.google.android.youtube");
                mainActivity.startActivity(youTubeIntent);
                mainActivity.listAdapter.cancelNavigation();

            } else if (url.startsWith("intent://")) {

                mainActivity.listAdapter.stopLoading();
                try {
                    //intent 생성
                    Intent intent = parseBrowsableIntent(url);
                    //Intent 실행
                    mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (url.contains("com.hanaskcard.paycla")) {
                        Intent paymentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                        mainActivity.startActivity(paymentIntent);

                    } else if (url.contains("com.skp.android.paypin")) {
                        Intent paymentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                        mainActivity.startActivity(paymentIntent);

                    } else if (url.indexOf("intent://citispayapp") > -1) {
                        Intent paymentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                        mainActivity.startActivity(paymentIntent);

                    } else {
                        try {
                            //intent 생성
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent existPackage = new Intent(android.content.Intent.ACTION_VIEW);

                            if (intent.getPackage().equals("com.kakao.talk") ||
                                    intent.getPackage().equals("com.kakao.story") ||
                                    intent.getPackage().equals("jp.naver.line.android") ||
                                    intent.getPackage().equals("com.nhn.android.band")) {

                                mainActivity.listAdapter.stopLoading();
                                toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                                toast.show();
                                return;
                            }

                            existPackage.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            mainActivity.startActivity(existPackage);
                        } catch (Exception e2) {
                            // Any exception while building this store fallback ends in the install
                            // toast with loading stopped.
                            e2.printStackTrace();
                            mainActivity.listAdapter.stopLoading();
                            toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.installApp), Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                    }
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return;

            }
            // Dial and messaging schemes are handed to the system, but the method does not return,
            // so the progress bar and super.onPageStarted still run for these URLs.
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mainActivity.startActivity(intent);
            }

            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
            if (mainActivity.progressBar != null) {
                mainActivity.progressBar.setVisibility(View.VISIBLE);
            }

            super.onPageStarted(view, url, facIcon);
        }
    }

    /**
     * Nothing happens while skipNextLoad is set. Otherwise the error screen appears only when the
     * device is offline; errors that occur with a working connection are not handled here.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (mainActivity.skipNextLoad) {
            return;
        }

        if (AppUtils.isNetworkConnected(mainActivity) == false) {
            mainActivity.showNetworkError(view);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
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
                // If no app matches, the store page for the intent's package is opened. With no
                // package, the URI is parsed again, and its browser_fallback_url extra is loaded
                // only when the parsed action contains the same substring. Parse failures and
                // other exceptions return false.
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
                    String wExtra = wForwardIntent.getAction();

                    if (wExtra.contains("kakao")) {
                        view.loadUrl(wForwardIntent.getStringExtra("browser_fallback_url"));
                        return true;
                    }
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
        // Every other URL falls to the default behaviour, which lets the WebView load it.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
