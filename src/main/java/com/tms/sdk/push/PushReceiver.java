/*
 * Turns relayed push payloads into notifications and handles badge commands sent to the same
 * receiver. onReceive resets per-message state, serves "pushreceiver.badge.action" intents by
 * badge type, and otherwise parses the JSON payload into extras, consults an optional interceptor
 * and calls onPushMessage. A message then flows through dispatchNotification, loadNotiImage,
 * loadThumbnail, buildAndPostNotification, postNotification and handleAlert, the image steps
 * continuing from Volley callbacks, so largeIcon, hasNotiImage and hasThumbnail carry results
 * between them. Rich push types "A" and "S" go to foreground services instead. The badge count
 * persists under "pref_badge_count".
 */
package com.tms.sdk.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tms.sdk.PushConstants;
import com.tms.sdk.api.ApiClient;
import com.tms.sdk.api.RequestQueueManager;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.DeviceInfo;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.NotificationBuilder;
import com.tms.sdk.common.util.PreferenceStore;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.common.util.StringUtils;
import com.tms.sdk.db.MessageDatabase;
import com.tms.sdk.push.mqtt.RestartReceiver;
import com.tms.sdk.view.BitmapCache;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import model.Message2;
import model.PushMessage;

public class PushReceiver extends BroadcastReceiver implements PushConstants {

	/**
	 * Held per receiver instance; onReceive nulls it before each message.
	 */
	private Bitmap largeIcon;
	/**
	 * Replaced on each acquireWakeLock call and released by releaseWakeLock after 30 seconds.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Recreated at the start of every onReceive; the badge methods read it, so they run only after
	 * onReceive has set it.
	 */
	private PreferenceStore prefs;
	private final Handler handler = new Handler();
	private boolean hasNotiImage = false;
	private boolean hasThumbnail = false;
	/**
	 * The isHeld check matters because acquireWakeLock creates a lock without acquiring it when
	 * the screen is already on, and releasing an unheld wake lock throws.
	 */
	private final Runnable releaseWakeLock = new Runnable() {
		@Override
		public void run() {
			if (PushReceiver.this.wakeLock != null && PushReceiver.this.wakeLock.isHeld()) PushReceiver.this.wakeLock.release();
		}
	};

	/**
	 * Records the message id, then tries to fetch notiImg before the thumbnail step. An absent or
	 * non-http URL skips the fetch, and a Volley error or thrown exception continues without an
	 * image.
	 */
	private void loadNotiImage(final Context context, final Intent intent) {
		saveMessage(context,intent);
		String urlNotiImg = intent.getExtras().getString("notiImg");
		if (!isValidImageUrl(urlNotiImg)) {
			loadThumbnail(context, intent);
			return;
		}
		try {
			RequestQueue requestQueue = RequestQueueManager.getInstance().getRequestQueue();
			ImageLoader imageloader = new ImageLoader(requestQueue, new BitmapCache());
			imageloader.get(urlNotiImg, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley's ImageLoader first calls onResponse immediately with a null bitmap
					// when the image isn't cached, then again once it arrives; returning on null
					// waits for that second call instead of continuing twice.
					if (response == null) return;
					if (response.getBitmap() == null) return;

					hasNotiImage = true;
					// The flag and bitmap must be set before loadThumbnail, because the later
					// style choice reads them.
					largeIcon = response.getBitmap();
					loadThumbnail(context, intent);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.error("onErrorResponse:" + ApiClient.getInstance(context).describeError(error));
					loadThumbnail(context, intent);
				}
			});
		} catch (Exception e) {
			Logger.error(e.getMessage());
			loadThumbnail(context, intent);
		}
	}

	/**
	 * Broadcasts the notification's extras to the configured push receiver class with the
	 * configured action; handleAlert calls it after each posted notification. With no class
	 * configured nothing is sent; if the class is declared but cannot be loaded, an implicit
	 * intent with the same action is used. The app's package name is added as a category.
	 */
	private void sendDeleteEvent(Context context, Bundle notiInfo) {
		Intent innerIntent;
		String action = SdkSettings.getPushReceiverAction(context);
		String className = SdkSettings.getPushReceiverClass(context);

		if (TextUtils.isEmpty(className)) {
			return;
		}

		if (SdkSettings.isClassRegistered(context, className)) {
			innerIntent = null;
			try {
				Class<?> clazz = Class.forName(className);
				innerIntent = new Intent(context, clazz).putExtras(notiInfo);
				innerIntent.setAction(action);
			} catch (ClassNotFoundException e) {
				Logger.info("cannot found (" + className + ")");
			}
			if (innerIntent == null) {
				innerIntent = new Intent(action).putExtras(notiInfo);
			}
			if (innerIntent != null) {
				innerIntent.addCategory(context.getPackageName());
				context.sendBroadcast(innerIntent);
			}
		} else {
			Logger.warn("you must declare " + className + " on your AndroidManifest.xml first");
		}
	}

	private void startForegroundNotificationService(Context context, Intent intent) {
		context.startForegroundService(intent);
	}

	/**
	 * Shows a short toast or the configured popup activity. The toast replaces the popup only when
	 * the noti-or-popup setting is on and toastFlag is "T". With no configured or loadable popup
	 * class nothing is shown, and any exception is logged rather than thrown.
	 */
	private void showPopup(Context context, final Bundle data) {
		try {
			PushMessage msg = new PushMessage(data);
			if (SdkSettings.getNotiOrPopup(context)) {
				if (msg.toastFlag.equals("T")) {
					Toast.makeText(context, msg.message, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			String pushPopupActivity = SdkSettings.getPushPopupActivity(context);
			if (StringUtils.isEmpty(pushPopupActivity)) {
				return;
			}

			Class<?> clsPopup = null;
			try {
				clsPopup = Class.forName(pushPopupActivity);
			} catch (ClassNotFoundException e) {
				Logger.info("PopupActivity is not set or cannot found (" + pushPopupActivity + ")");
				return;
			}

			Logger.info("pushPopupActivity :" + pushPopupActivity);
			Intent it = new Intent(context, clsPopup);
			// NEW_TASK is required to start an activity from a receiver's non-Activity context.
			it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			it.putExtras(data);

			// In popup-activity mode the popup opens only when isTopAppForeground is true;
			// otherwise it always opens.
			if (SdkSettings.isPopupActivity(context)) {
				if (isTopAppForeground(context))
					context.startActivity(it);
			} else
				context.startActivity(it);

		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Decrements the stored badge with a floor of zero, e.g. 3 becomes 2 and 0 stays 0, only when
	 * auto-update is enabled.
	 */
	private void decreaseBadge(Context context) {
		if (SdkSettings.isLauncherBadgeAutoUpdateEnabled(context)) {
			int count = prefs.getIntWithDefault("pref_badge_count", 0);
			count = count > 0 ? count - 1 : 0;
			setBadgeCount(context, count);
		}
	}

	/**
	 * Does nothing when launcher badges are disabled. Otherwise the count is stored before the
	 * launch-intent lookup, so it is saved even when no launcher activity exists and no broadcast
	 * is sent.
	 */
	private void setBadgeCount(Context context, int badgeCount) {
		if (!SdkSettings.isLauncherBadgeEnabled(context)) return;

		prefs.putInt("pref_badge_count", badgeCount);
		Intent badgeIntent = new Intent();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) return;

		ComponentName componentName = intent.getComponent();
		badgeIntent.setAction("android.intent.action.BADGE_COUNT_UPDATE");
		badgeIntent.putExtra("badge_count_package_name", componentName.getPackageName());
		badgeIntent.putExtra("badge_count_class_name", componentName.getClassName());
		badgeIntent.putExtra("badge_count", badgeCount);
		Logger.debug("badge : " + badgeCount + " package : " + componentName.getPackageName() + " class : " + componentName.getClassName());
		context.sendBroadcast(new Intent(badgeIntent));
	}

	/**
	 * Routes by richPushType. With no type, or one other than "A" or "S", it takes the
	 * image-loading path. "A" and "S" start the animated or slide foreground service with a fixed
	 * notification id, 236 or 235, so each new rich push of a type reuses its id; if either
	 * foreground-service permission check fails, the message falls back to the image path.
	 */
	private void dispatchNotification(final Context context, final Intent intent){
		// Intent.getExtras returns a copy, so the puts below reach the service only through
		// innerIntent.putExtras and leave the original intent unchanged.
		final Bundle extras = intent.getExtras();
		PushMessage msg = new PushMessage(extras);
		if (TextUtils.isEmpty(msg.richPushType)) {
			loadNotiImage(context, intent);
		} else {
			//install permission check
			String checkPermissionLog;
			if (NotificationBuilder.getInstance().isForegroundServiceDenied(context)) {
				checkPermissionLog = "If you want to use NotificationAnimatedService, you must declare FOREGROUND_SERVICE permission in AndroidManifest.xml";
				Logger.error(checkPermissionLog);
				loadNotiImage(context, intent);
				return;
			} else if (NotificationBuilder.getInstance().isSpecialUseDenied(context)) {
				checkPermissionLog = "If you want to use NotificationAnimatedService, you must declare FOREGROUND_SERVICE_SPECIAL_USE permission in AndroidManifest.xml";
				Logger.error(checkPermissionLog);
				loadNotiImage(context, intent);
				return;
			}

			if ("A".equals(msg.richPushType)) {
				Intent innerIntent = new Intent(context, NotificationAnimatedService.class);
				extras.putInt("notificationId", 236);
				extras.putString("richPushType", "A");
				extras.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
				innerIntent.putExtras(extras);
				innerIntent.setAction("NotificationAnimatedService." + "ACTION_START");
				startForegroundNotificationService(context, innerIntent);

				// When notifications aren't stackable, existing notifications are cancelled and
				// the badge reset to zero once the service start call returns.
				if (!SdkSettings.isNotificationStackable(context)) {
					clearNotifications(context, true);
				}
				return;
			}
			else if ("S".equals(msg.richPushType)) {
				Intent innerIntent = new Intent(context, NotificationSlideService.class);
				extras.putInt("notificationId", 235);
				extras.putString("richPushType", "S");
				extras.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
				innerIntent.putExtras(extras);
				innerIntent.setAction("NotificationSlideService." + "ACTION_START");
				startForegroundNotificationService(context, innerIntent);

				if (!SdkSettings.isNotificationStackable(context)) {
					clearNotifications(context, true);
				}
				return;
			}
			loadNotiImage(context, intent);
		}
	}

	/**
	 * Posts the built notification, then updates the badge and runs the alert step. In
	 * non-stackable mode everything is cleared first, so with auto-update on the badge ends at 1:
	 * clearNotifications sets 0, increaseBadge raises it to 1.
	 */
	private void postNotification(final Context context, final Intent intent, final android.app.Notification notification) {

		if (!SdkSettings.isNotificationStackable(context)) {
			clearNotifications(context, true);
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle notiInfo = intent.getExtras();
		int uniqueId = notiInfo.getInt("notificationId");
		notificationManager.notify(uniqueId, notification);

		increaseBadge(context);
		handleAlert(context, notiInfo);
	}

	/**
	 * Passing false keeps the notifications and only zeroes the badge, as the burst limit in
	 * onReceive does.
	 */
	private void clearNotifications(Context context, boolean clearNotification) {
		if (clearNotification) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		}
		setBadgeCount(context, 0);
	}

	/**
	 * Accepts any non-empty string containing "http" when DeviceInfo.isEnabled() is true;
	 * otherwise every URL is rejected and images are skipped.
	 */
	private boolean isValidImageUrl(String url) {
		if (!DeviceInfo.isEnabled()) return false;
		if (TextUtils.isEmpty(url)) return false;
		return url.contains("http");
	}

	/**
	 * Returns false while the keyguard is locked. Otherwise it reads the processState field of
	 * RunningAppProcessInfo by reflection and picks the first foreground process whose state
	 * equals START_TASK_TO_FRONT. The result is true when that process name contains "launcher" or
	 * "locker" in any case, equals one of three fixed package names, or equals this app's package.
	 */
	@SuppressLint("DefaultLocale")
	private boolean isTopAppForeground(Context context) {
		KeyguardManager kgMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean locked = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			locked = kgMgr.isKeyguardLocked();
		} else {
			locked = kgMgr.inKeyguardRestrictedInputMode();
		}

		if (locked == false) {
			Logger.debug("screen is unlocked");
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningAppProcessInfo currentInfo = null;
			Field field = null;
			int START_TASK_TO_FRONT = 2;
			try {
				field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
			} catch (NoSuchFieldException e) {
				Logger.error(e.getMessage());
			}

			List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo app : appList) {
				if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Integer state = null;
					try {
						state = field.getInt(app);
					} catch (IllegalAccessException e) {
						Logger.error(e.getMessage());
					} catch (IllegalArgumentException e) {
						Logger.error(e.getMessage());
					}
					if (state != null && state == START_TASK_TO_FRONT) {
						currentInfo = app;
						break;
					}
				}
			}
			String topActivity = currentInfo.processName;
			Logger.info("TOP Activity : " + topActivity);

			return (topActivity.toLowerCase().indexOf("launcher") != -1 || topActivity.toLowerCase().indexOf("locker") != -1 ||
					topActivity.equals("com.google.android.googlequicksearchbox") || topActivity.equals("com.cashslide") || topActivity.equals("com.kakao.home")
					|| topActivity.equals(context.getPackageName()));

		} else {
			Logger.debug("screen is locked");
			return false;
		}
	}

	/**
	 * Lets an optional NotificationInterceptor veto a message before onPushMessage. With no
	 * interceptor class configured, or one not declared in the manifest, the result is true.
	 * Otherwise a new instance receives the payload through onReceive, and the result is false
	 * only when its canHandle returns false; instantiation or access errors leave it true.
	 */
	private boolean shouldShowNotification(Context context, Bundle bundle) {
		boolean showNotification = true;
		String recvAction = SdkSettings.getInterceptorAction(context);
		String intentAction = SdkSettings.getNotificationInterceptorReceiver(context);
		if (TextUtils.isEmpty(intentAction)) {
			return true;
		}

		if (SdkSettings.isClassRegistered(context, intentAction)) {
			Intent innerIntent = null;
			Class<?> clazz = null;
			try {
				clazz = Class.forName(intentAction);
				innerIntent = new Intent(context, clazz).putExtras(bundle);
				innerIntent.setAction(recvAction);
			} catch (ClassNotFoundException e) {
				Logger.info("NotificationInterceptor is not set or cannot found (" + intentAction + ")");
			}

			if (innerIntent == null) {
				Logger.debug("innerIntent == null");
				innerIntent = new Intent(recvAction).putExtras(bundle);
			}

			NotificationInterceptor interceptor = null;
			try {
				interceptor = (NotificationInterceptor) clazz.newInstance();
				interceptor.onReceive(context, innerIntent);
				showNotification = interceptor.canHandle();
				if (!showNotification) {
					Logger.info("Notification won't be notified because NotificationInterceptor#showNotification() return false");
				}

			} catch (IllegalAccessException | InstantiationException e) {
				e.printStackTrace();
			}

		} else {
			Logger.warn("you must declare " + intentAction + " on your AndroidManifest.xml first");
		}

		return showNotification;
	}

	/**
	 * Conversation style needs both a device and a target SDK of Android 9 or above; otherwise the
	 * image style is used. The only caller reaches this with notiImg loaded, so largeIcon is set.
	 */
	private Notification buildCustomNotification(final Context context, final Bundle extras) {
		Notification notification;
		NotificationCompat.Builder customNoti;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.P) {
			customNoti = NotificationBuilder.getInstance().createConversationStyle(context, extras, largeIcon, hasThumbnail);
			notification = customNoti.build();
		} else {
			customNoti = NotificationBuilder.getInstance().createImageStyle(context, extras, largeIcon, hasThumbnail);
			notification = customNoti.build();
		}
		return notification;
	}

	/**
	 * Adds one to the stored count, e.g. 4 becomes 5, when auto-update is enabled; setBadgeCount
	 * may still skip storing it.
	 */
	private void increaseBadge(Context context) {
		if (SdkSettings.isLauncherBadgeAutoUpdateEnabled(context)) {
			int count = prefs.getIntWithDefault("pref_badge_count", 0);
			setBadgeCount(context, count + 1);
		}
	}

	/**
	 * A style takes effect only if notiImg or the thumbnail loaded; otherwise a default text
	 * notification is built. "C" is custom (it needs notiImg), "F" big picture and "Y" drawer.
	 * Any other style, or none, uses the default, with the image when notiImg loaded.
	 */
	private void buildAndPostNotification(final Context context, final Intent intent) {
		final Bundle extras = intent.getExtras();
		PushMessage msg = new PushMessage(extras);

		android.app.Notification notification;
		if (!TextUtils.isEmpty(msg.getStyle())) {

			// With neither image loaded the plain style is used whatever the style code, so "F" or
			// "Y" without images still give a text notification.
			if (!hasNotiImage && !hasThumbnail) {
				NotificationCompat.Builder builder = NotificationBuilder.getInstance().createStyle(context, extras, false, hasThumbnail);
				notification = builder.build();
			} else if ("C".equals(msg.getStyle()) && hasNotiImage) {
				notification = buildCustomNotification(context, extras);
			} else if ("F".equals(msg.getStyle())) {
				NotificationCompat.Builder builder = NotificationBuilder.getInstance().createFullImageStyle(context, extras, largeIcon, false, hasThumbnail);
				notification = builder.build();
			} else if ("Y".equals(msg.getStyle())) {
				NotificationCompat.Builder builder = NotificationBuilder.getInstance().createYoutubeStyle(context, extras, largeIcon, false, hasThumbnail);
				notification = builder.build();
			} else {
				notification = buildDefaultNotification(context, extras);
			}

		} else {
			notification = buildDefaultNotification(context, extras);
		}
		postNotification(context, intent, notification);
	}

	private android.app.Notification buildDefaultNotification(final Context context, final Bundle extras) {
		NotificationCompat.Builder notiCompat;
		if (hasNotiImage) {
			notiCompat = NotificationBuilder.getInstance().createImageStyle(context, extras, largeIcon, hasThumbnail);
		} else {
			notiCompat = NotificationBuilder.getInstance().createStyle(context, extras, false, hasThumbnail);
		}
		return notiCompat.build();
	}

	/**
	 * Reads "do_not_disturb_time" as eight digits: start hour, start minute, end hour, end minute,
	 * e.g. "22000700" gives 22:00 to 07:00. Both bounds are set on the current date and the window
	 * test is left to DateUtil. A missing, short or non-numeric value is logged and returns false,
	 * so the message is shown.
	 */
	private boolean isDoNotDisturbTime(Context context) {
		boolean isDndTime = false;

		try {
			String doNotDisturbTime = DataKeyUtil.getValue(context, "do_not_disturb_time");
			int dnd_start_hour = Integer.parseInt(doNotDisturbTime.substring(0, 2));
			int dnd_start_min = Integer.parseInt(doNotDisturbTime.substring(2, 4));

			Date startTime = new Date();
			startTime.setHours(dnd_start_hour);
			startTime.setMinutes(dnd_start_min);

			int dnd_end_hour = Integer.parseInt(doNotDisturbTime.substring(4, 6));
			int dnd_end_min = Integer.parseInt(doNotDisturbTime.substring(6, 8));

			Date endTime = new Date();
			endTime.setHours(dnd_end_hour);
			endTime.setMinutes(dnd_end_min);

			Date now = new Date();

			isDndTime = DateUtil.isInDoNotDisturbWindow(startTime, endTime, now);

		} catch (Exception e) {
			Logger.error(e.getMessage());
		}

		return isDndTime;
	}

	/**
	 * Assigns the notification id first so every later step and service reads the same value, then
	 * drops the message when it is invalid, already stored, switched off by noti_flag "N" or
	 * inside the do-not-disturb window.
	 */
	private void onPushMessage(final Context context, final Intent intent) {
		intent.putExtra("notificationId", getNotificationId(intent.getExtras()));
		final Bundle extras = intent.getExtras();
		PushMessage msg = new PushMessage(extras);

		Logger.debug("onPushMessage pushMsg : " + msg);
		if (!msg.isValid()) {
			Logger.info("msgId or notiTitle or notiMsg or msgType is null");
			if ("Y".equals(SdkSettings.getMqttFlag(context)) &&
					"Y".equals(SdkSettings.getPrivateFlag(context))) {
				Intent restartIntent = new Intent(context, RestartReceiver.class);
				restartIntent.setAction("MQTT.FORCE_START");
				context.sendBroadcast(restartIntent);
			}
			return;
		}

		// Returning here skips image loading, saveMessage and posting, so a repeated msgId yields
		// no second notification.
		if (MessageDatabase.getInstance(context).existsInSpecialGroup(msg.msgId)) {
			Logger.info("already exist msg");
			return;
		}

		Logger.info("NOTI FLAG : " + DataKeyUtil.getValue(context, "noti_flag"));
		if ("N".equals(DataKeyUtil.getValue(context, "noti_flag"))) {
			Logger.warn("NotiFlag is N, notification won't be shown.");
			return;
		} else if (DataKeyUtil.getValue(context, "do_not_disturb_flag").equals("Y") && isDoNotDisturbTime(context)) {
			Logger.warn("it's DoNotDisturb time. notification won't be shown.");
			return;
		} else {
			dispatchNotification(context, intent);
			return;
		}
	}

	/**
	 * Keeps a non-zero id from the payload; otherwise derives one from the clock. The modulo keeps
	 * the value between 0 and Integer.MAX_VALUE - 1 before the cast, so it is never negative; two
	 * messages in the same millisecond share an id and the second replaces the first.
	 */
	public int getNotificationId(Bundle message) {
		int notificationID = message.getInt("notificationId");
		if (notificationID == 0) {
			notificationID = (int) ((System.currentTimeMillis()) % Integer.MAX_VALUE);
		}
		return notificationID;
	}

	/**
	 * The popup treats an unset alert_flag as on, and the extras broadcast to the push receiver
	 * class is sent whether or not a popup appears.
	 */
	public void handleAlert(Context context, Bundle data) {
		Logger.info("ALERT FLAG : " + DataKeyUtil.getValue(context, "alert_flag"));

		if (SdkSettings.isScreenWakeupEnabled(context)) {
			acquireWakeLock(context);
		}

		if ("Y".equals(DataKeyUtil.getValue(context, "alert_flag")) || StringUtils.isEmpty(DataKeyUtil.getValue(context, "alert_flag"))) {
			showPopup(context, data);
		}
		sendDeleteEvent(context, data);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// An empty action stops here; registration intents are also ignored, so only badge
		// commands and payloads go further.
		if (TextUtils.isEmpty(intent.getAction())) {
			Logger.warn("action is empty");
			return;
		}

		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			return;
		}

		Logger.info("onReceive() -> " + intent.toString());

		// The image fields are per-message state on this instance; resetting them keeps a previous
		// message's image from reaching this one.
		prefs = new PreferenceStore(context);

		largeIcon = null;
		hasNotiImage = false;
		hasThumbnail = false;

		if (intent.getAction().equals("pushreceiver.badge.action")) {
			switch (intent.getIntExtra("pushreceiver.badge.type", 0)) {
				case 1:
					long curTime = new Date().getTime();
					long lastTime = prefs.getLong("pushreceiver.badge.type.time");
					int countInTime = prefs.getInt("pushreceiver.badge.update.countInTime");
					// Burst limit for decrements: the window starts at the first event and doesn't
					// move while counting. Within 5 seconds of it, up to 41 decrements apply; the
					// 42nd zeroes the badge without cancelling notifications and restarts the
					// window at count 0. E.g. 45 rapid events give 41 decrements, a reset, then
					// three more decrements.
					if (lastTime == 0) {
						prefs.putLong("pushreceiver.badge.type.time", curTime);
						prefs.putInt("pushreceiver.badge.update.countInTime", ++countInTime);
						decreaseBadge(context);
					} else {
						if ((curTime - lastTime) < 5000L) {
							if (countInTime <= 40) {
								decreaseBadge(context);
								prefs.putInt("pushreceiver.badge.update.countInTime", ++countInTime);
							} else {
								clearNotifications(context, false);
								prefs.putLong("pushreceiver.badge.type.time", curTime);
								prefs.putInt("pushreceiver.badge.update.countInTime", 0);
							}
						} else {
							decreaseBadge(context);
							prefs.putLong("pushreceiver.badge.type.time", curTime);
							prefs.putInt("pushreceiver.badge.update.countInTime", 0);
						}
					}
					break;
				case 2:
					// The click event is broadcast only when a click class is set. The
					// badge drops only for non-rich pushes.
					if (!TextUtils.isEmpty(SdkSettings.getClickActivityClass(context))) {
						sendClickEvent(context, intent.getExtras());
					}
					if (TextUtils.isEmpty(intent.getStringExtra("richPushType"))) {
						decreaseBadge(context);
					}
					break;
				case 3:
					setBadgeCount(context, intent.getIntExtra("pushreceiver.badge.extra", 0));
					break;
				case 4:
					// The boolean extra decides whether notifications are cancelled as well as the
					// badge zeroed; missing means badge only.
					clearNotifications(context, intent.getBooleanExtra("pushreceiver.badge.extra", false));
					break;
				case 5:
					increaseBadge(context);
					break;
			}

			return;
		}

		try {
			// A missing or malformed JSON value ends processing here.
			String extMsg = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
			Logger.info("onReceive() message : " + extMsg);
			JSONObject message = new JSONObject(extMsg);
			Bundle bundle = SdkSettings.toBundle(message);
			// Merging the parsed keys into the intent lets every later step read them through
			// intent.getExtras().
			intent.putExtras(bundle);
		} catch(Exception e) {
			Logger.error(e.toString());
			return;
		}

		boolean shouldShowNotification = shouldShowNotification(context, intent.getExtras());
		if (shouldShowNotification) {
			onPushMessage(context, intent);
		}

	}

	//푸시로 받은 메시지 ID를 로컬에 저장
	protected void saveMessage(Context context, Intent intent) {
		// The id comes from extra "i" and is stored unread and undeleted with group code "999999".
		MessageDatabase mdb = MessageDatabase.getInstance(context);
		String msgId = intent.getExtras().getString("i");
		Logger.info("msg inserted");
		Message2 message = new Message2();
		message.readYn = "N";
		message.delYn = "N";
		message.msgGrpCd = "999999";
		message.msgId = msgId;
		mdb.insertMessage(message);
	}

	/**
	 * Creates a new screen-waking wake lock each call but acquires it only when the screen is off,
	 * then schedules its release 30 seconds later on handler.
	 */
	private void acquireWakeLock(Context context) {
		PowerManager pmgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pmgr.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:tag");
		if (!pmgr.isScreenOn()) {
			wakeLock.acquire();
			handler.postDelayed(releaseWakeLock, 30 * 1000);
		}
	}

	/**
	 * Mirrors loadNotiImage for the thumbnail URL: an invalid URL, Volley error or exception goes
	 * straight to building the notification. A loaded thumbnail sets hasThumbnail and is handed to
	 * SdkSettings.saveThumbnail before the build; the bitmap is not kept in a field.
	 */
	private void loadThumbnail(final Context context, final Intent intent) {
		String urlThumbnail = intent.getExtras().getString("thumbnail");
		if (!isValidImageUrl(urlThumbnail)) {
			buildAndPostNotification(context, intent);
			return;
		}
		try {
			RequestQueue requestQueue = RequestQueueManager.getInstance().getRequestQueue();
			ImageLoader thumbnailLoader = new ImageLoader(requestQueue, new BitmapCache());
			thumbnailLoader.get(urlThumbnail, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response == null) return;
					if (response.getBitmap() == null) return;

					hasThumbnail = true;
					Bitmap thumbnailImage = response.getBitmap();
					SdkSettings.saveThumbnail(context, thumbnailImage);
					buildAndPostNotification(context, intent);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.error("onErrorResponse:" + ApiClient.getInstance(context).describeError(error));
					buildAndPostNotification(context, intent);
				}
			});
		} catch (Exception e) {
			Logger.error(e.getMessage());
			buildAndPostNotification(context, intent);
		}
	}

	/**
	 * Sends the click extras to the configured click class with its action, falling back to an
	 * implicit intent with that action when the class cannot be loaded. Unlike sendDeleteEvent it
	 * adds no package category.
	 */
	private void sendClickEvent(Context context, Bundle bundle) {
		Intent innerIntent;
		String recvAction = SdkSettings.getClickActivityAction(context);
		String intentAction = SdkSettings.getClickActivityClass(context);
		if (TextUtils.isEmpty(intentAction)) {
			return;
		}

		if (SdkSettings.isClassRegistered(context, intentAction)) {
			innerIntent = null;
			try {
				Class<?> clazz = Class.forName(intentAction);
				innerIntent = new Intent(context, clazz).putExtras(bundle);
				innerIntent.setAction(recvAction);
			} catch (ClassNotFoundException e) {
				Logger.info("cannot found (" + intentAction + ")");
			}
			if (innerIntent == null) {
				innerIntent = new Intent(recvAction).putExtras(bundle);
			}
			Logger.info("sendClickEvent " + innerIntent.toString());
			context.sendBroadcast(innerIntent);
		} else {
			Logger.warn("you must declare " + intentAction + " on your AndroidManifest.xml first");
		}
	}
}
