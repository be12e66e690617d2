/*
 * Runs the app's launch screen: it starts the Firebase push token registration, then either shows
 * a blocking no-network dialog or checks runtime permissions before forwarding to MainActivity.
 * Control goes from onCreate to checkPermissions, which either shows the permission guide, whose
 * button leads to onRequestPermissionsResult, or continues at once. Both routes call
 * buildUserAgent, recordLaunchTime and initialize in that order. initialize reads the install
 * referrer, push message id and deep-link data into fields, then checkLoginState ends in
 * moveToMain, which packs those fields into the MainActivity intent. Shared state lives in
 * instance fields, PrefStore keys and static AppConstants values.
 */
package kr.co.velrolin.mobile.momq;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tms.sdk.TmsManager;
import com.tms.sdk.api.request.DeviceCertRequest;
import com.tms.sdk.api.request.ReadMsgRequest;
import com.tms.sdk.push.NotificationClickActivity;

import model.ApiResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import kr.co.velrolin.mobile.momq.util.AdPushThread;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.PrefStore;
import kr.co.velrolin.mobile.momq.util.UserNameTask;

/**
 * Extends NotificationClickActivity, whose getPushData, requestReadMsgWithCallback and
 * getAppLinkUrl supply the push and app-link data that initialize reads.
 */
public class IntroActivity extends NotificationClickActivity {

    private LinearLayout permissionLayout; // permission guide screen
    private LinearLayout loadingLayout;

    private LinearLayout phonePermissionLayout;  // phone permission UI
    private LinearLayout notificationPermissionLayout; // notification permission UI

    // dashed divider lines of the permission guide
    private View dividerView1;
    private View dividerView2;
    private View dividerView3;

    private TextView permissionButton;  // CTA button
    private TextView titleText;
    private TextView guideText;

    private TextView requiredAccessText;
    private TextView settingsButton;  // opens the app's system settings
    private TextView noticeText;

    /**
     * Request code passed to every requestPermissions call here; onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    private final int requestCode = 128;
    /**
     * Becomes true only in onRequestPermissionsResult, when every permission other than
     * POST_NOTIFICATIONS was granted; moveToMain reads it to choose between a delayed and an
     * immediate start.
     */
    private boolean permissionsGranted = false;
    /**
     * Forwarded to MainActivity as the "status" extra; an app link, an intent data URI or a
     * direct_link extra sets it true, and an intent with none of them sets it false.
     */
    private boolean hasDirectLink = false;

    /**
     * Forwarded as the "direct_link" extra; it can stay null while hasDirectLink is true when the
     * data URI has no direct_link query parameter.
     */
    private String directLink = null;
    /**
     * Raw "noticlick" extra, forwarded unchanged and also written over PREF_LAUNCH_TIME.
     */
    private String noticeClickValue = null;

    /**
     * Decoded "param" query value sent as the "keywordParam" extra; initialize shows the decoding
     * chain.
     */
    private String keywordParam = null;

    /**
     * Used by the install referrer callback, which can run after initialize has returned, to
     * record that the referrer was handled.
     */
    private PrefStore prefs = new PrefStore(this);
    /**
     * Mirrors PREF_IS_INSTALLREFERRERSETUP_FINISH; it turns true only after a successful referrer
     * read, so an unsupported feature, an unavailable service or an exception means the read is
     * tried again on the next launch.
     */
    private boolean installReferrerDone;

    /**
     * Passed to UserNameTask in checkLoginState, so on that branch MainActivity starts only after
     * the user name lookup reports done.
     */
    private UserNameTask.DoneListener loginCallback = new UserNameTask.DoneListener() {
        @Override
        public void onDone() {
            moveToMain();
        }

    };

    // guards against requesting permissions more than once
    private boolean clickEnabled = true;

    /**
     * Called only after the phone-number permission appears held; it collects launch context into
     * fields and ends in checkLoginState, so every value it records must be set before that last
     * call.
     */
    private void initialize() {

        PrefStore pref = new PrefStore(this);
        pref.getString("PREF_LAUNCH_TIME", "");

        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "AppConfig.INITVALUE  : " + AppConstants.isNetworkChecked);

        // AppConstants.isNetworkChecked is static, so this READ_PHONE_NUMBERS re-check runs once
        // per process and later launches in the same process skip it; when the permission is
        // missing, a Snackbar on API 31 and up or a Toast below it is shown and the activity
        // finishes.
        if (AppConstants.isNetworkChecked == false) {

            // Both branches check READ_PHONE_NUMBERS, the permission that is requested.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {

                if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {

                    if (android.os.Build.VERSION.SDK_INT >= 31) {
                        Snackbar.make(findViewById(R.id.permissionLayout), getResources().getString(R.string.phone_permission_not_allowed), Snackbar.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_permission_not_allowed), Toast.LENGTH_SHORT).show();
                    }
                    // Finishing here skips the referrer, deep-link and login steps, so
                    // MainActivity is not started on this path.
                    finish();
                    return;
                }
            } else {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {

                    if (android.os.Build.VERSION.SDK_INT >= 31) {
                        Snackbar.make(findViewById(R.id.permissionLayout), getResources().getString(R.string.phone_permission_not_allowed), Snackbar.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_permission_not_allowed), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    return;
                }
            }

            // after the first check the flag is set to true
            try {
                // The flag is set only after the permission check has passed, so a failed check
                // leaves it false and the next launch checks again.
                AppConstants.isNetworkChecked = true;
            } catch (SecurityException e) {
                e.printStackTrace();

                if (android.os.Build.VERSION.SDK_INT >= 31) {
                    Snackbar.make(findViewById(R.id.permissionLayout), getResources().getString(R.string.phone_permission_not_allowed), Snackbar.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_permission_not_allowed), Toast.LENGTH_SHORT).show();
                }

                finish();
                return;
            }
        }


        // the intent may carry a deep link
        Intent intent = getIntent();

        // the install referrer is checked only once
        installReferrerDone = pref.getBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", false);
        // The connection is asynchronous: the listener fires later, apart from checkLoginState, so
        // MainActivity may already be starting when the referrer arrives.
        if (!installReferrerDone) {
            final com.android.installreferrer.api.InstallReferrerClient referrerClient = com.android.installreferrer.api.InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new com.android.installreferrer.api.InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {

                    switch (responseCode) {
                        case com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established
                            try {
                                com.android.installreferrer.api.ReferrerDetails response = referrerClient.getInstallReferrer();
                                String referrer = response.getInstallReferrer();

                                // Every "mellelix_" occurrence is removed, so "mellelix_abc"
                                // becomes "abc". This referrer is sent with the flag true.
                                // Referrers taken from a deep link are sent with false.
                                if (referrer != null && referrer.contains("mellelix_")) {
                                    referrer = referrer.replace("mellelix_", "");
                                    AppUtils.logMessage(AppUtils.LogLevel.ERROR, "@@@ referrerValue = " + referrer);
                                    new AdPushThread(IntroActivity.this, referrer, true).start();
                                }
                                // The referrer counts as handled whether or not it carried the
                                // "mellelix_" marker; only the other response codes and exceptions
                                // leave the pref false.
                                installReferrerDone = true;
                                prefs.putBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", installReferrerDone);
                                // Every handled response code ends the connection, so the referrer
                                // service binding is released on each path.
                                referrerClient.endConnection();

                            } catch (Exception e) {
                                e.printStackTrace();
                                referrerClient.endConnection();
                            }

                            break;
                        case com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            referrerClient.endConnection();
                            break;
                        case com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            referrerClient.endConnection();
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        }

        // opened from a push message
        String tmseMessageToken = getPushData().msgId;
        // A message id is present only when the launch came from a push; a null or empty id sends
        // no read report, and the callback only logs, so navigation never waits on it.
        if (tmseMessageToken != null && !tmseMessageToken.isEmpty()) {
            requestReadMsgWithCallback(new ReadMsgRequest.ReadMsgCallback() {
                @Override
                public void onResult(ApiResult result) {
                    String message = result.getMessage();
                    AppUtils.logMessage(AppUtils.LogLevel.ERROR, "@@@ ====> \ud734\uba38\uc2a4\uc628 requestReadMsg() isSuccess = " + result.isSuccess() + ", resultMsg :" + message);
                }
            });
        }

        // An app link from the superclass takes precedence; the intent's data URI and direct_link
        // extra are used only when it is null.
        String appLink = getAppLinkUrl();
        if(appLink != null){
            hasDirectLink = true;
            directLink = appLink;
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "@@@ ====> \ud734\uba38\uc2a4\uc628 appLink :" + directLink);
        } else{
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {

                    hasDirectLink = true;
                    directLink = uri.getQueryParameter("direct_link");
                    try {
                        String param = uri.getQueryParameter("param");
                        keywordParam = param;
                        // Decoding runs in three stages: Base64 to bytes, bytes to UTF-8 text,
                        // then URL-decoding as EUC-KR. Because keywordParam is reassigned at each
                        // stage, a failure keeps the last completed stage, such as the raw param
                        // when Base64 rejects it, and a missing param leaves it null.
                        byte[] decodedBytes = Base64.decode(keywordParam, Base64.DEFAULT);
                        keywordParam = new String(decodedBytes, "UTF-8");
                        keywordParam = URLDecoder.decode(keywordParam, "EUC-KR");
                    }catch (UnsupportedEncodingException e){
                        e.printStackTrace();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Every "referrer_" occurrence is stripped from the whole link, so
                    // "referrer_abc" yields "abc"; the unstripped link still goes to MainActivity
                    // as direct_link.
                    if (directLink != null && directLink.contains("referrer_")) {
                        String referrer = directLink.replace("referrer_", "");
                        new AdPushThread(IntroActivity.this, referrer, false).start();
                    }
                } else if (intent.getStringExtra("direct_link") != null) { // direct_link
                    hasDirectLink = true;
                    directLink = intent.getStringExtra("direct_link");
                } else {
                    hasDirectLink = false;
                }
            }
        }

        // launched by tapping a notification
        if(intent.getStringExtra("noticlick") != null){
            // This overwrites the timestamp that recordLaunchTime stored just before initialize,
            // so a launch from a notification leaves the click value in PREF_LAUNCH_TIME.
            noticeClickValue = intent.getStringExtra("noticlick");
            pref.putString("PREF_LAUNCH_TIME", noticeClickValue);
        }

        // Must stay last: it can start MainActivity at once, and moveToMain reads the fields set
        // above.
        checkLoginState();
    }

    /**
     * Chooses between showing the permission guide and going on to initialize. On API 32 and lower
     * only READ_PHONE_NUMBERS matters; on 33 and up POST_NOTIFICATIONS also blocks, but only until
     * PREF_IS_CHECK_PERMISSION records that it has been requested, so notifications are asked for
     * at most once across launches.
     */
    @SuppressLint("NewApi")
    private void checkPermissions() {
        loadingLayout.setVisibility(View.GONE);
        Boolean checkPermissionRef;

        PrefStore pref = new PrefStore(this);

        // onRequestPermissionsResult sets this whenever POST_NOTIFICATIONS appears in a result,
        // whether it was granted or not.
        checkPermissionRef = pref.getBoolean("PREF_IS_CHECK_PERMISSION", false);
        if(Build.VERSION.SDK_INT <= 32){

            if(checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED){
                permissionLayout.setVisibility(View.VISIBLE);
                phonePermissionLayout.setVisibility(View.VISIBLE);

                permissionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // clickEnabled limits the button to one request per activity instance,
                        // because no path in this class sets it back to true; the request itself
                        // is posted 100 ms later instead of being made inside the click.
                        if (clickEnabled) {
                            clickEnabled = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS}, requestCode);
                                }
                            }, 100);
                        }
                    }
                });
            } else {
                // This runs before initialize() because initialize() ends in checkLoginState(), which moves on to MainActivity. It may
                // also overwrite the PREF_LAUNCH_TIME written here with the notification click
                // value.
                buildUserAgent();
                recordLaunchTime();

                initialize();
            }
        } else {
            // the notification permission counts as handled once it has been asked for
            if(checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED ||
                    (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && !checkPermissionRef)){
                permissionLayout.setVisibility(View.VISIBLE);
                notificationPermissionLayout.setVisibility(View.VISIBLE);

                permissionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickEnabled) {
                            clickEnabled = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Once notifications have been asked about, only the
                                    // phone-number permission is requested again; otherwise both
                                    // go into one dialog, and onRequestPermissionsResult evaluates
                                    // them together.
                                    if (checkPermissionRef) {
                                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS}, requestCode);
                                    } else {
                                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.POST_NOTIFICATIONS}, requestCode);
                                    }
                                }
                            }, 100);
                        }
                    }
                });
            } else {
                buildUserAgent();
                recordLaunchTime();

                initialize();
            }
        }
    }

    /**
     * Chooses between starting MainActivity now and fetching the user name first. A stored name,
     * or no stored user id, goes straight to moveToMain; a stored PREF_USER_ID with an empty
     * PREF_USER_NAME runs UserNameTask and waits for loginCallback.
     */
    private void checkLoginState() {

        PrefStore pref= new PrefStore(this);
        String userName = pref.getString("PREF_USER_NAME", "");
        String userId = pref.getString("PREF_USER_ID", "");

        if(userName == null || userName.length() == 0){

            if(userId == null || userId.length() == 0) {
                // not logged in
                moveToMain();
            } else{
                // logged in without a stored user name: fetch it first
                AppUtils.logMessage(AppUtils.LogLevel.ERROR, "userName is : "+userName);
                UserNameTask loginTask = new UserNameTask(this, userId);
                loginTask.setCallback(loginCallback);

                // The task runs asynchronously; on this branch moveToMain is reached only through
                // loginCallback.onDone.
                loginTask.execute();

            }

        } else{
            moveToMain();
        }
    }

    /**
     * Hands the collected launch context to MainActivity as the extras direct_link, keywordParam,
     * status and noticlick, any of which may be null or false, and finishes this activity so it
     * leaves the back stack.
     */
    private void moveToMain() {
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "intro onIntent()");
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "||||||====> mDirectLink :" + directLink);

        final Intent mIntent = new Intent(IntroActivity.this, MainActivity.class);

        mIntent.putExtra("direct_link", directLink);
        mIntent.putExtra("keywordParam", keywordParam);
        mIntent.putExtra("status", hasDirectLink);
        mIntent.putExtra("noticlick", noticeClickValue);

        // If MainActivity is already running in the task, CLEAR_TOP closes the activities above it
        // instead of stacking a new copy.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only the permission-dialog path sets permissionsGranted, so only it waits 200 ms; the
        // Toast that onRequestPermissionsResult shows after initialize returns is therefore posted
        // before MainActivity starts.
        if (permissionsGranted) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(mIntent);
                    finish();
                }
            }, 200);

        } else {
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * Builds the static AppConstants.blankText2 as appPassword, "/", versionName, " (", package
     * name, "; Android ", release, "; ", versionCode, "; ", model and ")", for example "P/1.2.0
     * (com.ex; Android 14; 120; MODEL)". If the package info lookup fails, version and code stay
     * empty, giving "P/ (com.ex; Android 14; ; MODEL)".
     */
    private void buildUserAgent() {

        String version = "";
        String packageName = "";
        String versionCode = "";
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        packageName = getPackageName();

        AppConstants.blankText2 = AppConstants.appPassword + "/" + version + " (" + packageName + "; Android " + Build.VERSION.RELEASE + "; " + versionCode + "; " + Build.MODEL + ")";

    }


    /**
     * Stores the current time as a 14-digit yyyyMMddHHmmss string on a 24-hour clock.
     * SimpleDateFormat uses the device's default time zone, and the Korean locale does not change
     * it. initialize may later overwrite this value with the notification click value.
     */
    private void recordLaunchTime(){

        PrefStore pref= new PrefStore(this);
        // store the app launch time
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        String launchTime = format.format(new Date());

        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "launch Time  : " + launchTime);

        pref.putString("PREF_LAUNCH_TIME", launchTime);
    }

    /**
     * Binds the permission-guide views and sets their texts, starts the push token fetch, then
     * branches on connectivity: offline shows a blocking notice dialog and online goes to
     * checkPermissions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        permissionLayout = (LinearLayout) findViewById(R.id.permissionLayout);
        notificationPermissionLayout = (LinearLayout) findViewById(R.id.notificationPermissionLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

        phonePermissionLayout = (LinearLayout) findViewById(R.id.phonePermissionLayout);
        permissionButton = (TextView) findViewById(R.id.ctaTextView);
        guideText = (TextView) findViewById(R.id.guideTextView);
        requiredAccessText = (TextView) findViewById(R.id.requiredAccessTextView);

        settingsButton = (TextView) findViewById(R.id.settingButton);
        titleText = (TextView) findViewById(R.id.titleTextView);
        noticeText = (TextView) findViewById(R.id.noticeTextView);

        dividerView1 = (View) findViewById(R.id.dashedLine1);
        dividerView2 = (View) findViewById(R.id.dashedLine2);
        dividerView3 = (View) findViewById(R.id.dashedLine3);

        // permission guide texts
        titleText.setText("\ud3b8\ub9ac\ud55c \ub9d8\ud050 \uc0ac\uc6a9\uc744 \uc704\ud55c\n\uc571 \uad8c\ud55c \uc124\uc815 \uc548\ub0b4");
        guideText.setText(getResources().getString(R.string.app_name) + " \uc571\uc744 \uc2e4\ud589\ud558\uae30 \uc704\ud574 \ub2e4\uc74c\uc758 \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574 \uc8fc\uc138\uc694.");
        requiredAccessText.setText("\u2018\ud544\uc218 \uc811\uadfc\uad8c\ud55c\u2019\uc740 " + getResources().getString(R.string.app_name) + " \uc571 \uc2e4\ud589\uc744 \uc704\ud574 \ubc18\ub4dc\uc2dc \ud544\uc694\ud569\ub2c8\ub2e4.\n\uad8c\ud55c\uc744 \ud5c8\uc6a9\ud558\uc9c0 \uc54a\uc740 \uacbd\uc6b0 \uc571 \uc2e4\ud589\uc774 \uc885\ub8cc\ub429\ub2c8\ub2e4.");


        // Opens this app's system settings page so permissions can be granted by hand.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        AppUtils.logMessage(AppUtils.LogLevel.INFO, "onCreate++");

        // Must run before the ImageLoader.displayImage calls below.
        AppUtils.initImageLoader(getApplicationContext());

        final PrefStore pref = new PrefStore(this);
        String pushToken = pref.getString("PREF_TOKEN_VALUE", "");
        AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "@@@ Intro pref pushToken : " + pushToken);

        // The token arrives asynchronously and does not hold up navigation. On success it is
        // cached in PREF_TOKEN_VALUE, sent through AppUtils.registerPushToken and registered with
        // TmsManager, and then a device certificate request runs whose result is only logged. A
        // failed task logs the error and skips all of these steps.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {

                if (!task.isSuccessful()) {
                    AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "@@@ Intro getPushToken Exception: " + task.getException().getMessage());
                    task.getException().printStackTrace();
                    return;
                }
                // Get push notification token and send to server
                String token = task.getResult();

                pref.putString("PREF_TOKEN_VALUE", token);

                AppUtils.registerPushToken(getApplicationContext(),token, true , true);
                AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "@@@ Intro getPushToken send: " + token);

                TmsManager.getInstance(IntroActivity.this).registerToken(token);

                DeviceCertRequest deviceCertRequest = new DeviceCertRequest(IntroActivity.this);
                deviceCertRequest.requestCertWithResult(new DeviceCertRequest.CertCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "@@@ DeviceCert: " + result.toString());
                        boolean isSuccess = result.isSuccess();
                    }
                });
            }
        });

        // without a network connection only a notice dialog is shown
        PrefStore prefs = new PrefStore(this);
        if(!AppUtils.isNetworkConnected(this)) {

            ImageView introMainImage = findViewById(R.id.fullscreenImageView);
            // A cached intro image URL is used first; otherwise the URL is built from
            // AppConstants.homeUrl, "shopimages/", appPassword and a fixed file name.
            String randomImageUrl = prefs.getString("PREF_INTRO_RANDOM_IMG", null);

            if (randomImageUrl != null) {
                ImageLoader.getInstance().displayImage(randomImageUrl, introMainImage, AppUtils.defaultImageOptions());
            } else {
                ImageLoader.getInstance().displayImage(AppConstants.homeUrl + "shopimages/" + AppConstants.appPassword + "/mellelix_intro_android.png", introMainImage, AppUtils.defaultImageOptions());
            }

            final Dialog dialog_notice = new Dialog(this);
            dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_notice.setContentView(R.layout.dialog_content);
            dialog_notice.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button ok_button = (Button) dialog_notice.findViewById(R.id.dialog_ok);
            ok_button.setText(android.R.string.ok);

            TextView notice_text = (TextView) dialog_notice.findViewById(R.id.dialog_content_text);
            notice_text.setMovementMethod(new ScrollingMovementMethod());
            notice_text.setText(R.string.no_network);

            // Back and outside touches cannot dismiss the dialog; its OK button finishes the
            // activity, so an offline launch never reaches checkPermissions.
            dialog_notice.setCancelable(false);

            Context context = getApplicationContext();
            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(context.WINDOW_SERVICE);

            Window window = dialog_notice.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            int x; // display width
            Point size = new Point();
            Display display = wm.getDefaultDisplay();
            display.getSize(size);
            x = size.x;
            // Dialog width is 80% of the display width and text width is 80% of that, truncated to
            // int: a 1080 px display gives 864 px and then 691 px (691.2 truncated).
            params.width = (int) (x * 0.8);
            notice_text.setWidth((int) (params.width * 0.8));
            dialog_notice.show();

            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_notice.dismiss();
                    finish();
                }

            });
        }else{
            checkPermissions();
        }
    }

    /**
     * The result passes when every permission other than POST_NOTIFICATIONS is granted. For
     * [READ_PHONE_NUMBERS, POST_NOTIFICATIONS] with [granted, denied], the pref is set and the
     * launch continues; with [denied, granted], the loop breaks at index 0 before the notification
     * request is recorded, and the activity finishes. An empty result array leaves
     * permissionsGranted true, and initialize re-checks READ_PHONE_NUMBERS only while
     * AppConstants.isNetworkChecked is false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if(requestCode == this.requestCode) {

            int permissionLength = grantResults.length;
            permissionsGranted = true;
            for(int i = 0; i < permissionLength; i++) {

                // Recorded whether granted or denied, so checkPermissions stops asking for
                // notifications on later launches.
                if(Objects.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")){

                    // remember that the notification permission was asked for
                    PrefStore pref = new PrefStore(this);

                    pref.putBoolean("PREF_IS_CHECK_PERMISSION", true);
                }

                if(grantResults[i] != PackageManager.PERMISSION_GRANTED && !Objects.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {

                    permissionsGranted = false;
                    break;
                }
            }

            if(permissionsGranted) {

                // Same order as the direct path in checkPermissions: user agent, launch time, then
                // initialize.
                buildUserAgent();
                recordLaunchTime();

                initialize();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_permission_allowed), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_permission_not_allowed), Toast.LENGTH_SHORT).show();
                // A denied phone-number permission ends the launch, and this instance does not
                // show the guide again.
                finish();
            }
        }
    }

    /**
     * This adds nothing beyond the superclass, and checkPermissions is called only from onCreate,
     * so returning from the settings page does not re-check permissions here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
