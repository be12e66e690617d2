/*
 * Hosts the shop's mobile web in a WebView and drives its start-up. onCreate configures the
 * WebView and starts AppInfoTask. Its result fills AppConstants.settingsCache and calls
 * onSettingsLoaded. That method stops at a domain or service-end dialog, or else starts
 * ImagePrefetchTask with deferredHandler, whose what 0 message calls loadStartPage. The first
 * onPageFinished afterwards runs any DeferredStep prepared from a notification tap. Static fields
 * share state with other screens, and the nested main-looper handlers take back results from the
 * login dialog, push consent and uploads.
 */
package kr.co.velrolin.mobile.momq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import kr.co.velrolin.mobile.momq.database.PushInfo;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.BannerRegistry;
import kr.co.velrolin.mobile.momq.util.DeviceInfoCollector;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;
import kr.co.velrolin.mobile.momq.util.ImagePrefetchTask;
import kr.co.velrolin.mobile.momq.util.PopupWebView;
import kr.co.velrolin.mobile.momq.util.PrefStore;
import kr.co.velrolin.mobile.momq.util.TokenUpdateTask;

/**
 * 메인 화면: 쇼핑몰 모바일 웹(AppConstants.homeUrl)을 띄우는 WebView.
 * 앱 설정(appInfoUrl)을 받아 settingsCache 에 두고, 메뉴 이미지를 받은 뒤(ImagePrefetchTask → DeferredHandler)
 * 첫 페이지(딥링크/키워드/홈)를 연다. window.open 은 ChildWebChromeClient 가 두 단계 팝업 WebView 로 연다.
 * 알림을 눌러 들어온 경우 첫 페이지가 뜬 뒤 푸시 후속 작업(DeferredStep)을 실행한다.
 */
public class MainActivity extends AppCompatActivity {

    /** 실행 중인 메인 WebView (없으면 null: PIP 화면이 확인한다) */
    public static WebView mainWebView;
    /**
     * Set first thing in onCreate so static code can reach an application context; it is never
     * cleared.
     */
    public static Context appContext;
    /** 메인 WebView 의 User-Agent 전체 문자열 */
    public static String currentUrl2;

    /**
     * Static so the popup state outlives the activity: the alim image click sets it to open, and
     * the 1000 and 2000 handler messages reset it to DEFAULT.
     */
    private static AlarmPopupState alarmPopupState = AlarmPopupState.DEFAULT;

    /**
     * onActivityResult routes on the three REQUEST_ codes; onRequestPermissionsResult checks
     * PERMISSION_CAMERA.
     */
    static final int REQUEST_PUSH_HISTORY = 1000;
    static final int REQUEST_FILE = 10001;
    static final int REQUEST_FILE_CAMERA = 10004;
    static final int PERMISSION_STORAGE = 1;
    static final int PERMISSION_CAMERA = 3346;

    // 페이지가 요청한 권한 확인(로그인 상태 확인 JS) 진행 중
    boolean flagPermissionGranted = false;
    /** evaluateJavascript 결과 콜백 */
    ValueCallback<String> filePathCallback = new BarcodeValueCallback(this);
    /** 파일 선택 결과 (구형 openFileChooser, 10001) */
    ValueCallback<Uri> fileCallback;
    /** 파일 선택 결과 (onShowFileChooser, 10004) */
    ValueCallback<Uri[]> filePathCallback2;
    /** 카메라 촬영 결과가 저장될 위치 */
    Uri cameraImageUri;

    /**
     * Message and result of the pending JavaScript alert; both must be set before showAlertDialog
     * runs.
     */
    String alertMessage;
    JsResult jsResult;
    /**
     * The same pair for a JavaScript confirm, read by showJsConfirmDialog.
     */
    String dialogMessage;
    JsResult jsPromptResult;

    /** 1단계 팝업 WebView (메인 페이지의 window.open) */
    PopupWebView listAdapter;
    /** 2단계 팝업 WebView (1단계 팝업의 window.open) */
    PopupWebView subWebView2;
    /**
     * onBackPressed closes subWebView2 only while flagLoaded is true and listAdapter only while
     * flagUploading is true; otherwise back goes to the main WebView history.
     */
    boolean flagLoaded = false;
    boolean flagUploading = false;

    /** "Y" 면 알림 켜기 버튼(alimImage)을 보여 준다 */
    String lastLoadedUrl = "N";
    ImageView alimImage;
    DrawerLayout drawerLayout;
    ProgressBar progressBar;

    /** 네트워크 오류 안내 페이지를 띄우는 동안 true (그 로딩은 처리하지 않는다) */
    boolean skipNextLoad = false;
    /** 오프라인이라 열지 못한 URL: 다시 연결되면 연다 */
    String pendingUrl;
    /** 새 도메인 안내 창을 이미 띄웠는지 */
    boolean dialogShown = false;

    private PageState uploadState;
    /**
     * Kept so showNetworkError can tell its dialog is already up and not stack a second one.
     */
    private Dialog networkDialog;
    private DeferredHandler deferredHandler;
    /**
     * Non-null only between a notification-launched onCreate and the first onPageFinished, which
     * consumes it.
     */
    private DeferredStep deferredStep;
    private PushDialogHandler pushDialogHandler;
    MainHandler mainHandler;
    AlimPushDialogHandler alimPushDialogHandler;

    public enum PageState {
        FILE_UPLOAD,
        COMPLETE
    }

    public enum AlarmPopupState {
        ALIM_ON_ALERTPOPUP_OPEN,
        DEFAULT
    }

    public static AlarmPopupState getAlarmPopupState() {
        return alarmPopupState;
    }

    public static void saveAlimState(AlarmPopupState state) {
        alarmPopupState = state;
    }

    /** PIP 화면 등에서 메인 WebView 에 URL 을 연다 */
    public static void loadUrlInWebView(String url) {
        // Does nothing once the main screen is destroyed or when url is null, so callers on other
        // screens need not check.
        if (mainWebView != null && url != null) {
            mainWebView.loadUrl(url);
        }
    }

    public void setUploadState(PageState state) {
        this.uploadState = state;
    }

    public PageState getUploadState() {
        return uploadState;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appContext and the static mainWebView are set before anything else so code reading them
        // statically sees this instance.
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main);
        progressBar = (ProgressBar) findViewById(R.id.main_progress);
        alimImage = (ImageView) findViewById(R.id.alim_image);
        mainWebView = (WebView) findViewById(R.id.main_webview);

        // Handlers are created before the clients and session are wired, because pushDialogHandler
        // goes to AppSession here and mainHandler to the login dialog later.
        deferredHandler = new DeferredHandler(this);
        pushDialogHandler = new PushDialogHandler(this);
        mainHandler = new MainHandler(this);
        alimPushDialogHandler = new AlimPushDialogHandler();

        WebSettings settings = mainWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        // Multiple-window support plus automatic window opening hand window.open to the chrome
        // client instead of loading the target in this WebView.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A fixed 100% text zoom keeps the page layout independent of the system font size.
        settings.setTextZoom(100);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The suffix is added before the user agent is read, so currentUrl2 includes it.
        applyUserAgentSuffix(mainWebView);
        currentUrl2 = settings.getUserAgentString();
        // Lets pages in this WebView set and send cookies for other domains, which WebView blocks
        // by default.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebView, true);
        new DeviceInfoCollector(this).setDeviceCookie(mainWebView);

        mainWebView.setWebChromeClient(new ChildWebChromeClient(this, this));
        mainWebView.setWebViewClient(new MainWebViewClient());

        AppSession.getInstance().setWebView(mainWebView);
        AppSession.getInstance().setJsBridge(pushDialogHandler);

        alimImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is saved before loading so later handlers know the alert popup flow
                // began here; with no settings or no page URL nothing loads.
                saveAlimState(AlarmPopupState.ALIM_ON_ALERTPOPUP_OPEN);
                String page = AppConstants.settingsCache == null ? null : AppConstants.settingsCache.get(AppConstants.alertonPageUrl);
                if (page != null && page.length() > 0) {
                    mainWebView.loadUrl(page);
                }
            }
        });

        // 알림을 눌러 들어온 경우 첫 페이지가 뜬 뒤 푸시 후속 작업을 한다
        if (getIntent().getStringExtra("noticlick") != null) {
            // The most recent stored push is captured now, but the step runs only after the first
            // page finishes loading.
            deferredStep = new DeferredStep(new DeferredTask(deferredHandler, AppUtils.getFirstPushMessage(this)));
        }

        // onCreate loads no page itself, so the first page waits for this settings request.
        new AppInfoTask(this).execute();
    }

    /** IntroActivity 가 만든 앱 식별 문자열을 WebView User-Agent 뒤에 붙인다 */
    void applyUserAgentSuffix(WebView webView) {
        // The endsWith check makes repeat calls harmless: the suffix is appended once, as the old
        // user agent plus a space plus the suffix.
        String userAgent = webView.getSettings().getUserAgentString();
        if (AppConstants.blankText2 != null && AppConstants.blankText2.length() > 0
                && !userAgent.endsWith(AppConstants.blankText2)) {
            webView.getSettings().setUserAgentString(userAgent + " " + AppConstants.blankText2);
        }
    }

    /** 앱 설정을 받은 뒤: 인트로 이미지, 도메인 변경, 서비스 기간 확인, 메뉴 이미지 받기 */
    void onSettingsLoaded() {
        // settings is never null because AppInfoTask always returns a map, but it may be empty. An
        // empty map skips every check below and still starts the prefetch.
        HashMap<String, String> settings = AppConstants.settingsCache;
        PrefStore pref = new PrefStore(this);

        String introImages = settings.get(AppConstants.introAndroidKey);
        if ("Y".equals(settings.get(AppConstants.useIntroImageKey)) && introImages != null && introImages.length() > 0) {
            try {
                // Accepts a JSON array or one bare value. ["a.jpg","b.jpg"] stores both and one
                // picked at random, while a.jpg alone is wrapped as ["a.jpg"]. An empty array
                // makes nextInt(0) throw after the array was saved, and the catch absorbs it.
                JSONArray arr = introImages.startsWith("[") ? new JSONArray(introImages) : new JSONArray().put(introImages);
                pref.putString(PrefStore.INTRO_RANDOM_IMG_ARRAY, arr.toString());
                pref.putString(PrefStore.INTRO_RANDOM_IMG, arr.getString(new Random().nextInt(arr.length())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String domain = settings.get(AppConstants.domainKey);
        // A domain differing from homeHost is stored and announced, and the method returns, so the
        // end-date check, alerton button and prefetch do not run on this path.
        if (domain != null && domain.length() > 0 && !domain.equals(AppConstants.homeHost)) {
            pref.putString(PrefStore.NEW_DOMAIN, domain);
            new Handler(Looper.getMainLooper()).post(new ShowNoticeDialogTask(this));
            return;
        }

        String endDate = settings.get(AppConstants.endDate);
        // yyyyMMdd strings compare in date order as text, so an end date before today ends the
        // service. Today itself still counts as open. A value that is not eight characters long is
        // ignored.
        if (endDate != null && endDate.length() == 8 && endDate.compareTo(AppUtils.getCurrentDateString("yyyyMMdd")) < 0) {
            showServiceEndedDialog();
            return;
        }

        // The button shows only when the server enables alerton and the user has not agreed yet;
        // PushDialogHandler hides it again once PREF_ALIM_VALUE becomes Y.
        if ("YES".equals(settings.get(AppConstants.useAlerton)) && !"Y".equals(pref.getString("PREF_ALIM_VALUE", "N"))) {
            lastLoadedUrl = "Y";
            alimImage.setVisibility(View.VISIBLE);
        }

        BannerRegistry.getInstance().load(settings);
        // deferredHandler is the handler whose what 0 message calls loadStartPage.
        new ImagePrefetchTask(this, deferredHandler).execute();
    }

    /** 서비스 기간이 끝난 앱: 모바일 웹을 크롬으로 열고 앱을 닫는다 */
    private void showServiceEndedDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_content);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
        okButton.setText(android.R.string.ok);
        ((TextView) dialog.findViewById(R.id.dialog_content_text)).setText(R.string.service_ended);
        // Not cancelable, so the OK button and its listener are the only way out.
        dialog.setCancelable(false);
        dialog.show();
        okButton.setOnClickListener(new OpenInChromeClickListener(deferredHandler, dialog));
    }

    /** 첫 페이지: 딥링크(direct_link), 키워드 검색(param), 그 밖에는 홈 */
    void loadStartPage() {
        // direct_link counts only when the status extra is true. A full http(s) URL is used as is.
        // A path starting with /m/ or m/ is joined to homeUrl without a doubled slash, so
        // /m/item.html gives homeUrl + m/item.html. Any other form loads home without trying the
        // keyword.
        Intent intent = getIntent();
        String directLink = intent.getStringExtra("direct_link");
        String keyword = intent.getStringExtra("keywordParam");
        String url = AppConstants.homeUrl;
        if (intent.getBooleanExtra("status", false) && directLink != null && directLink.length() > 0) {
            if (directLink.startsWith("http://") || directLink.startsWith("https://")) {
                url = directLink;
            } else if (directLink.startsWith("/m/") || directLink.startsWith("m/")) {
                url = AppConstants.homeUrl + (directLink.startsWith("/") ? directLink.substring(1) : directLink);
            }
        } else if (keyword != null && keyword.length() > 0) {
            try {
                // The keyword is URL-encoded, so red shoes becomes search=red+shoes; if encoding
                // throws, the home page loads.
                url = AppConstants.homeUrl + "m/search.html?search=" + URLEncoder.encode(keyword, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mainWebView.loadUrl(url);
    }

    void showAlertDialog() {
        // Not cancelable, so jsResult is always confirmed and the page's alert call returns.
        new AlertDialog.Builder(this)
                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) -> jsResult.confirm())
                .show();
    }

    void showJsConfirmDialog() {
        // Each button resolves jsPromptResult and back cannot dismiss the dialog, so the page's
        // confirm always gets an answer.
        new AlertDialog.Builder(this)
                .setMessage(dialogMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) -> jsPromptResult.confirm())
                .setNegativeButton(android.R.string.cancel, (d, which) -> jsPromptResult.cancel())
                .show();
    }

    /** 오프라인: 안내를 띄우고, 확인 때 연결되어 있으면 못 연 URL 을 다시 연다 */
    void showNetworkError(final WebView view) {
        // Loading stops before the guard, so a repeat call still halts the current load even when
        // the dialog is already up.
        view.stopLoading();
        if (networkDialog != null && networkDialog.isShowing()) {
            return;
        }
        networkDialog = new Dialog(this);
        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkDialog.setContentView(R.layout.dialog_content);
        networkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button okButton = (Button) networkDialog.findViewById(R.id.dialog_ok);
        okButton.setText(android.R.string.ok);
        ((TextView) networkDialog.findViewById(R.id.dialog_content_text)).setText(R.string.no_network);
        networkDialog.setCancelable(false);
        networkDialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                // Clearing skipNextLoad re-enables the page callbacks; pendingUrl is retried only
                // if the device is online now, otherwise it stays for a later attempt.
                skipNextLoad = false;
                if (pendingUrl != null && AppUtils.isNetworkConnected(MainActivity.this)) {
                    String url = pendingUrl;
                    pendingUrl = null;
                    view.loadUrl(url);
                }
            }
        });
    }

    /** 로그인 창(LoginViewController)을 띄운다. fromUrl: 로그인 창을 연 페이지 (닫으면 돌아가고, 로그인 후 돌아갈 곳) */
    void showLoginDialog(String fromUrl) {
        AppSession session = AppSession.getInstance();
        // fromUrl becomes the tag that MainHandler loads back when login ends with what 1 and an
        // arg1 other than 1.
        session.setTag(fromUrl);
        session.setHeader(fromUrl);
        session.setCurrentPage(AppSession.PageType.LOGIN);
        View root = getLayoutInflater().inflate(R.layout.dialog_login, null);
        new LoginViewController(this, root, getIntent().getStringExtra("direct_link"), mainWebView, mainHandler,
                filePathCallback).createDialog().show();
    }

    /** http(s) 가 아닌 주소는 OS 로 넘긴다 (intent:, tel:, sms:, market: ...) */
    boolean openExternal(String url) {
        try {
            Intent intent;
            // intent: URLs are parsed into an Intent. Adding BROWSABLE and clearing the component
            // and selector makes it resolve only through browsable intent filters, not a named
            // class.
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (intent.getPackage() == null) {
                        throw e;
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
                }
                return true;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.install_app), Toast.LENGTH_LONG).show();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Always true, so the WebView never tries to load a non-web scheme itself, even when
        // opening it failed.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the second-level popup, then the first-level
        // popup, then main history, then the activity.
        if (subWebView2 != null && flagLoaded) {
            subWebView2.closeWindow();
        } else if (listAdapter != null && flagUploading) {
            listAdapter.closeWindow();
        } else if (mainWebView.canGoBack()) {
            mainWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch passes a result, possibly null, and then clears the callback; WebView will
        // not offer another file chooser until onReceiveValue has been called.
        if (requestCode == REQUEST_FILE) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
                fileCallback = null;
            }
        } else if (requestCode == REQUEST_FILE_CAMERA) {
            if (filePathCallback2 != null) {
                Uri[] result = null;
                if (resultCode == Activity.RESULT_OK) {
                    // A URI returned in data wins; with none, cameraImageUri, where the camera
                    // wrote its photo, is used.
                    if (data != null && data.getData() != null) {
                        result = new Uri[]{data.getData()};
                    } else if (cameraImageUri != null) {
                        result = new Uri[]{cameraImageUri};
                    }
                }
                filePathCallback2.onReceiveValue(result);
                filePathCallback2 = null;
            }
        } else if (requestCode == REQUEST_PUSH_HISTORY) {
            // 푸시함의 "알림 켜기" 안내에서 돌아온 경우 앱 알림 설정을 연다
            if (resultCode == 1000 && data != null && data.getBooleanExtra("isNotiSettingY", false)) {
                Intent settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                settings.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(settings);
            }
        } else if (resultCode == Activity.RESULT_OK && data != null && "Y".equals(data.getStringExtra("end"))) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CAMERA && filePathCallback2 != null) {
            // onShowFileChooser 가 false 를 돌려준 요청이라 이 콜백은 더 쓰지 않는다: 다시 선택하면 된다
            filePathCallback2 = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls in loadStartPage and showLoginDialog see the new
        // extras rather than the launch ones.
        setIntent(intent);
        if (intent.getStringExtra("noticlick") != null) {
            // 이미 떠 있는 화면에서 알림을 누른 경우
            PushInfo pushInfo = AppUtils.getFirstPushMessage(this);
            // The same three-way choice as DeferredStep, but posted on the WebView at once because
            // a page is already shown.
            if (pushInfo != null && "Y".equals(pushInfo.silentYn) && !AppSession.getInstance().isConnected()) {
                mainWebView.post(new ShowLoginNoticeRunnable(this, pushInfo));
            } else if (pushInfo != null && pushInfo.loadUrl != null && pushInfo.loadUrl.length() > 0) {
                mainWebView.post(new LoadUrlRunnable(this, pushInfo));
            } else {
                mainWebView.post(new CheckLoginStatusRunnable(this, AppSession.getInstance()));
            }
        } else if (intent.getBooleanExtra("status", false)) {
            // A status intent without noticlick reloads the start page from its direct_link or
            // keyword.
            loadStartPage();
        }
    }

    @Override
    protected void onDestroy() {
        // The static may already point to a newer instance's WebView, so only this activity's own
        // view is destroyed and cleared.
        if (mainWebView != null && mainWebView == findViewById(R.id.main_webview)) {
            mainWebView.destroy();
            mainWebView = null;
        }
        super.onDestroy();
    }

    /** 메인 WebView 의 페이지 처리 */
    class MainWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // view.getUrl() is still the page being left, so the login dialog knows where to
            // return.
            if (url.startsWith(AppConstants.homeUrl + "m/login.html")) {
                // 쇼핑몰의 로그인 페이지 대신 앱의 로그인 창을 띄운다
                showLoginDialog(view.getUrl());
                return true;
            }
            // Returning false lets the WebView load web and javascript: URLs itself; every other
            // scheme goes to openExternal.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                return false;
            }
            return openExternal(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // While the offline dialog is up, page starts are ignored, so one outage produces one
            // dialog.
            if (skipNextLoad) {
                return;
            }
            if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                // Remembers the URL and sets skipNextLoad, which also mutes onReceivedError until
                // the dialog's OK clears it.
                pendingUrl = url;
                skipNextLoad = true;
                showNetworkError(view);
                return;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // deferredStep is cleared before posting so it runs once, after the first finished
            // page; posting lets this callback return first.
            if (deferredStep != null) {
                DeferredStep step = deferredStep;
                deferredStep = null;
                view.post(step);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (skipNextLoad) {
                return;
            }
            // Errors are acted on only when the device is offline; online errors are left to the
            // WebView.
            if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                pendingUrl = failingUrl;
                showNetworkError(view);
            }
        }
    }

    /** window.open 으로 연 팝업 WebView 의 기본 크롬 클라이언트 */
    class BaseChromeClient extends WebChromeClient {
        final Activity activity;

        BaseChromeClient(Activity activity) {
            this.activity = activity;
        }

        /** 구형 WebView 의 파일 선택 (하위 클래스가 처리): 처리하지 않으면 선택 없음으로 끝낸다 */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Completes the callback with null so WebView is not left waiting for a choice;
            // subclasses override this to show a chooser.
            uploadMsg.onReceiveValue(null);
        }
    }

    /** 1단계 팝업의 JS 브리지 ("android") */
    class JsBridge {
        /**
         * Subclasses override target to pick which popup level the bridge closes.
         */
        PopupWebView target() {
            return listAdapter;
        }

        /** 팝업 페이지의 popup_close() 링크가 부른다 */
        @JavascriptInterface
        public void closeWindow() {
            // JavascriptInterface methods run on a WebView background thread, so the close moves
            // to the UI thread. target is read there, and the null check covers a popup that
            // already closed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (target() != null) {
                        target().closeWindow();
                    }
                }
            });
        }
    }

    /** 2단계 팝업의 JS 브리지 ("android") */
    class JavascriptBridge extends JsBridge {
        @Override
        PopupWebView target() {
            return subWebView2;
        }
    }

    /** 다운로드할 파일 이름: 응답의 Content-Disposition filename, 없으면 null */
    static class FileNameFetchTask extends AsyncTask<String, Void, String> {
        /**
         * Sends a HEAD request with the WebView's cookies for the URL and reads the name from
         * Content-Disposition; any failure returns null.
         */
        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(urls[0]).openConnection();
                conn.setRequestMethod("HEAD");
                String cookie = CookieManager.getInstance().getCookie(urls[0]);
                if (cookie != null) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                String disposition = conn.getHeaderField("Content-Disposition");
                if (disposition == null || !disposition.contains("filename=")) {
                    return null;
                }
                // 9 is the length of filename=, so attachment; filename="report.pdf"; yields
                // report.pdf after the trailing semicolon and quotes are dropped.
                String name = disposition.substring(disposition.indexOf("filename=") + 9).trim();
                if (name.endsWith(";")) {
                    name = name.substring(0, name.length() - 1);
                }
                return name.replace("\"", "");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The connection is released whether parsing succeeded or not.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /** 앱 설정 받기 (appInfoUrl): 결과는 settingsCache */
    static class AppInfoTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private final MainActivity mainActivity;

        AppInfoTask(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            // Stays empty on a failed request, a parse error or a result other than "true", so
            // onPostExecute always receives a map.
            HashMap<String, String> settings = new HashMap<String, String>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("shop_id", AppConstants.appPassword));
            params.add(new BasicNameValuePair("os", "ANDROID"));
            String response = new HttpRequestHelper2().requestWithParams(AppConstants.appInfoUrl, 2, params);
            try {
                JSONObject obj = new JSONObject(response);
                if ("true".equals(obj.optString("result"))) {
                    JSONObject data = obj.getJSONObject("data");
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optString stores every value as a string, so numbers and nested JSON
                        // arrive as their text.
                        settings.put(key, data.optString(key));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return settings;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> settings) {
            // The cache is filled even when the activity is finishing; only the follow-up work is
            // skipped.
            AppConstants.settingsCache = settings;
            if (!mainActivity.isFinishing()) {
                mainActivity.onSettingsLoaded();
            }
        }
    }

    /** 메뉴 이미지 받기가 끝나면(what 0) 첫 페이지를 연다 */
    public static class DeferredHandler extends Handler {
        final MainActivity mainActivity;

        DeferredHandler(MainActivity mainActivity) {
            // Main looper, so loadStartPage runs on the UI thread whichever thread sends the
            // message.
            super(Looper.getMainLooper());
            this.mainActivity = mainActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Other what values are ignored, as is what 0 once the activity is finishing.
            if (msg.what == 0 && !mainActivity.isFinishing()) {
                mainActivity.loadStartPage();
            }
        }
    }

    /** 알림으로 들어온 푸시 (가장 최근 푸시) 와 실행할 핸들러 */
    static class DeferredTask {
        final DeferredHandler handler;
        final PushInfo pushInfo;

        /**
         * pushInfo is null when no push was stored; DeferredStep then takes its last branch.
         */
        DeferredTask(DeferredHandler handler, PushInfo pushInfo) {
            this.handler = handler;
            this.pushInfo = pushInfo;
        }
    }

    /** 첫 페이지가 뜬 뒤의 푸시 후속 작업: 로그인이 필요한 혜택 안내, 푸시의 링크 열기, 그 밖에는 푸시함 */
    static class DeferredStep implements Runnable {
        final DeferredTask task;

        DeferredStep(DeferredTask task) {
            this.task = task;
        }

        /**
         * Runs through the WebView's post, then posts the chosen runnable to task.handler; a
         * silent push while disconnected wins over its loadUrl.
         */
        @Override
        public void run() {
            PushInfo pushInfo = task.pushInfo;
            if (pushInfo != null && "Y".equals(pushInfo.silentYn) && !AppSession.getInstance().isConnected()) {
                task.handler.post(new ShowLoginNoticeNestedRunnable(this, pushInfo));
            } else if (pushInfo != null && pushInfo.loadUrl != null && pushInfo.loadUrl.length() > 0) {
                task.handler.post(new LoadUrlNestedRunnable(this, pushInfo));
            } else {
                task.handler.post(new CheckLoginStatusNestedRunnable(this));
            }
        }
    }

    /**
     * 로그인 창(LoginViewController) 결과: what 1/3 로그인 완료(arg1 1; 3 은 푸시함을 열려던 로그인이라 푸시함을 연다)
     * 또는 로그인 창을 연 페이지로(arg1 0), what 2 뒤로 가기.
     */
    public static class MainHandler extends Handler {
        final MainActivity mainActivity;

        MainHandler(MainActivity mainActivity) {
            super(Looper.getMainLooper());
            this.mainActivity = mainActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Cases: what 1 or 3 with arg1 1 marks the session connected, and 3 also opens push
            // history. what 1 with another arg1 returns to the tagged page. what 2 steps back when
            // possible. what 3 with another arg1 and unknown codes do nothing.
            AppSession session = AppSession.getInstance();
            if ((msg.what == 1 || msg.what == 3) && msg.arg1 == 1) {
                session.setConnected(true);
                if (msg.what == 3) {
                    post(new OpenPushHistoryRunnable(mainActivity));
                }
            } else if (msg.what == 1) {
                String tag = session.getTag();
                if (tag != null && mainWebView != null) {
                    mainWebView.loadUrl(tag);
                }
            } else if (msg.what == 2) {
                if (mainWebView != null && mainWebView.canGoBack()) {
                    mainWebView.goBack();
                }
            }
        }
    }

    /** 업로드 결과(what 1, obj 응답)를 페이지에 넘긴다 */
    public static class UploadHandler extends Handler {
        public UploadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && mainWebView != null) {
                // JSONObject.quote escapes the response into a JS string literal, so a response
                // a"b becomes uploadComplete("a\"b"); a null obj becomes the text null.
                AppUtils.evaluateJs(mainWebView, "javascript:uploadComplete(" + JSONObject.quote(String.valueOf(msg.obj)) + ");", null);
            }
        }
    }

    /** 안내 창이 닫히면(what 2000) 알림 팝업 상태를 되돌린다 */
    public static class AlimPushDialogHandler extends Handler {
        public AlimPushDialogHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Ends the alert popup state that the alim image click started.
            if (msg.what == 2000) {
                saveAlimState(AlarmPopupState.DEFAULT);
            }
        }
    }

    /**
     * 푸시 수신 동의가 정해졌을 때(what 0): 서버에 수신 여부를 알린다.
     * 알림 팝업에서 동의했을 때(what 1000): 알림 켜기 이벤트 페이지를 연다.
     */
    public static class PushDialogHandler extends Handler {
        final MainActivity mainActivity;

        PushDialogHandler(MainActivity mainActivity) {
            super(Looper.getMainLooper());
            this.mainActivity = mainActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Re-reads PREF_ALIM_VALUE, defaulting to N, and sends it with the token update; Y
            // also hides the alim button and resets lastLoadedUrl to N.
            if (msg.what == 0) {
                String alimYn = new PrefStore(mainActivity).getString("PREF_ALIM_VALUE", "N");
                new TokenUpdateTask(mainActivity, alimYn).execute();
                if ("Y".equals(alimYn)) {
                    mainActivity.lastLoadedUrl = "N";
                    mainActivity.alimImage.setVisibility(View.GONE);
                }
            } else if (msg.what == 1000) {
                // The state is reset before loading; the page loads only when settings give a URL
                // and the main WebView still exists.
                saveAlimState(AlarmPopupState.DEFAULT);
                String page = AppConstants.settingsCache.get(AppConstants.alertonPageUrl);
                if (page != null && page.length() > 0 && mainWebView != null) {
                    mainWebView.loadUrl(page);
                }
            }
        }
    }
}
