/*
 * Turns a push payload Bundle into a NotificationCompat.Builder and keeps the app's notification
 * channels in step with SDK settings. Each style method wraps the Bundle in a PushMessage and gets
 * a base builder from createBuilder, which first makes sure a channel exists and then sets sound,
 * vibration, grouping and the tap and dismiss PendingIntents. The style method then adds either a
 * platform style or custom RemoteViews. Custom layouts are picked by OS version, target SDK, night
 * mode, home launcher and banner aspect ratio, then filled by applyContent and the padding and
 * scale helpers. The message channel id is stored under "noti_channel_id" and raised when
 * user-changed channel settings drift from the SDK flags.
 */
package com.tms.sdk.common.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.system.Os;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.IconCompat;

import com.tms.sdk.PushConstants;
import com.tms.sdk.ResourceIds;
import com.tms.sdk.push.PushReceiver;

import model.PushMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds no state besides the singleton reference. Every setting is read from SdkSettings,
 * DataKeyUtil or system services at call time, so each build reflects the current stored values.
 */
public class NotificationBuilder implements PushConstants {

    /**
     * Filled lazily by getInstance; the private constructor below keeps other code from making
     * further instances.
     */
    private static NotificationBuilder instance;
    private NotificationBuilder() {
    }

    /**
     * Creates the object on first use and returns that same object on every later call.
     */
    public static NotificationBuilder getInstance() {
        if (instance == null) {
            instance = new NotificationBuilder();
        }
        return instance;
    }

    /**
     * API26~에서 MSG 채널정보가 변경되었을 시
     * Noti Channel ID 를 증가 시켜 새 알림 채널을 생성하게 함
     *
     * @return String
     */
    private String incrementChannelId(String currentChannelId) {
        // Starts at 0, so an id that doesn't parse as an int (null, empty or text) becomes "1". A
        // numeric id moves up by one, e.g. "0" becomes "1" and "7" becomes "8".
        int channelId = 0;

        try {
            channelId = Integer.parseInt(currentChannelId);
        } catch (Exception e) {
            Logger.debug("currentChannel parsing " + e.getMessage());
        }
        return String.valueOf(++channelId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteChannel(Context context, String channelId) {
        // Deleting the channel lets createOrUpdateChannel start over under a new id, since an app
        // can't rewrite a channel's sound, vibration or badge once the channel exists.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager
                .deleteNotificationChannel(channelId);

        Logger.info("notificationChannel [" + channelId + "] is deleted");
    }

    /**
     * API 26+ 에서 리치푸시 전용 채널 생성
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createRichChannel(Context context) {
        // Used only by foreground-service builds (see createBuilder). The channel has a fixed id,
        // high importance, no lights, vibration or sound, and public lock-screen visibility, and
        // it takes the "muted" name and description from SdkSettings.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel messageChannel = notificationManager
                .getNotificationChannel("NotificationRich.ID");

        String userSetName = SdkSettings.getChannelMutedName(context);
        String userSetDescription = SdkSettings.getChannelMutedDescription(context);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // The silent attributes are set only when the channel is first made. Later calls refresh
        // just the name and description, and return without re-registering when both already
        // match.
        if (messageChannel == null) {
            boolean canShowBadge = SdkSettings.isNotiOBadge(context);
            messageChannel = new NotificationChannel("NotificationRich.ID", userSetName, importance);
            messageChannel.setDescription(userSetDescription);
            messageChannel.setShowBadge(canShowBadge);
            messageChannel.enableLights(false);
            messageChannel.enableVibration(false);
            messageChannel.setSound(null, null);
            messageChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        } else {
            if (isSameChannelInfo(messageChannel, userSetName, userSetDescription))
                return;

            messageChannel.setName(userSetName);
            messageChannel.setDescription(userSetDescription);
        }

        // Registering an id that already exists updates only the fields the platform lets an app
        // change, such as name and description.
        notificationManager.createNotificationChannel(messageChannel);
    }


    public boolean isColorizeEnabled(PushMessage pushMsg) {
        // True only when the message carries colorizeFlag "Y" and the Palette class is on the
        // classpath. A null, empty or other flag gives false. Each "Y" message also costs a
        // reflection lookup in isPaletteAvailable.
        boolean colorized = true;
        String colorizeFlag = pushMsg.colorizeFlag;

        if (TextUtils.isEmpty(colorizeFlag)) {
            colorized = false;
        } else {
            if ("Y".equals(colorizeFlag) && isPaletteAvailable()) {
                colorized = true;
            } else {
                colorized = false;
            }
        }

        return colorized;
    }

    /**
     * Drawable 객체를 Bitmap 객체로 변환
     *
     * @param drawableId Drawable 의 리소스 아이디
     * @return Bitmap
     */
    public Bitmap drawableToBitmap(Context context, int drawableId) {
        // Renders the drawable at its intrinsic size, so vector resources that BitmapFactory can't
        // decode still yield a bitmap. A drawable with no intrinsic size reports -1, which
        // createBitmap rejects.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * BigPicture 스타일의 NotificationCompat.Builder 반환
     *
     * @param bannerImage 배너 이미지
     * @param usePushThumbnail PushReceiver에서 작성한 썸네일 사용 유무
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder createBigPictureStyle(Context context, Bundle bundle, Bitmap bannerImage,
                                            boolean usePushThumbnail) {
        Logger.info("style : BigPicture");

        // Platform big-picture path. The collapsed row shows title, content text and large icon;
        // the expanded view shows the banner, with the message as summary text.
        PushMessage pushMsg = new PushMessage(bundle);
        NotificationCompat.Builder builder = createBuilder(context, bundle, false);

        Bitmap notiImage = getLargeIcon(context, bannerImage, usePushThumbnail);
        if (notiImage != null) {
            builder.setLargeIcon(notiImage);
        }

        builder.setContentTitle(formatText(pushMsg.title));
        // The collapsed text can be replaced by a fixed string from SdkSettings.getNotiContent;
        // the expanded summary below still shows the real message.
        builder.setContentText(formatText((StringUtils.isEmpty(SdkSettings.getNotiContent(context))) ? pushMsg.message : SdkSettings.getNotiContent(context)));

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
        bigPictureStyle.bigPicture(bannerImage);

        bigPictureStyle.setBigContentTitle(formatText(pushMsg.title));
        bigPictureStyle.setSummaryText(formatText(pushMsg.message));

        // When the show-large-icon-when-expanded setting is on, the expanded icon is either
        // getLargeIcon's banner or thumbnail pick, or the configured default icon. When the
        // setting is off, bigLargeIcon(null) hides the icon once the notification is expanded.
        Bitmap largeIcon = null;
        if (SdkSettings.isShowLargeIconWhenExpanded(context)) {
            if (SdkSettings.isShowThumbnailWhenExpanded(context)) {
                largeIcon = getLargeIcon(context, bannerImage, usePushThumbnail);
            } else {
                largeIcon = getDefaultLargeIcon(context);
            }

            if (largeIcon != null) {
                bigPictureStyle.bigLargeIcon(largeIcon);
            }
        } else {
            bigPictureStyle.bigLargeIcon(largeIcon);
        }

        builder.setStyle(bigPictureStyle);

        return builder;
    }

    /**
     * Youtube 스타일의 NotificationCompat.Builder 반환
     *
     * @param bannerImage 배너 이미지
     * @param isFromForegroundService generateNoti를 거쳤는지 유무
     * @param usePushThumbnail PushReceiver에서 작성한 썸네일 사용 유무
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder createYoutubeStyle(Context context, Bundle bundle,
                                         Bitmap bannerImage, boolean isFromForegroundService, boolean usePushThumbnail) {
        Logger.info("style : Youtube");

        PushMessage pushMsg = new PushMessage(bundle);
        NotificationCompat.Builder builder = createBuilder(context, bundle, isFromForegroundService);

        // The collapsed image is the banner unless usePushThumbnail is set, in which case the
        // stored thumbnail replaces it. The thumbnail may be null, which leaves both image slots
        // in their layout default.
        Bitmap collapsedImage = bannerImage;
        if (usePushThumbnail) {
            collapsedImage = SdkSettings.getThumbnailBitmap(context);
        }

        RemoteViews collapsedViews = createYoutubeViews(context);
        // Padding is set before any content. applyBottomPadding itself does nothing for S+ device
        // and target, and on the excluded launchers.
        applyBottomPadding(context, collapsedViews);

        int smallIconResId = getSmallIconResId(context);
        boolean isColorize = isColorizeEnabled(pushMsg);
        int userSetColor;
        // The value -1 marks palette colors that stay unused when colorizing is off. They are only
        // read when isColorize is true.
        int colorTextPrimary = -1;
        int colorTextSecondary = -1;
        int colorBackground = -1;

        // With colorizing, the palette of the collapsed image gives the tint for label and icons
        // (primary color), the secondary text color and the background. Otherwise the tint is the
        // configured color after getTextColor's contrast check, or TRANSPARENT when no color is
        // configured.
        if (isColorize) {
            BitmapLayoutInfo col = new BitmapLayoutInfo(context, collapsedImage);
            userSetColor = colorTextPrimary = col.getPrimaryColor();
            colorTextSecondary = col.getSecondaryColor();
            colorBackground = col.getBackgroundColor();

        } else {
            userSetColor = getTextColor(context, isColorize);
        }

        // TRANSPARENT is the "no custom color" sentinel: label, small icon and arrow keep the
        // layout's own colors.
        if (userSetColor != Color.TRANSPARENT) {
            collapsedViews.setTextColor(ResourceIds.Id.appLabel, userSetColor);
            collapsedViews.setInt(ResourceIds.Id.smallIconView,
                    "setColorFilter", userSetColor);
            collapsedViews.setInt(ResourceIds.Id.expandIconView,
                    "setColorFilter", userSetColor);
        }

        if (isColorize) {
            collapsedViews.setInt(ResourceIds.Id.contentContainer,
                    "setBackgroundColor", colorBackground);

            collapsedViews.setTextColor(ResourceIds.Id.titleText, colorTextPrimary);
            collapsedViews.setTextColor(ResourceIds.Id.contentText, colorTextSecondary);
            collapsedViews.setTextColor(ResourceIds.Id.timeText, colorTextSecondary);
            collapsedViews.setTextColor(ResourceIds.Id.subText, colorTextSecondary);
        }

        collapsedViews.setTextViewText(ResourceIds.Id.titleText, formatText(pushMsg.title));
        collapsedViews.setTextViewText(ResourceIds.Id.contentText, formatText(pushMsg.message));

        if (collapsedImage != null) {
            // Only an exact 1:1 image goes to the square slot; every other ratio uses the
            // rectangular one. For example, 512x512 gives 1.0 (square) and 640x480 gives 1.33
            // (rect). Only one of the two views is left visible.
            float bannerRatio = collapsedImage.getWidth() / (float) collapsedImage.getHeight();
            if (bannerRatio == 1) {
                collapsedViews.setImageViewBitmap(ResourceIds.Id.imageSquare, collapsedImage);
                collapsedViews.setViewVisibility(ResourceIds.Id.imageRect, View.GONE);
                collapsedViews.setViewVisibility(ResourceIds.Id.imageSquare, View.VISIBLE);
            } else {
                collapsedViews.setImageViewBitmap(ResourceIds.Id.imageRect, collapsedImage);
                collapsedViews.setViewVisibility(ResourceIds.Id.imageRect, View.VISIBLE);
                collapsedViews.setViewVisibility(ResourceIds.Id.imageSquare, View.GONE);
            }
        }

        // The time text is fixed when the builder is made, by DateUtil.currentAmPmTime(), not when
        // the notification is shown.
        collapsedViews.setTextViewText(ResourceIds.Id.timeText, DateUtil.currentAmPmTime());
        collapsedViews.setTextViewText(ResourceIds.Id.appLabel, SdkSettings.getAppLabel(context));

        collapsedViews.setImageViewResource(ResourceIds.Id.smallIconView, smallIconResId);

        // The same RemoteViews object serves as both the collapsed and the heads-up content. The
        // plain title and text below are still set on the builder next to the custom views.
        builder.setCustomContentView(collapsedViews);
        builder.setCustomHeadsUpContentView(collapsedViews);

        builder.setContentTitle(formatText(pushMsg.title));
        builder.setContentText(formatText(pushMsg.message));

        // Foreground-service builds stop here with only the collapsed layout; no expanded view is
        // attached.
        if (isFromForegroundService) {
            return builder;
        }

        // getLargeIcon receives the inverse of usePushThumbnail. With the flag off it returns the
        // stored thumbnail; with it on it falls back to the configured icon, or the banner when
        // show-thumbnail is on.
        Bitmap notiImage;
        if (usePushThumbnail) {
            notiImage = getLargeIcon(context, bannerImage, false);
        } else {
            notiImage = getLargeIcon(context, bannerImage, true);
        }

        // Colors are derived again, this time from the full banner, for the expanded layout. The
        // collapsed view keeps the colors chosen above.
        if (isColorize) {
            BitmapLayoutInfo col = new BitmapLayoutInfo(context, bannerImage);
            userSetColor = colorTextPrimary = col.getPrimaryColor();
            colorTextSecondary = col.getSecondaryColor();
            colorBackground = col.getBackgroundColor();

        } else {
            userSetColor = getTextColor(context, isColorize);
        }

        // Without a banner there is no picture to expand. Short text hides the expand arrow. Long
        // text gets a text-expanded layout only in big-text mode; otherwise the collapsed row
        // keeps the message.
        if (bannerImage == null) {
            if (!isTextTooWide(context, formatText(pushMsg.message), notiImage)) {
                collapsedViews.setViewVisibility(ResourceIds.Id.expandIconView, View.GONE);
                collapsedViews.setTextViewText(ResourceIds.Id.contentText,
                        formatText(pushMsg.message));
            } else {
                if (SdkSettings.isBigTextMode(context)) {
                    RemoteViews expandedViews = createExpandedViews(context);

                    applyContent(context, expandedViews, pushMsg, smallIconResId,
                            notiImage, isColorize, userSetColor, colorTextPrimary,
                            colorTextSecondary, colorBackground, true);
                    builder.setCustomBigContentView(expandedViews);

                    collapsedViews.setViewVisibility(ResourceIds.Id.expandIconView, View.VISIBLE);
                    expandedViews.setViewVisibility(ResourceIds.Id.expandIconView, View.VISIBLE);
                } else {
                    collapsedViews.setTextViewText(ResourceIds.Id.contentText,
                            formatText(pushMsg.message));
                }
            }

            return builder;
        }

        // With a banner, createBigPictureViews picks the expanded layout by aspect ratio. Its
        // large icon follows the same show-large-icon and show-thumbnail settings as
        // createBigPictureStyle.
        RemoteViews expandedViews = createBigPictureViews(context, bannerImage);
        applyContent(context, expandedViews, pushMsg, smallIconResId,
                SdkSettings.isShowLargeIconWhenExpanded(context) ?
                        (SdkSettings.isShowThumbnailWhenExpanded(context) ? getLargeIcon(context, bannerImage,
                                usePushThumbnail) : getDefaultLargeIcon(context)) : notiImage, isColorize, userSetColor,
                colorTextPrimary, colorTextSecondary, colorBackground, true);
        applyTitlePadding(context, expandedViews);
        applyImageScaleType(context, expandedViews, bannerImage);
        builder.setCustomBigContentView(expandedViews);

        return builder;
    }

    /**
     * BigText 스타일의 NotificationCompat.Builder 반환
     *
     * @param isFromForegroundService generateNoti를 거쳤는지 유무
     * @param usePushThumbnail PushReceiver에서 작성한 썸네일 사용 유무
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder createBigTextStyle(Context context, Bundle bundle,
                                         boolean isFromForegroundService, boolean usePushThumbnail) {
        Logger.info("style : BigText");

        PushMessage pushMsg = new PushMessage(bundle);
        NotificationCompat.Builder builder = createBuilder(context, bundle, isFromForegroundService);

        // The large icon is the stored thumbnail when usePushThumbnail is set, else the configured
        // default from getDefaultLargeIcon. A null result leaves the builder without a large icon.
        Bitmap notiImage;
        if (usePushThumbnail) {
            notiImage = SdkSettings.getThumbnailBitmap(context);
        } else {
            notiImage = getDefaultLargeIcon(context);
        }

        if (notiImage != null) {
            builder.setLargeIcon(notiImage);
        }

        builder.setContentTitle(formatText(pushMsg.title));
        builder.setContentText(formatText(pushMsg.message));

        // Foreground-service builds keep plain title and text, with no BigTextStyle.
        if (isFromForegroundService) {
            return builder;
        }

        // Without big-text mode the message stays one collapsed line. In big-text mode the
        // collapsed text may be the SdkSettings override, while the expanded body always shows the
        // full message.
        if (SdkSettings.isBigTextMode(context)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            builder.setContentTitle(formatText(pushMsg.title));
            builder.setContentText(formatText((StringUtils.isEmpty(SdkSettings.getNotiContent(context))) ? pushMsg.message : SdkSettings.getNotiContent(context)));
            bigTextStyle.setBigContentTitle(formatText(pushMsg.title));
            bigTextStyle.bigText(formatText(pushMsg.message));
            builder.setStyle(bigTextStyle);
        }

        return builder;
    }

    /**
     * Text 스타일의 NotificationCompat.Builder 반환
     *
     * @param isFromForegroundService generateNoti를 거쳤는지 유무
     * @param usePushThumbnail PushReceiver에서 작성한 썸네일 사용 유무
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder createTextStyle(Context context, Bundle bundle,
                                      boolean isFromForegroundService, boolean usePushThumbnail) {
        // Delegates with a null banner, so the custom text layout's large icon comes only from the
        // stored thumbnail or the configured icon.
        return createCustomTextStyle(context, bundle, null, isFromForegroundService, usePushThumbnail);
    }

    /**
     * Conversation 스타일의 NotificationCompat.Builder 반환
     * FileProvider URI 를 얻지 못하면 Image 스타일로 대체
     *
     * @param bannerImage 배너 이미지
     * @param usePushThumbnail PushReceiver에서 작성한 썸네일 사용 유무
     * @return NotificationCompat.Builder
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public NotificationCompat.Builder createConversationStyle(Context context, Bundle bundle,
                                              Bitmap bannerImage, boolean usePushThumbnail) {
        Logger.info("style : Conversation");

        PushMessage pushMsg = new PushMessage(bundle);
        NotificationCompat.Builder builder = createBuilder(context, bundle, false);

        CharSequence title = formatText(pushMsg.title);
        CharSequence text = formatText(pushMsg.message);

        builder.setContentTitle(title);
        builder.setContentText(text);

        Bitmap notiImage;
        if (usePushThumbnail) {
            notiImage = SdkSettings.getThumbnailBitmap(context);
        } else {
            notiImage = getDefaultLargeIcon(context);
        }

        boolean isColorize = isColorizeEnabled(pushMsg);

        // The sender avatar is the large icon when there is one. Otherwise the small icon resource
        // becomes a bitmap, decoded directly or rendered by drawableToBitmap when decoding yields
        // null (as for a vector). It is then tinted with the configured color if that color passes
        // getTextColor.
        IconCompat icon = null;
        if (notiImage != null) {
            icon = IconCompat.createWithBitmap(notiImage);
        } else {
            int smallIconResId = getSmallIconResId(context);

            Bitmap smallIconImage = BitmapFactory.decodeResource(context.getResources(), smallIconResId);
            if (smallIconImage == null) {
                smallIconImage = drawableToBitmap(context, smallIconResId);
            }

            icon = IconCompat.createWithBitmap(smallIconImage);

            int userSetColor = getTextColor(context, isColorize);

            if (userSetColor != Color.TRANSPARENT) {
                icon.setTint(userSetColor);
            }
        }

        // The Person is named with the formatted title, so the conversation shows the title as the
        // sender name.
        Person person = new Person.Builder()
                .setIcon(icon)
                .setName(title).build();

        // The picture message has empty text and no sender. Its image data is attached only after
        // a FileProvider URI has been obtained.
        NotificationCompat.MessagingStyle.Message imageMessage = new NotificationCompat.MessagingStyle.Message("", System.currentTimeMillis(), (Person) null);

        // The banner is written to a fixed cache path, image/bigPicture.png, so each conversation
        // build rewrites the same file. The directory is created first because createNewFile fails
        // when the parent is missing.
        File imageDir = new File(context.getCacheDir(), "image");
        if(!imageDir.exists() || !imageDir.isDirectory()) {
            imageDir.mkdirs();
        }

        File f = new File(context.getCacheDir(), "image/bigPicture.png");
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // bannerImage must be non-null, since compress is called on it unconditionally. PNG is
        // lossless, so the quality value 100 has no effect. Write failures are only printed, and
        // the URI step still runs.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bannerImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapData = bos.toByteArray();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            fos.write(bitmapData);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The authority is the package name plus ".tms.provider". It must match a FileProvider
        // declared in the app manifest whose paths cover cache/image; otherwise getUriForFile
        // throws and the method falls back to createImageStyle.
        String providerString = SdkSettings.getPackageName(context) + ".tms.provider";
        Uri fileUri = null;
        try {
            fileUri = FileProvider.getUriForFile(context, providerString, f);
        } catch (NullPointerException | IllegalArgumentException e) {
            Logger.error("cannot found FileProvider " + providerString);
        }

        if (fileUri == null) {
            return createImageStyle(context, bundle, bannerImage, usePushThumbnail);
        }

        // The MIME type plus content URI let the system draw the picture inline in the
        // conversation.
        imageMessage.setData("image/png", fileUri);

        NotificationCompat.MessagingStyle.Message textMessage = new NotificationCompat.MessagingStyle.Message(text, System.currentTimeMillis() + 100L, (Person) null);

        // Both messages have a null sender, which MessagingStyle attributes to the Person passed
        // here. The messages appear in the order added: the text first, then the picture.
        NotificationCompat.MessagingStyle conversation = new NotificationCompat.MessagingStyle(person)
                .addMessage(textMessage)
                .addMessage(imageMessage);

        builder.setStyle(conversation);

        return builder;
    }

    /**
     * FullImage 스타일의 NotificationCompat.Builder 반환
     *
     * @param bannerImage 배너 이미지
     * @param isFromForegroundService generateNoti를 거쳤는지 유무
     * @param usePushThumbnail PushReceiver에서 작성한 썸네일 사용 유무
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder createFullImageStyle(Context context, Bundle bundle,
                                           Bitmap bannerImage, boolean isFromForegroundService, boolean usePushThumbnail) {
        Logger.info("style : FullImageStyle");

        PushMessage pushMsg = new PushMessage(bundle);
        NotificationCompat.Builder builder = createBuilder(context, bundle, isFromForegroundService);

        boolean isColorize = isColorizeEnabled(pushMsg);

        // As in the other custom picture style, usePushThumbnail swaps the stored thumbnail in for
        // the banner in the collapsed view only.
        Bitmap collapsedImage = bannerImage;
        if (usePushThumbnail) {
            collapsedImage = SdkSettings.getThumbnailBitmap(context);
        }

        // The full-image layout is both the collapsed and the heads-up view. When colorizing, only
        // its background takes the palette color; no text colors are set on it.
        RemoteViews collapsedViews = createFullImageViews(context);

        if (collapsedImage != null) {

            if (isColorize) {
                BitmapLayoutInfo col = new BitmapLayoutInfo(context, collapsedImage);
                int colorBackground = col.getBackgroundColor();
                collapsedViews.setInt(ResourceIds.Id.contentContainer,
                        "setBackgroundColor", colorBackground);
            }

            collapsedViews.setImageViewBitmap(ResourceIds.Id.bigPictureImage, collapsedImage);

        }

        builder.setContentTitle(formatText(pushMsg.title));
        builder.setContentText(formatText(pushMsg.message));

        builder.setCustomContentView(collapsedViews);
        builder.setCustomHeadsUpContentView(collapsedViews);

        if (isFromForegroundService) {
            return builder;
        }

        // From here on, handling matches the other custom picture style: getLargeIcon gets the
        // inverted thumbnail flag, and colors are recomputed from the banner for the expanded
        // view.
        Bitmap notiImage;
        if (usePushThumbnail) {
            notiImage = getLargeIcon(context, bannerImage, false);
        } else {
            notiImage = getLargeIcon(context, bannerImage, true);
        }

        int smallIconResId = getSmallIconResId(context);

        int userSetColor;
        int colorTextPrimary = -1;
        int colorTextSecondary = -1;
        int colorBackground = -1;

        if (isColorize) {
            BitmapLayoutInfo col = new BitmapLayoutInfo(context, bannerImage);
            userSetColor = colorTextPrimary = col.getPrimaryColor();
            colorTextSecondary = col.getSecondaryColor();
            colorBackground = col.getBackgroundColor();

        } else {
            userSetColor = getTextColor(context, isColorize);
        }

        // Without a banner, short text hides the arrow. Long text gets the text-expanded layout in
        // big-text mode, with only the expanded view's arrow made visible. Otherwise the collapsed
        // content text is set.
        if (bannerImage == null) {
            if (!isTextTooWide(context, formatText(pushMsg.message), notiImage)) {
                collapsedViews.setViewVisibility(ResourceIds.Id.expandIconView, View.GONE);
                collapsedViews.setTextViewText(ResourceIds.Id.contentText,
                        formatText(pushMsg.message));
            } else {
                if (SdkSettings.isBigTextMode(context)) {
                    RemoteViews expandedViews = createExpandedViews(context);

                    applyContent(context, expandedViews, pushMsg, smallIconResId,
                            notiImage, isColorize, userSetColor, colorTextPrimary,
                            colorTextSecondary, colorBackground, true);
                    builder.setCustomBigContentView(expandedViews);

                    expandedViews.setViewVisibility(ResourceIds.Id.expandIconView, View.VISIBLE);
                } else {
                    collapsedViews.setTextViewText(ResourceIds.Id.contentText,
                            formatText(pushMsg.message));
                }
            }

            return builder;
        }

        RemoteViews expandedViews = createBigPictureViews(context, bannerImage);
        applyContent(context, expandedViews, pushMsg, smallIconResId,
                SdkSettings.isShowLargeIconWhenExpanded(context) ?
                        (SdkSettings.isShowThumbnailWhenExpanded(context) ? getLargeIcon(context, bannerImage,
                                usePushThumbnail) : getDefaultLargeIcon(context)) : notiImage, isColorize, userSetColor,
                colorTextPrimary, colorTextSecondary, colorBackground, true);
        applyTitlePadding(context, expandedViews);
        applyImageScaleType(context, expandedViews, bannerImage);
        builder.setCustomBigContentView(expandedViews);

        return builder;
    }

    /**
     * Image 스타일의 NotificationCompat.Builder 반환
     *
     * @param bannerImage 배너 이미지
     * @param usePushThumbnail PushReceiver에서 작성한 썸네일 사용 유무
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder createImageStyle(Context context, Bundle bundle,
                                       Bitmap bannerImage, boolean usePushThumbnail) {
        // Custom layouts are used only when the custom-layout setting is on and the home launcher
        // isn't on the excluded list; otherwise the platform big-picture style is used.
        if (shouldUseCustomStyle(context)) {
            return createCustomImageStyle(context, bundle, bannerImage, usePushThumbnail);
        }


        return createBigPictureStyle(context, bundle, bannerImage, usePushThumbnail);
    }

    /**
     * CustomImage 스타일의 NotificationCompat.Builder 반환
     *
     * @param bannerImage 배너 이미지
     * @param usePushThumbnail PushReceiver에서 작성한 썸네일 사용 유무
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder createCustomImageStyle(Context context, Bundle bundle,
                                             Bitmap bannerImage, boolean usePushThumbnail) {
        Logger.info("style : CustomImage");

        PushMessage pushMsg = new PushMessage(bundle);
        // This style never passes true to createBuilder, so it always uses the message channel and
        // has no foreground early return.
        NotificationCompat.Builder builder = createBuilder(context, bundle, false);

        boolean isColorize = isColorizeEnabled(pushMsg);
        int smallIconResId = getSmallIconResId(context);
        // The collapsed large icon follows getLargeIcon's rules: the stored thumbnail when
        // usePushThumbnail is set, else the banner when show-thumbnail is on, else the configured
        // icon.
        Bitmap notiImage = getLargeIcon(context, bannerImage, usePushThumbnail);
        int userSetColor;
        int colorTextPrimary = -1;
        int colorTextSecondary = -1;
        int colorBackground = -1;
        RemoteViews collapsedViews;

        if (isColorize) {
            BitmapLayoutInfo col = new BitmapLayoutInfo(context, bannerImage);
            userSetColor = colorTextPrimary = col.getPrimaryColor();
            colorTextSecondary = col.getSecondaryColor();
            colorBackground = col.getBackgroundColor();
        } else {
            userSetColor = getTextColor(context, isColorize);
        }

        // The collapsed row uses the basic layout, filled as collapsed content: downward arrow,
        // the content override allowed in big-text mode, and the large icon kept regardless of the
        // expanded setting.
        collapsedViews = createBasicViews(context);
        applyCollapsedContent(context, collapsedViews, pushMsg,
                smallIconResId, notiImage, isColorize, userSetColor, colorTextPrimary,
                colorTextSecondary, colorBackground);

        // The expanded side uses the ratio-picked big-picture layout, then title padding, then the
        // scale-type-specific image view that carries the banner.
        RemoteViews expandedViews = createBigPictureViews(context, bannerImage);
        applyContent(context, expandedViews, pushMsg,
                smallIconResId, SdkSettings.isShowLargeIconWhenExpanded(context) ?
                        (SdkSettings.isShowThumbnailWhenExpanded(context) ? getLargeIcon(context, bannerImage,
                                usePushThumbnail) : getDefaultLargeIcon(context)) : notiImage, isColorize, userSetColor,
                colorTextPrimary, colorTextSecondary, colorBackground, true);
        applyTitlePadding(context, expandedViews);
        applyImageScaleType(context, expandedViews, bannerImage);

        builder.setCustomContentView(collapsedViews);
        builder.setCustomHeadsUpContentView(collapsedViews);
        builder.setCustomBigContentView(expandedViews);

        builder.setContentTitle(formatText(pushMsg.title));
        builder.setContentText(formatText(pushMsg.message));
        return builder;
    }

    /**
     * CustomText 스타일의 NotificationCompat.Builder 반환
     *
     * @param bannerImage 배너 이미지
     * @param isFromForegroundService generateNoti를 거쳤는지 유무
     * @param usePushThumbnail PushReceiver에서 작성한 썸네일 사용 유무
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder createCustomTextStyle(Context context, Bundle bundle,
                                            Bitmap bannerImage, boolean isFromForegroundService, boolean usePushThumbnail) {
        Logger.info("style : CustomText");

        PushMessage pushMsg = new PushMessage(bundle);
        NotificationCompat.Builder builder = createBuilder(context, bundle, isFromForegroundService);

        boolean isColorize = isColorizeEnabled(pushMsg);
        int userSetColor = getTextColor(context, isColorize);
        int smallIconResId = getSmallIconResId(context);
        // With usePushThumbnail the stored thumbnail is used directly. Otherwise getLargeIcon
        // gives the banner when show-thumbnail is on and a banner exists, else the configured
        // icon.
        Bitmap notiImage = (usePushThumbnail) ? SdkSettings.getThumbnailBitmap(context): getLargeIcon(context, bannerImage, usePushThumbnail);
        int colorTextPrimary = -1;
        int colorTextSecondary = -1;
        int colorBackground = -1;
        RemoteViews collapsedViews;

        // Colorizing needs a source bitmap: the banner when present, otherwise a 10x10 bitmap
        // filled with the configured color, so the palette yields text colors for that color.
        // getTextColor skips its contrast check when colorizing. With neither source, the three
        // colors stay -1 and userSetColor keeps the raw configured value.
        if (isColorize) {
            BitmapLayoutInfo col = null;

            if (bannerImage != null) {
                col = new BitmapLayoutInfo(context, bannerImage);
            } else {
                if (userSetColor != Color.TRANSPARENT) {
                    Bitmap dummyColorBmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(dummyColorBmp);
                    canvas.drawColor(userSetColor);
                    canvas.drawBitmap(dummyColorBmp, 0f, 0f, null);

                    col = new BitmapLayoutInfo(context, dummyColorBmp);
                }
            }

            if (col != null) {
                userSetColor = colorTextPrimary = col.getPrimaryColor();
                colorTextSecondary = col.getSecondaryColor();
                colorBackground = col.getBackgroundColor();
            }
        }

        collapsedViews = createBasicViews(context);
        applyCollapsedContent(context, collapsedViews, pushMsg,
                smallIconResId, notiImage, isColorize, userSetColor, colorTextPrimary,
                colorTextSecondary, colorBackground);

        // Whether the message fits decides the arrow. For example, a text measuring 900 px with a
        // large icon exceeds the 820 limit and counts as too wide. Without an icon it is under
        // 935, so it fits and the arrow is hidden.
        if (!isTextTooWide(context, formatText(pushMsg.message), notiImage)) {
            collapsedViews.setViewVisibility(ResourceIds.Id.expandIconView, View.GONE);
            collapsedViews.setTextViewText(ResourceIds.Id.contentText,
                    formatText(pushMsg.message));
        } else {
            if (SdkSettings.isBigTextMode(context)) {
                RemoteViews expandedViews = createExpandedViews(context);

                applyContent(context, expandedViews, pushMsg, smallIconResId,
                        notiImage, isColorize, userSetColor, colorTextPrimary,
                        colorTextSecondary, colorBackground, true);
                builder.setCustomBigContentView(expandedViews);

                collapsedViews.setViewVisibility(ResourceIds.Id.expandIconView, View.VISIBLE);
                expandedViews.setViewVisibility(ResourceIds.Id.expandIconView, View.VISIBLE);
            } else {
                collapsedViews.setTextViewText(ResourceIds.Id.contentText,
                        formatText(pushMsg.message));
            }
        }

        // Foreground-service builds always show the arrow, even when the text fit above.
        if (isFromForegroundService) {
            collapsedViews.setViewVisibility(ResourceIds.Id.expandIconView, View.VISIBLE);
        }

        builder.setCustomContentView(collapsedViews);
        builder.setCustomHeadsUpContentView(collapsedViews);

        builder.setContentTitle(formatText(pushMsg.title));
        builder.setContentText(formatText(pushMsg.message));
        return builder;
    }

    /**
     * 사용자 설정에 따라 TextStyle 또는 BigTextStyle 을 반환
     *
     * @param isFromForegroundService generateNoti를 거쳤는지 유무
     * @param usePushThumbnail PushReceiver에서 작성한 썸네일 사용 유무
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder createStyle(Context context, Bundle bundle,
                                  boolean isFromForegroundService, boolean usePushThumbnail) {
        // Same routing rule as createImageStyle: custom text layout when allowed, otherwise the
        // platform big-text style.
        if (shouldUseCustomStyle(context)) {
            return createTextStyle(context, bundle, isFromForegroundService, usePushThumbnail);
        }

        return createBigTextStyle(context, bundle, isFromForegroundService, usePushThumbnail);
    }

    /**
     * HTML 태그 삭제
     *
     * @return String
     */
    public String stripHtml(String html) {
        // Null or empty input is returned as given. Otherwise tags are parsed in legacy mode and
        // dropped, leaving plain text with HTML entities decoded.
        if (TextUtils.isEmpty(html)) {
            return html;
        }

        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * API 26~ 에서 기본 또는 사용자 지정 채널 생성
     */
    public void createDefaultChannel(Context context) {
        String logMessage;

        // Depends on the app's target SDK, not the device's: channels are made only for targets
        // above 25. The id is resolved the same way as in createBuilder.
        if (SdkSettings.getTargetSdkVersion(context) > 25) {
            String channelId = getChannelId(context);
            createOrUpdateChannel(context, channelId);

            logMessage = "notificationChannel [" + channelId + "] was created.";
        } else {
            logMessage = "notificationChannel was not created. TargetSDK Version is lower than 26.";
        }

        Logger.info(logMessage);
    }

    public void applyTitlePadding(Context context, RemoteViews expandedView) {
        // Skipped when device and target SDK are both S or newer, where the *31 layouts are in
        // use. Otherwise HAS_PADDING gives 23 dp left and right on devices passing the
        // launcher-and-model check, 16 dp elsewhere, with 16 dp bottom. NO_PADDING clears all four
        // sides; other types keep the layout padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            return;
        }

        ExpandedPaddingType type = SdkSettings.getExpandedPaddingType(context);

        switch (type) {
            case HAS_PADDING:
                if (isSamsungDevice(context)) {
                    expandedView.setViewPadding(ResourceIds.Id.titleContainer,
                            dpToPx(context, 23), 0,
                            dpToPx(context, 23), dpToPx(context, 16));
                } else {
                    expandedView.setViewPadding(ResourceIds.Id.titleContainer,
                            dpToPx(context, 16), 0,
                            dpToPx(context, 16), dpToPx(context, 16));
                }

                break;
            case NO_PADDING:
                expandedView.setViewPadding(ResourceIds.Id.titleContainer, 0, 0, 0, 0);

                break;
        }
    }

    public void applyBottomPadding(Context context, RemoteViews collapsedViews) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            return;
        }

        // Besides the S+ skip, the excluded launchers keep the layout's own padding. The left
        // padding is 18 dp on devices passing the launcher-and-model check and 10 dp elsewhere;
        // the right padding is always 0.
        if (isLauncherExcluded(context)) {
            return;
        }

        if (isSamsungDevice(context)) {
            collapsedViews.setViewPadding(ResourceIds.Id.bottomContainer,
                    dpToPx(context, 18), dpToPx(context, 16),
                    0, dpToPx(context, 16));
        } else {
            collapsedViews.setViewPadding(ResourceIds.Id.bottomContainer,
                    dpToPx(context, 10), dpToPx(context, 16),
                    0, dpToPx(context, 16));
        }
    }

    public void applyContentPadding(Context context, RemoteViews collapsedViews) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            return;
        }

        if (isLauncherExcluded(context)) {
            return;
        }

        // Same skips as applyBottomPadding. This method pads the content container instead, with a
        // right padding of 23 dp or 16 dp, matching applyTitlePadding's horizontal values.
        if (isSamsungDevice(context)) {
            collapsedViews.setViewPadding(ResourceIds.Id.contentContainer,
                    dpToPx(context, 18), dpToPx(context, 16),
                    dpToPx(context, 23), dpToPx(context, 16));
        } else {
            collapsedViews.setViewPadding(ResourceIds.Id.contentContainer,
                    dpToPx(context, 10), dpToPx(context, 16),
                    dpToPx(context, 16), dpToPx(context, 16));
        }
    }

    public int getContrastTextColor(int colorOfBackground) {
        // Picks white text when ColorUtils reports a contrast with white above 1.6, and black in
        // every other case, including a ratio of exactly 1.6.
        if (ColorUtils.contrastRatio(colorOfBackground, Color.WHITE) > 1.6f) {
            return Color.WHITE;
        }

        return Color.BLACK;
    }

    public boolean isPaletteAvailable() {
        try {
            // Class.forName throws when the androidx Palette library isn't packaged. The failure
            // only logs a hint, and isColorizeEnabled then reports false.
            Class.forName("androidx.palette.graphics.Palette");
            return true;
        } catch (Exception notFound) {
            Logger.info("If you want to use colorized style, you must import Palette library(https://developer.android.com/training/material/palette-colors#set-up-the-library)");
            return false;
        }
    }

    public boolean isDarkMode(Context context) {
        // Reads the night bit from this Context's configuration, so it follows the configuration
        // the app sees.
        return (context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isMiuiLauncher(Context context) {
        List<String> miuiAppIds = new ArrayList<>();
        miuiAppIds.add("com.miui.miuilite");
        miuiAppIds.add("com.miui.home");
        miuiAppIds.add("com.miui.miuihome");
        miuiAppIds.add("com.miui.miuihome2");
        miuiAppIds.add("com.miui.mihome");
        miuiAppIds.add("com.miui.mihome2");
        miuiAppIds.add("com.i.miui.launcher");

        // Checks every app that answers the default HOME intent, not only the current home app.
        // Null or empty results, and entries without activity info or a package name, are skipped.
        // A match against any of the seven listed packages gives true.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> resolvedList = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolvedList == null) {
            return false;
        }

        if (resolvedList.size() == 0) {
            return false;
        }

        for (ResolveInfo resolveInfo : resolvedList) {
            if (resolveInfo == null) {
                continue;
            }

            if (resolveInfo.activityInfo == null) {
                continue;
            }

            String packageName = resolveInfo.activityInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }

            if (miuiAppIds.contains(packageName)) {
                return true;
            }
        }

        return false;
    }

    public float getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Raw pixel width in the current orientation; getNotiWidth swaps in the height for
        // landscape and converts the value to dp.
        float screenWidth = (float) metrics.widthPixels;

        return screenWidth;
    }

    public float getScreenHeight(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float screenHeight = (float) metrics.heightPixels;

        return screenHeight;
    }

    public int dpToPx(Context context, int padding_in_dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 23 dp at density
        // 2.625 is 60.375, plus 0.5 is 60.875, giving 60 px.
        return (int) (padding_in_dp * scale + 0.5f);
    }

    public float pxToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, 1080 px at density 3 is 360 dp.
        float dp = px / metrics.density;
        return dp;
    }

    public String getKernelRelease(Context context) {
        String kernel = "";
        try {
            // Returns the uname release string. Any failure leaves "", which hasKernelWorkaround
            // treats as no workaround. The Context parameter isn't used.
            kernel = Os.uname().release;
        } catch (Exception ignore) {
        }

        return kernel;
    }

    public boolean hasKernelWorkaround(Context context) {
        // True only on devices passing the launcher-and-model check, running API 28, with a kernel
        // minor version above 4.
        if (!isSamsungDevice(context)) {
            return false;
        }

        if (Build.VERSION.SDK_INT != 28) {
            return false;
        }

        String kernel = getKernelRelease(context);
        if (TextUtils.isEmpty(kernel)) {
            return false;
        }

        Logger.debug("kernel " + kernel);

        boolean result = false;
        try {
            // For example, "4.9.112" splits into "4", "9" and "112", so minor 9 gives true, while
            // "4.4.153" gives false. A release without a dot, or with a non-numeric minor part,
            // throws inside the try and yields false.
            int minor = Integer.parseInt(kernel.split(Pattern.quote("."))[1]);
            if (minor > 4) {
                result = true;
            }
        } catch (Exception ignore) {
        }

        return result;
    }

    public boolean isTablet(Context context) {
        // Uses the smallest screen width, so rotating the device doesn't change the answer.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isTextTooWide(Context context, CharSequence text,
                                 Bitmap image) {
        // Null or empty text, or text that is empty once HTML is stripped, always fits.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        String textString = stripHtml(text.toString());

        if (TextUtils.isEmpty(textString)) {
            return false;
        }

        // The TextView is never shown; it only supplies a Paint with the notification text
        // appearance. If that style resource is missing, the default TextView paint is measured
        // instead.
        TextView textView = new TextView(context);

        try {
            textView.setTextAppearance(ResourceIds.Style.textAppearanceNotification);
        } catch (Resources.NotFoundException ignore) {
            Logger.warn("res not found. R.style.TextAppearance_Compat_Notification");
        }

        textView.setText(text);

        Rect bounds = new Rect();
        Paint paint = textView.getPaint();
        try {
            // From Q on, the CharSequence, possibly a Spanned from formatText, is measured.
            // Earlier versions measure the tag-free string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                paint.getTextBounds(text, 0, text.length(), bounds);
            } else {
                paint.getTextBounds(textString, 0, textString.length(), bounds);
            }
            int textWidth = bounds.width();
            Logger.debug("textWidth " + textWidth);

            // The limit drops from 935 to 820 px when a large icon shares the row. Text exactly at
            // the limit still fits. Any measuring error counts as too wide.
            int max = 935;

            if (image != null) {
                max = 820;
            }

            if (textWidth > max) {
                return true;
            } else {
                return false;
            }

        } catch (Exception exception) {
            return true;
        }
    }

    public Bitmap getDefaultLargeIcon(Context context) {
        // Passes no banner and a false thumbnail flag, so the result is the configured bitmap or
        // resource icon, or null.
        Bitmap largeIcon = getLargeIcon(context, null, false);

        return largeIcon;
    }

    public boolean isForegroundServiceDenied(Context context) {
        return !hasForegroundServicePermission(context);
    }

    public boolean isSpecialUseDenied(Context context) {
        return !hasSpecialUsePermission(context);
    }

    public boolean hasForegroundServicePermission(Context context) {
        // FOREGROUND_SERVICE exists only from P on, so earlier devices count as granted. From P
        // the permission must be declared in the manifest to be granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        return  (ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public boolean hasSpecialUsePermission(Context context) {
        // The special-use foreground service permission is checked only when both the device and
        // the target SDK are at UPSIDE_DOWN_CAKE or newer; otherwise it counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                SdkSettings.getTargetSdkVersion(context) < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return true;
        }

        return  (ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE)
                == PackageManager.PERMISSION_GRANTED);
    }

    private float getNotiWidth(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        float deviceWidth;

        // In landscape the screen height stands in for the width, so the result stays the portrait
        // width.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            deviceWidth = getScreenHeight(context);
        } else {
            deviceWidth = getScreenWidth(context);
        }

        deviceWidth = pxToDp(context, deviceWidth);
        Logger.debug("deviceWidth : " + deviceWidth);

        // For example, a 1080 px wide portrait screen at density 3 gives 360 dp. Fold models get
        // 320, checked before tablets. Tablets (smallest width at least 600 dp) get 570 on devices
        // passing the launcher-and-model check and 408 elsewhere. A non-positive width falls back
        // to 360.
        if (deviceWidth <= 0) {
            return 360;
        }else if (isSamsungFoldDevice(context)) {
            return 320;
        } else if (isTablet(context))  {
            Logger.info("isRunningOnTablet : true");

            if (isSamsungDevice(context)) {
                return 570;
            }

            return 408;
        } else {
            return deviceWidth;
        }
    }

    private RemoteViews createBasicViews(Context context) {
        // The layout choice is layered: the default layout, replaced by the *28 variant on API 28
        // in night mode, then by the *31 variant whenever device and target are both S or newer.
        // The *31 step wins over the dark variant. The other create*Views helpers repeat this
        // pattern.
        RemoteViews basicView = new RemoteViews(
                context.getPackageName(),
                ResourceIds.Layout.basicLayout);

        if ((Build.VERSION.SDK_INT == 28) && (isDarkMode(context))) {
            basicView = new RemoteViews(
                    context.getPackageName(),
                    ResourceIds.Layout.basicLayout28);
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                (SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S)) {
            basicView = new RemoteViews(
                    context.getPackageName(),
                    ResourceIds.Layout.basicLayout31);
        }

        return basicView;
    }

    private RemoteViews createBigPictureBaseViews(Context context) {
        // Same layering for the big-picture base layout, which createBigPictureViews returns
        // whenever no ratio-specific layout applies.
        RemoteViews bigPictureBaseView = new RemoteViews(
                context.getPackageName(),
                ResourceIds.Layout.bigPictureBaseLayout);

        if ((Build.VERSION.SDK_INT == 28) && (isDarkMode(context))) {
            bigPictureBaseView = new RemoteViews(
                    context.getPackageName(),
                    ResourceIds.Layout.bigPictureBaseLayout28);
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                (SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S)) {
            bigPictureBaseView = new RemoteViews(
                    context.getPackageName(),
                    ResourceIds.Layout.bigPictureBaseLayout31);
        }

        return bigPictureBaseView;
    }

    private RemoteViews createExpandedViews(Context context) {
        // Same layering for the text-expanded layout used when a long message needs more room.
        RemoteViews expandedView = new RemoteViews(
                context.getPackageName(),
                ResourceIds.Layout.expandedLayout);

        if ((Build.VERSION.SDK_INT == 28) && (isDarkMode(context))) {
            expandedView = new RemoteViews(
                    context.getPackageName(),
                    ResourceIds.Layout.expandedLayout28);
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                (SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S)) {
            expandedView = new RemoteViews(
                    context.getPackageName(),
                    ResourceIds.Layout.expandedLayout31);
        }

        return expandedView;
    }

    private RemoteViews createFullImageViews(Context context) {
        // Same layering for the full-image collapsed layout.
        RemoteViews fullImageView = new RemoteViews(
                context.getPackageName(),
                ResourceIds.Layout.fullImageLayout);

        if ((Build.VERSION.SDK_INT == 28) && (isDarkMode(context))) {
            fullImageView = new RemoteViews(
                    context.getPackageName(),
                    ResourceIds.Layout.fullImageLayout28);
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                (SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S)) {
            fullImageView = new RemoteViews(
                    context.getPackageName(),
                    ResourceIds.Layout.fullImageLayout31);
        }

        return fullImageView;
    }

    private RemoteViews createYoutubeViews(Context context) {
        // Same layering for the collapsed picture layout that has separate square and rectangular
        // image slots.
        RemoteViews youtubeView = new RemoteViews(
                context.getPackageName(),
                ResourceIds.Layout.youtubeLayout);

        if ((Build.VERSION.SDK_INT == 28) && (isDarkMode(context))) {
            youtubeView = new RemoteViews(
                    context.getPackageName(),
                    ResourceIds.Layout.youtubeLayout28);
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                (SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S)) {
            youtubeView = new RemoteViews(
                    context.getPackageName(),
                    ResourceIds.Layout.youtubeLayout31);
        }

        return youtubeView;
    }

    public RemoteViews createBigPictureViews(Context context, Bitmap bannerImage) {
        RemoteViews base = createBigPictureBaseViews(context);

        // FIXED always keeps the base layout. Other types keep it too when device and target are
        // both S or newer, so the ratio buckets apply only otherwise.
        ExpandedImageScaleType type = SdkSettings.getExpandedRatioType(context);

        switch (type) {
            case FIXED:
                return base;
            default:
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                        (SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S)) {
                    return base;
                }
        }

        // Zero-sized images keep the base layout. bannerImage must be non-null here, since
        // getWidth is called on it directly.
        if (bannerImage.getWidth() == 0) {
            return base;
        }

        if (bannerImage.getHeight() == 0) {
            return base;
        }

        boolean isSamsung = isSamsungDevice(context);
        float width, height, ratio;

        width = bannerImage.getWidth();
        height = bannerImage.getHeight();

        if (width <= 0) {
            return base;
        }

        if (height <= 0) {
            return base;
        }

        ratio = width / height;

        if (ratio <= 0) {
            return base;
        }

        // Predicted height = notification width in dp / aspect ratio + 96. For example, with a 360
        // dp width, a 1024x512 banner gives ratio 2, so 180 + 96 = 276, which selects
        // bigPictureLayout1. A 1:1 banner gives 360 + 96 = 456, which selects bigPictureLayout11.
        float deviceWidth = getNotiWidth(context);
        float deviceHeight = deviceWidth / ratio;

        Logger.debug("width : " + deviceWidth + "/ height : " + deviceHeight + ", image width : " + width + " / height : " + height + " ratio : " + ratio);

        deviceHeight += 96;

        RemoteViews expandedView = null;

        // The buckets are half-open ranges [low, high). Anything below 298 gives layout1 (both of
        // the first two branches), and 666 or more gives layout15.
        if (deviceHeight < 276) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout1);
        } else if (deviceHeight >= 276 && deviceHeight < 298) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout1);
        } else if (deviceHeight >= 298 && deviceHeight < 300) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout2);
        } else if (deviceHeight >= 300 && deviceHeight < 325) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout3);
        } else if (deviceHeight >= 325 && deviceHeight < 336) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout4);
        } else if (deviceHeight >= 336 && deviceHeight < 366) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout5);
        } else if (deviceHeight >= 366 && deviceHeight < 368) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout6);
        } else if (deviceHeight >= 368 && deviceHeight < 381) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout7);
        } else if (deviceHeight >= 381 && deviceHeight < 402) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout8);
        } else if (deviceHeight >= 402 && deviceHeight < 416) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout9);
        } else if (deviceHeight >= 416 && deviceHeight < 456) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout10);
        } else if (deviceHeight >= 456 && deviceHeight < 476) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout11);
        } else if (deviceHeight >= 476 && deviceHeight < 504) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout12);
        } else if (deviceHeight >= 504 && deviceHeight < 523) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout13);
        } else if (deviceHeight >= 523 && deviceHeight < 666) {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout14);
        } else {
            expandedView = new RemoteViews(context.getPackageName(), ResourceIds.Layout.bigPictureLayout15);
        }

        // The ratio layouts have no *28 variant chosen for them, so the API 28 night colors are
        // set here in code.
        applyDarkModeColors(context, expandedView);

        return expandedView;
    }

    public void applyCollapsedContent(Context context, RemoteViews collapsedView,
                                      PushMessage pushMsg, int smallIconResId, Bitmap notiImage,
                                      boolean isColorize, int userSetColor, int colorTextPrimary,
                                      int colorTextSecondary, int colorBackground) {
        // Collapsed wrapper: with isExpandedContent false the arrow points down, the content
        // override may replace the message in big-text mode, and the large icon ignores the
        // show-when-expanded setting.
        applyContent(context, collapsedView, pushMsg, smallIconResId, notiImage,
                isColorize, userSetColor, colorTextPrimary, colorTextSecondary,
                colorBackground,
                false);
    }

    public void applyDarkModeColors(Context context, RemoteViews view) {
        // Uses the same API 28 plus night-mode condition as the *28 layout choice, and colors the
        // header, background and the four text views from the SDK's color resources.
        if ((Build.VERSION.SDK_INT == 28) && (isDarkMode(context))) {
            view.setInt(ResourceIds.Id.titleContainer,
                    "setBackgroundColor", context.getResources().getColor(ResourceIds.Colors.backgroundColor));
            view.setInt(ResourceIds.Id.rootBackground,
                    "setBackgroundColor", context.getResources().getColor(ResourceIds.Colors.backgroundColor));
            view.setTextColor(ResourceIds.Id.appLabel, context.getResources().getColor(ResourceIds.Colors.appLabelColor));
            view.setTextColor(ResourceIds.Id.timeText, context.getResources().getColor(ResourceIds.Colors.timeColor));
            view.setTextColor(ResourceIds.Id.titleText, context.getResources().getColor(ResourceIds.Colors.titleColor));
            view.setTextColor(ResourceIds.Id.contentText, context.getResources().getColor(ResourceIds.Colors.contentColor));
        }
    }

    public void applyContent(Context context, RemoteViews expandedView,
                             PushMessage pushMsg, int smallIconResId, Bitmap notiImage,
                             boolean isColorize, int userSetColor, int colorTextPrimary,
                             int colorTextSecondary, int colorBackground, boolean isExpandedContent) {
        // Padding comes first; it does nothing for S+ device and target, or on the excluded
        // launchers.
        applyContentPadding(context, expandedView);

        // All custom tinting needs a non-TRANSPARENT color. If userSetColor is TRANSPARENT, even
        // the colorized background and text colors are skipped, leaving the layout defaults.
        if (userSetColor != Color.TRANSPARENT) {
            expandedView.setTextColor(ResourceIds.Id.appLabel, userSetColor);
            expandedView.setInt(ResourceIds.Id.smallIconView,
                    "setColorFilter", userSetColor);
            expandedView.setInt(ResourceIds.Id.expandIconView,
                    "setColorFilter", userSetColor);

            if (isColorize) {
                expandedView.setInt(ResourceIds.Id.contentContainer,
                        "setBackgroundColor", colorBackground);

                expandedView.setInt(ResourceIds.Id.titleContainer,
                        "setBackgroundColor", colorBackground);

                expandedView.setTextColor(ResourceIds.Id.titleText, colorTextPrimary);
                expandedView.setTextColor(ResourceIds.Id.contentText, colorTextSecondary);
                expandedView.setTextColor(ResourceIds.Id.timeText, colorTextSecondary);
                expandedView.setTextColor(ResourceIds.Id.subText, colorTextSecondary);
            }
        }

        String contentText = pushMsg.message;

        // Only collapsed content can swap in the configured content string, and only in big-text
        // mode; expanded content always shows the full message.
        if (!isExpandedContent) {
            if (SdkSettings.isBigTextMode(context)) {
                String userContent = SdkSettings.getNotiContent(context);

                if (!TextUtils.isEmpty(userContent)) {
                    contentText = userContent;
                }
            }
        }

        expandedView.setTextViewText(ResourceIds.Id.titleText, formatText(pushMsg.title));
        expandedView.setTextViewText(ResourceIds.Id.contentText, formatText(contentText));

        expandedView.setTextViewText(ResourceIds.Id.timeText, DateUtil.currentAmPmTime());
        expandedView.setTextViewText(ResourceIds.Id.appLabel, SdkSettings.getAppLabel(context));

        expandedView.setImageViewResource(ResourceIds.Id.smallIconView, smallIconResId);

        // A null image hides both the icon container and the icon view, so the text takes the
        // freed space.
        if (notiImage != null) {
            expandedView.setImageViewBitmap(ResourceIds.Id.largeIconView, notiImage);
            expandedView.setViewVisibility(ResourceIds.Id.largeIconContainer, View.VISIBLE);
            expandedView.setViewVisibility(ResourceIds.Id.largeIconView, View.VISIBLE);
        } else {
            expandedView.setViewVisibility(ResourceIds.Id.largeIconContainer, View.GONE);
            expandedView.setViewVisibility(ResourceIds.Id.largeIconView, View.GONE);
        }

        // In expanded content the icon is also hidden when the show-large-icon-when-expanded
        // setting is off, overriding the visible state set just above.
        if (isExpandedContent) {
            if (!SdkSettings.isShowLargeIconWhenExpanded(context)) {
                expandedView.setViewVisibility(ResourceIds.Id.largeIconContainer, View.GONE);
                expandedView.setViewVisibility(ResourceIds.Id.largeIconView, View.GONE);
            }
        }

        // The arrow drawable tells which state the layout represents: the expanded arrow for the
        // big view, the collapsed arrow otherwise.
        expandedView.setImageViewResource(ResourceIds.Id.expandIconView,
                isExpandedContent ? ResourceIds.Drawable2.expandedArrow : ResourceIds.Drawable2.collapsedArrow);
    }

    public CharSequence formatText(String text) {
        // Returns a Spanned only when StringUtils.containsHtml reports markup. Plain text comes
        // back as the same String, and null or empty input as given, so callers may receive null.
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        return StringUtils.containsHtml(text) ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text;
    }

    public void applyImageScaleType(Context context, RemoteViews expandedView, Bitmap bannerImage) {
        int imageViewId;

        // Each scale type maps to its own ImageView id in the big-picture layouts. Only the chosen
        // view is made visible and given the banner; the others keep their layout visibility.
        ImageView.ScaleType imageScaleType = SdkSettings.getExpandedImageScaleType(context);

        switch (imageScaleType) {
            case CENTER:
                imageViewId = ResourceIds.Id.centerImage;
                break;

            case CENTER_CROP:
                imageViewId = ResourceIds.Id.centerCropImage;
                break;

            case CENTER_INSIDE:
                imageViewId = ResourceIds.Id.centerInsideImage;
                break;

            case MATRIX:
                imageViewId = ResourceIds.Id.matrixImage;
                break;

            case FIT_CENTER:
                imageViewId = ResourceIds.Id.fitCenterImage;
                break;

            case FIT_END:
                imageViewId = ResourceIds.Id.fitEndImage;
                break;

            case FIT_START:
                imageViewId = ResourceIds.Id.fitStartImage;
                break;

            case FIT_XY:
                imageViewId = ResourceIds.Id.fitXyImage;
                break;

            default:
                return;
        }

        expandedView.setViewVisibility(imageViewId, View.VISIBLE);
        expandedView.setImageViewBitmap(imageViewId, bannerImage);
    }

    public Bitmap getLargeIcon(Context context, Bitmap bannerImage,
                               boolean usePushThumbnail) {
        Bitmap largeIcon = null;

        // Resolution order: the configured bitmap first, then the configured resource id when it
        // is above 0, with decode errors ignored.
        largeIcon = SdkSettings.getLargeIconBitmap(context);
        if (largeIcon == null) {
            int largeIconResId = SdkSettings.getLargeIconResId(context);
            if (largeIconResId > 0) {
                try {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(),
                            largeIconResId);
                } catch (Exception ignore) {
                }
            }
        }

        // usePushThumbnail replaces the result with the stored thumbnail even when that is null.
        // Otherwise the banner replaces the result only when show-thumbnail is on and the banner
        // is non-null. For example, with show-thumbnail on, a banner and the flag off, the banner
        // is returned; with show-thumbnail off, the configured icon is returned.
        if (usePushThumbnail) {
            largeIcon = SdkSettings.getThumbnailBitmap(context);

            return largeIcon;
        }

        if (!SdkSettings.isShowThumbnail(context)) {
            return largeIcon;
        }

        if (bannerImage != null) {
            largeIcon = bannerImage;
        }

        return largeIcon;
    }

    /**
     * 사용자 설정의 Small Icon 리소스 ID 반환
     * 사용자가 SMALL ICON 을 설정하지 않았다면 설치한 어플리케이션의 아이콘 반환
     *
     * @return int
     */
    public int getSmallIconResId(Context context) {
        int defaultResId = SdkSettings.getSmallIconResId(context);

        if (defaultResId > 0) {
            Logger.info("small icon(userset) :" + defaultResId);

            return defaultResId;
        }

        // When no icon is configured, the application icon from ApplicationInfo is used. If that
        // is 0 or the package lookup fails, the SDK default drawable is returned. Each call logs
        // the chosen id.
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            packageManager.getResourcesForApplication(applicationInfo);
            defaultResId = applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (defaultResId <= 0) {
            Logger.error("You must set the small icon");

            return ResourceIds.Drawable2.defaultSmallIcon;
        }

        Logger.info("small icon(auto) :" + defaultResId);

        return defaultResId;
    }

    public int getTextColor(Context context, boolean isColorize) {
        int color;
        // Color.parseColor throws IllegalArgumentException for a malformed hex string, and nothing
        // here catches it.
        String userSetColorHex = SdkSettings.getNotiBackColorHex(context);

        if (TextUtils.isEmpty(userSetColorHex)) {
            color = Color.TRANSPARENT;
        } else {
            color = Color.parseColor(userSetColorHex);
        }

        // Colorized styles get the raw configured color without any contrast check.
        if (isColorize) {
            return color;
        }

        if (color == Color.TRANSPARENT) {
            return color;
        }

        // Otherwise the color must contrast above 1.6 with both black and white on P and later, or
        // only with white before P. A color that fails is replaced by TRANSPARENT, the
        // no-custom-color sentinel.
        double contrastRatioBlack = ColorUtils.contrastRatio(color, Color.BLACK);
        double contrastRatioWhite = ColorUtils.contrastRatio(color, Color.WHITE);
        boolean darkMatch = contrastRatioBlack > 1.6f;
        boolean lightMatch = contrastRatioWhite > 1.6f;

        boolean matchResult;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            matchResult = darkMatch && lightMatch;
        } else {
            matchResult = lightMatch;
        }

        if (matchResult) {
            return color;
        }

        Logger.warn("Default color is set forced because color must have contrast with background color");
        return Color.TRANSPARENT;
    }

    public NotificationCompat.Builder createBuilder(Context context, Bundle bundle,
                                    boolean isFromForegroundService) {
        PushMessage pushMsg = new PushMessage(bundle);
        String channelId = getChannelId(context);

        // Foreground service builds make sure the rich channel exists instead of creating or
        // updating the message channel, and the builder below is bound to the rich channel.
        // Other builds use the message channel id, which may have moved during the update.
        if (isFromForegroundService) {
            createRichChannel(context);
            channelId = "NotificationRich.ID";
        } else {
            createOrUpdateChannel(context, channelId);
            channelId = getChannelId(context);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setNumber(1);
        builder.setAutoCancel(true);

        // Sound is set only for non-foreground builds while the ringer is in normal mode.
        // ring_flag suppresses it only when set to a value other than "Y", so an unset flag still
        // plays getNotiSoundUri. On channel-based OS versions the channel's own sound applies
        // instead.
        if (!isFromForegroundService && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (!"Y".equals(DataKeyUtil.getValue(context, "ring_flag"))
                    && !StringUtils.isEmpty(DataKeyUtil.getValue(context, "ring_flag"))) {
                Logger.debug("ring flag N");
            } else {
                builder.setSound(getNotiSoundUri(context));
            }
        }

        builder.setSmallIcon(getSmallIconResId(context));

        // The accent color uses the same getTextColor decision as the custom layouts, so colorized
        // messages get the raw configured color.
        int userSetColor = getTextColor(context, isColorizeEnabled(pushMsg));
        if (userSetColor != Color.TRANSPARENT) {
            builder.setColor(userSetColor);
        }

        builder.setPriority(2);

        if (!isFromForegroundService) {
            builder.setLights(1, 1000, 2000);
        }

        // Foreground builds get an empty vibration pattern. Others set defaults value 2 when
        // vibe_flag is "Y" or unset, and set no vibration default for any other value.
        if (isFromForegroundService) {
            builder.setVibrate(new long[0]);
        } else if ("Y".equals(DataKeyUtil.getValue(context, "vibe_flag"))
                || StringUtils.isEmpty(DataKeyUtil.getValue(context, "vibe_flag"))) {
            builder.setDefaults(2);
        }

        // On the kernel workaround devices the message flag decides whether the group is skipped
        boolean skipGroup;
        // Trace: on hasKernelWorkaround devices, non-foreground messages with group flag "Y" or
        // "F" give skipGroup false, any other flag gives true, and foreground builds give false.
        // On all other devices skipGroup is true.
        if (hasKernelWorkaround(context)) {
            if (!isFromForegroundService) {
                skipGroup = !"Y".equals(pushMsg.getGroupFlag());
                if ("F".equals(pushMsg.getGroupFlag())) {
                    skipGroup = false;
                }
            } else {
                skipGroup = false;
            }
        } else {
            skipGroup = true;
        }

        // The group key is set when grouping is disabled in settings or skipGroup is false. The
        // key is the notification id as text, so each grouped notification gets its own key.
        if (!SdkSettings.isNotiGroupEnabled(context) || !skipGroup) {
            builder.setGroup(String.valueOf(pushMsg.getNotificationId()));
        }

        // A configured click activity provides the content intent. If the class name is empty or
        // the class can't be loaded, a PushReceiver broadcast with type 2 is used instead.
        PendingIntent contentIntent = null;
        if (!TextUtils.isEmpty(SdkSettings.getClickActivityClass(context))) {
            contentIntent = createContentIntent(context, bundle, pushMsg.getNotificationId());
        }

        if (contentIntent == null) {
            contentIntent = createBadgeIntent(context, bundle, 2, pushMsg.getNotificationId());
        }

        builder.setContentIntent(contentIntent);
        // The dismiss intent is the same broadcast with type 1. The request code notificationId +
        // type keeps it apart from the type 2 fallback of the same notification; for example, id
        // 10 gives codes 12 and 11.
        builder.setDeleteIntent(createBadgeIntent(context, bundle, 1, pushMsg.getNotificationId()));

        return builder;
    }

    public String getChannelId(Context context) {
        // Priority: the id forced in SdkSettings, then the id stored under "noti_channel_id", then
        // "0". createOrUpdateChannel raises the stored id, so callers must read it again after
        // that call.
        String channelId = SdkSettings.getChannelIdSetByForced(context);

        if (TextUtils.isEmpty(channelId)) {
            channelId = DataKeyUtil.getValue(context, "noti_channel_id");

            if (StringUtils.isEmpty(channelId)) {
                channelId = "0";
            }
        }

        return channelId;
    }

    public boolean isLauncherExcluded(Context context) {
        // Excluded launchers get platform styles (see shouldUseCustomStyle) and keep the layouts'
        // own padding.
        if (isMiuiLauncher(context)) {
            return true;
        }

        return false;
    }

    public boolean isSamsungFoldDevice(Context context) {
        // Requires the listed home launcher and a model whose first five characters contain the
        // fold prefix. Models shorter than five characters are rejected before substring, so
        // substring can't throw.
        if (!isSamsungLauncher(context)) {
            return false;
        }

        String model = DeviceInfo.getModel();

        if (model.length() < 5) {
            return false;
        }

        if (model.substring(0, 5).contains("SM-F9")) {
            return true;
        }

        return false;
    }

    public boolean isSamsungDevice(Context context) {
        // Requires the listed home launcher and a model that starts with the three-character
        // prefix. Shorter model strings are rejected before substring.
        if (!isSamsungLauncher(context)) {
            return false;
        }

        String model = DeviceInfo.getModel();

        if (model.length() < 3) {
            return false;
        }

        if (model.substring(0, 3).contains("SM-")) {
            return true;
        }

        return false;
    }

    public boolean isSamsungLauncher(Context context) {
        // Same HOME-intent scan as the seven-package launcher check, against two packages. It
        // queries PackageManager again on every call, and several helpers call it per
        // notification.
        List<String> samsungAppIds = new ArrayList<>();
        samsungAppIds.add("com.sec.android.app.launcher");
        samsungAppIds.add("com.sec.android.app.twlauncher");

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> resolvedList = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolvedList == null) {
            return false;
        }

        if (resolvedList.size() == 0) {
            return false;
        }

        for (ResolveInfo resolveInfo : resolvedList) {
            if (resolveInfo == null) {
                continue;
            }

            if (resolveInfo.activityInfo == null) {
                continue;
            }

            String packageName = resolveInfo.activityInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }

            if (samsungAppIds.contains(packageName)) {
                return true;
            }
        }

        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isSameChannelInfo(NotificationChannel messageChannel,
                                     String userSetName, String userSetDescription) {
        // Compares only name and description. The comparison calls equals on the setting values,
        // so those settings must not be null.
        return userSetName.equals(messageChannel.getName()) &&
                userSetDescription.equals(messageChannel.getDescription());
    }

    public boolean shouldUseCustomStyle(Context context) {
        // The excluded-launcher check takes precedence over the custom-layout setting.
        boolean useCustomLayout = SdkSettings.isUseCustomLayout(context);

        if (isLauncherExcluded(context)) {
            return false;
        }

        return useCustomLayout;
    }

    private PendingIntent createContentIntent(Context context, Bundle bundle, int notificationId) {
        String action = SdkSettings.getClickActivityAction(context);
        String className = SdkSettings.getClickActivityClass(context);

        if (TextUtils.isEmpty(className)) {
            return null;
        }

        Intent clickIntent = null;
        Class<?> activityClass = null;

        try {
            // The class name is loaded with Class.forName. A missing class returns null, and
            // createBuilder then falls back to the badge broadcast.
            activityClass = Class.forName(className);
            clickIntent = new Intent(context, activityClass);
        } catch (ClassNotFoundException classNotFoundException) {
            Logger.info("cannot found (" + className + ")");
        }

        if (clickIntent == null) {
            return null;
        }

        // Every push extra is copied into the click intent. The action comes from settings and may
        // be null.
        clickIntent.putExtras(bundle);
        clickIntent.setAction(action);

        // With the back stack enabled, the activity's manifest parent chain is built around the
        // intent, and the configured launch flags below are not applied.
        if (SdkSettings.isClickActivityUseBackStack(context)) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(clickIntent);

            // FLAG_IMMUTABLE is added for targets S and above, where every PendingIntent must
            // declare its mutability.
            if (SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
                return stackBuilder.getPendingIntent(
                        notificationId,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            return stackBuilder.getPendingIntent(
                    notificationId,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Custom flags are parsed from settings as a decimal int; a bad value leaves the intent
        // with no flags. Without custom flags the activity starts in a new task with any existing
        // task cleared.
        if (SdkSettings.isClickActivityFlagsEnabled(context)) {
            try {
                int flags = Integer.parseInt(SdkSettings.getClickActivityFlags(context));
                clickIntent.setFlags(flags);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            clickIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // The request code is the notification id, so notifications with different ids keep
        // separate intents, while a repeated id refreshes the extras through FLAG_UPDATE_CURRENT.
        if (SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, notificationId, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return PendingIntent.getActivity(context, notificationId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createBadgeIntent(Context context, Bundle bundle,
                                            int type, int notificationId) {
        // Broadcast to PushReceiver with the badge action, all push extras and a type: 2 from the
        // tap fallback, 1 from dismissal.
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtras(bundle);
        intent.putExtra("pushreceiver.badge.type", type);

        return PendingIntent.getBroadcast(context, notificationId + type, intent,
                SdkSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Uri getNotiSoundUri(Context context) {
        int resId = SdkSettings.getNotiSoundResId(context);
        Logger.debug("notiSound : " + resId);

        Uri soundUri ;
        if (resId > 0) {
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/" + resId);
            return soundUri;
        } else {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            return soundUri;
        }
    }

    /**
     * API 26+ 에서 사용자가 수정하지 않을 시 알림 채널생성
     * 첫 채널 생성에는 0부터 시작하는 채널 아이디를 사용
     * 유저에 의해 알림설정(벨, 진동, 알림점)이 변경되었을 시에는 ID 를 증가시켜 벨을 초기화 시킴
     *
     * @param channelId 채널 아이디
     */
    @TargetApi(26)
    private void createOrUpdateChannel(Context context, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel messageChannel = notificationManager
                .getNotificationChannel(channelId);

        // Desired channel state: badge from settings, sound only when ring_flag is exactly "Y",
        // vibration only when vibe_flag is exactly "Y". Unlike createBuilder, an unset flag means
        // off here.
        boolean canShowBadge = SdkSettings.isNotiOBadge(context);
        boolean isPlaySound = "Y".equals(DataKeyUtil.getValue(context, "ring_flag"));
        boolean isEnableVibe = "Y".equals(DataKeyUtil.getValue(context, "vibe_flag"));

        String userSetName = SdkSettings.getChannelName(context);
        String userSetDescription = SdkSettings.getChannelDescription(context);

        // A new channel takes its importance from settings, lights on with light color 1, public
        // lock-screen visibility, and a 1000/1000 ms vibration pattern when vibration is on.
        if (messageChannel == null) {
            messageChannel = new NotificationChannel(channelId,
                    userSetName,
                    SdkSettings.getChannelImportance(context));
            messageChannel.setDescription(userSetDescription);
            messageChannel.enableLights(true);
            messageChannel.setLightColor(1);
            messageChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            messageChannel.setShowBadge(canShowBadge);
            messageChannel.enableVibration(isEnableVibe);

            if (isEnableVibe) {
                messageChannel.setVibrationPattern(new long[]{1000, 1000});
            }

            // The thrown Exception routes an unset resource id to the catch, which picks the
            // default notification sound. Both paths set notification-usage AudioAttributes; no
            // sound means setSound(null, null).
            if (isPlaySound) {
                Uri uri;
                try {
                    int resId = SdkSettings.getNotiSoundResId(context);

                    if (resId > 0) {
                        uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);

                        Logger.debug("notiSound " + resId + " uri " + uri.toString());
                    } else {
                        throw new Exception("default ringtone is set");
                    }
                } catch (Exception e) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Logger.info(e.getMessage());
                }

                messageChannel.setSound(uri,
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build());
            } else {
                messageChannel.setSound(null, null);
            }

            notificationManager.createNotificationChannel(messageChannel);
            Logger.debug("notification channel created : " + channelId);
        } else {
            Logger.debug("notification channel is exist");

            // Name and description are the only fields refreshed on an existing channel;
            // re-registering applies them.
            if (!isSameChannelInfo(messageChannel, userSetName, userSetDescription)) {
                messageChannel.setName(userSetName);
                messageChannel.setDescription(userSetDescription);
                notificationManager.createNotificationChannel(messageChannel);
            }

            // A reset happens only when settings forbid user changes and no id is forced. In that
            // case the badge, vibration and sound the user chose in system settings are compared
            // with the SDK flags.
            if (SdkSettings.canModifyChannelByUser(context)) {
                Logger.debug("isCanModifyNotificationChannelByUser: YES");
            } else {
                if (!TextUtils.isEmpty(SdkSettings.getChannelIdSetByForced(context))) {
                    Logger.debug("NotificationChannelId: [MANUAL]");
                } else {
                    if (isChannelSettingMatched(context,
                            messageChannel, canShowBadge, isEnableVibe, isPlaySound)) {
                        Logger.debug("isNotificationChannelSettingMatched: YES");
                    } else {
                        Logger.debug("notification channel setting is not matched");
                        // On a mismatch the old channel is deleted, the id is raised by one and
                        // stored, and the method recurses with the new id, e.g. "0" becomes "1".
                        // If a channel under the new id already exists and also mismatches, the
                        // recursion raises the id again.
                        deleteChannel(context, channelId);

                        channelId = incrementChannelId(channelId);
                        DataKeyUtil.setValue(context, "noti_channel_id", channelId);
                        createOrUpdateChannel(context, channelId);
                    }
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isChannelSettingMatched(Context context, NotificationChannel messageChannel,
                                           boolean canShowBadge, boolean isEnableVibe, boolean isPlaySound) {
        // Checks badge, then vibration, then sound; the first difference gives false.
        boolean isSettingMatched = true;

        if (canShowBadge != messageChannel.canShowBadge()) {
            isSettingMatched = false;
        } else if (isEnableVibe != messageChannel.shouldVibrate()) {
            isSettingMatched = false;
        } else if (!isRingtoneMatched(context, isPlaySound, messageChannel.getSound())) {
            isSettingMatched = false;
        }

        return isSettingMatched;
    }

    private boolean isRingtoneMatched(Context context, boolean shouldPlaySound,
                                     Uri compareUri) {
        // A silent channel matches only when no sound is wanted. A channel with a sound matches
        // only when sound is wanted and its URI string equals getNotiSoundUri. For example, a
        // channel switched by the user to another ringtone fails and is recreated.
        if (compareUri == null) {
            return !shouldPlaySound;
        }

        if (!shouldPlaySound) {
            return false;
        }

        Uri notiSoundUri = getNotiSoundUri(context);

        if (compareUri.toString().equals(notiSoundUri.toString())) {
            return true;
        }

        return false;
    }
}
