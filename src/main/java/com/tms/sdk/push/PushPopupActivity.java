/*
 * Shows a push message as a popup, built either from inflated layout resources or from views
 * assembled in code, with styling, button counts and listeners taken from the shared
 * PopupSettings. onCreate reads the settings, sizes the popup and calls showPopup. showPopup
 * parses the intent extras into a PushMessage, marks it read, builds a text or WebView body and
 * restarts a one-second countdown that finishes the activity. Touching the WebView restarts the
 * countdown, and after a touch its link loads go to a settings listener. A registered broadcast
 * receiver swaps the shown message in place while the popup stays open.
 */
package com.tms.sdk.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tms.sdk.NotificationPopup;
import com.tms.sdk.PushConstants;
import com.tms.sdk.common.util.AssetConfig;
import com.tms.sdk.common.util.DeviceInfo;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PopupSettings;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.common.util.StringUtils;
import model.PushMessage;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Push 팝업 클래스
 */
@Deprecated()
public class PushPopupActivity extends Activity implements PushConstants {
    /**
     * URLs starting with this prefix are consumed by the first WebViewClient in setupWebView
     * instead of being loaded.
     */
    private final static String TMS_SCHEME_PREFIX = "tms:";
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Bottom button labels from the settings, indexed like the buttons; a missing entry gives a
     * blank label in createButtonLayout.
     */
    private String[] buttonTexts = null;
    /**
     * Holds the most recently created instance; onDestroy clears it only if it still points at the
     * instance being destroyed, so an older popup closing later does not wipe a newer one.
     */
    private static Activity popupActivity2;
    private final static int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    private final static int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    private RelativeLayout rootLayout = null;
    /**
     * Shared scratch field that is reassigned with a new instance before each use, so views built
     * earlier keep the params they were given.
     */
    private LinearLayout.LayoutParams layoutParams = null;
    private WebView webView = null;
    private TextView textView = null;
    /**
     * Message currently shown; replaced both by showPopup and by popupChangeReceiver.
     */
    private PushMessage popupData = null;
    /**
     * Cancelled and recreated on every showPopup call.
     */
    private Timer timer = null;
    private int[] buttonResIds = null;
    /**
     * Button counts used by createButtonLayout: buttonCount for text messages, richButtonCount for
     * types H and L.
     */
    private int buttonCount = 0;
    private int richButtonCount = 0;
    /**
     * Popup width in pixels, 80 percent of the shorter screen side; it is also the basis of the
     * fixed button width.
     */
    private int popupWidth = 0;
    /**
     * Display time in milliseconds, since the countdown subtracts 1000 per one-second tick; read
     * in onCreate and 0 when the config value is empty.
     */
    private int showingTime = 0;
    /**
     * Countdown value shared by the timer thread and the touch listener, so every access is
     * synchronized on the activity.
     */
    private int remainingTime = 0;
    private PopupSettings config = null;

    /**
     * Builds the label laid over an image-backed bottom button, using the bottom button text color
     * and size; the color must be a string Color.parseColor accepts.
     */
    private View createMessageView(String msg) {
        TextView messageView = new TextView(this.context);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        messageView.setText(msg);
        messageView.setTextColor(Color.parseColor(this.config.getBottomBtnTextColor()));
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(10, 10, 10, 10);
        messageView.setTextSize(this.config.getBottomBtnTextSize());
        return messageView;
    }

    /**
     * Builds the horizontal bottom bar, holding one button per configured count for the message
     * type.
     */
    private View createButtonLayout() {
        LinearLayout layout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // The color key wins over the resource id key; with neither key the bar has no background.
        if (this.config.settings.containsKey("bottom_Background_color")) {
            layout.setBackgroundColor(Color.parseColor(this.config.getBottomBackgroundColor()));
        } else if (this.config.settings.containsKey("bottom_Background_res_id")) {
            layout.setBackgroundResource(this.config.getBottomBackgroundResId());
        }
        LinearLayout[] buttons = null;
        int buttonsSize = 0;

        // Types H and L use the rich button count and all other types the text button count; a
        // count of 0 leaves the bar empty.
        if(!"H".equals(this.popupData.type) && !"L".equals(this.popupData.type)) {
            buttonsSize = this.buttonCount;
        } else {
            buttonsSize = this.richButtonCount;
        }

        buttons = new LinearLayout[buttonsSize];

        if (buttonsSize != 0) {
            String s = "";
            for (int i = 0; i < buttonsSize; i++) {
                try {
                    s = this.buttonTexts[i];
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    Logger.error(e.getMessage());
                    s = "";
                }
                buttons[i] = (LinearLayout) createButton(s, i, buttonsSize);
                layout.addView(buttons[i]);
            }
        }
        return layout;
    }

    /**
     * Wraps one bottom button in a LinearLayout and returns the wrapper; index selects the
     * background resource and the click listener, so both must exist for every index below the
     * button count.
     */
    private View createButton(String msg, final int index, int totalcount) {
        View btn;
        LinearLayout linearlayout = new LinearLayout(context);
        // With exactly two buttons each gets width 0 and weight 50, so they split the bar evenly.
        // Any other count gives each button a fixed width of half the popup, e.g. 432 px for a
        // popupWidth of 864.
        if(totalcount == 2){
            layoutParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
            layoutParams.weight = 50;
        }else {
            layoutParams = new LinearLayout.LayoutParams(popupWidth/2, WRAP_CONTENT);
        }
        layoutParams.setMargins(15,15,15,15);
        linearlayout.setLayoutParams(layoutParams);

        // When the button resource key is set, the wrapper itself is the clickable button and
        // shows the label only if the text state flag is on; otherwise a standard Button fills the
        // wrapper.
        if (this.config.settings.containsKey("bottom_btn_res_id")) {
            linearlayout.setBackgroundResource(this.buttonResIds[index]);
            if(this.config.getBottomBtnTextState()) {
                linearlayout.addView(createMessageView(msg));
            }
            btn = linearlayout;
        } else {
            Button iButton = new Button(this.context);
            btn = iButton;
            iButton.setText(msg);
            linearlayout.addView(btn, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }

        // Text messages dispatch to the text button listener at this index, and types H and L to
        // the rich button listener.
        btn.setOnClickListener(!"H".equals(this.popupData.type) && !"L".equals(this.popupData.type) ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.getBottomBtnTextListener(index).onClick();
            }
        } : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.getBottomBtnRichClickListener(index).onClick();
            }
        });

        return linearlayout;
    }

    /**
     * Removes the target-densitydpi entry only when it is written exactly with its leading comma
     * and space, e.g. "width=device-width, target-densitydpi=device-dpi" becomes
     * "width=device-width"; other spellings stay as they are.
     */
    private String removeDensityParam(String content) {
        if(content.indexOf("target-densitydpi") != -1) {
            return content.replace(", target-densitydpi=device-dpi", "");
        }
        return content;
    }

    /**
     * config 설정 내용 로딩
     */
    private void loadPopupConfig() {
        // Copies the button counts, resources and labels into fields before the code-built popup
        // is assembled; showPopup calls this on each code-built render, so each render reads the
        // current settings.
        this.buttonCount = this.config.getBottomTextBtnCount();
        this.richButtonCount = this.config.getBottomRichBtnCount();
        this.buttonResIds = this.config.getBottomBtnResIds();
        this.buttonTexts = this.config.getBottomBtnTextNames();
    }

    /**
     * 리치 메시지 팝업 생성
     */
    private View createRichPopup(String msg) {
        Logger.info("getRichPopup");
        this.layoutParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        this.layoutParams.weight = 1;
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // Background follows the same rule as the other sections: the color key first, then the
        // resource id key, otherwise none.
        if (this.config.settings.containsKey("content_background_color")) {
            linearLayout.setBackgroundColor(Color.parseColor(this.config.getContentBackgroundColor()));
        } else if (this.config.settings.containsKey("content_background_res_id")) {
            linearLayout.setBackgroundResource(this.config.getContentBackgroundResId());
        }
        // The WebView and the progress bar share this one params instance, each with weight 1 in
        // the vertical column.
        this.layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        this.layoutParams.weight = 1;
        this.webView = new WebView(this.context);
        this.webView.setLayoutParams(layoutParams);
        ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar starts at 50 until the first progress callback installed by setupWebView
        // replaces the value.
        int progress = 50;
        progressBar.setProgress(progress);
        progressBar.setLayoutParams(this.layoutParams);

        //webview setting
        setupWebView(progressBar, msg);

        // The top bar is added only when the flag is exactly Boolean.TRUE, so null counts as off.
        if (Boolean.TRUE.equals(config.getTopLayoutFlag())) {
            linearLayout.addView(createTopView());
        }
        // The column order is top bar, page, progress bar, then button bar.
        linearLayout.addView(this.webView);
        linearLayout.addView(progressBar);
        linearLayout.addView(createButtonLayout());
        return linearLayout;
    }

    /**
     * 텍스트 팝업 생성
     */
    private View createTextPopup(String msg) {
        Logger.info("getTextPopup");
        LinearLayout layout = new LinearLayout(this.context);
        this.layoutParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        this.layoutParams.weight = 1;
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // The color key wins over the resource id key for the content background.
        if (this.config.settings.containsKey("content_background_color")) {
            layout.setBackgroundColor(Color.parseColor(this.config.getContentBackgroundColor()));
        } else if (this.config.settings.containsKey("content_background_res_id")) {
            layout.setBackgroundResource(this.config.getContentBackgroundResId());
        }
        this.layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        this.layoutParams.setMargins(15, 15, 15, 15);
        this.textView = new TextView(this.context);
        this.textView.setLayoutParams(this.layoutParams);
        // Text stays black when no content text color is configured.
        int textColor = Color.BLACK;
        if (this.config.getContentTextColor() != null) {
            textColor = Color.parseColor(this.config.getContentTextColor());
        }
        this.textView.setTextColor(textColor);
        this.textView.setTextSize(this.config.getContentTextSize());
        this.textView.setText(msg);
        // A null flag is treated as false, so the top bar appears only when it is explicitly
        // enabled.
        Boolean bool = this.config.getTopLayoutFlag();
        if (bool == null) bool = Boolean.FALSE;
        if (bool) layout.addView(createTopView());
        layout.addView(textView);
        layout.addView(createButtonLayout());
        return layout;
    }

    /**
     * 상단 바 생성
     */
    private View createTopView() {
        View topView = null;
        LinearLayout topLayout = new LinearLayout(this.context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setLayoutParams(layoutParams);
        topLayout.setPadding(15, 15, 15, 15);

        // The color key wins over the resource id key; with neither, the bar keeps no background.
        if (this.config.settings.containsKey("top_background_color")) {
            topLayout.setBackgroundColor(Color.parseColor(this.config.getTopBackgroundColor()));
        } else if (this.config.settings.containsKey("top_background_res_id")) {
            topLayout.setBackgroundResource(this.config.getTopBackgroundResId());
        }
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // A title type of "text" gives a centered TextView and "image" gives a fit-centered
        // ImageView; any other value, null included, returns the bar with padding and background
        // but no content.
        String type = this.config.getTopTitleType();
        if ("text".equals(type)) {
            TextView iTopView = new TextView(this.context);
            topView = iTopView;
            topView.setLayoutParams(layoutParams);
            iTopView.setGravity(Gravity.CENTER);
            iTopView.setTextColor(Color.parseColor(this.config.getTopTextColor()));
            iTopView.setTextSize(this.config.getTopTextSize());
            iTopView.setText(this.config.getTopTitleTextData());
        } else if ("image".equals(type)) {
            ImageView iTopView = new ImageView(this.context);
            topView = iTopView;
            topView.setLayoutParams(layoutParams);
            iTopView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iTopView.setImageResource(this.config.getTopTitleResId());
        } else {
            return topLayout;
        }
        topLayout.addView(topView);
        return topLayout;
    }

    /**
     * 
     * @param view
     * @param data 메시지
     */
    private void bindXmlRichPopup(View view, String data) {
        Logger.info("getXMLRichPopup");
        // Views in the inflated layout are looked up through the settings by a numeric kind and a
        // tag name; the casts require a ProgressBar and a WebView to be found.
        ProgressBar progressBar = (ProgressBar) this.config.findView(view, 4, "ContentProgressBar");
        this.webView = (WebView) this.config.findView(view, 3, "ContentWebView");
        //webview setting
        setupWebView(progressBar, data);
        // Button types and tag names are parallel arrays, so tagNames needs at least as many
        // entries as types; each found view gets a click listener for its index.
        final String[] types = this.config.getXmlRichButtonTypes();
        final String[] tagNames = this.config.getXmlRichButtonTagNames();
        for (int i = 0; i < types.length; i++) {
            final int index = i;
            this.config.findView(view, this.config.viewTypeToState(types[i]), tagNames[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rich XML buttons dispatch through the text button listener, unlike
                    // code-built rich buttons.
                    config.getBottomBtnTextListener(index).onClick();
                }
            });
        }
    }

    /**
     * 
     * @param view
     * @param data 메시지
     */
    private void bindXmlTextPopup(View view, String data) {
        Logger.info("getXMLTextPopup");
        // The inflated text layout must hold a TextView under the ContentTextView tag, and it
        // shows the raw message.
        this.textView = (TextView) this.config.findView(view, 1, "ContentTextView");
        this.textView.setText(data);
        // Each button view is found by the kind derived from its type and by the tag name at the
        // same index.
        final String[] types = this.config.getXmlTextButtonTypes();
        final String[] tagNames = this.config.getXmlTextButtonTagNames();
        for (int i = 0; i < types.length; i++) {
            final int index = i;
            this.config.findView(view, this.config.viewTypeToState(types[i]), tagNames[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.getBottomBtnTextListener(index).onClick();
                }
            });
        }
    }

    /**
     * webview 설정 및 html render
     * @param progressBar
     * @param content Html
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(final ProgressBar progressBar, final String content) {
        // Clears cache, history and form data so that a reused WebView shows nothing of an earlier
        // message.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes pages load from the network rather than from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
        webSettings.setGeolocationEnabled(true); 
        webSettings.setDomStorageEnabled(true); 
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON); 
        webSettings.setSafeBrowsingEnabled(true); 
        webSettings.setDefaultTextEncodingName("utf-8"); 
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); 
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); 
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); 
        // Until the user touches the page, URLs with the tms: prefix are consumed and all other
        // URLs load inside the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.error("webViewClient:url="+url);
                if (url.startsWith(TMS_SCHEME_PREFIX)) {
                    return true;
                }
                return false;
            }
        });
        // Mirrors load progress on the bar and hides the bar once progress reaches 100.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Exposes a bridge to page script under the name tms; it is removed again below when a
        // remote URL is loaded.
        RichPopupJsBridge bridge = new RichPopupJsBridge(context);
        webView.addJavascriptInterface(bridge, "tms");

        // Type L content that starts with "http" loads as a URL without the bridge. Any other
        // content is treated as HTML: the script read by SdkSettings is appended, the density
        // entry is stripped, and the page loads with a fixed tms-scheme base URL.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if("L".equals(popupData.type) && content.startsWith("http")){
                    // a remote page gets no bridge; only the popup's own content calls it
                    webView.removeJavascriptInterface("tms");
                    webView.loadUrl(content);
                } else {
                    String script = SdkSettings.readTmsSdkScript(context);
                    String payload = content + script;
                    payload = removeDensityParam(payload);
                    webView.loadDataWithBaseURL("tms://popup.example/", payload, "text/html", "utf-8", null);
                }
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // a touch restarts the auto-close countdown
                synchronized (PushPopupActivity.this) {
                    // Raises the countdown back to the full display time; e.g. with showingTime
                    // 5000 and 2000 left, a touch resets it to 5000.
                    if (remainingTime < showingTime) {
                        remainingTime = showingTime;
                    }
                }
                // Any touch other than a move installs a client that stores every later URL in the
                // settings and notifies the rich web link touch listener; the WebView then does
                // not load that URL itself.
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    ((WebView)v).setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Logger.error("webViewClient:url="+url);
                            config.setPrefWebLinkUrl(url);
                            config.getWebLinkRichTouchListener().onTouch();
                            return true;
                        }
                    });
                }
                // Returning false passes the event on to the WebView, so scrolling and taps still
                // work.
                return false;
            }
        });
    }

    /**
     * Activity가 처음 생성 될 때 실행 (Activity의 멤버변수 등의 초기화 담당)
     * @param savedInstanceState
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, which this method calls last.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = this;
        // All styling and listeners come from the settings held by the NotificationPopup
        // singleton, and those settings are given a reference to this activity.
        PopupSettings popupSettings = NotificationPopup.getInstance(context).popupSettings;
        config = popupSettings;
        popupActivity2 = this;
        popupSettings.setPopupActivity(this);

        int[] screenSize = DeviceInfo.getScreenSize(this);
        int width = screenSize[0];
        int height = screenSize[1];
        // Example: a 1080 by 1920 screen gives round(1080 * 0.8) = 864.
        this.popupWidth = (int) Math.round(((width >= height) ? height : width) * 0.8);

        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        this.rootLayout.setGravity(Gravity.CENTER);
        this.rootLayout.setPadding(50, 50, 50, 50);
        // The timer must exist before showPopup runs, because showPopup cancels it first.
        this.timer = new Timer();

        // The configured value must be an integer string; when it is empty, showingTime stays 0
        // and the countdown closes the popup on its second tick, about one second after showing.
        if(!StringUtils.isEmpty(AssetConfig.getConfigValue(context, "push_popup_showing_time"))) {
            this.showingTime = Integer.valueOf(AssetConfig.getConfigValue(context, "push_popup_showing_time"));
        }

        // From API 33 a runtime-registered receiver must declare its export state, and here it is
        // not exported; onDestroy unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(popupChangeReceiver, new IntentFilter("receiver_popup_change"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(popupChangeReceiver, new IntentFilter("receiver_popup_change"));
        }

        // The popup is built into rootLayout before rootLayout becomes the content view.
        showPopup(getIntent());
        setContentView(rootLayout);
    }

    /**
     * perform any final cleanup before an activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that its task does not call finish after destruction.
        this.timer.cancel();
        if (popupActivity2 == this) {
            popupActivity2 = null;
        }
        if (this.webView != null) {
            // Replaces the page with empty content.
            this.webView.loadData("", "Text/html", "UTF8");
        }
        // Pairs with the registration in onCreate; context is this activity.
        context.unregisterReceiver(popupChangeReceiver);
    }

    /**
     *
     * @param intent the data received
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds the popup for the new message on this same instance and restarts the countdown.
        showPopup(intent);
    }

    /**
     * perform any steps necessary to make a Webview go active
     */
    @Override
    protected void onResume() {
        // WebView.onResume is called through reflection and any exception is ignored, including
        // the NullPointerException when a text popup has no WebView; resumeTimers is then skipped
        // as well.
        try {
            Method method = WebView.class.getMethod("onResume");
            method.invoke(this.webView);
            this.webView.resumeTimers();
        } catch (Exception e) {}

        super.onResume();
        // Zero animation resources make the popup appear without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Renders the message carried by the intent and restarts the countdown; a null intent only
     * logs an error and leaves the current popup and timer untouched.
     */
    public void showPopup(Intent intent) {
        if (intent == null) {
            Logger.error("PushPopupActivity : getIntent is null!");
            return;
        }
        View popup = null;
        popupData = new PushMessage(intent.getExtras());
        Logger.info(""+popupData);
        // Marks the message id as read in the settings before anything is drawn.
        config.setReadList(popupData.msgId);
        // A null XML flag counts as false; when it is true, types H and L inflate the rich layout
        // resource and all other types the text layout resource.
        Boolean bool = this.config.getXmlAndDefaultFlag();
        if (bool == null) bool = Boolean.FALSE;
        if (bool) {
            if ("H".equals(popupData.type) || "L".equals(popupData.type)) {
                popup = inflater.inflate(this.config.getLayoutRichResId(), null);
                bindXmlRichPopup(popup, popupData.msg);
            } else {
                popup = inflater.inflate(this.config.getLayoutTextResId(), null);
                bindXmlTextPopup(popup, popupData.msg);
            }
        } else {
            // Code-built path: the outer column is popupWidth wide and centered, and its
            // background follows the same color-then-resource rule as the other sections.
            loadPopupConfig();
            popup = new LinearLayout(this.context);
            layoutParams = new LinearLayout.LayoutParams(popupWidth, WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            popup.setLayoutParams(layoutParams);
            ((LinearLayout) popup).setOrientation(LinearLayout.VERTICAL);

            if (this.config.settings.containsKey("popup_background_color")) {
                popup.setBackgroundColor(Color.parseColor(this.config.getPopupBackgroundColor()));
            } else if (this.config.settings.containsKey("popup_background_res_id")) {
                popup.setBackgroundResource(this.config.getPopupBackgroundResId());
            }

            View contentView = null;
            if ("H".equals(popupData.type) || "L".equals(popupData.type)) {
                contentView = createRichPopup(popupData.msg);
            } else {
                contentView = createTextPopup(popupData.msg);
            }
            ((LinearLayout) popup).addView(contentView);
        }

        // Removing the old views first lets onNewIntent replace a shown popup instead of stacking
        // a second one beside it.
        this.rootLayout.removeAllViews();
        this.rootLayout.addView(popup);

        //hide timer
        this.timer.cancel();
        // A cancelled Timer rejects new tasks, so a fresh one is created for each render.
        this.timer = new Timer();
        synchronized (this) {
            this.remainingTime = this.showingTime;
        }
        // The task runs at once and then every second, subtracting 1000 while the value is above
        // -1 and finishing the activity once it is not. Example: showingTime 3000 becomes 2000,
        // 1000, 0 and -1000 on the first four ticks, and the fifth tick, about four seconds after
        // showing, finishes.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (PushPopupActivity.this) {
                    if (remainingTime > -1) {
                        remainingTime -= 1000;
                    } else {
                        timer.cancel();
                        finish();
                    }
                }
            }

        }, 0, 1000);
    }

    /**
     * Handles the receiver_popup_change action by swapping the shown message in place, without
     * rebuilding views or restarting the countdown.
     */
    BroadcastReceiver popupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent extras become the current message before the posted UI update runs.
            popupData = new PushMessage(intent.getExtras());
            // Handler() binds to the looper of the thread running onReceive, so the update is
            // posted back to that thread.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    Logger.error("Push Popup Receiver!!!");           
                    // Type T updates the TextView and types H and L reload the WebView; if the
                    // matching view was never built, nothing on screen changes.
                    if ("T".equals(popupData.type) && textView != null) {
                        textView.setText(popupData.msg);    
                    } else if (("H".equals(popupData.type) || "L".equals(popupData.type)) && webView != null) {
                        webView.loadData("", "Text/html", "UTF8");     
                        String content = popupData.msg;      
                        if("L".equals(popupData.type) && popupData.msg.startsWith("http")){
                            webView.removeJavascriptInterface("tms");
                            webView.loadUrl(content);         
                        } else {
                            // HTML content gets a fresh bridge, because an earlier URL load may
                            // have removed it, and loads with a null base URL and without the
                            // appended SDK script.
                            webView.addJavascriptInterface(new RichPopupJsBridge(PushPopupActivity.this), "tms");
                            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);   
                        }
                    }

                }
            });
        }
    };
}
