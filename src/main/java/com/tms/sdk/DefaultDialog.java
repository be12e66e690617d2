/*
 * Shows one push message as a popup Activity. In onCreate, the window is set up, the layout is
 * inflated, every view field is looked up, and a PushMessage is built from the launching Intent's
 * extras and passed to bindPushMessage. bindPushMessage styles the views from SdkSettings and
 * wires the buttons and overlay to close the dialog. It then fills the media area with a WebView
 * (types H and L) or a Volley-loaded image. The view fields are shared by every method and must be
 * assigned before bindPushMessage runs. Lifecycle callbacks pause, resume and finally destroy the
 * WebView, and onNewIntent replaces this instance with a fresh one.
 */
package com.tms.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tms.sdk.api.ApiClient;
import com.tms.sdk.api.RequestQueueManager;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.NotificationBuilder;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.view.BitmapCache;
import com.tms.sdk.view.RoundedImageView;
import com.tms.sdk.view.RoundedLinearLayout;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;

import model.PushMessage;

/**
 * 팝업 형태로 메시지를 보여주는 Activity 입니다.
 * Intent 의 extras 로 메시지 객체를 생성하여 정보를 보여 줍니다.
 */
public class DefaultDialog extends AppCompatActivity {
	/**
	 * Compared with SdkSettings.getCornerStyle in bindPushMessage. A configured value other than
	 * this or CORNER_STYLE_ROUNDED makes binding stop early, so the title, text, background and
	 * buttons are already set but the web or image area is never filled.
	 */
	public final static int CORNER_STYLE_SQUARE    = 1;
	private final static int CORNER_STYLE_ROUNDED    = 2;

	/**
	 * Every view field below is assigned by findViewById in onCreate just before bindPushMessage
	 * is called, so calling bindPushMessage earlier would dereference null.
	 */
	private RelativeLayout overlayLayout;
	private LinearLayout dialogLayout;
	private RoundedLinearLayout contentLayout;
	private RelativeLayout imageContainer;
	private ProgressBar progressBar;
	private TextView titleView;
	private TextView messageView;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Set to null at the end of onDestroy; onPause and onResume dereference it without a check, so
	 * they rely on running before destruction.
	 */
	private WebView webView;
	private RoundedImageView imageView;

	/**
	 * Strips only the exact substring ", target-densitydpi=device-dpi", all occurrences. Other
	 * spellings, such as one without the leading comma and space, stay as they are. Example:
	 * "width=device-width, target-densitydpi=device-dpi" becomes "width=device-width". A null
	 * argument would throw, and bindPushMessage passes msg only after checking it is non-empty.
	 */
	private String removeDensityParam(String pushBody) {
		if (pushBody.indexOf("target-densitydpi") != -1) {
			pushBody = pushBody.replace(", target-densitydpi=device-dpi", "");
		}
		return pushBody;
	}

	/**
	 * Builds an inline script block. It runs the rewrite only when window.pms.isReplaceLink()
	 * returns true, and isExecute limits it to one run. msgId and msgPushType come from the first
	 * meta tags with those names. Each anchor then gets a sequential linkSeq (1, 2, …) in document
	 * order, and each click calls window.pms.addRichClick with these three values.
	 */
	private String getReplaceLinkScript() {
		// msgId		: 메시지 아이디
		// linkSeq	: 링크 아이디
		// javascript:parent.location.href=

		StringBuilder sb = new StringBuilder();
		sb.append("\n<script type=\"text/javascript\">");
		sb.append("\nvar isExecute = false;");
		sb.append("\nvar prefix = 'javascript:parent.location.href=';");
		sb.append("\n");
		sb.append("\nvar replacePMSLink = function() {");
		sb.append("\n    if (isExecute) {");
		sb.append("\n        return false;");
		sb.append("\n    }");
		sb.append("\n    var metas = document.getElementsByTagName(\"meta\");");
		sb.append("\n    var msgId;");
		sb.append("\n    var msgPushType;");
		sb.append("\n    for (var metaName in metas) {");
		sb.append("\n        var metaTag = metas[metaName];");
		sb.append("\n        if (metaTag.name == 'msgId') {");
		sb.append("\n            if (msgId == null) {");
		sb.append("\n                msgId = metaTag.content;");
		sb.append("\n            }");
		sb.append("\n        } else if (metaTag.name == 'msgPushType') {");
		sb.append("\n            if (msgPushType == null) {");
		sb.append("\n                msgPushType = metaTag.content;");
		sb.append("\n            }");
		sb.append("\n        }");
		sb.append("\n    }");
		sb.append("\n");
		sb.append("\n    var result = '';");
		sb.append("\n    var body = document.body;");
		sb.append("\n    try {");
		sb.append("\n        linkSeq = 0;");
		sb.append("\n        result = body.innerHTML.replace(");
		sb.append("\n            /<a\\s*href\\s*=\\s*([\"']*)([^'\">\\s]+)\\1(.*?)>/g,");
		sb.append("\n            function($0, $1, $2, $3) {");
		sb.append("\n                return getATag(msgId, ++(linkSeq), msgPushType, $2);");
		sb.append("\n            }");
		sb.append("\n        );");
		sb.append("\n        body.innerHTML=result;");
		sb.append("\n        return true;");
		sb.append("\n    } catch (err) {");
		sb.append("\n        return false;");
		sb.append("\n    } finally {");
		sb.append("\n        isExecute = true;");
		sb.append("\n    }");
		sb.append("\n};");
		sb.append("\n");
		sb.append("\n// get a tag");
		sb.append("\nvar getATag = function(msgId, linkSeq, msgPushType, href) {");
		sb.append("\n    if (isAndroidPMS()) {");
		sb.append("\n        // android");
		sb.append("\n        var listener = 'return onClickPMS(\\'' + msgId + '\\', \\'' + linkSeq + '\\', \\'' + msgPushType + '\\');';");
		sb.append("\n        return '<a href=\\\"' + href + '\\\" onmousedown=\\\"' + listener + '\\\">';");
		sb.append("\n    } else  {");
		sb.append("\n        // ios");
		sb.append("\n        var idx = href.indexOf(prefix);");
		sb.append("\n        var url = idx < 0 ? href : href.substr(idx + prefix.length);");
		sb.append("\n");
		sb.append("\n        var aHref = (idx < 0 ? '' : prefix);");
		sb.append("\n        aHref += 'pms://||'+msgId+'||'+linkSeq+'||'+msgPushType+'||'+url;");
		sb.append("\n");
		sb.append("\n        return '<a href=\\\"' + aHref + '\\\">';");
		sb.append("\n    }");
		sb.append("\n}");
		sb.append("\n");
		sb.append("\nvar onClickPMS = function(msgId, linkSeq, msgPushType) {");
		sb.append("\n    try {");
		sb.append("\n        // android");
		sb.append("\n        window.pms.addRichClick(msgId, linkSeq, msgPushType);");
		sb.append("\n    } catch(err) {");
		sb.append("\n        // ios");
		sb.append("\n        // location.href='pms://||'+msgId+'||'+linkSeq+'||'+msgPushType;");
		sb.append("\n    }");
		sb.append("\n    return true;");
		sb.append("\n};");
		sb.append("\n");
		sb.append("\n// only android");
		sb.append("\nvar isAndroidPMS = function() {");
		sb.append("\n    try {return window.pms.isReplaceLink();} catch(err) {return false;}");
		sb.append("\n};");
		sb.append("\n");
		sb.append("\nif (isAndroidPMS()) {");
		sb.append("\n    // only android");
		sb.append("\n    replacePMSLink();");
		sb.append("\n}");
		sb.append("\n</script>");
		return sb.toString();
	}

	/**
	 * 메시지 데이터를 표시할 View 레이아웃과 액션을 설정합니다.
	 */
	private void bindPushMessage(final PushMessage pushMsg) {
		// title
		titleView.setTextSize(SdkSettings.getTitleTextSize(getApplicationContext()));
		titleView.setTextColor(SdkSettings.getTitleTextColor(getApplicationContext()));

		// content
		messageView.setTextSize(SdkSettings.getContentTextSize(getApplicationContext()));
		messageView.setTextColor(SdkSettings.getContentTextColor(getApplicationContext()));

		// left button
		if (TextUtils.isEmpty(SdkSettings.getLeftButtonText(getApplicationContext()))) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(SdkSettings.getLeftButtonText(getApplicationContext()));
			leftButton.setTextColor(SdkSettings.getLeftButtonTextColor(getApplicationContext()));
			leftButton.getBackground().setColorFilter(SdkSettings.getLeftButtonBackgroundColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String action = SdkSettings.getLeftButtonClickListenerAction(getApplicationContext());
					String receiver = SdkSettings.getLeftButtonClickReceiver(getApplicationContext());

					// The broadcast is sent only when a receiver class name is configured. The
					// class is resolved by reflection so the Intent is explicit. The launching
					// Intent's extras are forwarded and the action comes from settings. The dialog
					// closes whether or not the broadcast was sent.
					if (!TextUtils.isEmpty(receiver)) {
						try {
							// send broadcast
							Class<?> c = Class.forName(receiver);
							Bundle bundle = getIntent().getExtras();
							Intent i = new Intent(getApplicationContext(), c);
							i.putExtras(bundle);
							i.setAction(action);
							sendBroadcast(i);
						} catch (ClassNotFoundException e) {
							Logger.info("DefaultDialg left button click listener is not set or cannot found (" + receiver + ")");
						}
					}

					finish();
				}
			});
		}

		// right button
		if (TextUtils.isEmpty(SdkSettings.getRightButtonText(getApplicationContext()))) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(SdkSettings.getRightButtonText(getApplicationContext()));
			rightButton.setTextColor(SdkSettings.getRightButtonTextColor(getApplicationContext()));
			rightButton.getBackground().setColorFilter(SdkSettings.getRightButtonBackgroundColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String action = SdkSettings.getRightButtonClickListenerAction(getApplicationContext());
					String receiver = SdkSettings.getRightButtonClickReceiver(getApplicationContext());
					// A receiver class that cannot be found is only logged; finish still runs
					// afterwards.
					try {
						// send broadcast
						Class<?> c = Class.forName(receiver);
						Bundle bundle = getIntent().getExtras();
						Intent i = new Intent(getApplicationContext(), c);
						i.putExtras(bundle);
						i.setAction(action);
						sendBroadcast(i);
					} catch (ClassNotFoundException e) {
						Logger.info("DefaultDialg right button click listener is not set or cannot found (" + receiver + ")");
					}

					finish();
				}
			});
		}

		// overlay click
		if (SdkSettings.isCancellable(getApplicationContext())) {
			overlayLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			dialogLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// do nothing
				}
			});
		} else {
			overlayLayout.setOnClickListener(null);
		}

		// dim on outside 0x20000000 #20000000
		if (!SdkSettings.isDimOnOutside(getApplicationContext())) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			overlayLayout.setBackgroundColor(Color.parseColor("#20000000"));
		}

		// 그림자 설정
		if (SdkSettings.hasShadow(getApplicationContext())) {
			// setTranslationZ takes pixels, so the shadow elevation is 16 px regardless of screen
			// density.
			dialogLayout.setTranslationZ(16);
		}

		// set title, content text
		titleView.setText(NotificationBuilder.getInstance().formatText(pushMsg.title));
		messageView.setText(NotificationBuilder.getInstance().formatText(pushMsg.message));

		// contents background color
		contentLayout.setBackgroundColor(SdkSettings.getBackgroundColor(getApplicationContext()));

		// corner style
		if (CORNER_STYLE_SQUARE == SdkSettings.getCornerStyle(getApplicationContext())) {
			dialogLayout.setBackgroundResource(ResourceIds.Drawable2.dialogSquareBackground);
			contentLayout.setCornerRadius(getApplicationContext(), 0);
			imageView.setCornerRadii(0, 0, 0, 0);
		} else if (CORNER_STYLE_ROUNDED == SdkSettings.getCornerStyle(getApplicationContext())) {
			dialogLayout.setBackgroundResource(ResourceIds.Drawable2.dialogRoundedBackground);
			contentLayout.setCornerRadius(getApplicationContext(), 16);
			imageView.setCornerRadii(16, 16, 0, 0);
		} else {
			Logger.warn("unKnown CornerStyle..");
			return;
		}

		// web content or image
		if ("H".equals(pushMsg.type) || "L".equals(pushMsg.type)) {
			// HTML
			if (!TextUtils.isEmpty(pushMsg.msg)) {
				imageView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				imageContainer.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);

				// Resets the WebView's cache, history, form data and display before each load;
				// together with LOAD_NO_CACHE, the content is fetched fresh every time.
				webView.clearCache(true);
				webView.clearHistory();
				webView.clearFormData();
				webView.clearView();

				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);

				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setDisplayZoomControls(false);

				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setJavaScriptEnabled(false);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setLoadsImagesAutomatically(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.getSettings().setGeolocationEnabled(true);
				webView.getSettings().setDefaultTextEncodingName("utf-8");
				webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

				// WebSettings.MIXED_CONTENT_NEVER_ALLOW, MIXED_CONTENT_ALWAYS_ALLOW, MIXED_CONTENT_COMPATIBILITY_MODE
				webView.getSettings().setSafeBrowsingEnabled(true);
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

				// Hides the spinner once the page finishes, then flushes cookies to persistent
				// storage.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								webView.setVisibility(View.VISIBLE);
							}
						});
						CookieManager.getInstance().flush();
					}

					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						super.onReceivedError(view, request, error);
						Logger.info("webView onReceivedError()");
					}

					@Override
					public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
						super.onReceivedHttpError(view, request, errorResponse);
						Logger.info("webView onReceivedHttpError()");
					}

					// Returning true stops the WebView from navigating when a link is followed;
					// the URL is only logged.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Logger.info("webview shouldOverrideUrlLoading() url : " + url);
						return true;
					}
				});

				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
						// A second path to hide the spinner, in case progress reaches 100 without
						// a separate page-finished callback.
						if (newProgress >= 100) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									webView.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				});

				// webTagType = { L:link, H:html }
				if ("L".equals(pushMsg.type) && pushMsg.msg.startsWith("http")) {
					// LINK
					titleView.setVisibility(View.GONE);
					messageView.setVisibility(View.GONE);

					String url = pushMsg.msg;
					webView.loadUrl(url);

				} else {
					// HTML
					titleView.setVisibility(View.GONE);
					messageView.setVisibility(View.GONE);

					String baseURL = "tms://pms.example/";
					String mimeType = "text/html";
					String encoding = "utf-8";
					// The fixed base URL resolves relative references in the markup, and the
					// density parameter is stripped before loading.
					webView.loadDataWithBaseURL(baseURL, removeDensityParam(pushMsg.msg), mimeType, encoding, null);
				}

			} else {
				imageView.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				imageContainer.setVisibility(View.GONE);
			}
		} else {
			// The container and spinner are shown before the request; the spinner is hidden only
			// by the error callback or by a response that carries a bitmap.
			imageContainer.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(pushMsg.imageUrl)) {
				// image
				imageView.setVisibility(View.VISIBLE);

				// Clears the shared request queue's cache and makes a new BitmapCache on every
				// bind, so the image is downloaded again each time the dialog opens.
				RequestQueue mRequestQueue = RequestQueueManager.getInstance().getRequestQueue();
				mRequestQueue.getCache().clear();
				BitmapCache cache = new BitmapCache();
				ImageLoader mImageLoader = new ImageLoader(mRequestQueue, cache);
				mImageLoader.get(pushMsg.imageUrl, new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the spinner is hidden; the image view stays visible with
						// no bitmap.
						Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeError(error));
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// Volley's ImageLoader may call back immediately with a null bitmap while
						// the request is still running. These checks ignore that call and wait for
						// the real result.
						if (response == null) {
							return;
						}

						if (response.getBitmap() == null) {
							return;
						}

						imageView.setImageBitmap(response.getBitmap());
						imageView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				});
			} else {
				imageView.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				imageContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void finish() {
		// Every close path goes through here: the buttons, the overlay and onNewIntent. When
		// transitions are enabled, the exit animation is applied after the base finish.
		super.finish();
		if (SdkSettings.hasTransition(getApplicationContext())) {
			overridePendingTransition(ResourceIds.Anim.dialogHold, ResourceIds.Anim.dialogExit);
		}
	}

	/**
	 * Escapes characters that URLDecoder would reject or change before decoding. Example:
	 * "100%+off%20" becomes "100%25%2Boff%20", which decodes to "100%+off ". If decoding throws,
	 * the escaped text is returned.
	 */
	public String decodeUrl(String text) {

		// URLDecoder.decode() 사용 시 단독 % 기호는 IllegalArgumentException 을 발생시키고
		// + 기호는 공백으로 바뀌므로 전처리 작업 수행
		text = text.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
		text = text.replaceAll("\\+", "%2B");

		try {
			text = URLDecoder.decode(text, "utf-8");

		} catch (UnsupportedEncodingException e) {
			Logger.error(e.getMessage());
		}

		return text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, otherwise Android throws; the
		// transparent window background lets the overlay layout draw the backdrop.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		if (SdkSettings.hasTransition(getApplicationContext())) {
			// The enter animation is applied here, and the matching exit animation in finish, only
			// when transitions are enabled.
			overridePendingTransition(ResourceIds.Anim.dialogEnter, ResourceIds.Anim.dialogHold);
		}

		if (getActionBar() != null) {
			getActionBar().hide();
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// show on lockscreen
		if(SdkSettings.isShowOnLockScreen(getApplicationContext())){
			// Keeps the screen on, dismisses the keyguard and shows the dialog over the lock
			// screen only when this setting is enabled.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		setContentView(ResourceIds.Layout.defaultDialog);

		this.overlayLayout = (RelativeLayout) findViewById(ResourceIds.Id.dialogOverlay);
		dialogLayout = (LinearLayout) findViewById(ResourceIds.Id.dialogLayout);
		this.contentLayout = (RoundedLinearLayout) findViewById(ResourceIds.Id.dialogContent);
		this.imageContainer = (RelativeLayout) findViewById(ResourceIds.Id.dialogImageContainer);
		this.titleView = (TextView) findViewById(ResourceIds.Id.dialogTitle);
		this.messageView = (TextView) findViewById(ResourceIds.Id.dialogMessage);
		this.leftButton = (Button) findViewById(ResourceIds.Id.dialogLeftButton);
		this.rightButton = (Button) findViewById(ResourceIds.Id.dialogRightButton);
		this.webView = (WebView) findViewById(ResourceIds.Id.dialogWebView);
		this.imageView = (RoundedImageView) findViewById(ResourceIds.Id.dialogImage);
		this.progressBar = (ProgressBar) findViewById(ResourceIds.Id.dialogProgress);

		// All message data comes from the launching Intent's extras; bindPushMessage starts any
		// web or image load before the cookie setup below.
		PushMessage pushMsg = new PushMessage(getIntent().getExtras());
		this.bindPushMessage(pushMsg);

		// Enables cookies, including third-party cookies for this WebView, so pages loaded in the
		// dialog can keep session state.
		CookieSyncManager.createInstance(DefaultDialog.this);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears and destroys the WebView, then drops the reference so it can be collected.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.clearView();
		webView.destroy();
		webView = null;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Closes this dialog and starts a new one carrying the new Intent's extras, so the views
		// are rebound from scratch rather than updated in place.
		finish();

		Intent i = new Intent(getApplicationContext(), DefaultDialog.class);
		i.putExtras(intent);
		startActivity(i);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// pauseTimers pauses JavaScript timers for all WebViews in the process, not just this one;
		// onResume resumes them.
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Calls WebView.onResume by reflection. Any failure is only printed, and resumeTimers
			// still runs to undo the pause from onPause.
			WebView.class.getMethod("onResume").invoke(webView);
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
		}
		webView.resumeTimers();
	}

}
