/*
 * Push messaging service that passes incoming messages and token changes to its
 * PushMessagingService parent, and holds helpers for storing push history, checking delivery-hour
 * windows and building the on-screen notification. onNewToken keeps the current and previous token
 * in PrefStore, re-registers only when the token changes, then registers with TmsManager and asks
 * for a device certificate. showNotification drops non-exempt pushes outside a fixed daytime
 * window, fills [NAME] placeholders from the stored user name, and builds a notification layout
 * chosen by push type and Android version. Every such notification is posted under id 100, so a
 * new push replaces the last. The history helpers share one static PushHistoryDb field that each
 * call replaces, opens, writes and closes, so no call depends on an earlier connection.
 */
package kr.co.velrolin.mobile.momq;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import com.tms.sdk.TmsManager;
import com.tms.sdk.api.request.DeviceCertRequest;
import com.tms.sdk.push.PushMessagingService;
import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.receiver.NotificationReceiver;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.PrefStore;

/**
 * Overrides onMessageReceived and onNewToken, and each override calls super before doing its own
 * work.
 */
public class MyFirebaseMessagingService extends PushMessagingService {

    /**
     * Shared by every instance and every static helper. Each helper assigns a new PushHistoryDb
     * here before opening it and closes it when done, so the field holds only the most recent
     * connection.
     */
    private static PushHistoryDb dbHelper;
    /**
     * Hour, minute and second passed straight into Calendar.set by isWithinDaytime, so the window
     * opens at 08:01:00. isOutsideAllowedHours has parameters with the same name that hide this
     * array inside that method.
     */
    private static final int[] dayStartTime = {8,1,0}; // 0~7시 제외
    /**
     * Closing bound of the window, 21:00:00. isWithinDaytime uses a strict before() test, so
     * exactly 21:00:00 already counts as outside.
     */
    private static final int[] dayEndTime = {21,0,0}; // 21~0시 제외
    private boolean enabled = true;

    /**
     * Stores a new history row stamped with the current local date and time. The pattern's three y
     * letters still print a four-digit year in full. insertPushHistory receives message before
     * title, which is the reverse of this method's parameter order.
     */
    private static void saveNotificationWithTime(Context context, String pushKey, String title, String message, String pushInfo,
                                             String noti, String image, String imageLink, String buttonInfo) {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
        String curTime = sdfNow.format(date);

        dbHelper = new PushHistoryDb(context);
        dbHelper.open();
        dbHelper.insertPushHistory(pushKey, message, title, curTime, pushInfo, noti, image, imageLink, buttonInfo);
        dbHelper.close();
    }

    /**
     * Same insert as saveNotificationWithTime, but the stamp holds only year/month/day in the
     * default time zone, so rows saved through here carry no time of day.
     */
    private static void saveNotificationWithDate(Context context, String pushKey, String title, String message, String pushInfo,
                                             String noti, String image, String imageLink, String buttonInfo) {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyy/MM/dd");
        String curDate = sdfNow.format(date);

        dbHelper = new PushHistoryDb(context);
        dbHelper.open();
        dbHelper.insertPushHistory(pushKey, message, title, curDate, pushInfo, noti, image, imageLink, buttonInfo);
        dbHelper.close();
    }

    /**
     * Builds two Calendars on today's date, set to the dayStartTime and dayEndTime fields, and
     * returns true only when now lies strictly between them. For example, 08:00:30 is before
     * 08:01:00 and gives false, 12:00 gives true, and 21:00:00 gives false. Calendar.set leaves
     * each bound's milliseconds as they were when getInstance was called.
     */
    private static boolean isWithinDaytime() {
        Calendar calendar = Calendar.getInstance();

        Calendar startTime = Calendar.getInstance();
        startTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                dayStartTime[0], dayStartTime[1], dayStartTime[2]);
        Calendar endTime = Calendar.getInstance();
        endTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                dayEndTime[0], dayEndTime[1], dayEndTime[2]);
        return calendar.after(startTime) && calendar.before(endTime);
    }

    // 시간 비교
    private boolean isOutsideAllowedHours(String dayStartTime, String dayEndTime) {
        // Parses "H:MM" or "HH:MM" bounds and returns true when the current hour and minute fall
        // strictly before the start or strictly after the end. Both ends are compared on a single
        // day's seconds, so the window does not wrap past midnight. If a bound has no ":", its
        // minute stays null and Integer.parseInt throws NumberFormatException.
        String startHour = null;
        String startMin = null;
        String endHour = null;
        String endMin = null;

        Calendar calendar = Calendar.getInstance();

        String[] tmpStartTime = dayStartTime.split(":");
        String[] tmpEndTime = dayEndTime.split(":");

        // Index 0 yields the hour. Every later index re-reads element 1 as the minute, so a
        // "HH:mm:ss" string ignores its seconds. A leading zero is cut to the single following
        // digit, so "05" becomes "5".
        for(int i = 0 ; i < tmpStartTime.length ; i++) {
            if(i == 0) {
                startHour = tmpStartTime[0];

                if(startHour.startsWith("0")) {
                    startHour = startHour.substring(1, 2);
                }
            } else {
                startMin = tmpStartTime[1];

                if(startMin.startsWith("0")) {
                    startMin = startMin.substring(1, 2);
                }
            }
        }

        for(int i = 0 ; i < tmpEndTime.length ; i++) {
            if(i == 0) {
                endHour = tmpEndTime[0];

                if(endHour.startsWith("0")) {
                    endHour = endHour.substring(1, 2);
                }
            } else {
                endMin = tmpEndTime[1];

                if(endMin.startsWith("0")) {
                    endMin = endMin.substring(1, 2);
                }
            }
        }

        // Seconds in the current time are dropped, so the comparison works to the minute. For
        // example, at 08:15 todayTime is 29700, and a start of "09:30" gives 34200, so the method
        // returns true.
        long todayTime = toSeconds(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        long dayStartHour = toSeconds(Integer.parseInt(startHour), Integer.parseInt(startMin));
        long dayEndHour = toSeconds(Integer.parseInt(endHour), Integer.parseInt(endMin));

        // Equality at either bound counts as inside. With an end of "18:00", a push at 18:00
        // returns false and one at 18:01 returns true.
        if(dayStartHour > todayTime || dayEndHour < todayTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the badge action as an implicit broadcast through this service. The broadcast goes out
     * when AppUtils reports this package as the foreground process, or when
     * AppUtils.isAppInBackground returns true. Otherwise, or when the service has no Application
     * yet, nothing is sent.
     */
    private void sendBadgeBroadcast(Context context) {
        if (getApplication() != null) {
            String foregroundProcessName = AppUtils.getForegroundProcessName(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)));
            boolean isAppInBackground = AppUtils.isAppInBackground(context);
            if((foregroundProcessName != null && foregroundProcessName.equals(context.getPackageName())) || isAppInBackground) {
                Intent badgeIntent = new Intent("kr.co.velrolin.mobile.momq.pushbadge");
                sendBroadcast(badgeIntent);
            }
        }
    }

    /**
     * Updates an existing history row found by pushKey, passing checked to updateUseYnByKey. It
     * opens and closes its own connection through the shared dbHelper field.
     */
    private static void saveMessageSimple(Context context, String pushKey, String checked) {
        dbHelper = new PushHistoryDb(context);
        dbHelper.open();
        dbHelper.updateUseYnByKey(pushKey, checked);
        dbHelper.close();
    }

    /**
     * Rewrites the text and image fields of the row matching pushKey. updatePushByKey takes
     * message first and the key in third place, so the argument order here must match that
     * signature.
     */
    private static void saveMessageDetails(Context context, String pushKey, String title, String message, String image, String imageLink) {
        dbHelper = new PushHistoryDb(context);
        dbHelper.open();
        dbHelper.updatePushByKey(message, title, pushKey, image, imageLink);
        dbHelper.close();
    }

    /**
     * Builds and posts one notification for a push, picking among a BASIC layout, an Android 12+
     * layout and a RemoteViews layout for older versions. pushKey, pushTitle, imgUrl and pushType
     * are dereferenced without null checks, so a null in any of them throws NullPointerException.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void showNotification(Context context, final String pushTitle, final String imgUrl, final String message, final String pushKey,
                                  final NotificationOptions options, String pushType) {
        String after_title = pushTitle;
        String after_message = message;
        // Removes every "|makepowerapp" marker and compares the rest with "00". For example,
        // "00|makepowerapp" becomes "00", which exempts the push from the night limit, while any
        // other key, such as "123", is subject to it.
        boolean isNotPower = pushKey.replace("|makepowerapp", "").equals("00") ? false : true;

        // 야간 발송 제한 기능
        if(isNotPower && !isWithinDaytime()) {
            // A non-exempt push outside 08:01–21:00 is dropped here, before anything is shown.
            return;
        }

        long now = System.currentTimeMillis();

        // An empty message falls back to a string resource; the same resource also names the
        // notification channel below.
        if (message == null || message.isEmpty()) {
            after_message = context.getString(2131951658);
        } else {
            // Triggers on [NAME] in the message or title, or on [COUPON], [RESERVE], [POINT] or
            // [EMONEY] in the title. Only [NAME] in the message is substituted; the title is
            // replaced as a whole by a fixed prompt, so the title placeholders are never filled
            // in. When no user name is stored, "[NAME]" becomes "고객".
            if (message.indexOf("[NAME]") != -1 || pushTitle.indexOf("[NAME]") != -1 || pushTitle.indexOf("[COUPON]") != -1
                    || pushTitle.indexOf("[RESERVE]") != -1 || pushTitle.indexOf("[POINT]") != -1 || pushTitle.indexOf("[EMONEY]") != -1) {
                String replaceName = "";
                PrefStore prefStore = new PrefStore(context);
                replaceName = prefStore.getString("PREF_USER_NAME", "");

                if (replaceName != null && !replaceName.isEmpty()) {
                    after_message = message.replace("[NAME]", replaceName);
                } else {
                    after_message = message.replace("[NAME]", "고객");
                }

                after_title = "알림내용보기에서 내용을 확인하세요!";
            }
        }

        // From Android 12 (S) the tap opens NotificationReceiveActivity directly, because that
        // version blocks activities started from a receiver launched by a notification tap. Older
        // versions route the tap through the NotificationReceiver broadcast.
        Intent notificationIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationIntent = new Intent(context, NotificationReceiveActivity.class);
        } else {
            notificationIntent = new Intent(context, NotificationReceiver.class);
        }
        notificationIntent.setAction(AppConstants.receivedAction);
        notificationIntent.putExtra("push_key", pushKey);
        PendingIntent contentIntent;
        // FLAG_IMMUTABLE is mandatory for PendingIntents on S and later. Request code 0 with
        // FLAG_CANCEL_CURRENT cancels the previous PendingIntent for this intent, so only the
        // newest push_key is delivered, which fits the single notification id 100.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Downloaded on the calling thread. The result is checked for null before it is used as
        // the big picture, so a failed or missing image leaves the plain style.
        Bitmap bigPicture = AppUtils.downloadBitmap(imgUrl);
        Bitmap normalBm = BitmapFactory.decodeResource(context.getResources(), 2131231080);

        // Channel name, description and id all come from one string resource, and the id gets the
        // suffix "_1". Settings such as vibration are fixed when the channel is first created, so
        // later changes to options.vibrateEnabled do not alter an existing channel.
        CharSequence name = getString(2131951658);;
        String channelId = getString(2131951658) + "_1";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String description = getString(2131951658);

        // An empty imgUrl means no image. A null one throws here.
        boolean hasImage = !imgUrl.equals(""); // 이미지 유무 판별
        // Only the exact string "BASIC" takes this branch. Every other type, including null-safe
        // mismatches such as "basic", falls to the version-specific layouts.
        if(pushType.equals("BASIC")) {
            /* NotificationManager */
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // 채널이 존재하지 않는 경우, 채널 새로 생성.
            if(notificationManager.getNotificationChannel(channelId) == null){
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);

                if(options.vibrateEnabled) {
                    channel.enableVibration(true);
                    // Pattern {100, 1000} waits 100 ms and then vibrates for 1000 ms.
                    channel.setVibrationPattern(new long[]{100, 1000});
                } else {
                    channel.enableVibration(false);
                }

                channel.setDescription(description);
                notificationManager.createNotificationChannel(channel);
            }

            // device notification -> option 적용
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            if(options.ledEnabled) {
                // ARGB orange-red, on for 2000 ms and off for 5000 ms, matching
                // NotificationOptions. On Android 8.0 and later, the channel's own light setting
                // takes precedence over builder lights.
                builder.setLights(0xFFFF4500, 2000, 5000);
            }

            // Only wakes a screen that is off. acquire(3000) times out by itself after 3 seconds,
            // so no release call is needed.
            if(options.wakeScreen) {
                PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
                boolean isScreenOn = pm.isInteractive();
                if (!isScreenOn) {
                    PowerManager.WakeLock wl = pm.newWakeLock(
                            PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            "mellelix:notificationLock");

                    wl.acquire(3000);
                }
            }

            // The title slot shows the message and the text slot shows the title, in this branch
            // and the others. Html.fromHtml renders any markup sent in the push.
            builder.setContentTitle(Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY))
                    .setSmallIcon(2131231209)
                    .setContentText(Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setTicker(Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY))
                    .setVibrate(new long[]{100, 1000});

            builder.setSmallIcon(2131231209);

            // The BASIC branch always uses the bundled default large icon, even when an image URL
            // is present.
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_default));

            builder.setColor(Color.parseColor("#7A7A7A"));
            if(bigPicture != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

                bigPictureStyle.bigPicture(bigPicture);
                bigPictureStyle.setSummaryText(Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY));
                bigPictureStyle.setBigContentTitle(Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY));

                builder.setStyle(bigPictureStyle);
            }

            // Fixed id 100 replaces whatever notification this service posted before.
            notificationManager.notify(100, builder.build());
        } else {
            // Non-BASIC pushes on Android 12 and later use the standard builder like BASIC, but
            // with the pushed image as the large icon.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // 채널이 존재하지 않는 경우, 채널 새로 생성.
                if(notificationManager.getNotificationChannel(channelId) == null){
                    NotificationChannel channel = new NotificationChannel(channelId, name, importance);

                    if(options.vibrateEnabled) {
                        channel.enableVibration(true);
                        channel.setVibrationPattern(new long[]{100, 1000});
                    } else {
                        channel.enableVibration(false);
                    }

                    channel.setDescription(description);
                    notificationManager.createNotificationChannel(channel);
                }

                // device notification -> option 적용
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                if(options.ledEnabled) {
                    builder.setLights(0xFFFF4500, 2000, 5000);
                }

                if(options.wakeScreen) {
                    PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
                    boolean isScreenOn = pm.isInteractive();
                    if (!isScreenOn) {
                        PowerManager.WakeLock wl = pm.newWakeLock(
                                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                "mellelix:notificationLock");

                        wl.acquire(3000);
                    }
                }

                builder.setContentTitle(Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY))
                        .setSmallIcon(2131231209)
                        .setContentText(Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setTicker(Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY))
                        .setVibrate(new long[]{100, 1000});

                builder.setSmallIcon(2131231209);

                if(hasImage) {
                    // Downloads the image a second time, separately from bigPicture. Whatever
                    // downloadBitmap returns, including a failed result, becomes the large icon.
                    builder.setLargeIcon(AppUtils.downloadBitmap(imgUrl));
                } else {
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_default));
                }

                builder.setColor(Color.parseColor("#7A7A7A"));
                if(bigPicture != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

                    bigPictureStyle.bigPicture(bigPicture);
                    bigPictureStyle.setSummaryText(Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY));
                    bigPictureStyle.setBigContentTitle(Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY));

                    builder.setStyle(bigPictureStyle);
                }

                notificationManager.notify(100, builder.build());
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Each line of the title is followed by "<br>", because Html.fromHtml
                    // collapses raw newlines. For example, "A\nB" becomes "A<br>B<br>" and shows
                    // as two lines.
                    RemoteViews expandedView = new RemoteViews(getPackageName(), 2131558592);
                    String title = "";
                    Scanner scanner = new Scanner(after_title);
                    while(scanner.hasNextLine()) {
                        String line = scanner.nextLine();
                        title += line + "<br>";
                    }

                    // FORMAT_SHOW_TIME prints only the time of day, in the device's 12- or 24-hour
                    // setting.
                    expandedView.setTextViewText(R.id.timeTxt, DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                    expandedView.setTextViewText(R.id.mNotifyTitle, Html.fromHtml(title, FROM_HTML_MODE_LEGACY));
                    expandedView.setTextViewText(R.id.mNotifyContent, Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY));

                    Bitmap bitmap;

                    // Without an image, the image view is hidden and the spare text line shows the
                    // title instead.
                    if (!hasImage) {
                        expandedView.setViewVisibility(R.id.image, View.GONE);
                        expandedView.setViewVisibility(R.id.no_image_more_line, View.VISIBLE);
                        expandedView.setTextViewText(R.id.no_image_more_line, Html.fromHtml(title, FROM_HTML_MODE_LEGACY));
                    } else {
                        try {
                            // get() blocks this thread until the background download ends. An
                            // interrupt or a failure inside the task yields null, which leaves the
                            // image view empty.
                            bitmap = new BitmapDownloadTask().execute(imgUrl).get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            bitmap = null;
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            bitmap = null;
                        }
                        expandedView.setImageViewBitmap(R.id.image, bitmap);
                        expandedView.setViewVisibility(R.id.image, View.VISIBLE);
                        expandedView.setViewVisibility(R.id.no_image_more_line, View.GONE);
                    }

                    notificationIntent.setAction(AppConstants.receivedAction);
                    notificationIntent.putExtra("push_key", pushKey);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    final RemoteViews bigContentView;

                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                        // Despite its name, this view becomes the collapsed custom content, while
                        // expandedView is set as the big content further down.
                        bigContentView = new RemoteViews(context.getPackageName(), 2131558587);
                        bigContentView.setTextViewText(R.id.mNotifyContent, Html.fromHtml(after_message));
                        bigContentView.setTextViewText(R.id.mNotifyTitle, Html.fromHtml(title));
                    } else {
                        bigContentView = new RemoteViews(context.getPackageName(), 2131558585);
                        bigContentView.setTextViewText(R.id.mNotifyContent, Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY));
                        bigContentView.setTextViewText(R.id.mNotifyTitle, Html.fromHtml(title, FROM_HTML_MODE_LEGACY));
                    }

                    if(!hasImage) {
                        bigContentView.setViewVisibility(R.id.mBigPicture, View.GONE);
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            bigContentView.setTextViewText(R.id.timeTxt, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                        }
                    } else {
                        bigContentView.setViewVisibility(R.id.mBigPicture, View.VISIBLE);
                        // The large image is fetched again on the calling thread, separately from
                        // the task result above.
                        bigContentView.setImageViewBitmap(R.id.mImageBig, AppUtils.downloadBitmap(imgUrl));
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            bigContentView.setTextViewText(R.id.timeTxt, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                        }
                    }

                    /* NotificationManager */
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // 채널이 존재하지 않는 경우, 채널 새로 생성.
                    if(notificationManager.getNotificationChannel(channelId) == null){
                        NotificationChannel channel = new NotificationChannel(channelId, name, importance);

                        if(options.vibrateEnabled) {
                            channel.enableVibration(true);
                            channel.setVibrationPattern(new long[]{100, 1000});
                        } else {
                            channel.enableVibration(false);
                        }

                        channel.setDescription(description);
                        notificationManager.createNotificationChannel(channel);
                    }

                    // device  notification -> option 적용
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                    if(options.ledEnabled) {
                        builder.setLights(0xFFFF4500, 2000, 5000);
                    }

                    if(options.wakeScreen) {
                        PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
                        boolean isScreenOn = pm.isInteractive();
                        if (!isScreenOn) {
                            PowerManager.WakeLock wl = pm.newWakeLock(
                                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                    "mellelix:notificationLock");

                            wl.acquire(3000);
                        }
                    }

                    // Both custom views replace the standard layout, so the title and text set
                    // here mainly serve the ticker and accessibility. Vibration and lights follow
                    // the options, as in the other branches.
                    builder.setContentTitle(Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY))
                            .setSmallIcon(2131231209)
                            .setContentText(Html.fromHtml(title, FROM_HTML_MODE_LEGACY))
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setTicker(title)
                            .setCustomContentView(bigContentView)
                            .setCustomBigContentView(expandedView)
                            .setVibrate(new long[]{100, 1000});

                    builder.setSmallIcon(2131231209);
                    // Large icon resources are read through the application context, and the
                    // default icon is always used in this branch.
                    builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.notification_default));

                    builder.setColor(Color.parseColor("#7A7A7A"));
                    notificationManager.notify(100, builder.build());
                } else {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    RemoteViews headsUpView = new RemoteViews(context.getPackageName(), 2131558592);
                    headsUpView.setTextViewText(R.id.timeTxt, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                    headsUpView.setTextViewText(R.id.mNotifyTitle, Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY));
                    headsUpView.setTextViewText(R.id.mNotifyContent, Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY));

                    Bitmap bitmap = null;
                    if (!hasImage) {
                        headsUpView.setViewVisibility(R.id.image, View.GONE);
                        headsUpView.setViewVisibility(R.id.no_image_more_line, View.VISIBLE);
                        headsUpView.setTextViewText(R.id.no_image_more_line, Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY));
                    } else {
                        try {
                            bitmap = new BitmapDownloadTask().execute(imgUrl).get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        headsUpView.setImageViewBitmap(R.id.image, bitmap);
                        headsUpView.setViewVisibility(R.id.image, View.VISIBLE);
                        headsUpView.setViewVisibility(R.id.no_image_more_line, View.GONE);
                    }

                    final RemoteViews bigContentView = new RemoteViews(context.getPackageName(), 2131558585);

                    if(!hasImage) {
                        bigContentView.setViewVisibility(R.id.mBigPicture, View.GONE);
                        bigContentView.setTextViewText(R.id.mNotifyTitle, Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY));
                        bigContentView.setTextViewText(R.id.mNotifyContent, Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY));
                        bigContentView.setTextViewText(R.id.timeTxt, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                    } else {
                        bigContentView.setViewVisibility(R.id.mBigPicture, View.VISIBLE);
                        bigContentView.setTextViewText(R.id.mNotifyTitle, Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY));
                        bigContentView.setTextViewText(R.id.mNotifyContent, Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY));
                        bigContentView.setImageViewBitmap(R.id.mImageBig, AppUtils.downloadBitmap(imgUrl));
                        bigContentView.setTextViewText(R.id.timeTxt, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                    }

                    Intent intent;
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        intent = new Intent(context, NotificationReceiveActivity.class);
                    } else {
                        intent = new Intent(context, NotificationReceiver.class);
                    }
                    intent.setAction(AppConstants.receivedAction);
                    intent.putExtra("push_key", pushKey);
                    PendingIntent pendingIntent;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    /* NotificationBuilder */
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(2131231080)
                            .setTicker(Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY))
                            .setContentTitle(Html.fromHtml(after_message, FROM_HTML_MODE_LEGACY))
                            .setContentText(Html.fromHtml(after_title, FROM_HTML_MODE_LEGACY))
                            .setCustomContentView(bigContentView)
                            .setCustomBigContentView(headsUpView)
                            .setAutoCancel(true);
                    builder.setSmallIcon(2131231209);
                    builder.setColor(Color.parseColor("#7A7A7A"));
                    NotificationCompat.Builder customBuilder = options.applyOptions(context, builder);
                    customBuilder.setContentIntent(pendingIntent);
                    customBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    notificationManager.notify(100, customBuilder.build());
                }
            }
        }
    }

    /**
     * Converts a clock time to seconds since midnight. For example, (9, 30) gives 9*3600 + 30*60 =
     * 34200.
     */
    public int toSeconds(int hours, int minutes) {
        int seconds = hours*60*60 + minutes*60;
        return (int) seconds;
    }

    /**
     * Passes the message to the parent service and logs its data map; no notification is built
     * here.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "@@@ onMessageReceived() -  remoteMessage: " + remoteMessage.getData());
    }

    /**
     * Runs whenever the push token is issued or refreshed. The stored token, TmsManager
     * registration and certificate request all follow from it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        PrefStore prefStore = new PrefStore(this);

        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "@@@ onNewToken");

        if (token != null) {
            // The previous value is always copied into PREV, even when unchanged. For example,
            // stored "a" and new "b" give PREV "a", VALUE "b" and a call to registerPushToken,
            // while a repeat of "a" only rewrites PREV.
            String prevToken = prefStore.getString("PREF_TOKEN_VALUE", "");
            prefStore.putString("PREF_TOKEN_VALUE_PREV", prevToken);
            if (!prevToken.equals(token)) {
                prefStore.putString("PREF_TOKEN_VALUE", token);
                AppUtils.registerPushToken(getApplicationContext(), token, true, true);
            }
        }

        // 인증서 요청
        TmsManager.getInstance(this).registerToken(token);
        // TmsManager registration above runs even for a null token. The certificate result comes
        // back through the callback, which only logs it.
        DeviceCertRequest deviceCertRequest = new DeviceCertRequest(this);
        deviceCertRequest.requestCertWithResult(new DeviceCertRequest.CertCallback() {
            @Override
            public void onResult(model.ApiResult result) {
                AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "@@@ MyFirebaseMessageing DeviceCert : " + result.toString());

                result.isSuccess();
            }
        });
    }


    /**
     * Per-push switches filled in by the caller. showNotification reads vibrateEnabled, ledEnabled
     * and wakeScreen directly, while soundEnabled only takes effect through applyOptions.
     */
    public static class NotificationOptions {
        /**
         * The same ARGB value is also written as a literal in each setLights call in
         * showNotification.
         */
        private static final int COLOR_LIGHT = 0xFFFF4500; // orange-red
        /**
         * Number of milliseconds for the LED to be on when flashing
         * a light.
         */
        private static final int LIGHT_ON_MS = 2000;
        /**
         * Number of milliseconds for the LED to be off when flashing
         * a light.
         */
        private static final int LIGHT_OFF_MS = 5000;

        /**
         * In showNotification, this flag only matters at the moment the channel is first created.
         */
        public boolean vibrateEnabled;
        public boolean ledEnabled;
        public boolean wakeScreen;

        public boolean soundEnabled;

        /**
         * Reassigned on every applyOptions call that has wakeScreen set. Each lock expires by
         * itself after 500 ms.
         */
        private PowerManager.WakeLock wakeLock;

        /**
         * Mutates the given builder and returns that same instance for chaining.
         * setDefaults(DEFAULT_VIBRATE) replaces any defaults flags set earlier on the builder, and
         * the wake lock brightens the screen, with ON_AFTER_RELEASE keeping it lit briefly after
         * the timeout.
         */
        public NotificationCompat.Builder applyOptions(Context context, NotificationCompat.Builder builder) {
            if(ledEnabled) {
                builder.setLights(COLOR_LIGHT, LIGHT_ON_MS, LIGHT_OFF_MS);
            }
            if(vibrateEnabled) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
            if(soundEnabled) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if(wakeScreen) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "mellelix:notification");
                wakeLock.acquire(500);
            }
            return builder;
        }
    }

    /**
     * Inner class, so each instance holds a reference to the service. Like any AsyncTask, an
     * instance can be executed only once, which is why each download creates a new one.
     */
    private class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
        Bitmap bitmap = null;

        @Override
        protected Bitmap doInBackground(String... params) {
            String urls = params[0];
            try {
                java.net.URL url = new URL(urls);
                try (java.io.InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            bitmap = getBitmap();
        }
    }
}
