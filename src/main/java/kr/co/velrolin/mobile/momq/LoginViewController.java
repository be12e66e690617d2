/*
 * Runs a login dialog shown over a WebView. It binds the dialog's views, shows or hides sections
 * from cached settings, and routes taps on its buttons and checkboxes. Member login runs as two
 * background tasks: the first posts the id and password and gets a pipe-separated reply, and the
 * second posts tokens from that reply. On a JSON success the second task stores user data in
 * preferences and loads the member page. Outcomes reach the host as message codes through the
 * handler, while the AppSession singleton carries loading state, current page and login tokens.
 * createDialog must run before any listener fires, because it binds the view fields the listeners
 * read.
 */
package kr.co.velrolin.mobile.momq;

import static kr.co.velrolin.mobile.momq.util.AppSession.PageType.NONE;
import static kr.co.velrolin.mobile.momq.util.AppUtils.LogLevel.ERROR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.CryptoUtil;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;
import kr.co.velrolin.mobile.momq.util.MessageDialog;
import kr.co.velrolin.mobile.momq.util.PrefStore;
import kr.co.velrolin.mobile.momq.util.PushAgreeTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one login dialog at a time. The dialog field is filled by createDialog and cleared by
 * dismissDialog, and the background tasks below read the same input fields and outer progress
 * dialog.
 */
@SuppressLint("NewApi")
public class LoginViewController {
	
	/**
	 * Context for every dialog, toast and window-size lookup made here.
	 */
	private Activity activity;
	/**
	 * Inflated login layout: it is searched for each view in createDialog and becomes the dialog's
	 * content.
	 */
	private View rootView;
	/**
	 * Non-null from createDialog until dismissDialog; resizeDialog returns early while it is null.
	 */
	private BackPressDialog dialog;
	/**
	 * Target of every page load: join, lost password, guest order list, social login and the
	 * member page after login.
	 */
	private WebView webView;
	/**
	 * Receives code 1 (back with an http tag, or login done), 2 (goBack) or 3 (login done while
	 * the session was loading).
	 */
	protected MainActivity.MainHandler handler;
	
	private static final int	UNUSED_FLAG = 1;
	/**
	 * Mirrors the invite checkbox; the confirm button on the unsafe-device notice forces it back
	 * to false.
	 */
	private boolean inviteChecked = false;
	private boolean guestOrderChecked = false;
	/**
	 * Set to true by dismissDialog and by a back press on the dialog, then read through
	 * isFinished.
	 */
	private boolean finished = false;
	/**
	 * Path loaded a second time after a successful login, but only when it starts with "/m/" or
	 * "m/"; it is also handed to the session as the sub URL.
	 */
	private String directLink;
	/**
	 * Written only through setTempId; setCookies sends it as a cookie when it is non-empty.
	 */
	private String tempId;
	private String adultId;
	
	private EditText idInput;
	private EditText passwordInput;
	private EditText inviteInput;
	private EditText orderNumberInput;
	private EditText orderNameInput;
	
	private Button autoLoginButton;
	private Button inviteCheckButton;
	private Button loginButton;
	private Button joinButton;
	private Button lostPassButton;
	private Button backButton;
	private Button orderLookupButton;
	
	private ImageView autoLoginCheckImage;
	
	private CheckBox inviteCheckBox;
	private CheckBox guestOrderCheckBox;
	private CheckBox socialCheckBox;
	
	private LinearLayout closeLayout;
	private LinearLayout inviteLayout;
	private LinearLayout guestOrderLayout;
	private LinearLayout socialLayout;
	
	/**
	 * Toggled by the auto login button and reset to false by createDialog; a successful login
	 * sends it as "Y" or "N".
	 */
	private boolean autoLoginChecked;
	/**
	 * These three flags are read from settings in createDialog, where only the value "Y" enables a
	 * button; they control which social buttons stay visible.
	 */
	private boolean facebookEnabled;
	private boolean kakaoEnabled;
	private boolean naverEnabled;
	/**
	 * Holds the last validate result, where true means a required field was empty.
	 */
	private boolean validationFailed = false;
	
	/**
	 * Shown by the login button before SslLoginStepTask starts, then dismissed by whichever step
	 * ends the flow. RecommendIdCheckTask uses a separate field with the same name.
	 */
	private MessageDialog progressDialog;
	/**
	 * Settings value under the invitation key; "false" hides the invite checkbox.
	 */
	private String joinEnabled;
	
	/**
	 * Base64 of the typed id. It is set just before RecommendIdCheckTask starts, because the
	 * task's background method reads it.
	 */
	private String encodedId;
	/**
	 * Written by TwoStepLoginTask on its background thread and read in its onPostExecute, which
	 * saves it as PREF_USER_NAME.
	 */
	private String userName;
	
	private static final int DIALOG_NO_TITLE = 1;
	/** 로그인 1단계(SSL) 주소 */
	public static String sslLoginUrl = "https://ssl.makeshop.co.kr/ssl/msecure_ssl.html";
	/** 로그인 2단계 주소 (%s = 설정의 server) */
	public static String memberLoginUrl = "https://%s.makeshop.co.kr/list/API/mellelix_login.html";
	protected boolean isInviteChecked() {
		return inviteChecked;
	}
	protected boolean isGuestOrderChecked() {
		return guestOrderChecked;
	}
	/**
	 * Only stores references. No view is looked up here, so the listeners must not run before
	 * createDialog.
	 */
	public LoginViewController(Activity activity, View rootView,
							   String directLink, WebView webView, MainActivity.MainHandler handler, ValueCallback<String> vc) {
		this.activity 		= activity;
		this.rootView 		= rootView;
		this.directLink 	= directLink;
		this.webView 		= webView;
		this.handler 		= handler;
	}
	/**
	 * Shared by the invite, guest order and social checkboxes, and chooses its branch by view id.
	 * Each branch shows its section when checked and hides it when unchecked.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
			int id = btn.getId();
			// Layout given to whichever section is opened: full width, height wrapping its
			// content, 20 px bottom margin.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 20;
			// The device check runs on every change of any of the three boxes, though only the
			// invite branch uses it.
			boolean isSafeDevice = AppUtils.isSafeDevice(activity);
			AppUtils.logMessage(ERROR,"+++++++++++++++" + isSafeDevice);
			if (id == R.id.invite_check) {
				inviteChecked = isChecked;
				if (isChecked) {
					/**
					 * Check Safety Mode
					 */
					if(!isSafeDevice){
						final Dialog dialog = new Dialog(activity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_message);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

						Button confirmBtn = (Button)dialog.findViewById(R.id.auth_btn);
						confirmBtn.setText(android.R.string.ok);
						TextView messageText = (TextView)dialog.findViewById(R.id.dialog_message);
						messageText.setMovementMethod(new ScrollingMovementMethod());
						messageText.setText(activity.getResources().getString(R.string.root_device_alert));

						dialog.setCancelable(false);

						WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
						WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
						Display display = wm.getDefaultDisplay();
						Point size = new Point();
						display.getSize(size);
						// Example: a 1080 px wide screen gives a 864 px dialog, and the text width
						// becomes (int)(864 * 0.8) = 691 px.
						int width = (int) (size.x * 0.8); // Display 사이즈의 80%
						lp.width = width;
						int result = (int) (width * 0.8);
						messageText.setWidth(result);
						dialog.show();

						confirmBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								inviteLayout.setVisibility(View.GONE);
								inviteInput.setText("");
								inviteChecked = false;
								// Unchecking the box calls this listener again with isChecked
								// false, which reaches the hide-and-clear branch below a second
								// time; the result is the same.
								inviteCheckBox.setChecked(false);
								dialog.dismiss();
							}
						});
					}
					else {
						inviteLayout.setLayoutParams(params);
						inviteLayout.setVisibility(View.VISIBLE);
						inviteInput.requestFocus();
					}
				}
				else {
					inviteLayout.setVisibility(View.GONE);
					inviteInput.setText("");
				}
			}
			else if (id == R.id.guest_order_check) {
				guestOrderChecked = isChecked;
				if (isChecked) {
					guestOrderLayout.setLayoutParams(params);
					guestOrderLayout.setVisibility(View.VISIBLE);
					orderNameInput.requestFocus();
				}
				else {
					guestOrderLayout.setVisibility(View.GONE);
					orderNameInput.setText("");
					orderNumberInput.setText("");
				}
			}
			else if (id == R.id.social_login_check) {
				if (isChecked) {
					socialLayout.setLayoutParams(params);
					socialLayout.setVisibility(View.VISIBLE);
					Button facebookButton = (Button) rootView.findViewById(R.id.facebook_login_btn);
					Button kakaoButton = (Button) rootView.findViewById(R.id.kakao_login_btn);
					Button naverButton = (Button) rootView.findViewById(R.id.naver_login_btn);
					// Disabled services lose their buttons. With the third button hidden, the last
					// remaining button takes weight 1 and no right margin. Example: first on,
					// second off, third off gives the first button the layout; first on, second
					// on, third off gives it to the second.
					if (!facebookEnabled) 	facebookButton.setVisibility(View.GONE);
					if (!kakaoEnabled) 		kakaoButton.setVisibility(View.GONE);
					if (!naverEnabled) {
						naverButton.setVisibility(View.GONE);
						LayoutParams par = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						par.rightMargin = 0;
						par.weight		 = 1;
						if (!kakaoEnabled) facebookButton.setLayoutParams(par);
						else kakaoButton.setLayoutParams(par);
					}
					// Listeners are set each time the section opens. Setting them again only
					// replaces the same listener.
					facebookButton.setOnClickListener(clickListener);
					kakaoButton.setOnClickListener(clickListener);
					naverButton.setOnClickListener(clickListener);
				}
				else {
					socialLayout.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * One handler for every button in the dialog, chosen by view id. Branches that leave for a web
	 * page close the dialog after starting the load.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AppSession session = AppSession.getInstance();
			int id = v.getId();
			// Close: clears loading, sends code 2 through goBack and sets the page to NONE. goBack
			// also sets NONE, so the line after it repeats that.
			if (id == R.id.login_close_text) {
				dismissDialog();
				
				session.setLoading(false);
				goBack();
				session.setCurrentPage(NONE);
			}
			else if (id == R.id.login_back_btn) {
				dismissDialog();
				
				session.setLoading(false);
				// Back: a session tag starting with "http" sends code 1 to the handler instead of
				// calling goBack's code 2.
				String tag = session.getTag();
				if (tag != null && tag.startsWith("http")) {
					handler.sendEmptyMessage(1);
				}
				else 
					goBack();
				session.setCurrentPage(NONE);
			}
			else if (id == R.id.invite_check_btn) {
				// True means the invite field is empty. The server check starts only when it is
				// filled.
				validationFailed = validateInviteCode();
				if (!validationFailed) {
					// Base64.DEFAULT output ends with a line break, which is part of the value
					// sent as user_id.
					encodedId = Base64.encodeToString(idInput.getText().toString().getBytes(), Base64.DEFAULT);
					new RecommendIdCheckTask(activity).execute();
				}
			}
			else if (id == R.id.login_btn) {
				validationFailed = validateLogin();
				if (!validationFailed) {
					// This progress dialog stays up through both login steps, and the task that
					// ends the flow dismisses it.
					progressDialog = MessageDialog.showDialog(activity, "", "", true,
							false, null);
					new SslLoginStepTask(activity).execute();
				}
			}
			else if (id == R.id.join_btn) {
				String useJoin = AppConstants.settingsCache.get(AppConstants.useJoin);
				// The value "false" shows a notice and returns before the join page loads, so the
				// login dialog stays open.
				if (useJoin.equals("false")) {
					final Dialog dialog = new Dialog(activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_message);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					
					Button confirmBtn = (Button)dialog.findViewById(R.id.auth_btn);
					confirmBtn.setText(android.R.string.ok);
					TextView messageText = (TextView)dialog.findViewById(R.id.dialog_message);
					messageText.setMovementMethod(new ScrollingMovementMethod());
					messageText.setText("모바일에서 회원가입이 불가능합니다.\n고객센터로 문의해 주세요.");
					
					dialog.setCancelable(false);

					WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					Display display = wm.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = (int) (size.x * 0.8); // Display 사이즈의 80%
					lp.width = width;
					int result = (int) (width * 0.8);
					messageText.setWidth(result);
					dialog.show();

					confirmBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					return;
				}
				webView.loadUrl(AppConstants.homeUrl + "m/join_contract.html");
				dismissDialog();
			}
			else if (id == R.id.lostpass_btn) {
				// The push flag is set on the session before the lost password page loads.
				session.setPushEnabled(true);
				webView.loadUrl(AppConstants.homeUrl + "m/lostpass.html");
				dismissDialog();
			}
			else if (id == R.id.order_lookup_btn) {
				// Runs only when both guest fields are filled; validateGuestOrder returns true on
				// the first empty one.
				if (!validateGuestOrder()) {
					String encodedName = "";
					String name = orderNameInput.getText().toString();
					try {
						// The name is URL-encoded as EUC-KR. If that throws, encodedName stays ""
						// and the post goes out with an empty name.
						encodedName = URLEncoder.encode(name, "euc-kr");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					byte[] bytess = EncodingUtils.getBytes(name, "BASE64");
					String s = new String(bytess, 0, bytess.length);
					
					// Sent as a POST form body rather than a query string. postUrl carries the
					// bytes as the request body.
					String postData = String.format("order_type=guest&order_name=%s&order_number=%s", encodedName, orderNumberInput.getText().toString());

					webView.postUrl(AppConstants.homeUrl + "m/order_list.html", postData.getBytes());
					dismissDialog();
				}
			}
			else if (id == R.id.auto_logon_btn) {
				// Each tap flips the flag and switches both the check image and the button's
				// right-hand drawable to match.
				if (autoLoginChecked) {
					autoLoginChecked = false;
					autoLoginCheckImage.setVisibility(View.GONE);
					autoLoginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_off, 0);
				}
				else {
					autoLoginChecked = true;
					autoLoginCheckImage.setVisibility(View.VISIBLE);
					autoLoginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_on, 0);
				}
			}
			else if (id == R.id.facebook_login_btn) {
				// Each social branch builds the same query on a different endpoint. The invite is
				// Base64 and the return URL comes from the session header, and both are
				// URL-encoded as EUC-KR.
				String invite = getEncodedInvite();
				if (invite == null || invite.length() == 0) {
					invite = "";
				}
				String returnURL = session.getHeader();
				if (returnURL == null || returnURL.length() == 0) {
					returnURL = "";
				}
				String loginUrl = AppConstants.homeUrl + "list/API/login_facebook.html?";
					   // Example: invite "ab" becomes Base64 "YWI=" plus a line break, which
					   // encodes to "YWI%3D%0A". An empty invite and header give
					   // "invite_user=&returnurl=".
					   loginUrl	+= "invite_user=" + encodeQueryValue(invite);
					   loginUrl += "&returnurl=" + encodeQueryValue(returnURL);
					   loginUrl += "&login_device=mellelix";
			    webView.loadUrl(loginUrl);
			    dismissDialog();
			}
			else if (id == R.id.kakao_login_btn) {
				// getEncodedInvite returns "" rather than null for an empty field, so
				// encodeQueryValue always gets a string here.
				String invite = getEncodedInvite();
				String returnURL = session.getHeader();
				if (returnURL == null || returnURL.length() == 0) {
					returnURL = "";
				}
				String loginUrl = AppConstants.homeUrl + "list/API/login_kakao.html?";
					   loginUrl	+= "invite_user=" + encodeQueryValue(invite);
					   loginUrl += "&returnurl=" + encodeQueryValue(returnURL);
					   loginUrl += "&login_device=mellelix";
		  	    webView.loadUrl(loginUrl);
			    dismissDialog();
			}
			else if (id == R.id.naver_login_btn) {
				String invite = getEncodedInvite();
				String returnURL = session.getHeader();
				if (returnURL == null || returnURL.length() == 0) {
					returnURL = "";
				}
				String loginUrl = AppConstants.homeUrl + "list/API/login_naver.html?";
					   loginUrl	+= "invite_user=" + encodeQueryValue(invite);
					   loginUrl += "&returnurl=" + encodeQueryValue(returnURL);
					   loginUrl += "&login_device=mellelix";
		  	    webView.loadUrl(loginUrl);
			    dismissDialog();
			}
		}
	};

	/**
	 * Checks the id before the password and returns true on the first empty one, after a toast and
	 * moving focus there. A value of only spaces counts as filled; SslLoginStepTask trims later.
	 */
	private boolean validateLogin() {
		
		if ((idInput.getText().toString()).isEmpty()) {
	    	Toast.makeText(activity, activity.getString(R.string.empty_id), Toast.LENGTH_SHORT).show();
	    	idInput.requestFocus();
	    	return true;
	    }
	    if ((passwordInput.getText().toString()).isEmpty()) {
	    	Toast.makeText(activity, activity.getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
	    	passwordInput.requestFocus();
	    	return true;
	    }
		return false;
	}
	/**
	 * Safe to call more than once. It marks the controller finished and drops the dialog
	 * reference, so later resizeDialog calls do nothing.
	 */
	private void dismissDialog() {
		if (dialog != null)
			dialog.dismiss();
		this.finished = true;
		dialog = null;
	}
	public boolean isFinished() {
		return finished;
	}
	/**
	 * Dialog whose back key closes it, marks the controller finished, clears the session's loading
	 * flag and sends code 2 through goBack.
	 */
	private class BackPressDialog extends Dialog {

		public BackPressDialog(Context context) {
			super(context);
		}
		
		@Override
		public void onBackPressed(){
			dismiss();
			finished = true;
			
			AppSession session = AppSession.getInstance();
			session.setLoading(false);
			goBack();
		}
	}
	/**
	 * Builds the dialog: binds each view, wires listeners, applies settings switches and sizes the
	 * window. It must run before any listener fires, and each call replaces the dialog and resets
	 * auto login to off.
	 */
	protected Dialog createDialog() {
		dialog = new BackPressDialog(activity);
		autoLoginChecked = false;
		socialLayout 					= (LinearLayout) rootView.findViewById(R.id.social_content_layout);
		socialLayout.setVisibility(View.GONE);
		idInput 						= (EditText) rootView.findViewById(R.id.id_input);
		passwordInput 					= (EditText) rootView.findViewById(R.id.password_input);
		inviteInput 					= (EditText) rootView.findViewById(R.id.invite_input);
		inviteLayout 					= (LinearLayout) rootView.findViewById(R.id.invite_layout);
		inviteCheckBox 					= (CheckBox) rootView.findViewById(R.id.invite_check);
		
		// "NOT" hides both the invite checkbox and its label text.
		if(AppConstants.settingsCache.get(AppConstants.useInvitation).equals("NOT")){
			inviteCheckBox.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.invite_text)).setVisibility(View.GONE);
		}
			
		socialCheckBox 					= (CheckBox) rootView.findViewById(R.id.social_login_check);
		facebookEnabled					= AppConstants.settingsCache.get(AppConstants.snsFacebook).equals("Y");
		kakaoEnabled					= AppConstants.settingsCache.get(AppConstants.snsKakao).equals("Y");
		naverEnabled					= AppConstants.settingsCache.get(AppConstants.snsNaver).equals("Y");
		// With all three services off, the whole social row is hidden as well as its content
		// section.
		if (!facebookEnabled && !kakaoEnabled && !naverEnabled) {
			LinearLayout socialCheckLayout = (LinearLayout) rootView.findViewById(R.id.social_check_layout);
			socialCheckLayout.setVisibility(View.GONE);
			socialLayout.setVisibility(View.GONE);
		}
		autoLoginButton 				= (Button) rootView.findViewById(R.id.auto_logon_btn);
		autoLoginCheckImage 			= (ImageView) rootView.findViewById(R.id.auto_logon_image);
		inviteCheckButton 				= (Button) rootView.findViewById(R.id.invite_check_btn);
		loginButton 					= (Button) rootView.findViewById(R.id.login_btn);
		joinButton 						= (Button) rootView.findViewById(R.id.join_btn);
		lostPassButton 					= (Button) rootView.findViewById(R.id.lostpass_btn);
		backButton 						= (Button) rootView.findViewById(R.id.login_back_btn);
		closeLayout 					= (LinearLayout) rootView.findViewById(R.id.login_close_text);
		guestOrderLayout 				= (LinearLayout) rootView.findViewById(R.id.guest_order_layout);
		guestOrderCheckBox 				= (CheckBox) rootView.findViewById(R.id.guest_order_check);
		orderNameInput 					= (EditText) rootView.findViewById(R.id.order_name_input);
		orderNumberInput 				= (EditText) rootView.findViewById(R.id.order_number_input);
		orderLookupButton 				= (Button) rootView.findViewById(R.id.order_lookup_btn);
		autoLoginButton.setOnClickListener(clickListener);
		closeLayout.setOnClickListener(clickListener);
		inviteCheckButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		joinButton.setOnClickListener(clickListener);
		lostPassButton.setOnClickListener(clickListener);
		orderLookupButton.setOnClickListener(clickListener);
		inviteCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		guestOrderCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		socialCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		backButton.setOnClickListener(clickListener);
		String simpleMember = AppConstants.settingsCache.get(AppConstants.useSimpleJoin);
		// "YES" switches the join button label to the simple-join wording; any other value keeps
		// the standard label.
		if (simpleMember.equals("YES")) joinButton.setText("간편회원가입");
		else joinButton.setText("회원가입");
		
		// The invite check button is hidden regardless of settings, though its click listener is
		// still set above.
		inviteCheckButton.setVisibility(View.GONE);
		
		joinEnabled						= AppConstants.settingsCache.get(AppConstants.isInvitationKey);
		// A second switch that can also hide the invite checkbox, independent of the "NOT" check
		// above.
		if (joinEnabled.equals("false"))
			inviteCheckBox.setVisibility(View.GONE);
		
		dialog.setCanceledOnTouchOutside(false);
	    // Android requires window features to be requested before setContentView, so these lines
	    // stay in this order.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    dialog.setContentView(rootView);
	    
	    
	    WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Activity.WINDOW_SERVICE);
	    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
		// Example: a 1080 px wide screen gives a 972 px dialog. resizeDialog repeats this math
		// after size changes.
		int width = (int) (size.x * 0.9); // Display 사이즈의 90%
		params.width = width;
	    
	    // 세로 위치 조정
	    params.y =  -70;
	    
	    // The changed attributes only take effect once they are written back to the window.
	    dialog.getWindow().setAttributes(params);
	    return dialog;
	}

	/**
	 * Logs the current page and WebView URL, asks the host to go back with code 2, then resets the
	 * page to NONE.
	 */
	private void goBack() {
		AppSession session = AppSession.getInstance();
		AppUtils.logMessage(ERROR, String.valueOf(session.getCurrentPage()));
		AppUtils.logWithTag(ERROR, "onWebViewGoBackUrl", webView.getUrl());
		handler.sendEmptyMessage(2);
		AppSession.getInstance().setCurrentPage(NONE);
	}

	/**
	 * Sends the typed id and invite code to the info endpoint and shows the server's message. When
	 * the server confirms the invite, confirming the message hides the invite checkbox.
	 */
	private class RecommendIdCheckTask extends AsyncTask<Void, Void, Boolean> {

		private MessageDialog 	progressDialog;
		private Context 		context;
		private String 			message;
		private Boolean 		success;
		private Boolean 		inviteResult;
		
		public RecommendIdCheckTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Boolean doInBackground(Void... datas) {
			HttpRequestHelper2 task = new HttpRequestHelper2();
	        // Reads encodedId, which the click handler sets just before execute.
	        String userId = encodedId;
	        String url		= AppConstants.homeUrl + "list/API/mellelix_info.html";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        
			// The two branches differ only in the admin_id value. Both Base64-encode the invite
			// text with DEFAULT flags, so the value ends in a line break.
			if(AppConstants.isPushEnabled){
				params.add(new BasicNameValuePair("admin_id", "testshop"));		
				params.add(new BasicNameValuePair("type", "check_recommend_id"));
				params.add(new BasicNameValuePair("user_id", userId));
				params.add(new BasicNameValuePair("invite_id", Base64.encodeToString(inviteInput.getText().toString().getBytes(), Base64.DEFAULT)));
				params.add(new BasicNameValuePair("uuid", AppUtils.getAndroidId(context)));
			}else{
				params.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));		
				params.add(new BasicNameValuePair("type", "check_recommend_id"));
				params.add(new BasicNameValuePair("user_id", userId));
				params.add(new BasicNameValuePair("invite_id", Base64.encodeToString(inviteInput.getText().toString().getBytes(), Base64.DEFAULT)));
				params.add(new BasicNameValuePair("uuid", AppUtils.getAndroidId(context)));
			}
			
			String result = task.requestWithParams(url, 2, params);
			// A null reply or a JSON error leaves success, message and inviteResult unset, and the
			// caught error is only logged.
			if (result != null) {
		        try {
		        	JSONObject json = new JSONObject(result);
			        success = Boolean.valueOf(json.getString("result"));
			        message = json.getString("msg");
			        inviteResult = Boolean.valueOf(json.getString("invite_result"));
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			}
			return success;
		}
	
		@Override
		protected void onPreExecute() {
			// Any dialog this task already holds is closed before a new progress dialog is shown.
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = MessageDialog.showDialog(context, "", "", true, false, null);
		}
        @Override
        protected void onPostExecute(Boolean isSuccess){
			if (progressDialog != null)
				progressDialog.dismiss();
			// The server message arrives URL-encoded and is decoded before it is displayed.
			message = AppUtils.decodeUrl(message);
			// Three outcomes share one dialog layout: a confirmed invite, an unconfirmed invite,
			// or a failed request. Each shows the decoded message.
			if (isSuccess) {
				// A valid invite hides the invite checkbox once confirmed
				if (inviteResult) {
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_message);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					Button confirmBtn = (Button)dialog.findViewById(R.id.auth_btn);
					confirmBtn.setText(android.R.string.ok);
					TextView messageText = (TextView)dialog.findViewById(R.id.dialog_message);
					messageText.setMovementMethod(new ScrollingMovementMethod());
					messageText.setText(message);
					
					dialog.setCancelable(false);
					
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					Display display = wm.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = (int) (size.x * 0.8); // Display 사이즈의 80%
					lp.width = width;
					int result = (int) (width * 0.8);
					messageText.setWidth(result);
					dialog.show();
					
					confirmBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							inviteCheckBox.setVisibility(View.GONE);
							dialog.dismiss();
						}
					});
				} else {
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_message);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					Button confirmBtn = (Button)dialog.findViewById(R.id.auth_btn);
					confirmBtn.setText(android.R.string.ok);
					TextView messageText = (TextView)dialog.findViewById(R.id.dialog_message);
					messageText.setMovementMethod(new ScrollingMovementMethod());
					messageText.setText(message);
					
					dialog.setCancelable(false);

					
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					Display display = wm.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = (int) (size.x * 0.8); // Display 사이즈의 80%
					lp.width = width;

					int result = (int) (width * 0.8);
					messageText.setWidth(result);
					dialog.show();
					
					confirmBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				
			}
			else {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_message);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Button confirmBtn = (Button)dialog.findViewById(R.id.auth_btn);
				confirmBtn.setText(android.R.string.ok);
				TextView messageText = (TextView)dialog.findViewById(R.id.dialog_message);
				messageText.setMovementMethod(new ScrollingMovementMethod());
				messageText.setText(message);
				
				dialog.setCancelable(false);

				
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = (int) (size.x * 0.8); // Display 사이즈의 80%
				lp.width = width;
				int result = (int) (width * 0.8);
				messageText.setWidth(result);
				dialog.show();
				
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
        }
	}
	/**
	 * Returns true, after a toast and focus, when the invite field is empty.
	 */
	private boolean validateInviteCode() {
		if ((inviteInput.getText().toString()).isEmpty()) {
	    	Toast.makeText(activity, activity.getString(R.string.empty_invite), Toast.LENGTH_SHORT).show();
	    	inviteInput.requestFocus();
	    	return true;
	    }
	    return false;
	}
	/**
	 * Checks the name before the number and returns true on the first empty field.
	 */
	private boolean validateGuestOrder() {
		
		if ((orderNameInput.getText().toString()).isEmpty()) {
	    	Toast.makeText(activity, activity.getString(R.string.order_name), Toast.LENGTH_SHORT).show();
	    	orderNameInput.requestFocus();
	    	return true;
	    }
	    if ((orderNumberInput.getText().toString()).isEmpty()) {
	    	Toast.makeText(activity, activity.getString(R.string.order_number), Toast.LENGTH_SHORT).show();
	    	orderNumberInput.requestFocus();
	    	return true;
	    }
		return false;
	}

	/**
	 * Writes session cookies for the home host with a 100 ms pause before each step. Its six
	 * sleeps block the calling thread for about 600 ms, and an interrupt during any sleep aborts
	 * the remaining steps.
	 */
	private void setCookies(Context activity) throws InterruptedException {
		Thread.sleep(100);
		// tempid and adultid are sent only when non-empty; the app agent and OS cookies are always
		// written.
		if (tempId != null && tempId.length() > 0) {
			CookieManager.getInstance().setCookie(AppConstants.homeHost, "tempid=" + tempId);
		}
		Thread.sleep(100);
		if (adultId != null && adultId.length() > 0) {
			CookieManager.getInstance().setCookie(AppConstants.homeHost, "adultid=" + adultId);			
		}
		Thread.sleep(100);
		CookieManager.getInstance().setCookie(AppConstants.homeHost, "app_agent=power_app");
		Thread.sleep(100);
		CookieManager.getInstance().setCookie(AppConstants.homeHost, "app_os=ANDROID");
		Thread.sleep(100);
		// The app_query cookie holds the encrypted Android id. Any crypto exception is only
		// logged, and that cookie is skipped.
		try {
			CookieManager.getInstance().setCookie(AppConstants.homeHost,
					"app_query=" + CryptoUtil.encrypt(AppUtils.getAndroidId(activity)
					,"APP_QUERY_KEY_PLACEHOLDER"));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		Thread.sleep(100);
		// Flushing persists the cookies, and the read afterwards only logs whether the current
		// page has any.
		CookieManager.getInstance().flush();
		String cookies = CookieManager.getInstance().getCookie(webView.getUrl());
		AppUtils.logMessage(ERROR, "cookies: " + (cookies != null ? "set" : "none"));
	}
	/**
	 * Returns "" for an empty field, or otherwise the Base64 of its bytes with DEFAULT flags,
	 * which ends in a line break.
	 */
	private String getEncodedInvite() {
		String invite = inviteInput.getText().toString();
		if (invite == null || invite.length() == 0) {
			return "";
		}
		else {
			return Base64.encodeToString(invite.getBytes(), Base64.DEFAULT);
		}
	}
	/**
	 * URL-encodes as EUC-KR, for example "a b" becomes "a+b". If the charset is unsupported, the
	 * value is returned unchanged.
	 */
	private String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}
	/**
	 * First login step: posts the trimmed id and password and reads a pipe-separated reply whose
	 * first token must be "Y" to go on.
	 */
	private class SslLoginStepTask extends AsyncTask<Void, Void, String> {

		private Context context;
		public SslLoginStepTask(Context context) {
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(Void... params) {
			
			HttpRequestHelper2 task = new HttpRequestHelper2();
			String id = idInput.getText().toString().trim(); //id
			String password = passwordInput.getText().toString().trim(); //password
			String encodedId = "";
			String encodedPassword  = "";
			
			try{
				// If either encoding throws, both keep their "" defaults from above, or the id
				// alone is kept if only the password failed.
				encodedId       = URLEncoder.encode(id, "euc-kr");
				encodedPassword = URLEncoder.encode(password, "euc-kr");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("sslip", AppConstants.serverHost));
			parms.add(new BasicNameValuePair("ok", "makeshop"));
			
			if(AppConstants.isPushEnabled){
				parms.add(new BasicNameValuePair("sslid", "testshop"));
				parms.add(new BasicNameValuePair("id", encodedId));
				parms.add(new BasicNameValuePair("passwd", encodedPassword));
				
				// The trimmed id is saved in both branches before the server answers, so it is
				// stored even when login later fails.
				new PrefStore(context).putString("PREF_USER_ID",id);
			}else{
				parms.add(new BasicNameValuePair("sslid", AppConstants.appPassword));
				parms.add(new BasicNameValuePair("id", encodedId));
				parms.add(new BasicNameValuePair("passwd", encodedPassword));
				
				new PrefStore(context).putString("PREF_USER_ID",id);
			}
			String result = task.requestWithParams(sslLoginUrl, 2, parms);
			if(result != null){
				AppUtils.logMessage(ERROR, "ons step : received");
			}
						
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			String success = "";
			try {
				StringTokenizer stringtokenizer;
				// A null reply is turned into "" so the tokenizer has no token. nextToken then
				// throws, the catch shows the SSL error dialog, and success stays "".
				stringtokenizer = new StringTokenizer(result == null ? "" : result, "|");
				success 		= stringtokenizer.nextToken();
			} catch (NoSuchElementException ex) {
				ex.printStackTrace();
				if (progressDialog != null)
					progressDialog.dismiss();
				
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_message);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Button confirmBtn = (Button)dialog.findViewById(R.id.auth_btn);
				confirmBtn.setText(android.R.string.ok);
				TextView messageText = (TextView)dialog.findViewById(R.id.dialog_message);
				messageText.setMovementMethod(new ScrollingMovementMethod());
				
				messageText.setText(context.getString(R.string.ssl_exception));
				dialog.setCancelable(false);
				
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = (int) (size.x * 0.8); // Display 사이즈의 80%
				lp.width = width;
				int newResult = (int) (width * 0.8);
				messageText.setWidth(newResult);
				dialog.show();
				
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}


			// Only a first token of "Y" goes on, and the whole reply, not just that token, is
			// handed to the second step. Any other token ends the flow here with a notice.
			if (success.equals("Y"))	{
			 	new TwoStepLoginTask(context).execute(result);
			}
			else if (success.length() > 0) {
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(context, context.getString(R.string.ssl_exception), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Second login step: posts the reply tokens to the member login URL, then on success saves
	 * user data, loads the member page and notifies the host.
	 */
	private class TwoStepLoginTask extends AsyncTask<String, Void, Boolean>{
		
		private Context context;
		private String msecureKey;
		private String mkey;
		private String message;
		private String pushAgree;
		private Boolean result = false;
		
		public TwoStepLoginTask(Context context) {
			this.context = context;
		}
 
		@Override
		protected void onPreExecute() {
		}
 
		@Override
		protected Boolean doInBackground(String... params) {
			
			// The first-step reply needs at least three pipe-separated tokens, or nextToken throws
			// on the background thread. StringTokenizer skips empty tokens, so "Y||k" yields only
			// two.
			String success = params[0];
			StringTokenizer stringtokenizer;
			stringtokenizer = new StringTokenizer(success, "|");
			success 		= stringtokenizer.nextToken();		
			String msecure_key 	= stringtokenizer.nextToken();
			String mkey			= stringtokenizer.nextToken();
			// The invite is trimmed and EUC-KR URL-encoded, and that result is then Base64-encoded
			// for invite_user.
			String invite 		= inviteInput.getText().toString().trim();
			
			String encordedInvite = "";
			try{
				encordedInvite = URLEncoder.encode(invite, "euc-kr");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			
			HttpRequestHelper2 task = new HttpRequestHelper2();
	        // The %s in memberLoginUrl becomes the cached server key setting.
	        String url					= String.format(memberLoginUrl, AppConstants.settingsCache.get(AppConstants.serverKey));
			List<NameValuePair> parms 	= new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("success", success));		
			parms.add(new BasicNameValuePair("msecure_key", msecure_key));		
			parms.add(new BasicNameValuePair("mkey", mkey));
			
			// The push flag picks fixed db and url values; otherwise the app password and home
			// host are sent.
			if(AppConstants.isPushEnabled){
				parms.add(new BasicNameValuePair("db", "testshop"));		
				parms.add(new BasicNameValuePair("url", "testshop.example"));		
				parms.add(new BasicNameValuePair("invite_user", Base64.encodeToString(encordedInvite.getBytes(), Base64.DEFAULT)));
			}else{
				parms.add(new BasicNameValuePair("db", AppConstants.appPassword));		
				parms.add(new BasicNameValuePair("url", AppConstants.homeHost));		
				parms.add(new BasicNameValuePair("invite_user", Base64.encodeToString(encordedInvite.getBytes(), Base64.DEFAULT)));
			}

			parms.add(new BasicNameValuePair("uuid", AppUtils.getAndroidId(context)));
			String twoStepLoginResult = task.requestWithParams(url, 2, parms);
			
			// A null reply or a JSON error leaves result false. On a false result only msg is read
			// from the reply.
			if(twoStepLoginResult != null){
				try {
					AppUtils.logMessage(ERROR, "TwoStep step : received");
		        	JSONObject json 	= new JSONObject(twoStepLoginResult);
			        result 				= Boolean.valueOf(json.getString("result"));
			        if (result) {
				        message 	= json.getString("msg");
				        msecureKey 	= json.getString("msecure_key");
				        this.mkey 	= json.getString("mkey");
				        pushAgree	= json.getString("push_agree");
				        String name = json.getString("user_name");
				        if (name == null || name.length() == 0)	
				        	name = "";
				        // The user name arrives URL-encoded as EUC-KR; for example "a+b" decodes
				        // to "a b".
				        userName = URLDecoder.decode(name, "EUC-KR");
			        }
			        else {
			        	message = json.getString("msg");
			        }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        } catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
 
		@Override
		protected void onPostExecute(Boolean result) {
			// The outer progress dialog shown by the login button closes here on both outcomes.
			if (progressDialog != null)
				progressDialog.dismiss();
			if (result) {
				// The server's push_agree value goes to PushAgreeTask, which chooses what to do
				// with it.
				PushAgreeTask agree = new PushAgreeTask(context, true, null);
				agree.setAgreeValue(pushAgree);
				agree.decideAction();
				PrefStore pref = new PrefStore(context);
				AppUtils.logMessage(ERROR, "name is " + userName);
				pref.putString("PREF_USER_NAME", userName);
				// Auto login is set from the toggle only when no value is stored yet; any existing
				// value is kept.
				String autoLoginValue = pref.getString("PREF_AUTOLOGIN_VALUE", "");
				if (autoLoginValue.isEmpty()) {
					pref.putString("PREF_AUTOLOGIN_VALUE", autoLoginChecked ? "Y" : "N");
				}
				webView.clearCache(true);
				CookieManager.getInstance().flush();
				// mkey here is the field set from the second reply, not the local from the first
				// step; msecureKey is also from the second reply.
				final String url 	= AppConstants.homeUrl + "m/member.html?type=login&msecure_key=" + msecureKey + "&mkey=" + mkey + "&auto_login=" + (autoLoginChecked ? "Y" : "N");
				final Map headers	= new HashMap();
				headers.put("MelleLix", "MelleLix");
				headers.put("OS", "ANDROID");
				headers.put("UUID", AppUtils.getAndroidId(context));
				// The member page loads after 500 ms with app, OS and device id headers.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(url, headers);
					}
				}, 500);
				CookieManager.getInstance().flush();
				AppUtils.logMessage(ERROR, "url" + AppConstants.homeUrl + "m/member.html?type=login");
				// A direct link loads 1000 ms after success, 500 ms after the member page.
				// Example: "m/cart.html" loads homeUrl + "m/cart.html".
				if ((directLink != null) && (directLink.startsWith("/m/") || directLink.startsWith("m/"))) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							AppUtils.logMessage(ERROR, "AppConfig.DOMAIN+mDirectLink is " + AppConstants.homeUrl + directLink);
							webView.loadUrl(AppConstants.homeUrl + directLink, headers);
						}
					}, 1000);
				}
				// An empty message notifies the host at once. Otherwise the message is shown
				// first, and its OK button sends the same handler message.
				if (message.trim().isEmpty()) {
					AppSession session = AppSession.getInstance();
					// The session carries the login tokens to the host: title holds msecureKey,
					// url holds mkey and subUrl holds directLink.
					session.setTitle(msecureKey);
					session.setUrl(mkey);
					session.setSubUrl(directLink);
					Message msg = new Message();
					msg.what = 1;
					// Code 3 replaces code 1 when the session was loading, and the loading flag is
					// cleared; arg1 is 1 in both cases.
					if (session.isLoading()) {
						session.setLoading(false);
						msg.what = 3;
					}
					msg.arg1 = 1;
					handler.sendMessage(msg);
					// dismissDialog is called only on this path, so the controller is marked
					// finished here.
					dismissDialog();
				}
				else {
					message = AppUtils.decodeUrl(message);
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_message);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					Button confirmBtn = (Button)dialog.findViewById(R.id.auth_btn);
					confirmBtn.setText(android.R.string.ok);
					TextView messageText = (TextView)dialog.findViewById(R.id.dialog_message);
					messageText.setMovementMethod(new ScrollingMovementMethod());
					messageText.setText(message);
					
					dialog.setCancelable(false);

					
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					Display display = wm.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = (int) (size.x * 0.8); // Display 사이즈의 80%
					lp.width = width;
					int setResult = (int) (width * 0.8);
					messageText.setWidth(setResult);
					dialog.show();
					
					confirmBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AppSession session = AppSession.getInstance();
							session.setTitle(msecureKey);
							session.setUrl(mkey);
							session.setSubUrl(directLink);
							Message msg = new Message();
							msg.what = 1;
							if (session.isLoading()) {
								session.setLoading(false);
								msg.what = 3;
							}
							msg.arg1 = 1;
							handler.sendMessage(msg);
							dialog.dismiss();
						}
					});
				}
			}
			else {
				// A failed second step shows the decoded server message, and OK only closes that
				// notice.
				message = AppUtils.decodeUrl(message);
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_message);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Button confirmBtn = (Button)dialog.findViewById(R.id.auth_btn);
				confirmBtn.setText(android.R.string.ok);
				TextView messageText = (TextView)dialog.findViewById(R.id.dialog_message);
				messageText.setMovementMethod(new ScrollingMovementMethod());
				messageText.setText(message);
				
				dialog.setCancelable(false);

				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = (int) (size.x * 0.8); // Display 사이즈의 80%
				lp.width = width;
				int setResult = (int) (width * 0.8);
				messageText.setWidth(setResult);
				dialog.show();
				
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	}
	/**
	 * Stored for setCookies, which sends it as the tempid cookie when it is non-empty.
	 */
	public void setTempId(String tempId) {
		this.tempId = tempId;
	}
	/**
	 * Stored for setCookies, which sends it as the adultid cookie when it is non-empty.
	 */
	public void setAdultId(String adultId) {
		this.adultId = adultId;
	}
	/**
	 * Reapplies the 90% width and the 70 px upward offset from createDialog after the display size
	 * changes. It does nothing before createDialog or after dismissDialog.
	 */
	public void resizeDialog() {
		if (dialog == null)
	    	return;
		WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Activity.WINDOW_SERVICE);
	    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
		int width = (int) (size.x * 0.9); // Display 사이즈의 90%
		params.width = width;
	    
	    // 세로 위치 조정
	    params.y =  -70;
	    
	    dialog.getWindow().setAttributes(params);
	}
}
