/*
 * Robolectric flow tests for the fit finder, run with native graphics and with FakeCamera's
 * shadows for CameraX's provider, ImageCapture and MediaStore bitmaps. Each flow starts
 * SplashActivity with exampleIntent, and each later screen is built by hand from the intent the
 * previous one started. Results are passed back up by hand with receiveResult. setUp grants the
 * camera permission, resets FakeCamera and starts a FitFinderServer, and tearDown dismisses any
 * TimeoutPopup and stops the server. Captures and uploads finish off the main thread, so await
 * polls while idling the main looper.
 */
package com.branelin.aifitfinder_type_b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.branelin.aifitfinder_type_b.util.TimeoutPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.FitFinderServer;

/**
 * The fit finder's jobs, each from SplashActivity started as the README's example does, with the
 * stand-in server (stubs/servers) and the camera stand-in (FakeCamera). Screens go to
 * target/screens/fitfinder-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FakeCamera.ShadowProcessCameraProvider.class, FakeCamera.ShadowImageCapture.class,
        FakeCamera.ShadowMedia.class})
public class FitFinderFlowTest {

    private Application app;
    private FitFinderServer server;

    /** The README's example intent. */
    static Intent exampleIntent(Context context) {
        // With aifitfinder_agree false, confirming opens the agreement page before any upload
        // (job3). The stage and user id are read back through AppUtils, and the uploaded photo
        // names begin with the user id and uuid.
        return new Intent(context, SplashActivity.class)
                .putExtra("aifitfinder_agree", false)
                .putExtra("aifitfinder_stage", 2)
                .putExtra("aifitfinder_session", "PHPSESSID=s-123")
                .putExtra("aifitfinder_user_id", "u1")
                .putExtra("aifitfinder_uuid", "dev-1");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the camera screen can capture at once; the permission test denies it
        // again before building its activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // FakeCamera keeps its bound set and stall flag in static fields, so whatever an earlier
        // test left there is cleared.
        FakeCamera.reset();
        server = FitFinderServer.startForApp();
    }

    @After
    public void tearDown() {
        // TimeoutPopup holds its window in a static field. Dismissing it here keeps a popup from
        // one test out of the next test's null checks.
        TimeoutPopup.dismiss();
        server.stop();
    }

    @Test
    public void job1_onboardingPagesAndOrientationChoice() throws Exception {
        OrientationSelectActivity select = fromSplash();
        // the caller's extras reached the settings the later screens read
        assertEquals(2, AppUtils.getStage(select));
        assertEquals("u1", AppUtils.getUserId(select));

        select.findViewById(R.id.onboarding_button).performClick();
        idle();
        OnboardingFragment onboarding = (OnboardingFragment) select.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The onboarding pager has four intro pages, and the first title is compared with the
        // resource text exactly, trailing newline included.
        assertEquals(4, onboarding.introPager.getAdapter().getItemCount());
        assertEquals("아이가 누워있어요.\n", ((TextView) onboarding.getView().findViewById(R.id.title_text)).getText().toString());
        shot(select, "2-onboarding");
        onboarding.getView().findViewById(R.id.btn_back).performClick();
        idle();
        // The back button removes the onboarding fragment, which leaves the container empty.
        assertNull(select.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        select.findViewById(R.id.landscape_card).performClick();
        shot(select, "2-orientation");
        select.findViewById(R.id.next_button).performClick();
        // Robolectric only records started activities. The orientation choice therefore travels to
        // the camera screen only as the ORIENTATION_EXTRA_KEY extra checked here.
        Intent camera = shadowOf(select).getNextStartedActivity();
        assertEquals(CameraXActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(CameraXActivity.ORIENTATION_LANDSCAPE, camera.getStringExtra(CameraXActivity.ORIENTATION_EXTRA_KEY));
    }

    @Test
    public void job2_captureThreePhotosOpensTheReview() throws Exception {
        CameraXActivity camera = chooseOrientation(fromSplash(), R.id.portrait_card);
        camera.findViewById(R.id.capture_button).performClick();
        // The popup appears as soon as capture is pressed and is gone once the photo is saved.
        assertNotNull(TimeoutPopup.popupWindow);
        await(() -> TimeoutPopup.popupWindow == null);
        // After the first photo the review button is shown. Two more captures make three, and the
        // review intent is then picked up with no click on the review button.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.review_button).getVisibility());
        shot(camera, "3-camera");
        capture(camera);
        capture(camera);

        Intent review = shadowOf(camera).getNextStartedActivity();
        ArrayList<Uri> photos = review.getParcelableArrayListExtra(PhotoReviewActivity.EXTRA_KEY_FILE);
        assertEquals(3, photos.size());
        // the camera view is wider than 3:4 here: the crop stays inside the frame, 3:4 at 810x1080
        Bitmap photo;
        try (FileInputStream in = new FileInputStream(photos.get(2).getPath())) {
            photo = BitmapFactory.decodeStream(in);
        }
        assertEquals(810, photo.getWidth());
        assertEquals(1080, photo.getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void tallCameraView_thePhotoIsCroppedAroundThePreviewsCenter() throws Exception {
        CameraXActivity camera = chooseOrientation(fromSplash(), R.id.portrait_card);
        capture(camera);
        camera.findViewById(R.id.review_button).performClick();
        Uri uri = shadowOf(camera).getNextStartedActivity()
                .<Uri>getParcelableArrayListExtra(PhotoReviewActivity.EXTRA_KEY_FILE).get(0);
        Bitmap photo;
        try (FileInputStream in = new FileInputStream(uri.getPath())) {
            photo = BitmapFactory.decodeStream(in);
        }
        // the frame's middle keeps the figure's head at the photo's top; a crop from the frame's top has background there
        assertTrue(Color.red(photo.getPixel(405, 10)) < 128);
    }

    @Test
    public void job3_agreeUploadAndTheResultGoesToTheCaller() throws Exception {
        OrientationSelectActivity select = fromSplash();
        CameraXActivity camera = chooseOrientation(select, R.id.portrait_card);
        capture(camera);
        capture(camera);
        capture(camera);
        Intent reviewIntent = shadowOf(camera).getNextStartedActivity();
        PhotoReviewActivity review = Robolectric.buildActivity(PhotoReviewActivity.class, reviewIntent).setup().get();
        // Two seconds of main-looper time let the review's loading layer go, as in review(n).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        review.findViewById(R.id.btn_next).performClick();
        // After btn_next moves on and btn_select is pressed, the counter reads "2 / 3", the second
        // of three photos.
        review.findViewById(R.id.btn_select).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2 / 3", ((TextView) review.findViewById(R.id.tv_page_counter)).getText().toString());
        shot(review, "4-review");

        // not agreed yet: confirm opens the agreement page with the session cookie
        review.findViewById(R.id.btn_confirm).performClick();
        WebView web = review.findViewById(R.id.web_view);
        // The agreement page's URL is the server's URL followed by m/fit_finder_agree.html.
        String page = server.url() + "m/fit_finder_agree.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // the host's part: the page, fetched with the web view's cookie, calls the bridge
        HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
        // The page is fetched with the cookie CookieManager holds for that URL, and its body must
        // contain the ff_agree_ok bridge call.
        get.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(page));
        assertTrue(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("android.ff_agree_ok()"));
        ((PhotoReviewActivity.JsBridge) shadowOf(web).getJavascriptInterface("android")).ff_agree_ok();

        // After the bridge call the review uploads and finishes, so await polls until isFinishing
        // is true.
        await(review::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        Intent result = shadowOf(review).getResultIntent();
        assertTrue(result.getBooleanExtra("success", false));
        // The waist figure is only checked to be positive, not against an exact value.
        assertTrue(result.getDoubleExtra("waist", 0) > 0);
        assertEquals("PHPSESSID=s-123", result.getStringExtra("session"));
        // Stored photo names begin with u1_dev-1_, the user id and uuid from exampleIntent.
        assertTrue(server.photos.keySet().iterator().next().startsWith("u1_dev-1_"));

        // relayed up: camera, then the orientation screen, whose result Splash forwarded to the caller
        shadowOf(camera).receiveResult(reviewIntent, Activity.RESULT_OK, result);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(select).receiveResult(camera.getIntent(), Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The -1 default differs from any head value the result could hold, so a head extra
        // dropped on the way up fails this check.
        assertEquals(result.getDoubleExtra("head", 0), shadowOf(select).getResultIntent().getDoubleExtra("head", -1), 0);
    }

    @Test
    public void failedUpload_showsTheErrorAndDoesNotEndAsSuccess() throws Exception {
        PhotoReviewActivity review = review(1);
        // With agreement already stored, confirm uploads at once instead of opening the web page.
        // Stopping the server first makes that upload fail.
        AppUtils.setAgreed(app, true);
        server.stop();
        review.findViewById(R.id.btn_select).performClick();
        review.findViewById(R.id.btn_confirm).performClick();
        // The failure toast comes after the upload fails, so the test waits for it. The review
        // then stays open and the popup is gone.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("업로드 실패"));
        assertFalse(review.isFinishing());
        assertNull(TimeoutPopup.popupWindow);
    }

    @Test
    public void retake_clearsTheCapturesAndStaysOnTheCamera() throws Exception {
        CameraXActivity camera = chooseOrientation(fromSplash(), R.id.portrait_card);
        capture(camera);
        camera.findViewById(R.id.review_button).performClick();
        Intent reviewIntent = shadowOf(camera).getNextStartedActivity();
        PhotoReviewActivity review = Robolectric.buildActivity(PhotoReviewActivity.class, reviewIntent).setup().get();
        review.findViewById(R.id.btn_retake).performClick();
        // Retake answers RESULT_FIRST_USER. Fed back to the camera, it hides the review button and
        // leaves the camera open, and the next review holds only the one new photo.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(review).getResultCode());

        shadowOf(camera).receiveResult(reviewIntent, Activity.RESULT_FIRST_USER, shadowOf(review).getResultIntent());
        assertFalse(camera.isFinishing());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.review_button).getVisibility());
        capture(camera);
        camera.findViewById(R.id.review_button).performClick();
        assertEquals(1, shadowOf(camera).getNextStartedActivity()
                .getParcelableArrayListExtra(PhotoReviewActivity.EXTRA_KEY_FILE).size());
    }

    @Test
    public void stalledCamera_popupTimesOutAndTellsTheUser() throws Exception {
        CameraXActivity camera = chooseOrientation(fromSplash(), R.id.landscape_card);
        // While stalled, the shadow takePicture never calls back, so only the popup's own timeout
        // can end the wait.
        FakeCamera.stalled = true;
        camera.findViewById(R.id.capture_button).performClick();
        assertNotNull(TimeoutPopup.popupWindow);
        // Idling exactly TIMEOUT_MILLIS runs the timeout, which closes the popup and shows the
        // timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimeoutPopup.TIMEOUT_MILLIS));
        assertNull(TimeoutPopup.popupWindow);
        assertEquals("ERROR : takePicture timeout", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutCameraPermission_asksForItAndCapturesOnceGranted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // The camera screen is built directly with only the portrait extra, skipping the splash
        // and orientation screens.
        CameraXActivity camera = Robolectric.buildActivity(CameraXActivity.class, new Intent(app, CameraXActivity.class)
                .putExtra(CameraXActivity.ORIENTATION_EXTRA_KEY, CameraXActivity.ORIENTATION_PORTRAIT)).setup().get();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        camera.findViewById(R.id.capture_button).performClick();
        // Before the grant, a capture fails at once with this toast and opens no popup.
        assertEquals("ERROR : takePicture == false", ShadowToast.getTextOfLatestToast());
        assertNull(TimeoutPopup.popupWindow);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not call onRequestPermissionsResult itself, so the grant is delivered
        // by hand. After it, a capture succeeds and the review button shows.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        capture(camera);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.review_button).getVisibility());
    }

    /** SplashActivity started by the example; after its delay it hands over to the next screen. */
    private OrientationSelectActivity fromSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, exampleIntent(app)).setup().get();
        shot(splash, "1-splash");
        // Three seconds cover the splash delay. The next intent must carry
        // FLAG_ACTIVITY_FORWARD_RESULT, so the orientation screen's result goes to Splash's
        // caller, as job3 relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return Robolectric.buildActivity(OrientationSelectActivity.class, next).setup().get();
    }

    private CameraXActivity chooseOrientation(OrientationSelectActivity select, int card) {
        select.findViewById(card).performClick();
        select.findViewById(R.id.next_button).performClick();
        CameraXActivity camera = Robolectric.buildActivity(CameraXActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        // Idling runs the work posted while the activity was set up, before the test presses
        // capture.
        idle();
        return camera;
    }

    /** One capture; the popup goes when the photo is in (or the review opens). */
    private static void capture(CameraXActivity camera) throws Exception {
        camera.findViewById(R.id.capture_button).performClick();
        // The popup closes when the photo is saved or the review opens. await allows about 10 s
        // for that.
        await(() -> TimeoutPopup.popupWindow == null);
    }

    /** The review of n captured photos, its loading layer gone. */
    private PhotoReviewActivity review(int n) throws Exception {
        CameraXActivity camera = chooseOrientation(fromSplash(), R.id.portrait_card);
        for (int i = 0; i < n; i++) {
            capture(camera);
        }
        camera.findViewById(R.id.review_button).performClick();
        PhotoReviewActivity review = Robolectric.buildActivity(PhotoReviewActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        // The same two seconds as in job3, so the loading layer has gone before the caller presses
        // buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return review;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms and then idles the main looper, so results posted there from
        // other threads can run. After 500 rounds, about 10 s, the final assert fails the test if
        // the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap rejects a zero width or height, so a view
        // that was never laid out still gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "fitfinder-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
