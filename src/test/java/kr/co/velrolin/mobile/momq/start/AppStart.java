package kr.co.velrolin.mobile.momq.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.Stubs;

/**
 * The start command (README: ./start). Not a test: surefire's default includes skip it, and
 * `mvn test -Dtest=AppStart` runs it. Robolectric is the host: it resolves the manifest's
 * launcher intent as Android does, starts that activity, runs the main looper, follows each
 * activity the app starts, prints each screen's visible texts and saves a screenshot of each
 * under target/screens/, and the same of each window the app adds over it (dialogs, popups). With -Dstart.activity=<class> (and -Dstart.extras=key=value,...) it
 * starts that activity of the app instead, as a caller of a module would. -Dstart.data=<uri> starts
 * it from a tapped link (VIEW with that data), -Dstart.extras from a notification's extras.
 * Like a user, it taps the view named by -Dstart.tap (resource id names, comma-separated; default
 * ctaTextView, the intro's permission button) when a screen shows it and starts nothing, and
 * answers "allow" to each runtime permission request (-Dstart.grant=false answers "deny").
 * -Dstart.web=action;action... plays the web page's part on the last screen (see WebPage).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp")
public class AppStart {

    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prepareHost(app);
        if ("true".equals(System.getProperty("start.offline"))) {
            // no network (-Dstart.offline=true)
            shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            ((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(false);
        }
        Stubs.startAll(app);
        // the shop's settings on its server (-Dstart.shop=key=value,...), e.g. domain=new.shop.example
        for (String setting : System.getProperty("start.shop", "").split(",")) {
            if (setting.contains("=") && stubs.ShopServer.running != null) {
                stubs.ShopServer.running.settings.get(kr.co.velrolin.mobile.momq.util.AppConstants.appPassword)
                        .put(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
            }
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String chosen = System.getProperty("start.activity", "");
        if (!chosen.isEmpty()) {
            intent = new Intent().setClassName(app, chosen);
        }
        if (intent != null) {
            // a tapped link (-Dstart.data=<uri>) or a notification's extras (-Dstart.extras=k=v,...)
            String data = System.getProperty("start.data", "");
            if (!data.isEmpty()) {
                intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(data));
            }
            for (String extra : System.getProperty("start.extras", "").split(",")) {
                if (extra.contains("=")) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
            }
        }
        if (intent == null) {
            System.out.println("[start] the manifest has no MAIN/LAUNCHER activity");
            return;
        }
        webActions = new java.util.ArrayList<>(java.util.Arrays.asList(System.getProperty("start.web", "").split(";")));
        webActions.removeIf(String::isEmpty);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null) {
                System.out.println("[start] the app starts an activity outside itself: " + intent);
                return;
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("[start] " + name + " is missing from the build (README: files left out), so it can't start");
                return;
            }
            System.out.println("[start] screen " + screen + ": " + name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            settle();
            Activity activity = controller.get();
            WebPage.finishLoads(activity.getWindow().getDecorView());
            settle();
            show(activity, dir, screen + "-" + cls.getSimpleName());
            intent = nextActivity(activity);
            for (int step = 0; intent == null && step < 4 && act(activity); step++) {
                show(activity, dir, screen + "-" + cls.getSimpleName() + "-" + (char) ('a' + step));
                intent = nextActivity(activity);
            }
            if (intent == null && !webActions.isEmpty()) {
                int step = 0;
                while (!webActions.isEmpty()) {
                    String action = webActions.remove(0);
                    WebPage.act(activity, action);
                    settle();
                    WebPage.finishLoads(activity.getWindow().getDecorView());
                    settle();
                    if (answerPermission(activity)) {
                        WebPage.act(activity, action);
                        settle();
                    }
                    show(activity, dir, screen + "-" + cls.getSimpleName() + "-web" + (++step));
                    WebPage.answerDialog();
                    settle();
                    for (Intent started = nextActivity(activity); started != null; started = nextActivity(activity)) {
                        System.out.println("[start]   started: " + started + (started.getExtras() == null ? "" : " " + started.getExtras()));
                        if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                            // the user picks the camera and takes a photo (the camera writes EXTRA_OUTPUT)
                            System.out.println("[start]   user takes a photo");
                            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
                            settle();
                        }
                    }
                }
            }
            if (activity.isFinishing()) {
                System.out.println("[start]   (finished)");
            }
        }
        if (stubs.ShopServer.running != null) {
            System.out.println("[start] shop server got: " + stubs.ShopServer.running.requests);
        }
        if (Stubs.pushServer != null) {
            System.out.println("[start] push server got: " + Stubs.pushServer.calls());
        }
    }

    /** The next activity the app started, skipping the system's permission dialog. */
    private static Intent nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * The device's part before the app starts: mounted storage, an ANDROID_ID, the FCM registration token that Google
     * Play services would hand out (kept where Firebase keeps it), and the app's content providers
     * (Android creates them at process start).
     */
    public static void prepareHost(Application app) throws Exception {
        // one mounted shared storage (Robolectric's shadow keeps the public folders in another place)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(null).toPath());
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c9a1e2b7d4c60");
        String versionCode = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        String sender = app.getString(app.getResources().getIdentifier("gcm_defaultSenderId", "string", app.getPackageName()));
        org.json.JSONObject token = new org.json.JSONObject()
                .put("token", FCM_TOKEN).put("appVersion", versionCode).put("timestamp", System.currentTimeMillis());
        new File(androidx.core.content.ContextCompat.getNoBackupFilesDir(app), "com.google.android.gms.appid-no-backup").createNewFile();
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + sender + "|*", token.toString()).commit();
        startProviders(app);
    }

    /** the FCM token the host hands out */
    public static final String FCM_TOKEN = "fcm-token-5f3c9a1e2b7d4c60";

    /** The host's part at process start: creates the app's content providers, in initOrder. */
    public static void startProviders(Application app) throws Exception {
        android.content.pm.ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        java.util.Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
        for (android.content.pm.ProviderInfo info : providers) {
            Class<? extends android.content.ContentProvider> cls =
                    Class.forName(info.name).asSubclass(android.content.ContentProvider.class);
            Robolectric.buildContentProvider(cls).create(info);
        }
    }

    /** Runs the main looper until background work (server calls, tasks) has had time to finish. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowActivity.PermissionsRequest answered;
    private static java.util.List<String> webActions;
    private static Toast shownToast;

    /** The user's part: answer a pending permission request, else tap the start.tap view. */
    private static boolean act(Activity activity) throws InterruptedException {
        if (answerPermission(activity)) {
            return true;
        }
        for (String name : System.getProperty("start.tap", "ctaTextView").split(",")) {
            int id = name.isEmpty() ? 0 : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if ((view == null || !view.isShown()) && id != 0 && dialog != null && dialog.isShowing()) {
                view = dialog.findViewById(id);
            }
            if (view != null && view.isShown()) {
                System.out.println("[start]   tap " + name);
                view.performClick();
                settle();
                return true;
            }
        }
        return false;
    }

    /** The user's answer to a pending runtime permission request. */
    private static boolean answerPermission(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            boolean grant = !"false".equals(System.getProperty("start.grant", "true"));
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            System.out.println("[start]   " + (grant ? "allow " : "deny ") + String.join(", ", request.requestedPermissions));
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            settle();
            return true;
        }
        return false;
    }

    private static void show(Activity activity, File dir, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[start]   dialog (" + dialog.getClass().getSimpleName() + "):");
            printTexts(dialog.getWindow().getDecorView());
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            System.out.println("[start]   toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(dir, name + ".png");
        saveScreenshot(root, png);
        System.out.println("[start] screenshot " + png.getPath());
        // the other windows the app adds over this activity (popups, floating views)
        int windows = 0;
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            android.content.Context owner = window.getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            // skip activities' own windows, hidden ones and those over another activity (by the window
            // token, or by the context for a popup that Robolectric adds without one)
            boolean other = params.token != null
                    ? params.token != activity.getWindow().getAttributes().token && params.token != root.getWindowToken()
                    : owner instanceof Activity && owner != activity;
            if (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION || other || window.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (dialog == null || window != dialog.getWindow().getDecorView()) {
                View own = appView(window);
                System.out.println("[start]   window (" + params.getTitle()
                        + (own == null ? "" : ", " + own.getClass().getName()) + "):");
                printTexts(window);
            }
            png = new File(dir, name + "-window" + (++windows) + ".png");
            saveScreenshot(window, png);
            System.out.println("[start] screenshot " + png.getPath());
        }
    }

    /** The first view of the app's own classes in a window (null if it holds only framework views). */
    private static View appView(View view) {
        if (!view.getClass().getName().matches("(android|androidx|com\\.android|com\\.google\\.android)\\..*")) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View own = appView(((ViewGroup) view).getChildAt(i));
            if (own != null) {
                return own;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("[start]   web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("[start]   text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View root, File png) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
