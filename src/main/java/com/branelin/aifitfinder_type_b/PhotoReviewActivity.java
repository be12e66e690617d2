/*
 * Pages through the caller's photos with a ViewPager2 and PhotoAdapter. The shared field
 * selectedIndex links the parts: the select button sets it, the page callbacks mirror it in the
 * select icon, and confirm is enabled only while it is 0 or more. When agreed, confirm shows
 * TimeoutPopup and uploads the marked file through ApiClient; a reply with a body is packed into
 * result extras by onUploadSuccess2. When not agreed, confirm loads the agreement page into the
 * WebView, and JsBridge.ff_agree_ok stores the flag and presses confirm again. Failures and the
 * "timeout" local broadcast both go to onUploadFailure.
 */
package com.branelin.aifitfinder_type_b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.branelin.aifitfinder_type_b.adapter.PhotoAdapter;
import com.branelin.aifitfinder_type_b.util.TimeoutPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import api.UploadResult;

/**
 * Shows the photos passed in EXTRA_KEY_FILE one per page and lets the user mark one. Confirm
 * either uploads the marked photo or, until the user has agreed, shows the agreement page in the
 * web view. Results are RESULT_CANCELED for back and close, RESULT_FIRST_USER for retake or when
 * the page calls ff_camera_close, and RESULT_OK once the upload server has answered.
 */
public class PhotoReviewActivity extends AppCompatActivity {
    /**
     * The extra holds an ArrayList of Uri whose order is the page order. Each Uri's path is opened
     * directly as a File in uploadImage, so it must name a local file.
     */
    public static final String EXTRA_KEY_FILE = "EXTRA_KEY_FILE";

    private final String baseUrl = "https://www.fitshop.example/";
    private final String enuriUrl = "https://dev.partner.example";
    /**
     * Host of the agreement page. A run or a test points it at the stand-in server.
     */
    public static String momqUrl = "https://www.fitshop.example/";


    private Button confirmButton;
    private Button retakeButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton selectButton;
    private LinearLayout loadingLayout;
    private TextView pageCounter;
    private PhotoAdapter photoAdapter;
    private ViewPager2 viewPager;
    private WebView webView;

    /**
     * Replaced in onCreate by the caller's list; selectedIndex and the pager positions both index
     * into it.
     */
    private ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * A value of -1 means no photo is marked. It changes only through setSelectedIndex, which also
     * keeps the confirm button's enabled state in step.
     */
    private int selectedIndex = -1;

    /**
     * Registered under the name "android", so page script calls these methods as
     * android.ff_agree_ok() and so on. Bridge calls arrive off the UI thread, which is why each
     * one posts its view work through runOnUiThread.
     */
    public class JsBridge {

        @JavascriptInterface
        public void ff_agree_ok() {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.e("PhotoReviewActivity", "@@@ ff_agree_ok() 실행 ");
                            // The flag must be stored before performClick. The click then finds
                            // isAgreed true and takes the upload branch with the photo still
                            // marked; otherwise it would load the agreement page again.
                            AppUtils.setAgreed(PhotoReviewActivity.this, true);
                            webView.setVisibility(View.GONE);
                            confirmButton.performClick();
                        }
                    }
            );
        }

        @JavascriptInterface
        public void ff_camera_back() {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.e("PhotoReviewActivity", "@@@ ff_camera_back() 실행");
                            // Same result as the back and close buttons.
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
            );
        }

        @JavascriptInterface
        public void ff_camera_close(String urlPath) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.e("PhotoReviewActivity", "@@@ ff_camera_close() 실행 urlPath = " + urlPath);
                            webView.setVisibility(View.GONE);

                            // Uses the same RESULT_FIRST_USER code as retake, so the caller tells
                            // them apart by extras: "urlPath" here, EXTRA_RETAKE_PICUTRE there.
                            Intent i = new Intent();
                            i.putExtra("urlPath", urlPath);
                            setResult(RESULT_FIRST_USER, i);

                            finish();
                        }
                    }
            );
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_review);

        selectedUris = getIntent().getParcelableArrayListExtra(EXTRA_KEY_FILE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar supportActionBar = getSupportActionBar();
            Objects.requireNonNull(supportActionBar);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        loadingLayout = findViewById(R.id.layout_loading);

        // The loading overlay is hidden 2000 ms after creation, whether or not the pages have
        // finished loading.
        final PhotoReviewActivity _context = this;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                () -> _context.hideLoadingLater(), 2000);

        confirmButton = findViewById(R.id.btn_confirm);
        // Stays disabled until a page is marked through the select button.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            // Shows the popup anchored on main_layout. hideProgress dismisses it on success or
            // failure, and a "timeout" broadcast is turned into a failure by timeoutReceiver.
            private void showPopup() {
                TimeoutPopup.show(PhotoReviewActivity.this,
                        null,
                        findViewById(R.id.main_layout));
            }

            @Override
            public void onClick(View v) {
                // Guards both ends: nothing is marked (-1), or the index does not fit the list.
                // Either way the click does nothing.
                if (selectedIndex < 0) {
                    return;
                }
                if (selectedIndex >= selectedUris.size()) {
                    return;
                }
                if (AppUtils.isAgreed(PhotoReviewActivity.this)) {
                    runOnUiThread(() -> {
                        showPopup();
                    });

                    // The stage comes from preferences and is 0 when it was never set.
                    int stage = AppUtils.getStage(PhotoReviewActivity.this);
                    uploadImage(selectedUris.get(selectedIndex), stage);
                } else {
                    // the agreement page is shown until the page calls ff_agree_ok()
                    String session = AppUtils.getSession(PhotoReviewActivity.this);
                    // The stored session is set as a cookie for the agreement page's URL before
                    // loading it, so the page request carries it.
                    CookieManager.getInstance().setCookie(momqUrl + "m/fit_finder_agree.html", session);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(momqUrl + "m/fit_finder_agree.html");
                }
            }
        });

        retakeButton = findViewById(R.id.btn_retake);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller sees EXTRA_RETAKE_PICUTRE true under RESULT_FIRST_USER.
                setResult(RESULT_FIRST_USER,
                        new Intent().putExtra("EXTRA_RETAKE_PICUTRE", true));
                finish();
            }
        });

        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextPage();
            }
        });

        prevButton = findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviousPage();
            }
        });

        // Sets the arrows for the first page before any page callback runs: prev is hidden, and
        // next appears only when there are at least two photos.
        if (selectedUris.size() <= 1) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

        selectButton = findViewById(R.id.btn_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the mark. Pressing on the page already marked clears it to -1; pressing
                // elsewhere moves the single mark to the current page. For example, with page 2
                // marked, pressing on page 0 makes selectedIndex 0.
                if (viewPager.getCurrentItem() == selectedIndex) {
                    updateSelectIcon(false);
                    setSelectedIndex(-1);
                } else {
                    updateSelectIcon(true);
                    setSelectedIndex(viewPager.getCurrentItem());
                }
            }
        });

        viewPager = findViewById(R.id.view_pager);
        pageCounter = findViewById(R.id.tv_page_counter);
        photoAdapter = new PhotoAdapter(PhotoReviewActivity.this, selectedUris);
        viewPager.setAdapter(photoAdapter);

        // Runs for swipes and for setCurrentItem alike. It brings the select icon, both arrows and
        // the counter in line with the new position.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                if (selectedIndex == position) {
                    updateSelectIcon(true);
                } else {
                    updateSelectIcon(false);
                }

                // With no pages both arrows are hidden, and the counter is left as it was.
                if (photoAdapter.getItemCount() == 0) {
                    prevButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    return;
                }
                if (position == 0) {
                    prevButton.setVisibility(View.INVISIBLE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }

                if (position == photoAdapter.getItemCount() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }

                // Positions are 0-based but the counter is 1-based: position 2 of 5 pages shows "3
                // / 5".
                pageCounter.setText((position + 1) + " / " + photoAdapter.getItemCount());
            }
        });
        pageCounter.setText(1 + " / " + photoAdapter.getItemCount());

        webView = findViewById(R.id.web_view);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript must be on for the agreement page to reach JsBridge; DOM storage and
        // databases are also enabled for that page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setAllowFileAccess(true); // 로컬 html 파일 불러오기
        // File access is on for loading local HTML, but pages loaded from file URLs cannot reach
        // other files or other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.addJavascriptInterface(new JsBridge(), "android");
    }

    /**
     * Turns the "timeout" local broadcast into the failure path, so the popup is dismissed and the
     * activity stays open.
     */
    private final BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUploadFailure("timeout");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so a timeout broadcast
        // sent while paused does not reach this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(timeoutReceiver, new IntentFilter("timeout"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timeoutReceiver);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void hideLoadingLater() {
        runOnUiThread(() -> hideLoading());
    }

    private static void hideProgress() {
        TimeoutPopup.dismiss();
    }

    /**
     * Reached with the server's answer. The caller reads the "success" extra for its verdict.
     */
    private void onUploadSuccess2(UploadResult result) {
        // The popup is dismissed before the result is built and the activity finishes.
        hideProgress();
        Log.e("PhotoReviewActivity",
                "UploadResult weight : " + result.getWeight() + "\n"
                        + "waist : " + result.getWaist() + "\n"
                        + "thigh : " + result.getThigh() + "\n"
                        + "head : " + result.getHead() + "\n"
                        + "z_weight : " + result.getZWeight() + "\n"
                        + "z_waist : " + result.getZWaist() + "\n"
                        + "z_thigh : " + result.getZThigh() + "\n"
                        + "z_head : " + result.getZHead() + "\n"
                        + "isSuccess() : " + result.isSuccess() + "\n"
                        + "getMessage() : " + result.getMessage()
        );

        // Each measurement and its z_ counterpart go into separate extras; the "success" extra
        // carries the server's verdict.
        Intent intent = new Intent();
        intent.putExtra("weight", result.getWeight());
        intent.putExtra("waist", result.getWaist());
        intent.putExtra("thigh", result.getThigh());
        intent.putExtra("head", result.getHead());
        intent.putExtra("z_weight", result.getZWeight());
        intent.putExtra("z_waist", result.getZWaist());
        intent.putExtra("z_thigh", result.getZThigh());
        intent.putExtra("z_head", result.getZHead());
        intent.putExtra("success", result.isSuccess());

        // The URL is set only after the agreement page has loaded in this activity. When the user
        // had already agreed, no page was loaded and no "session" extra is sent. When it was
        // loaded, the extra holds whatever cookies the WebView holds for that URL, including ones
        // the page set.
        if (webView.getUrl() != null) {
            String cookie = CookieManager.getInstance().getCookie(webView.getUrl());
            Log.e("PhotoReviewActivity", "@@@ onUploadSuccess() cookie read");
            intent.putExtra("session", cookie);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Used when the upload fails, a response arrives without a body or the popup times out. The
     * activity stays open and confirm can be pressed again.
     */
    private void onUploadFailure(String message) {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so the dismiss is safe
        // from any caller thread.
        runOnUiThread(() -> hideProgress());

        // A null message from a Throwable, or the empty string passed for a missing body, gets the
        // plain toast without a suffix.
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, "업로드 실패 : " + message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "업로드 실패", Toast.LENGTH_SHORT).show();
        }
    }


    private void setSelectedIndex(int index) {
        selectedIndex = index;
        if (selectedIndex >= 0) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * The bounds check makes this a no-op on the last page. The arrow and icon updates here match
     * what onPageSelected sets for the same position.
     */
    private void showNextPage() {
        int nextItem = viewPager.getCurrentItem() + 1;
        if (nextItem < photoAdapter.getItemCount()) {
            viewPager.setCurrentItem(nextItem, true);

            if (selectedIndex == nextItem) {
                updateSelectIcon(true);
            } else {
                updateSelectIcon(false);
            }

            if (nextItem == photoAdapter.getItemCount() - 1) {
                nextButton.setVisibility(View.INVISIBLE);
            }

            // Always true after a successful step forward, since nextItem is at least 1.
            if (nextItem > 0) {
                prevButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showPreviousPage() {
        int nItem = viewPager.getCurrentItem() - 1;
        if (nItem >= 0) {
            viewPager.setCurrentItem(nItem, true);

            if (selectedIndex == nItem) {
                updateSelectIcon(true);
            } else {
                updateSelectIcon(false);
            }

            if (nItem == 0) {
                prevButton.setVisibility(View.INVISIBLE);
            }

            // Always true after a step back from a valid page, so next becomes visible again.
            if (nItem < photoAdapter.getItemCount()) {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setSelectIcon(boolean selected) {
        selectButton.setImageDrawable(getDrawable(selected ? R.drawable.ic_select_on : R.drawable.ic_select_off));
    }

    /**
     * Posts to the UI thread, so callers on any thread can update the icon.
     */
    private void updateSelectIcon(boolean selected) {
        runOnUiThread(() -> setSelectIcon(selected));
    }

    private void showLoading() {
        TimeoutPopup.show(PhotoReviewActivity.this, "", getWindow().getDecorView().getRootView());
    }

    private void handleUploadResult(UploadResult result) {
        runOnUiThread(() -> onUploadSuccess2(result));
    }

    private void uploadImage(Uri imageUri, int stage) {
        // The popup shows before the request is built, and it covers the screen until hideProgress
        // dismisses it.
        runOnUiThread(() -> showLoading());

        File imageFile = new File(imageUri.getPath());
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);
        // The file name joins the stored user id, the uuid and the current time in milliseconds:
        // user id "42" and uuid "x" give "42_x_<millis>.jpg".
        String fileName = AppUtils.getUserId(this) + "_" + AppUtils.getUuid(this) + "_" + System.currentTimeMillis() + ".jpg";
        // Sent as the multipart field "file", with media type image/jpeg whatever the file's
        // actual format.
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("file", fileName, requestFile); // 필드명: file

        Log.e("PhotoReviewActivity", "@@@ request stage = " + stage + ", fileName = " + fileName);

        // The request is enqueued asynchronously, and exactly one of the two callbacks below runs
        // when it completes.
        ApiClient.getService().upload(stage, imagePart).enqueue(new Callback<UploadResult>() {
            @Override
            public void onFailure(Call<UploadResult> call, Throwable t) {
                Log.e("PhotoReviewActivity", "@@@ onFailure = " + t.getMessage());
                t.printStackTrace();
                onUploadFailure(t.getMessage());
            }

            @Override
            public void onResponse(Call<UploadResult> call, Response<UploadResult> response) {
                // If response.body() is null (an error status) the activity shows a toast and
                // stays open, like the network-failure path.
                if (response.body() == null) {
                    onUploadFailure("");
                } else {
                    UploadResult result = response.body();
                    Log.e("PhotoReviewActivity", "@@@ response = " + response.toString());
                    // handleUploadResult posts to the UI thread before onUploadSuccess2 builds the
                    // result and finishes.
                    handleUploadResult(result);
                }
            }
        });
    }
}
