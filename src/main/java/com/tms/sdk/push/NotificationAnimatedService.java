/*
 * Plays a sequence of push images as a frame-by-frame animation inside a foreground notification,
 * with a play/pause and a stop button. onStartCommand parses the image URLs and frame delay from
 * the intent extras, shows a text placeholder, loads the first image, then shows the image
 * notification and loads the other frames in the background into bitmapCache. A play/pause press
 * starts AnimateThread, which walks the frames and posts message codes to
 * UpdateNotificationHandler. The handler runs on the main thread and redraws the notification
 * through showNotification. onDestroy stops the thread and clears all shared state, so handler and
 * callback code checks for nulls before using it.
 */
package com.tms.sdk.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tms.sdk.ResourceIds;
import com.tms.sdk.api.ApiClient;
import com.tms.sdk.api.RequestQueueManager;
import com.tms.sdk.common.util.BitmapLayoutInfo;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.NotificationBuilder;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.view.BitmapCache;
import model.PushMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAnimatedService extends PushForwardService {
    /**
     * Static, so every instance shares one handler; onCreate replaces it and onDestroy sets it to
     * null after posting 237.
     */
    private static UpdateNotificationHandler updateHandler;

    /**
     * The running animation thread, or null when idle; its loop polls this field, so clearing it
     * also ends the loop at its next check.
     */
    private AnimateThread animateThread;

    /**
     * Frame URLs from collectImageUrls; index 0 is repeated once at the front, so frame 0 also
     * appears as frame 1.
     */
    private List<String> imageUrls;
    /**
     * Bitmaps keyed by URL, filled asynchronously by the Volley listeners; a URL missing here
     * means its frame is skipped.
     */
    private HashMap<String, Bitmap> bitmapCache;
    private RequestQueue requestQueue;

    private Bundle notificationExtras;

    /**
     * True while AnimateThread is running: showNotification then hides the play icon and does not
     * wire the play/pause button.
     */
    private boolean paused;
    private boolean expandedVisible;
    /**
     * Index into imageUrls, written by AnimateThread and read on the main thread by the handler
     * and config callback.
     */
    private int frameIndex;

    /**
     * Milliseconds between frames, from parseFrameDelay, never below 250.
     */
    private long frameDelay;
    private final long defaultFrameDelay = 1000;

    /**
     * Passed to every NotificationBuilder call; refreshed from each start intent.
     */
    private boolean hasThumbnail = false;
    /**
     * Set once the first ACTION_START is handled, so a second start forwards its message instead
     * of replacing the running animation.
     */
    private boolean started = false;

    /**
     * Kept so unregisterConfigCallbacks can remove the same instance that was registered.
     */
    private ComponentCallbacks configCallbacks;

    /**
     * Inner class so the loop can read and advance the service's frame state directly.
     */
    class AnimateThread extends Thread {
        private UpdateNotificationHandler handler;

        public AnimateThread(UpdateNotificationHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();

            try {
                // Each pass advances one frame, waits for its image, posts message 1 and sleeps
                // frameDelay.
                while (animateThread != null && !animateThread.isInterrupted()) {
                    frameIndex = nextFrameIndex();

                    String imageUrl = imageUrls.get(frameIndex);
                    Bitmap bitmap = getCachedBitmap(imageUrl);
                    if (bitmap == null) {
                        // skip frames whose image is not loaded yet
                        do {
                            // This inner loop does not sleep and ends on the first cached frame
                            // or on an interrupt.
                            // Index 0's image is cached before any notification with the play
                            // button is shown, so the wrap to 0 ends it at the latest.
                            if (isInterrupted()) {
                                throw new InterruptedException();
                            }
                            frameIndex = nextFrameIndex();
                            imageUrl = imageUrls.get(frameIndex);
                            bitmap = getCachedBitmap(imageUrl);

                        } while (bitmap == null);
                    }

                    // Wrapping back to index 0 ends one play-through: it shows frame 0 with the
                    // play icon again and ends the thread without message 4. With 4 URLs, starting
                    // at 0, frames 1, 2 and 3 are shown frameDelay apart, then frame 0.
                    if (frameIndex == 0) {
                        paused = false;
                        sendWhat(handler, 3);
                        interrupt();
                        break;
                    }

                    sendWhat(handler, 1);

                    // Message 4 is only posted when the thread is interrupted during this sleep
                    // or while skipping frames.
                    Thread.sleep(frameDelay);
                }
            } catch (InterruptedException ignore) {
                // Reached on an interrupt while sleeping or skipping frames, e.g. from
                // stopAnimateThread or onDestroy.
                Logger.info("animateThread is stopped");
                sendWhat(handler, 4);
            }
        }
    }

    /**
     * Holds the service weakly so queued messages do not keep a destroyed service alive; created
     * in onCreate, so it handles messages on the main thread.
     */
    static class UpdateNotificationHandler extends Handler {
        private final WeakReference<NotificationAnimatedService> serviceRef;

        public UpdateNotificationHandler(NotificationAnimatedService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            // Each null check below covers messages that arrive after onDestroy has cleared the
            // service's fields.
            NotificationAnimatedService service = serviceRef.get();
            if (service == null) {
                return;
            }

            List<String> imageUrls = service.imageUrls;
            if (imageUrls == null) {
                return;
            }

            HashMap<String, Bitmap> bitmapCache = service.bitmapCache;
            if (bitmapCache == null) {
                return;
            }

            // Reads the frame the thread last chose, so the notification redraws whatever
            // frameIndex currently holds.
            String imageUrl = imageUrls.get(service.frameIndex);
            int what = msg.what;

            Logger.debug("UpdateNotificationHandler " + service.frameIndex + " command : " + what + " url : " + imageUrl);

            switch (what) {
                // show the current frame
                case 3:
                // Message 3 redraws with paused already false (showing the play icon); message 1
                // redraws during animation with paused true.
                case 1:
                    Bitmap bitmap = service.getCachedBitmap(imageUrl);
                    service.showNotification(bitmap, false, service.notificationExtras);
                    break;
                // animation thread was interrupted
                case 4:
                    // Resets to the not-animating state so the next redraw shows the play button
                    // again.
                    service.paused = false;
                    service.stopAnimateThread();

                    // A size mismatch means some frames never loaded; loadImageList retries only
                    // the URLs still missing from the cache.
                    if (imageUrls.size() != bitmapCache.size()) {
                        service.loadImageList(imageUrls);
                    }
                    break;
                // service destroyed
                case 237:
                    // Clears any duplicate 237 messages still queued.
                    removeMessages(237);
                    break;
            }
        }
    }

    /**
     * Stops any earlier thread first, so at most one AnimateThread is referenced at a time.
     */
    private void startAnimateThread() {
        stopAnimateThread();

        animateThread = new AnimateThread(updateHandler);
        animateThread.start();

        Logger.info("animateThread is started");
    }

    /**
     * Only interrupts and drops the reference; unlike onDestroy it does not wait for the thread to
     * finish.
     */
    private void stopAnimateThread() {
        if (animateThread == null) {
            return;
        }

        if (!animateThread.isInterrupted()) {
            animateThread.interrupt();
        }

        animateThread = null;
    }

    /**
     * Turns the push's delay string into milliseconds: empty gives 1000, "100" is raised to 250,
     * "500" stays 500 and "abc" falls back to 1000.
     */
    private long parseFrameDelay(String frameDelay) {
        if (TextUtils.isEmpty(frameDelay)) {
            return defaultFrameDelay;
        }

        long result;
        try {
            result = Long.parseLong(frameDelay);
            if (result < 250) {
                result = 250;
            }
            Logger.info("getFrameDelayTime : " + result);
        } catch (Exception e) {
            result = defaultFrameDelay;
        }

        return result;
    }

    /**
     * Builds a new list from the "img" JSON array inside imageJson. For
     * ["a","b","c"] the result is ["a","a","b","c"]. A missing key, an empty array or bad JSON
     * returns whatever was added before the failure, and an empty list makes onStartCommand stop
     * the service.
     */
    private List<String> collectImageUrls(PushMessage pushMsg) {
        List<String> imageUrls = new ArrayList<>();

        String imageData = pushMsg.data;

        if (TextUtils.isEmpty(imageData)) {
            return imageUrls;
        }

        JSONArray jsonArray;
        try {
            JSONObject jsonObject = new JSONObject(imageData);

            String imgData = jsonObject.getString("img");
            if (TextUtils.isEmpty(imgData)) {
                return imageUrls;
            }

            jsonArray = new JSONArray(imgData);
            if (jsonArray.length() == 0) {
                return imageUrls;
            }

            imageUrls.add(jsonArray.getString(0));

            for (int i = 0; i < jsonArray.length(); i++) {
                imageUrls.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageUrls;
    }

    /**
     * Registration and removal both check for API 28 exactly, so the callback exists on that level
     * only.
     */
    private void registerConfigCallbacks() {
        // Apply dark mode only in apis level 28(Android p version)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            configCallbacks = createConfigCallbacks();
            registerComponentCallbacks(configCallbacks);
        }
    }

    /**
     * Badge broadcast of type 1 carrying the current notification extras; sent from onDestroy.
     */
    private void sendBadgeUpdate() {
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 1);
        intent.putExtras(notificationExtras);
        sendBroadcast(intent);
    }

    /**
     * Badge broadcast of type 5 without extras; sent from onCreate.
     */
    private void sendBadgeDismiss() {
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(intent);
    }

    /**
     * Rebuilds the expanded notification around one frame bitmap and posts it under id 236,
     * replacing the previous frame. Also records the current dark-mode state in extras for the
     * configuration callback.
     */
    private void showNotification(Bitmap bitmap, boolean isStartForeground, Bundle extras) {
        final Context context = getApplicationContext();
        PushMessage pushMsg = new PushMessage(extras);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // An empty style gives the custom text layout, "F" full image, "Y" video style, and any
        // other value the plain image style.
        if (TextUtils.isEmpty(pushMsg.getStyle())) {
            builder = NotificationBuilder.getInstance().createCustomTextStyle(context, extras, bitmap, true, hasThumbnail);

        } else if ("F".equals(pushMsg.getStyle())) {
            builder = NotificationBuilder.getInstance().createFullImageStyle(context, extras, bitmap, true, hasThumbnail);

        } else if ("Y".equals(pushMsg.getStyle())) {
            builder = NotificationBuilder.getInstance().createYoutubeStyle(context, extras, bitmap, true, hasThumbnail);

        } else {
            builder = NotificationBuilder.getInstance().createImageStyle(context, extras, bitmap, hasThumbnail);
        }

        int smallIconResId = NotificationBuilder.getInstance().getSmallIconResId(context);
        Bitmap largeIconBitmap = NotificationBuilder.getInstance().getLargeIcon(context, bitmap, hasThumbnail);
        final boolean isColorizeEnabled = NotificationBuilder.getInstance().isColorizeEnabled(pushMsg);
        final int backgroundColor;
        final int titleColor;
        final int contentColor;
        final int bodyColor;

        // With colorizing on, background, title and secondary colors come from the frame bitmap,
        // and body text uses the title color; otherwise the colors are 0 and only the body gets
        // the builder's text color.
        if (isColorizeEnabled) {
            BitmapLayoutInfo bitmapLayoutInfo = new BitmapLayoutInfo(context, bitmap);
            backgroundColor = bitmapLayoutInfo.getBackgroundColor();
            titleColor = bitmapLayoutInfo.getPrimaryColor();
            contentColor = bitmapLayoutInfo.getSecondaryColor();
            bodyColor = titleColor;
        } else {
            backgroundColor = 0;
            titleColor = 0;
            contentColor = 0;
            bodyColor = NotificationBuilder.getInstance().getTextColor(context, isColorizeEnabled);
        }

        RemoteViews contentView = buildRemoteViews();
        // Defaults to the large icon; when the expanded-large-icon setting is on, the thumbnail
        // setting picks between the frame-based icon and the default icon.
        Bitmap expendedImgBitmap = largeIconBitmap;
        if (SdkSettings.isShowLargeIconWhenExpanded(context)) {
            if (SdkSettings.isShowThumbnailWhenExpanded(context)) {
                expendedImgBitmap = NotificationBuilder.getInstance().getLargeIcon(context, bitmap, hasThumbnail);
            } else {
                expendedImgBitmap = NotificationBuilder.getInstance().getDefaultLargeIcon(context);
            }
        }

        NotificationBuilder.getInstance().applyContent(context, contentView, pushMsg, smallIconResId,
                expendedImgBitmap, isColorizeEnabled, bodyColor, titleColor, contentColor, backgroundColor, true);

        NotificationBuilder.getInstance().applyTitlePadding(context, contentView);

        NotificationBuilder.getInstance().applyImageScaleType(context, contentView, bitmap);

        // While animating, the play icon is hidden and the button gets no new click intent.
        if (paused) {
            expandedVisible = false;
            contentView.setViewVisibility(ResourceIds.Id.playIcon, View.GONE);
        } else {
            expandedVisible = true;
            contentView.setViewVisibility(ResourceIds.Id.playIcon, View.VISIBLE);

            Intent pauseIntent = new Intent(context, NotificationAnimatedService.class);
            pauseIntent.putExtras(extras);
            pauseIntent.setAction("NotificationAnimatedService.ACTION_PAUSE_OR_START");

            // Request codes 3 and 2 keep the play/pause and stop PendingIntents separate, so
            // FLAG_UPDATE_CURRENT does not merge them.
            PendingIntent piPauseOrStart = PendingIntent.getService(context, 3, pauseIntent, getPendingIntentFlags());
            contentView.setOnClickPendingIntent(ResourceIds.Id.pauseOrStartButton, piPauseOrStart);
        }

        Intent stopIntent = new Intent(context, NotificationAnimatedService.class);
        stopIntent.putExtras(extras);
        stopIntent.setAction("NotificationAnimatedService.ACTION_STOP");

        PendingIntent piStop = PendingIntent.getService(context, 2, stopIntent, getPendingIntentFlags());
        contentView.setOnClickPendingIntent(ResourceIds.Id.stopButton, piStop);

        builder.setCustomBigContentView(contentView);
        builder.setOnlyAlertOnce(true);

        // Only the first image display promotes with startForeground; later frames only call
        // notify.
        if (isStartForeground) {
            startForeground(236, builder.build());
        }

        // Must be written before notificationExtras is replaced, because onConfigurationChanged
        // compares this flag with the current mode.
        extras.putBoolean("darkModeOn", NotificationBuilder.getInstance().isDarkMode(context));
        notificationExtras = extras;

        manager.notify(236, builder.build());
    }

    /**
     * Posts a big-text placeholder under the same id 236 while the first image loads, so the image
     * notification later replaces it.
     */
    private void startForegroundNotification(Bundle extras) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = NotificationBuilder.getInstance().createBigTextStyle(getApplicationContext(), extras, true, hasThumbnail);
        builder.setOnlyAlertOnce(true);
        startForeground(236, builder.build());
        manager.notify(236, builder.build());
    }

    /**
     * The message code is the only payload; the handler reads all other data from the service.
     */
    private void sendWhat(Handler handler, int command) {
        Message msg = handler.obtainMessage();
        msg.what = command;
        handler.sendMessage(msg);
    }

    /**
     * Requests each non-empty URL that is not cached yet. Results land in bitmapCache later, so
     * the animation can start before every frame is available.
     */
    private void loadImageList(final List<String> imageList) {
        for (int i = 0; i < imageList.size(); i++) {
            final String imageUrl = imageList.get(i);
            final int position = i;

            if (TextUtils.isEmpty(imageUrl) || bitmapCache.containsKey(imageUrl)) {
                continue;
            }

            // A new ImageLoader per URL, all sharing the service's request queue.
            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response == null) {
                        return;
                    }

                    if (response.getBitmap() == null) {
                        return;
                    }

                    Bitmap bitmap = response.getBitmap();
                    Logger.debug("requestImageList() image " + position + " loading is complete " + imageUrl);
                    // Frames that arrive later are used from their next turn onward; AnimateThread
                    // skips them until then.
                    bitmapCache.put(imageUrl, bitmap);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged; the frame stays missing until message 4 triggers
                    // another loadImageList.
                    Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeError(error));
                }
            });
        }
    }

    /**
     * Returns null after onDestroy, when the cache field is cleared, as well as for URLs not
     * loaded yet.
     */
    private Bitmap getCachedBitmap(String url) {
        if (bitmapCache == null) {
            return null;
        }

        if (bitmapCache.containsKey(url)) {
            return bitmapCache.get(url);
        }

        return null;
    }

    /**
     * Starts from the default layout; API 28 in dark mode uses the dark layout, and API 31+ with
     * target SDK 31+ uses the S layout.
     */
    private RemoteViews buildRemoteViews() {
        RemoteViews contentView = new RemoteViews(getPackageName(), ResourceIds.Layout.notificationAnimated);

        int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt == Build.VERSION_CODES.P // api 28
                && NotificationBuilder.getInstance().isDarkMode(getApplicationContext())) {
            contentView = new RemoteViews(getPackageName(), ResourceIds.Layout.notificationAnimatedDark);
        }
        if (sdkInt >= Build.VERSION_CODES.S // api 31
                && SdkSettings.getTargetSdkVersion(getApplicationContext()) >= Build.VERSION_CODES.S) {
            contentView = new RemoteViews(getPackageName(), ResourceIds.Layout.notificationAnimatedS);
        }

        return contentView;
    }

    /**
     * On a configuration change, redraws the current frame only if its bitmap is cached and the
     * dark-mode state differs from the one stored at the last showNotification.
     */
    private ComponentCallbacks createConfigCallbacks() {
        ComponentCallbacks callbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                if (imageUrls == null) {
                    return;
                }

                String imageUrl = imageUrls.get(frameIndex);

                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }

                Bitmap bitmap = getCachedBitmap(imageUrl);
                if (bitmap == null) {
                    return;
                }

                if (notificationExtras == null) {
                    return;
                }

                final boolean preDarkMode = notificationExtras.getBoolean("darkModeOn");

                if (NotificationBuilder.getInstance().isDarkMode(getApplicationContext()) == preDarkMode) {
                    return;
                }

                Logger.debug("refresh notification for darkMode");
                showNotification(bitmap, false, notificationExtras);
            }

            @Override
            public void onLowMemory() {

            }
        };

        return callbacks;
    }

    /**
     * Advances and wraps: with 4 URLs, index 3 becomes 0.
     */
    private int nextFrameIndex() {
        frameIndex++;

        if (frameIndex >= imageUrls.size()) {
            frameIndex = 0;
        }

        return frameIndex;
    }

    /**
     * From API 30 the PendingIntents are also made immutable.
     */
    private int getPendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R // api 30 (Android 11)
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Exceptions are ignored, so calling it when nothing was registered does not throw.
     */
    private void unregisterConfigCallbacks() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                unregisterComponentCallbacks(configCallbacks);
            } catch (Exception ignore) {

            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bitmapCache = new HashMap<>();
        imageUrls = new ArrayList<>();

        // The handler is created on the main thread here before any message can be posted.
        updateHandler = new UpdateNotificationHandler(NotificationAnimatedService.this);
        paused = false;
        expandedVisible = true;
        frameIndex = 0;

        // The queue is started here and stopped in onDestroy, after all its requests are
        // cancelled.
        requestQueue = RequestQueueManager.getInstance().createRequestQueue(4);
        requestQueue.start();

        sendBadgeDismiss();

        registerConfigCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debug("NotificationAnimatedService onDestroy()");

        sendBadgeUpdate();

        unregisterConfigCallbacks();

        // Joins the thread so it has stopped touching frame state before the fields below are
        // cleared.
        if (animateThread != null) {
            if (!animateThread.isInterrupted()) {
                animateThread.interrupt();
            }
            try {
                animateThread.join();
            } catch (InterruptedException ignore) {
            }
            animateThread = null;
        }

        if (updateHandler != null) {
            // Posted before the reference is dropped; the handler's null checks cover it and any
            // message 4 from the stopped thread.
            updateHandler.sendEmptyMessage(237);
            updateHandler = null;
        }

        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }

        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }

        if (notificationExtras != null) {
            notificationExtras.clear();
            notificationExtras = null;
        }

        if (requestQueue != null) {
            // The filter accepts every request, so all pending image loads are cancelled.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }

        paused = false;
        expandedVisible = false;
        started = false;

        // Passing true also removes the notification posted under id 236.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read before the action checks, so every command updates the thumbnail flag.
        hasThumbnail = intent.getBooleanExtra("EXTRA_KEY_HAS_THUMBNAIL", false);

        // A missing or empty action, or no extras, ends the service.
        if (intent.getAction() == null) {
            stopSelf();

        } else if (TextUtils.isEmpty(intent.getAction())) {
            stopSelf();

        } else if (intent.getExtras() == null) {
            stopSelf();

        } else {
            // Each command replaces the extras, image list and frame delay, since the button
            // intents carry the original extras.
            notificationExtras = intent.getExtras();

            PushMessage pushMessage = new PushMessage(notificationExtras);

            // An empty list (no data, no "img" key, bad JSON) stops the service.
            imageUrls = collectImageUrls(pushMessage);
            if (imageUrls.size() == 0) {
                stopSelf();
            } else {
                frameDelay = parseFrameDelay(pushMessage.frameDelay);

                if ("NotificationAnimatedService.ACTION_START".equals(intent.getAction())) {
                    // A second start while already running ends the service and forwards the new
                    // message through PushForwardService.forwardToReceiver.
                    if (started) {
                        stopSelf();
                        super.forwardToReceiver(getApplicationContext(), notificationExtras);
                    } else {
                        // The message is saved and its alert handled before the placeholder
                        // notification is shown.
                        PushReceiver pushReceiver = new PushReceiver();
                        pushReceiver.saveMessage(getApplicationContext(), intent);
                        pushReceiver.handleAlert(getApplicationContext(), notificationExtras);

                        started = true;

                        startForegroundNotification(notificationExtras);

                        frameIndex = 0;

                        String imageUrl = imageUrls.get(frameIndex);
                        Bitmap bitmap = getCachedBitmap(imageUrl);
                        if (bitmap == null) {
                            // The first frame must be loaded before the image notification can be
                            // shown; until then the text placeholder stays visible.
                            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
                            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (response == null) {
                                        return;
                                    }

                                    if (response.getBitmap() == null) {
                                        return;
                                    }

                                    Bitmap bitmap = response.getBitmap();
                                    Logger.debug("action_start image 0 is cashed " + imageUrl);
                                    bitmapCache.put(imageUrl, bitmap);

                                    // The first image display is the one that calls
                                    // startForeground with the image notification.
                                    showNotification(bitmap, true, notificationExtras);

                                    // The other frames load only after frame 0 succeeds.
                                    loadImageList(imageUrls);
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeError(error));
                                    // If the first frame fails to load, the service stops.
                                    stopSelf();
                                }
                            });

                        } else {
                            // Already cached, so the image notification is shown at once.
                            showNotification(bitmap, true, notificationExtras);
                        }
                    }

                } else if ("NotificationAnimatedService.ACTION_PAUSE_OR_START".equals(intent.getAction())) {
                    // paused true means the animation is running, so this branch stops it and
                    // redraws the current frame with the play icon through message 3.
                    if (paused) {
                        paused = false;
                        stopAnimateThread();
                        sendWhat(updateHandler, 3);

                    } else {
                        // Starts the animation; the thread's first redraw hides the play icon
                        // because paused is now true.
                        paused = true;
                        startAnimateThread();
                    }
                } else {
                    // ACTION_STOP and any other action end the service
                    stopSelf();
                }
            }
        }
        // The service is not restarted by the system after being killed.
        return Service.START_NOT_STICKY;
    }
}
