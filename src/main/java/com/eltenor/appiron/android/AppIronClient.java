package com.eltenor.appiron.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.IOException;
import java.security.InvalidParameterException;

import javax.net.ssl.TrustManager;

/**
 * Enables secure communication for your apps. This class has some heavy tasks. Run it in a background thread.
 */
public class AppIronClient {

    static {
        // Both libraries are loaded once, when the class is first used, so the native methods
        // below are bound before any instance exists. The first library is loaded before the
        // second.
        System.loadLibrary("KeySharp_Android_Core");
        System.loadLibrary("AppIron-jni_v" + "2.12.3");
    }

    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * creation thread-safe without extra locking.
     */
    private static class InstanceHolder {
        static final AppIronClient INSTANCE = new AppIronClient();
    }

    private AppIronClient() {
    }

    // Native inspection; the returned string starts with a 4-digit result code, optionally followed by details
    private native String IiiiiIIiiI(Context context, String packageName, String version, HttpClient httpClient);

    private native String iiIIiiIIIi();

    private native String IiiiIiiIII();

    /**
     * Get AppIronClient instance
     *
     * @return AppIronClient instance
     */
    public static AppIronClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Connect server with custom SSL Pinning
     *
     * @param context          Application context
     * @param inpectServerUrl  AppIron inspection server endpoint
     * @param connectTimeout   connect timeout milliseconds. (0-60000)
     * @param readTimeout      read timeout milliseconds. (0-60000)
     * @param pinnedTrustManagers TrustManager
     * @return returns AppIron session object and it contains session key.
     * @throws IOException         can't connect the server
     * @throws AppIronException    threat detected
     * @throws InvalidParameterException invalid parameters
     */
    
    public synchronized AppIronSession connectWithTimeouts(Context context, String inpectServerUrl, int connectTimeout, int readTimeout, TrustManager[] pinnedTrustManagers)
            throws IOException, AppIronException {
        // Inspection does network and native work, so a call from the main thread fails at once
        // with an unchecked exception.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Run AppIron on background thread.");
        }
        if (context == null) {
            throw new InvalidParameterException("Invalid context value.");
        }
        if (inpectServerUrl == null || inpectServerUrl.length() == 0) {
            throw new InvalidParameterException("Invalid inpectServerUrl value.");
        }
        // Both bounds are inclusive, and 0 means no timeout for HttpURLConnection.
        if (connectTimeout < 0 || connectTimeout > 60000) {
            throw new InvalidParameterException("Invalid connectTimeout value.");
        }
        if (readTimeout < 0 || readTimeout > 60000) {
            throw new InvalidParameterException("Invalid readTimeout value.");
        }

        Context applicationContext = context.getApplicationContext();
        PackageInfo packageInfo = null;

        try {
            // This looks up the app's own package, so a context whose package cannot be resolved
            // is reported as an invalid context.
            packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new InvalidParameterException("Invalid context value.");
        }

        String packageName = packageInfo.packageName;
        // For example, versionName "1.2" and versionCode 5 give "1.2-5". A null versionName gives
        // "null-5".
        String packageVersion = packageInfo.versionName + "-" + packageInfo.versionCode;

        // INSPECT
        HttpClient httpClient = HttpClient.create(inpectServerUrl, connectTimeout, readTimeout, pinnedTrustManagers);
        String response = this.IiiiiIIiiI(applicationContext, packageName, packageVersion, httpClient);

        // RESULT
        int code = Integer.parseInt(response.substring(0, 4));
        StringBuilder reason = new StringBuilder();

        // The first four characters are the code and the rest is detail. For example, "9002abc"
        // gives code 9002 and reason "Rooted device.(abc)".
        switch (code) {
            case 0:
                break;

            case 9001:
                reason.append("Faked apk.");
                break;

            case 9002:
                reason.append("Rooted device.");
                break;

            case 8000:
                reason.append("Unregistered package.");
                break;

            case 9003:
                reason.append("Faked native library.");
                break;

            case 9004:
                reason.append("Blackapp installed.");
                break;

            default:
                reason.append("Other errors.");
                break;
        }

        // For code 0 the detail is appended too, but it is dropped because no exception is thrown.
        if (response.length() > 4) {
            reason.append("(");
            reason.append(response.substring(4));
            reason.append(")");
        }

        if (code != 0) {
            throw new AppIronException(code, reason.toString());
        }

        AppIronSession session = new AppIronSession();
        // Session key and device id are read from the native side only after a successful
        // inspection.
        session.setSessionKey(this.iiIIiiIIIi());
        session.setDeviceId(this.IiiiIiiIII());

        return session;
    }
    
    /**
     * Connect server
     *
     * @param context          Application context
     * @param inpectServerUrl  AppIron inspection server endpoint
     * @return returns AppIron session object and it contains session key.
     * @throws IOException         can't connect the server
     * @throws AppIronException    threat detected
     * @throws InvalidParameterException invalid parameters
     */
    public synchronized AppIronSession connect(Context context, String inpectServerUrl)
            throws IOException, AppIronException {
        // Both timeouts default to 5000 ms and no pinning is used. Calling the synchronized method
        // from here re-enters the same monitor, which Java allows.
        return this.connectWithTimeouts(context, inpectServerUrl, 5000, 5000, null);
    }
}
