/*
 * Runs a foreground service that shows a push message as an image slideshow notification with
 * previous, next and stop buttons. On ACTION_START it stores and alerts the push through
 * PushReceiver and shows a text notification. It then loads the first image with Volley, redraws
 * the notification with it, and preloads the other images into a map keyed by URL. The buttons
 * send PREV and NEXT intents back to this service, which move a shared index with wrap-around and
 * redraw only from images already loaded. The payload extras are kept as shared state and reused
 * for the button intents, the badge broadcast and the dark-mode redraw on Android P.
 */
package com.tms.sdk.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.NotificationBuilder;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.view.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.PushMessage;

public class NotificationSlideService extends PushForwardService {

    /**
     * URLs from the payload's "img" array, in payload order with empty entries dropped; refilled
     * in place on every start command.
     */
    private List<String> imageUrls;
    /**
     * Position in imageUrls of the slide being shown; set to 0 on start and otherwise changed only
     * by nextIndex and previousIndex.
     */
    private int currentIndex;
    private RequestQueue requestQueue;
    /**
     * Bitmaps loaded so far, keyed by URL; a key being present is what lets PREV and NEXT show a
     * slide without a network request.
     */
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * Extras of the last rendered payload, which hold the "darkModeOn" flag written by
     * showNotification.
     */
    private Bundle payloadExtras;
    private boolean hasThumbnail = false;
    /**
     * Set by the first ACTION_START; a later ACTION_START while it is true is forwarded instead of
     * shown.
     */
    private boolean isForeground = false;
    /**
     * Registered only on Android P, where the configuration callback redraws the slide for a
     * dark-mode change.
     */
    private ComponentCallbacks darkModeCallbacks;


    @Override
    public void onCreate() {
        super.onCreate();
        // These must exist before the first onStartCommand, because parseImageUrls clears and
        // refills the list in place.
        currentIndex = 0;
        imageUrls = new ArrayList<>();
        bitmapCache = new HashMap<>();

        sendBadgeReset();

        // The queue is started here and every pending request on it is cancelled in onDestroy.
        requestQueue = RequestQueueManager.getInstance().createRequestQueue(4);
        requestQueue.start();

        registerDarkModeCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debug("NotificationSlideService onDestroy()");

        // Sent before payloadExtras is cleared below, so the badge broadcast still carries the
        // payload.
        sendBadgeUpdate();
        unregisterDarkModeCallbacks();

        if(imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }

        if(bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }

        if(payloadExtras != null) {
            payloadExtras.clear();
            payloadExtras = null;
        }

        if(requestQueue != null) {
            // The filter accepts every request, so all pending image loads are cancelled and none
            // of their listeners run after teardown.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue = null;
        }

        isForeground = false;
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read before the action and extras checks, so it is set even when the service stops right
        // away.
        hasThumbnail = intent.getBooleanExtra("EXTRA_KEY_HAS_THUMBNAIL", false);

        final String action = intent.getAction();
        if(TextUtils.isEmpty(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if(intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        payloadExtras = intent.getExtras();
        // PREV and NEXT intents carry the same payload as the start intent, so the same URL list
        // is rebuilt while currentIndex keeps its value.
        imageUrls = parseImageUrls(payloadExtras);

        // With no images there is no slideshow to show, so the service stops.
        if(imageUrls.size() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if("NotificationSlideService.ACTION_START".equals(action)) {
            // A slideshow is already on screen, so this payload is handed to forwardToReceiver and
            // the service is asked to stop.
            if(isForeground) {
                stopSelf();
                forwardToReceiver(getApplicationContext(), payloadExtras);
                return START_NOT_STICKY;
            }


            // The message is saved and alerted once per start, before any image is loaded.
            PushReceiver pushReceiver = new PushReceiver();
            pushReceiver.saveMessage(getApplicationContext(), intent);
            pushReceiver.handleAlert(getApplicationContext(), payloadExtras);


            isForeground = true;
            currentIndex = 0;

            // Puts the service in the foreground at once with a text notification; later renders
            // replace it because they use the same id.
            showInitialNotification(payloadExtras);

            final String imageUrl = imageUrls.get(currentIndex);
            final Bitmap cashedBitmap = getCachedBitmap(imageUrl);

            // On success the first image is cached and shown with startForeground, and only then
            // are the remaining images preloaded; a load error stops the service.
            if(cashedBitmap == null) {
                final ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
                imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        if(response == null) {
                            return;
                        }

                        if(response.getBitmap() == null) {
                            return;
                        }

                        final Bitmap bitmap = response.getBitmap();
                        Logger.debug("action_start image 0 is cashed " + imageUrl);

                        bitmapCache.put(imageUrl, bitmap);

                        showNotification(bitmap, true, payloadExtras);

                        preloadImages(imageUrls);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeError(error));

                        stopSelf();
                    }
                });
            }
            else {
                // Already cached, so it is shown directly and nothing is preloaded.
                showNotification(bitmapCache.get(imageUrl), true, payloadExtras);
            }
        }
        else if("NotificationSlideService.ACTION_PREV".equals(action)) {
            final int index = previousIndex();
            String url = imageUrls.get(index);
            Bitmap cashedBitmap = getCachedBitmap(url);

            // Steps back until a cached image is found, at most once per URL. Example with 3 URLs
            // where only index 0 is cached: currentIndex 0 becomes 2 (not cached), then 1, then 0,
            // which is shown. If none is cached the index goes all the way around and nothing is
            // redrawn.
            if(cashedBitmap == null) {
                // skip images that have not been loaded yet
                for (int attempt = 0; attempt < imageUrls.size(); ++attempt) {
                    final int fallbackIndex = previousIndex();
                    String fallbackUrl = imageUrls.get(fallbackIndex);
                    Bitmap fallbackBitmap = getCachedBitmap(fallbackUrl);

                    if (fallbackBitmap != null) {
                        showNotification(fallbackBitmap, false, payloadExtras);

                        // Images that failed or were still loading get requested again.
                        preloadImages(imageUrls);
                        break;
                    }
                }

                return START_NOT_STICKY;
            }

            showNotification(bitmapCache.get(url), false, payloadExtras);
        }
        else if("NotificationSlideService.ACTION_NEXT".equals(action)) {
            final int index = nextIndex();
            String url = imageUrls.get(index);
            Bitmap cashedBitmap = getCachedBitmap(url);

            // Same search as PREV in the forward direction. Example with 3 URLs where only index 0
            // is cached: currentIndex 0 becomes 1 (not cached), then 2, then 0, which is shown.
            if(cashedBitmap == null) {
                // skip images that have not been loaded yet
                for (int attempt = 0; attempt < imageUrls.size(); ++attempt) {
                    final int fallbackIndex = nextIndex();
                    String fallbackUrl = imageUrls.get(fallbackIndex);
                    Bitmap fallbackBitmap = getCachedBitmap(fallbackUrl);

                    if (fallbackBitmap != null) {
                        showNotification(fallbackBitmap, false, payloadExtras);

                        preloadImages(imageUrls);
                        break;
                    }
                }

                return START_NOT_STICKY;
            }

            showNotification(bitmapCache.get(url), false, payloadExtras);
        }
        else {
            stopSelf();
            return START_NOT_STICKY;
        }

        return START_NOT_STICKY;
    }


    /**
     * Fills and returns the imageUrls field itself, not a new list. PushMessage.data must be a
     * JSON object whose "img" value is read as text and parsed as a JSON array of URL strings.
     */
    private List<String> parseImageUrls(Bundle payload) {
        imageUrls.clear();

        PushMessage msg = new PushMessage(payload);
        String extraData = msg.data;
        if (TextUtils.isEmpty(extraData)) {
            return imageUrls;
        }

        try {
            JSONObject rootObj1 = new JSONObject(extraData);
            // A missing "img" key throws JSONException, which is caught below, so the list stays
            // empty and the service stops.
            String imageArray = rootObj1.getString("img");
            if (TextUtils.isEmpty(imageArray)) {
                return imageUrls;
            }

            JSONArray rootObj2 = new JSONArray(imageArray);
            for (int i = 0; i < rootObj2.length(); ++i) {
                if (!TextUtils.isEmpty(rootObj2.getString(i))) {
                    imageUrls.add(rootObj2.getString(i));
                }
            }
        } catch (JSONException err) {
            // A failure partway through the array keeps the URLs already added.
            Logger.error("parsed error : " + err.toString());
        }

        return imageUrls;
    }


    /**
     * Returns null both when the URL was never loaded and after onDestroy has dropped the map.
     */
    private Bitmap getCachedBitmap(String url) {
        if(bitmapCache == null) {
            return null;
        }

        if(bitmapCache.containsKey(url)) {
            return bitmapCache.get(url);
        }

        return null;
    }


    /**
     * Requests every URL not yet in the map, each with its own ImageLoader. Success only stores
     * the bitmap and never redraws; failures are only logged, so PREV and NEXT keep skipping those
     * slides until they are retried.
     */
    private void preloadImages(List<String> imageUrls) {

        for (int i = 0; i < imageUrls.size(); ++i) {
            final int index = i;
            final String imageUrl = imageUrls.get(i);

            if (!TextUtils.isEmpty(imageUrl)) {
                if (!bitmapCache.containsKey(imageUrl)) {
                    final ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
                    imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                            if(response == null) {
                                return;
                            }

                            if(response.getBitmap() == null) {
                                return;
                            }

                            final Bitmap bitmap = response.getBitmap();
                            Logger.debug("requestImageList() image " + index + " loading is complete " + imageUrl);

                            bitmapCache.put(imageUrl, bitmap);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeError(error));
                        }
                    });
                }
            }
        }
    }


    private void showInitialNotification(Bundle payloadExtras) {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = NotificationBuilder.getInstance().createBigTextStyle(getApplicationContext(), payloadExtras, true, hasThumbnail);
        builder.setOnlyAlertOnce(true);

        // Id 235 is shared by every notification this service posts, so each render replaces the
        // previous one.
        startForeground(235, builder.build());
        notificationManager.notify(235, builder.build());
    }


    /**
     * Builds the style chosen by the message, then fills the slide layout, wires the three buttons
     * to this service and posts under id 235. It also records the dark-mode state the notification
     * was drawn with.
     */
    private void showNotification(Bitmap bitmap, boolean foreground, Bundle payloadExtras) {
        final Context context = getApplicationContext();
        final PushMessage msg = new PushMessage(payloadExtras);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = null;

        // The style picks the base layout: empty gives custom text, "F" full image, "Y"
        // YouTube, and any other value the image style.
        if (TextUtils.isEmpty(msg.getStyle())) {
            builder = NotificationBuilder.getInstance().createCustomTextStyle(context, payloadExtras, bitmap, true, hasThumbnail);
        } else if ("F".equals(msg.getStyle())) {
            builder = NotificationBuilder.getInstance().createFullImageStyle(context, payloadExtras, bitmap, true, hasThumbnail);
        } else if ("Y".equals(msg.getStyle())) {
            builder = NotificationBuilder.getInstance().createYoutubeStyle(context, payloadExtras, bitmap, true, hasThumbnail);
        } else {
            builder = NotificationBuilder.getInstance().createImageStyle(context, payloadExtras, bitmap, hasThumbnail);
        }

        SdkSettings.getAppLabel(context);
        final int smallIcon = NotificationBuilder.getInstance().getSmallIconResId(context);
        DateUtil.currentAmPmTime();
        final Bitmap largeIcon = NotificationBuilder.getInstance().getLargeIcon(context, bitmap, hasThumbnail);

        int textColor = 0;
        int colorizedTextColor = 0;
        int backgroundColor = 0;
        int secondaryColor = 0;

        boolean colorize = NotificationBuilder.getInstance().isColorizeEnabled(msg);
        // With colorize on, text, secondary text and background come from the image. Otherwise only the
        // text color is set, and secondary and background stay 0.
        if(colorize) {
            BitmapLayoutInfo bitmapInfo = new BitmapLayoutInfo(context, bitmap);
            textColor =  bitmapInfo.getPrimaryColor();
            backgroundColor = bitmapInfo.getBackgroundColor();
            secondaryColor = bitmapInfo.getSecondaryColor();
            colorizedTextColor = textColor;
        } else {
            textColor = NotificationBuilder.getInstance().getTextColor(context, colorize);
        }

        RemoteViews remoteViews = createRemoteViews();
        // By default the expanded view uses the collapsed large icon. When expanded large icons
        // are enabled, it uses the default icon if thumbnails are off, or recomputes the image
        // icon otherwise.
        Bitmap expandedLargeIcon = largeIcon;
        if(SdkSettings.isShowLargeIconWhenExpanded(context)) {
            if(!SdkSettings.isShowThumbnailWhenExpanded(context)) {
                expandedLargeIcon = NotificationBuilder.getInstance().getDefaultLargeIcon(context);
            } else {
                expandedLargeIcon = NotificationBuilder.getInstance().getLargeIcon(context, bitmap, hasThumbnail);
            }
        }

        NotificationBuilder.getInstance().applyContent(context, remoteViews, msg, smallIcon, expandedLargeIcon, colorize, textColor, colorizedTextColor, secondaryColor, backgroundColor, true);
        NotificationBuilder.getInstance().applyTitlePadding(context, remoteViews);
        NotificationBuilder.getInstance().applyImageScaleType(context, remoteViews, bitmap);


        Intent prevIntent = new Intent(context, NotificationSlideService.class);
        prevIntent.setAction("NotificationSlideService.ACTION_PREV");
        prevIntent.putExtras(payloadExtras);

        // Distinct request codes 1, 2 and 3 keep the three button PendingIntents separate.
        // FLAG_UPDATE_CURRENT makes an existing one carry the extras of this render.
        PendingIntent prevPendingIntent = PendingIntent.getService(context, 1, prevIntent, getPendingIntentFlags());
        remoteViews.setOnClickPendingIntent(ResourceIds.Id.slide_prev, prevPendingIntent);


        Intent nextIntent = new Intent(context, NotificationSlideService.class);
        nextIntent.setAction("NotificationSlideService.ACTION_NEXT");
        nextIntent.putExtras(payloadExtras);

        PendingIntent nextPendingIntent = PendingIntent.getService(context, 2, nextIntent, getPendingIntentFlags());
        remoteViews.setOnClickPendingIntent(ResourceIds.Id.slide_next, nextPendingIntent);


        Intent stopIntent = new Intent(context, NotificationSlideService.class);
        stopIntent.setAction("NotificationSlideService.ACTION_STOP");
        stopIntent.putExtras(payloadExtras);

        PendingIntent stopPendingIntent = PendingIntent.getService(context, 3, stopIntent, getPendingIntentFlags());
        remoteViews.setOnClickPendingIntent(ResourceIds.Id.slide_stop, stopPendingIntent);


        builder.setCustomBigContentView(remoteViews);
        builder.setOnlyAlertOnce(true);


        // Only the first image render passes true; slide changes and dark-mode refreshes just post
        // under the same id.
        if(foreground) {
            startForeground(235, builder.build());
        }

        // The configuration callback compares this flag with the current mode to decide whether a
        // redraw is needed.
        payloadExtras.putBoolean("darkModeOn", NotificationBuilder.getInstance().isDarkMode(context));
        this.payloadExtras = payloadExtras;

        notificationManager.notify(235, builder.build());
    }


    /**
     * From Android R the button intents are also marked immutable.
     */
    private int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Moves forward with wrap-around, e.g. with 3 URLs index 2 becomes 0. It relies on
     * onStartCommand having rejected an empty list.
     */
    private int nextIndex() {
        ++currentIndex;
        if(currentIndex >= imageUrls.size()) {
            currentIndex = 0;
        }
        return currentIndex;
    }


    /**
     * Moves back with wrap-around, e.g. with 3 URLs index 0 becomes 2.
     */
    private int previousIndex() {
        --currentIndex;
        if(currentIndex < 0) {
            currentIndex = imageUrls.size() - 1;
        }

        return currentIndex;
    }


    /**
     * Starts from the default slide layout and uses the dark variant on Android P in dark mode.
     * From Android S, when the app targets S or higher, the v31 layout replaces whichever was
     * chosen.
     */
    private RemoteViews createRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), ResourceIds.Layout.notification_slide);
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            if(NotificationBuilder.getInstance().isDarkMode(getApplicationContext())) {
                remoteViews = new RemoteViews(getPackageName(), ResourceIds.Layout.notification_slide_dark);
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int targetVersion = SdkSettings.getTargetSdkVersion(getApplicationContext());
            if(targetVersion >= Build.VERSION_CODES.S) {
                remoteViews = new RemoteViews(getPackageName(), ResourceIds.Layout.notification_slide_v31);
            }
        }

        return remoteViews;
    }


    /**
     * On every other API level nothing is registered, and unregisterDarkModeCallbacks returns
     * early to match.
     */
    private void registerDarkModeCallbacks() {
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return;
        }

        darkModeCallbacks = createConfigurationCallbacks();
        registerComponentCallbacks(darkModeCallbacks);
    }


    private void unregisterDarkModeCallbacks() {
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return;
        }

        // Any exception thrown while unregistering is caught and ignored, so teardown in onDestroy
        // carries on.
        try {
            if(darkModeCallbacks != null) {
                unregisterComponentCallbacks(darkModeCallbacks);
                darkModeCallbacks = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Redraws only when the current slide's image is cached, a payload exists, and the dark mode
     * now differs from the mode recorded at the last render. Otherwise a configuration change does
     * nothing.
     */
    private ComponentCallbacks createConfigurationCallbacks() {
        ComponentCallbacks componentCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                if(imageUrls == null) {
                    return;
                }

                String imageUrl = imageUrls.get(currentIndex);
                if(TextUtils.isEmpty(imageUrl)) {
                    return;
                }

                Bitmap cachedBitmap = getCachedBitmap(imageUrl);
                if(cachedBitmap == null) {
                    return;
                }

                if(payloadExtras == null) {
                    return;
                }

                boolean isDarkModeOn = payloadExtras.getBoolean("darkModeOn");
                if(NotificationBuilder.getInstance().isDarkMode(getApplicationContext()) == isDarkModeOn) {
                    return;
                }

                Logger.debug("refresh notification for darkMode");
                showNotification(cachedBitmap, false, payloadExtras);
            }

            @Override
            public void onLowMemory() {
            }
        };

        return componentCallbacks;
    }

    /**
     * Explicit broadcast to PushReceiver with badge type 1, plus the payload extras when a payload
     * was received.
     */
    private void sendBadgeUpdate() {
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 1);
        if(payloadExtras != null) {
            intent.putExtras(payloadExtras);
        }
        sendBroadcast(intent);
    }

    /**
     * Sent from onCreate with badge type 5 and no payload, because no start command has arrived
     * yet.
     */
    private void sendBadgeReset() {
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(intent);
    }
}
