package com.ixvivia.appiron.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Messenger;

import com.ixvivia.appiron.android.common.AuthHandler;

import java.net.URLEncoder;

/**
 * Singleton front end to the native AppIron library. It holds the package identity sent with every
 * auth request and the last session ID, token and result stored by the service loop.
 */
public class AppIron {

	// Static
	static AppIron instance;

	// Servicing
	public String serverUrl;
	private Intent serviceIntent;

	private static int initCount;
	public int failCount = 0;
	private int defaultTimeout = 1800; 	// 30 min.
	private int defaultInterval = 50; 	// 50 sec.

	// Auth Information
	private String token;
	private String sessionId;

	// etc.
	private Context context;
	private String packageName;
	private String versionName;
	private String authResult;

	private static int version = 1;
	private static int errorCount;

	/**
	 * Both libraries load when the class is first used. Every native method below needs them, and
	 * if either is missing, class initialization fails with UnsatisfiedLinkError.
	 */
	private static String jniLibName = "AppIron-jni_v2.12.3"; //v2.12.3

	// JNI Static block for loading native library
	static {
			System.loadLibrary("KeySharp_Android_Core");
			System.loadLibrary(jniLibName);
	}

	/**
	 * Constructor.
	 * Reads package name and version through PackageManager.
	 */
	private AppIron(Context context) {
		// Only the application context is kept, because the singleton outlives any Activity that
		// created it.
		this.context = context.getApplicationContext();

		// Deciding PackageName
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			this.packageName = packageInfo.packageName;
			this.versionName = packageInfo.versionName;
			// versionName becomes "<versionName>-<versionCode>", for example "1.2" with code 5
			// gives "1.2-5". A null versionName concatenates as "null-5".
			this.versionName += "-";
			this.versionName += packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// When Release Key Value had been set, create new packageName by this value.
		String releaseKey = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				releaseKey = appInfo.metaData.getString("APPIRON_RELEASE_KEY");
			}
		} catch (PackageManager.NameNotFoundException e) {}
		
		// The suffix is added only when both values exist. For example, "com.example.app" with key
		// "abc" becomes "com.example.app[ABC]".
		if (packageName != null && releaseKey != null) {
			packageName = new StringBuffer(packageName).
							append("[").
							append(releaseKey.toUpperCase()).
							append("]").
							toString();
		}
	}

	/**
	 * This Method creates only one instance.
	 * When it created, it can't be overwrited its package name.
	 * 
	 * @param context Context of Android Application.
	 */
	public static synchronized AppIron getInstance(final Context context) {
			// Only the first caller's context is used. Later calls return the same instance and
			// ignore their context.
			if (instance == null) {
					instance = new AppIron(context);
			}
			return instance;
	}

	/**
	 * It requests auth to server with default timeouts.
	 */
	public synchronized String authenticate(String url) {
		// Uses 30 for both the connect and read timeouts.
		return this.authApp(this.context, url, this.packageName, this.versionName, 30, 30);
	}

	/**
	 * It requests auth to server.
	 * @param url
	 * @param connectTimeout
	 * @param readTimeout
	 */
	public native String authApp(Context context, String url, String packageName, String versionName, int connectTimeout, int readTimeout);

	/**
	 * It requests auth to server.
	 * @param url
	 * @param timeout
	 */
	public synchronized String authenticateWithTimeout(String url, int timeout) {
		// Accepts 1 to 60 inclusive. The same value is used for both the connect and read
		// timeouts.
		if (timeout < 1 || timeout > 60) {
			throw new RuntimeException("Invalid timeout value.");
		}
		
		return this.authApp(this.context, url, this.packageName, this.versionName, timeout, timeout);
	}

	/**
	 * It requests auth to server.
	 * @param url
	 * @param appKey
	 * @param appSecret
	 */
	@Deprecated
	public synchronized String authenticateWithKeys(String url, String appKey, String appSecret) {
		// The key and secret are passed in the packageName and versionName positions of authApp.
		return this.authApp(this.context, url, appKey, appSecret, 30, 30);
	}

	public String getDeviceId() {
		return getAppIronDeviceId(this.context);
	}

	public String getEncodedStoredToken() {
		return URLEncoder.encode(this.getStoredToken());
	}

	public String getEncodedToken() {
		return URLEncoder.encode(this.getToken());
	}

	public native String getAppIronDeviceId(Context context);

	public native String getSessionId();

	public native String getToken();

	public String getAuthResult() {
		return this.authResult;
	}

	public String getStoredSessionId() {
		return this.sessionId;
	}

	public native String internalAuthApp(Context context);

	public String getStoredToken() {
		return this.token;
	}

	public String internalAuth() {
		return this.internalAuthApp(this.context);
	}

	public synchronized String registerDeviceWith(String registUrl, String authUrl) {
		return registDevice(context, registUrl, authUrl);
	}

	void setAuthResult(String authResult) {
		this.authResult = authResult;
	}

	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	void setToken(String token) {
		this.token = token;
	}

	public void startAuthService(String serverUrl, int intervalSec, int timeoutSec, AuthHandler handler) throws Exception {
	
		if (serverUrl == null) {
			throw new Exception("AppIron Target Server is null.");
		}
		
		// Any timeout under 60 falls back to defaultTimeout (1800).
		if (timeoutSec < 60) {
			timeoutSec = defaultTimeout;
		}
		
		// Interval value is 'second'.
		// So we need to convert this value to 'millisecond'.
		int _intervalMillis = intervalSec * 1000;
		
		// The intent is kept so stopAuthService can stop the same service later.
		serviceIntent = new Intent();
		serviceIntent.setClass(context, AppIronService.class);
		serviceIntent.putExtra("appiron.authapp.timeout", timeoutSec);
		// The extra holds milliseconds, for example 50 sec becomes 50000.
		serviceIntent.putExtra("appiron.authapp.interval", _intervalMillis);
		serviceIntent.putExtra("appiron.authapp.url", serverUrl);
		serviceIntent.putExtra("appiron.authapp.callbackhandler", new Messenger(handler));
		context.startService(serviceIntent);
	}

	public void startAuthServiceDefaultTimeout(String serverUrl, int intervalSec, AuthHandler handler) throws Exception {
		this.startAuthService(serverUrl, intervalSec, defaultTimeout, handler);
	}

	/**
	 * It starts service daemon. 
	 * <B>Service's default timeout value = 1800 second.</B><br>
	 * <B>Service's default interval value = 50 second.</B><br>
	 * 
	 * @param serverUrl Target Server URL.
	 * @param handler for ui thread.
	 * @throws Exception
	 */
	public void startAuthServiceDefault(String serverUrl, AuthHandler handler) throws Exception {
		this.startAuthServiceDefaultTimeout(serverUrl, defaultInterval, handler);
    }

	public native String registDevice(Context context, String registUrl, String authUrl);

	/**
	 * Service stop method.
	 */
	public void stopAuthService() {
		// Does nothing unless startAuthService has run on this instance.
		if (serviceIntent != null) {
			context.stopService(serviceIntent);
		}
	}
}
