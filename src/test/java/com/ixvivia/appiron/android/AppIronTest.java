/*
 * Two Robolectric tests drive the AppIron SDK and expect every check to end in refusal. The first
 * registers the device, starts AppIronService through Robolectric's service controller, and polls
 * until the AuthHandler records a callback. It then calls WebBridge's performAuth the way page
 * script would and checks the javascript: callback URL the WebView loaded. The second calls
 * AppIronClient.connect on the main thread, which must throw, and then on a worker thread, where
 * it must fail with an AppIronException carrying the server code and detail. Posted main-thread
 * work only runs when the tests idle the main looper themselves.
 */
package com.ixvivia.appiron.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.eltenor.appiron.android.AppIronClient;
import com.eltenor.appiron.android.AppIronException;
import com.eltenor.appiron.android.AppIronSession;
import com.ixvivia.appiron.android.bridge.WebBridge;
import com.ixvivia.appiron.android.common.AuthHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The integrity SDK against its stand-in native library (stubs/native), which stands for the
 * integrity authority and refuses every check. Both generations share one test class: a native
 * library binds to one class loader, so they run in one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class AppIronTest {

    /**
     * One auth endpoint shared by the service, the web bridge and the client, so every check in
     * both tests goes to the same address.
     */
    private static final String AUTH_URL = "http://127.0.0.1/appiron/auth";

    @Test
    public void authServiceAndWebBridgeAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppIron appIron = AppIron.getInstance(app);
        // "8000" is the same code that getAuthResult reports after the service loop and that
        // AppIronException.getCode returns in the second test.
        assertEquals("8000", appIron.registerDeviceWith("http://127.0.0.1/appiron/regist", AUTH_URL));

        // the service loop: AppIron starts AppIronService, whose thread reports to the handler
        final List<String> calls = new ArrayList<>();
        // Each callback appends its name to calls, so the polling loop below can tell when the
        // service thread has reported.
        AuthHandler handler = new AuthHandler() {
            @Override
            public void onError() {
                calls.add("onError");
            }

            @Override
            public void onSuccess() {
                calls.add("onSuccess");
            }
        };
        // Under Robolectric this only records the start Intent on the shadow application; no
        // service runs until the test builds one from that Intent.
        appIron.startAuthService(AUTH_URL, 1, 60, handler);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppIronService.class.getName(), started.getComponent().getClassName());
        // create runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1, which starts the service's reporting thread.
        ServiceController<AppIronService> service =
                Robolectric.buildService(AppIronService.class, started).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 10000;
        // Waits at most 10 s, 20 ms per turn; idling the main looper on each turn runs any handler
        // callback posted there, which would otherwise never arrive.
        while (calls.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.destroy();
        // Only the first callback is checked; a refused check must produce onError and leave no
        // token on the handler.
        assertEquals("onError", calls.get(0));
        assertEquals("8000", appIron.getAuthResult());
        assertNull(handler.getToken());

        // the web bridge, called the way a page calls it: only @JavascriptInterface methods
        WebView webView = new WebView(app);
        // Registered under "appIron", the object name page script uses, so callFromPage looks it
        // up by the same name.
        webView.addJavascriptInterface(new WebBridge(app, webView, AUTH_URL), "appIron");
        callFromPage(webView, "appIron", "performAuth");
        // Idling runs work the bridge posted to the main looper, so the WebView's last loaded URL
        // is final before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // After a refusal the page callback receives two empty strings.
        assertEquals("javascript:appIronAuthCheckCallBack('','')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void inspectionIsRefusedWithTheServerCode() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        try {
            // connect rejects the main thread with a RuntimeException before doing anything else,
            // so fail is reached only if that guard is missing.
            AppIronClient.getInstance().connect(app, AUTH_URL);
            fail("ran on the main thread");
        } catch (RuntimeException expected) {
            assertEquals("Run AppIron on background thread.", expected.getMessage());
        }

        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // A single-thread executor satisfies the background-thread rule; get waits at most 10
            // s and wraps any thrown exception in ExecutionException.
            AppIronSession session = worker.submit(() -> AppIronClient.getInstance().connect(app, AUTH_URL))
                    .get(10, TimeUnit.SECONDS);
            fail("inspection passed: " + session);
        } catch (ExecutionException e) {
            // A cause of any other type would throw ClassCastException here and fail the test.
            AppIronException refusal = (AppIronException) e.getCause();
            assertEquals(8000, refusal.getCode());
            assertEquals("Unregistered package.(kr.co.velrolin.mobile.momq)", refusal.getDetail());
        } finally {
            // Shut down in finally so the worker thread ends whether connect passed, was refused
            // or timed out.
            worker.shutdown();
        }
    }

    /** What WebView does for a page's call: the named object's method, if it is exposed to JS. */
    private static void callFromPage(WebView webView, String name, String method) throws Exception {
        // Robolectric's shadow returns the object registered under that name, as a real WebView
        // would look it up for the page.
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        // getMethod finds only public methods with no parameters, matching a page call made
        // without arguments.
        Method m = bridge.getClass().getMethod(method);
        // A WebView exposes only methods annotated with @JavascriptInterface to page script, so an
        // unannotated method counts as unreachable from the page.
        assertTrue(method + " is not exposed to JavaScript", m.isAnnotationPresent(JavascriptInterface.class));
        m.invoke(bridge);
    }
}
