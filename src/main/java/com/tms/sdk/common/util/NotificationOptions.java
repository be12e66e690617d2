/*
 * Holds a fixed set of push-notification display settings: a mutable Builder collects values
 * through chainable setters, and build() hands the builder to the constructor, which copies the
 * builder's fields into the outer object, which offers only getters. Most boolean and numeric
 * options travel with a matching flag, so a reader can tell a builder default from a value the
 * caller chose. A few setters check their input first: the color setters and the time-range
 * setters keep the previous value when input is rejected. Enum choices are kept as ordinals, and
 * time windows as four-digit HHmm strings.
 */
package com.tms.sdk.common.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.annotation.RawRes;
import com.tms.sdk.PushConstants;

/**
 * Display options for push notifications, created through {@link Builder}.
 * Each option carries a matching "Set" flag telling whether it was explicitly given.
 */
@SuppressWarnings("Unused")
public class NotificationOptions
{

    /**
     * Until a setter runs, these hold the builder's defaults: expandable, stackable, vibrate, ring
     * and wakeLockScreen start true, and groupable and show start false. Read each one together
     * with its matching Set flag below.
     */
    private boolean expandable;
    private boolean groupable;
    private boolean stackable;
    private boolean vibrate;
    private boolean ring;
    private boolean wakeLockScreen;
    private boolean showWhenForegroundStateOnly;
    private boolean show;
    private boolean canModify;
    private boolean useCustomLayout;

    /**
     * In the builder, both resource ids start at -1 until a setter supplies an id, and color
     * starts at 0.
     */
    private int smallIconResId;
    private int largeIconResId;
    private int color;

    private int soundResId;
    /**
     * The builder starts priority at 2 and maxLines at 4.
     */
    private int priority;
    private int maxLines;

    /**
     * Each flag is true only after the matching builder setter ran. A setter that rejects its
     * input can leave its flag false, as setColor and setColorHex do.
     */
    private boolean expandableSet;
    private boolean groupableSet;
    private boolean stackableSet;
    private boolean vibrateSet;
    private boolean ringSet;
    private boolean wakeLockScreenSet;
    private boolean showWhenForegroundStateOnlySet;
    private boolean showSet;

    private boolean canModifySet;
    private boolean useCustomLayoutSet;

    private boolean smallIconResIdSet;
    private boolean largeIconResIdSet;
    private boolean colorSet;

    private boolean soundResIdSet;
    private boolean prioritySet;
    private boolean maxLinesSet;

    /**
     * Written by setPlaceholder or setExpandableWithPlaceholder; neither records a Set flag for
     * it.
     */
    private String placeholder;

    private Class popupActivity;

    private String name;
    private String description;
    private String title;
    private String summary;
    private String primaryAction;
    private Class primaryBroadcastReceiver;
    private String secondaryAction;
    private Class secondaryBroadcastReceiver;
    private String tertiaryAction;
    private Class tertiaryBroadcastReceiver;

    private boolean timeEnabled;
    private boolean timeEnabledSet;
    /**
     * Start and end of the time window as HHmm strings such as "0905". They are written only when
     * a time-range setter accepts all four values, and stay null otherwise.
     */
    private String startTime;
    private String endTime;

    private boolean ongoing;
    private boolean ongoingSet;

    private boolean showThumbnailByImage;
    private boolean showThumbnailByImageSet;

    private boolean showThumbnailWhenExpanded;
    private boolean showThumbnailWhenExpandedSet;

    private boolean showLargeIconWhenExpanded;
    private boolean showLargeIconWhenExpandedSet;

    /**
     * Holds the ordinal of ImageView.ScaleType rather than the enum itself; decode it with
     * ImageView.ScaleType.values()[scaleType]. paddingType and ratioType below hold ordinals of
     * PushConstants.ExpandedPaddingType and ExpandedImageScaleType in the same way.
     */
    private int scaleType;
    private boolean scaleTypeSet;

    private int paddingType;
    private boolean paddingTypeSet;

    private int ratioType;
    private boolean ratioTypeSet;

    private Bitmap largeIcon;

    private String channelId;

    /**
     * Click target: an action string plus a class. The class is an activity when clickBroadcast is
     * false and a broadcast receiver when it is true.
     */
    private String clickAction;
    private Class clickActivity;

    private boolean clickBroadcast;
    private boolean clickActionSet;

    private int flags;
    private boolean flagsSet;

    private boolean enable;
    private boolean enableSet;

    private String titleColor;
    private String contentColor;
    private String timeColor;
    private String subTextColor;

    private boolean actionButtonEnabled;
    private boolean actionButtonEnabledSet;
    private String leftActionText;
    private Intent leftActionIntent;
    private Class leftActionReceiver;
    private String rightActionText;
    private Intent rightActionIntent;
    private Class rightActionReceiver;

    /**
     * A raw int with no range check; it stays 0 with visibilitySet false unless setVisibility was
     * called.
     */
    private int visibility;
    private boolean visibilitySet;

    /**
     * Copies each builder field by plain assignment, so objects such as the large-icon Bitmap, the
     * action Intents and the classes are shared with the builder, not duplicated. Later builder
     * setter calls do not change this instance, but mutating a shared Intent or Bitmap does.
     */
    public NotificationOptions(final Builder builder)
    {
        this.expandable = builder.expandable;
        this.groupable = builder.groupable;
        this.stackable = builder.stackable;
        this.vibrate = builder.vibrate;
        this.ring = builder.ring;
        this.wakeLockScreen = builder.wakeLockScreen;
        this.showWhenForegroundStateOnly = builder.showWhenForegroundStateOnly;
        this.show = builder.show;
        this.canModify = builder.canModify;
        this.useCustomLayout = builder.useCustomLayout;

        this.smallIconResId = builder.smallIconResId;
        this.largeIconResId = builder.largeIconResId;
        this.color = builder.color;

        this.soundResId = builder.soundResId;
        this.priority = builder.priority;
        this.maxLines = builder.maxLines;

        this.expandableSet = builder.expandableSet;
        this.groupableSet = builder.groupableSet;
        this.stackableSet = builder.stackableSet;
        this.vibrateSet = builder.vibrateSet;
        this.ringSet = builder.ringSet;
        this.wakeLockScreenSet = builder.wakeLockScreenSet;
        this.showWhenForegroundStateOnlySet = builder.showWhenForegroundStateOnlySet;
        this.showSet = builder.showSet;
        this.canModifySet = builder.canModifySet;
        this.useCustomLayoutSet = builder.useCustomLayoutSet;

        this.smallIconResIdSet = builder.smallIconResIdSet;
        this.largeIconResIdSet = builder.largeIconResIdSet;
        this.colorSet = builder.colorSet;

        this.soundResIdSet = builder.soundResIdSet;
        this.prioritySet = builder.prioritySet;
        this.maxLinesSet = builder.maxLinesSet;

        this.placeholder = builder.placeholder;

        this.popupActivity = builder.popupActivity;

        this.name = builder.name;
        this.description = builder.description;
        this.title = builder.title;
        this.summary = builder.summary;
        this.primaryAction = builder.primaryAction;
        this.primaryBroadcastReceiver = builder.primaryBroadcastReceiver;
        this.secondaryAction = builder.secondaryAction;
        this.secondaryBroadcastReceiver = builder.secondaryBroadcastReceiver;
        this.tertiaryAction = builder.tertiaryAction;
        this.tertiaryBroadcastReceiver = builder.tertiaryBroadcastReceiver;

        this.timeEnabled = builder.timeEnabled;
        this.timeEnabledSet = builder.timeEnabledSet;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;

        this.ongoing = builder.ongoing;
        this.ongoingSet = builder.ongoingSet;

        this.largeIcon = builder.largeIcon;

        this.showThumbnailByImage = builder.showThumbnailByImage;
        this.showThumbnailByImageSet = builder.showThumbnailByImageSet;
        this.showThumbnailWhenExpanded = builder.showThumbnailWhenExpanded;
        this.showThumbnailWhenExpandedSet = builder.showThumbnailWhenExpandedSet;
        this.showLargeIconWhenExpanded = builder.showLargeIconWhenExpanded;
        this.showLargeIconWhenExpandedSet = builder.showLargeIconWhenExpandedSet;

        this.scaleType = builder.scaleType;
        this.scaleTypeSet = builder.scaleTypeSet;

        this.paddingType = builder.paddingType;
        this.paddingTypeSet = builder.paddingTypeSet;

        this.ratioType = builder.ratioType;
        this.ratioTypeSet = builder.ratioTypeSet;

        this.channelId = builder.channelId;

        this.clickAction = builder.clickAction;
        this.clickActivity = builder.clickActivity;
        this.clickBroadcast = builder.clickBroadcast;
        this.clickActionSet = builder.clickActionSet;

        this.flags = builder.flags;

        this.enableSet = builder.enableSet;
        this.enable = builder.enable;
        this.flagsSet = builder.flagsSet;

        this.titleColor = builder.titleColor;
        this.contentColor = builder.contentColor;
        this.timeColor = builder.timeColor;
        this.subTextColor = builder.subTextColor;

        this.actionButtonEnabled = builder.actionButtonEnabled;
        this.actionButtonEnabledSet = builder.actionButtonEnabledSet;
        this.leftActionText = builder.leftActionText;
        this.leftActionIntent = builder.leftActionIntent;
        this.leftActionReceiver = builder.leftActionReceiver;
        this.rightActionText = builder.rightActionText;
        this.rightActionIntent = builder.rightActionIntent;
        this.rightActionReceiver = builder.rightActionReceiver;

        this.visibility = builder.visibility;
        this.visibilitySet = builder.visibilitySet;
    }

    /**
     * Returns -1 unless setSmallIconResId was called.
     */
    public int getSmallIconResId()
    {
        return smallIconResId;
    }

    /**
     * Returns -1 by default. A value of 0 is possible too: setSoundResId stores it without
     * logging.
     */
    public int getSoundResId()
    {
        return soundResId;
    }

    public boolean isFlagsSet()
    {
        return flagsSet;
    }

    public boolean isCanModify()
    {
        return canModify;
    }

    public boolean isCanModifySet()
    {
        return canModifySet;
    }

    public boolean isEnable()
    {
        return enable;
    }

    public boolean isEnableSet()
    {
        return enableSet;
    }

    public boolean isColorSet()
    {
        return colorSet;
    }

    public boolean isOngoing()
    {
        return ongoing;
    }

    public boolean isOngoingSet()
    {
        return ongoingSet;
    }

    public boolean isTimeEnabled()
    {
        return timeEnabled;
    }

    public boolean isTimeEnabledSet()
    {
        return timeEnabledSet;
    }

    public boolean isExpandable()
    {
        return expandable;
    }

    public boolean isExpandableSet()
    {
        return expandableSet;
    }

    public boolean isGroupable()
    {
        return groupable;
    }

    public boolean isGroupableSet()
    {
        return groupableSet;
    }

    public boolean isScaleTypeSet()
    {
        return scaleTypeSet;
    }

    public boolean isMaxLinesSet()
    {
        return maxLinesSet;
    }

    public boolean isLargeIconResIdSet()
    {
        return largeIconResIdSet;
    }

    public boolean isPaddingTypeSet()
    {
        return paddingTypeSet;
    }

    public boolean isPrioritySet()
    {
        return prioritySet;
    }

    public boolean isRatioTypeSet()
    {
        return ratioTypeSet;
    }

    public boolean isRing()
    {
        return ring;
    }

    public boolean isRingSet()
    {
        return ringSet;
    }

    public boolean isShowLargeIconWhenExpanded()
    {
        return showLargeIconWhenExpanded;
    }

    public boolean isShowLargeIconWhenExpandedSet()
    {
        return showLargeIconWhenExpandedSet;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isShow()
    {
        return show;
    }

    public String getChannelId()
    {
        return channelId;
    }

    public boolean isShowSet()
    {
        return showSet;
    }

    public String getSummary()
    {
        return summary;
    }

    public boolean isShowWhenForegroundStateOnly()
    {
        return showWhenForegroundStateOnly;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isShowWhenForegroundStateOnlySet()
    {
        return showWhenForegroundStateOnlySet;
    }

    public String getName()
    {
        return name;
    }

    public boolean isShowThumbnailByImage()
    {
        return showThumbnailByImage;
    }

    public String getClickAction()
    {
        return clickAction;
    }

    public boolean isShowThumbnailByImageSet()
    {
        return showThumbnailByImageSet;
    }

    /**
     * Returns a broadcast receiver class rather than an activity when isClickBroadcast() is true.
     */
    public Class getClickActivity()
    {
        return clickActivity;
    }

    public boolean isShowThumbnailWhenExpanded()
    {
        return showThumbnailWhenExpanded;
    }

    /**
     * Returns 0 by default; use isFlagsSet() to tell that apart from an explicit 0.
     */
    public int getFlags()
    {
        return flags;
    }

    public boolean isShowThumbnailWhenExpandedSet()
    {
        return showThumbnailWhenExpandedSet;
    }

    public String getPrimaryAction()
    {
        return primaryAction;
    }

    public boolean isSmallIconResIdSet()
    {
        return smallIconResIdSet;
    }

    public Class getPrimaryBroadcastReceiver()
    {
        return primaryBroadcastReceiver;
    }

    public boolean isSoundResIdSet()
    {
        return soundResIdSet;
    }

    /**
     * Returns an ARGB int. It is 0 both by default and after setColor(0), so isColorSet() is
     * needed to tell the two apart.
     */
    public int getColor()
    {
        return color;
    }

    public boolean isStackable()
    {
        return stackable;
    }

    /**
     * Returns an HHmm string. It can be "2400", because the builder accepts 24:00 as an end time.
     */
    public String getEndTime()
    {
        return endTime;
    }

    public boolean isStackableSet()
    {
        return stackableSet;
    }

    /**
     * Returns null unless a time-range setter accepted all four values.
     */
    public String getStartTime()
    {
        return startTime;
    }

    public boolean isClickBroadcast()
    {
        return clickBroadcast;
    }

    public String getSecondaryAction()
    {
        return secondaryAction;
    }

    public boolean isClickActionSet()
    {
        return clickActionSet;
    }

    public Class getSecondaryBroadcastReceiver()
    {
        return secondaryBroadcastReceiver;
    }

    public boolean isUseCustomLayout()
    {
        return useCustomLayout;
    }

    /**
     * Returns an ordinal of ImageView.ScaleType, not the enum; the default is the ordinal of
     * CENTER_CROP.
     */
    public int getScaleType()
    {
        return scaleType;
    }

    public boolean isUseCustomLayoutSet()
    {
        return useCustomLayoutSet;
    }

    /**
     * Returns 4 unless the value was changed inside the builder.
     */
    public int getMaxLines()
    {
        return maxLines;
    }

    public boolean isVibrate()
    {
        return vibrate;
    }

    public String getPlaceholder()
    {
        return placeholder;
    }

    public boolean isVibrateSet()
    {
        return vibrateSet;
    }

    public String getTertiaryAction()
    {
        return tertiaryAction;
    }

    public boolean isWakeLockScreen()
    {
        return wakeLockScreen;
    }

    public Class getTertiaryBroadcastReceiver()
    {
        return tertiaryBroadcastReceiver;
    }

    public boolean isWakeLockScreenSet()
    {
        return wakeLockScreenSet;
    }

    public int getLargeIconResId()
    {
        return largeIconResId;
    }

    /**
     * Returns null unless setLargeIcon supplied a Bitmap; this option has no Set flag. It is
     * independent of getLargeIconResId(), so both can be present.
     */
    public Bitmap getLargeIcon()
    {
        return largeIcon;
    }

    /**
     * Returns an ordinal of PushConstants.ExpandedPaddingType; the default is the ordinal of
     * HAS_PADDING.
     */
    public int getPaddingType()
    {
        return paddingType;
    }

    public Class getPopupActivity()
    {
        return popupActivity;
    }

    /**
     * Returns 2 unless the value was changed inside the builder.
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * Returns an ordinal of PushConstants.ExpandedImageScaleType; the default is the ordinal of
     * FIXED.
     */
    public int getRatioType()
    {
        return ratioType;
    }

    public String getTitleColor()
    {
        return titleColor;
    }

    public String getContentColor()
    {
        return contentColor;
    }

    public String getTimeColor()
    {
        return timeColor;
    }

    public String getSubTextColor()
    {
        return subTextColor;
    }

    public boolean isActionButtonEnabled()
    {
        return actionButtonEnabled;
    }

    public boolean isActionButtonEnabledSet()
    {
        return actionButtonEnabledSet;
    }

    public String getLeftActionText()
    {
        return leftActionText;
    }

    public Intent getLeftActionIntent()
    {
        return leftActionIntent;
    }

    public Class getLeftActionReceiver()
    {
        return leftActionReceiver;
    }

    public String getRightActionText()
    {
        return rightActionText;
    }

    public Intent getRightActionIntent()
    {
        return rightActionIntent;
    }

    public Class getRightActionReceiver()
    {
        return rightActionReceiver;
    }

    public int getVisibility()
    {
        return visibility;
    }

    public boolean isVisibilitySet()
    {
        return visibilitySet;
    }

    /**
     * Mutable and chainable: each setter writes its fields and returns this same builder, so later
     * calls overwrite earlier ones. build() may be called repeatedly, and each call snapshots the
     * current state into a new NotificationOptions.
     */
    @SuppressWarnings("Unused")
    public static class Builder
    {
        private boolean expandable = true;
        private boolean groupable = false;
        private boolean stackable = true;
        private boolean vibrate = true;
        private boolean ring = true;
        private boolean wakeLockScreen = true;
        private boolean showWhenForegroundStateOnly = true;
        private boolean show = false;
        private boolean canModify = true;
        private boolean timeEnabled = false;
        private boolean ongoing = false;
        private boolean showThumbnailByImage = false;
        private boolean showThumbnailWhenExpanded = true;
        private boolean showLargeIconWhenExpanded = true;
        private boolean useCustomLayout = false;

        /**
         * Start at -1 until a setter supplies an id.
         */
        private int smallIconResId = -1;
        private int largeIconResId = -1;
        private int color = 0;

        private int soundResId = -1;
        private int priority = 2;
        private int maxLines = 4;
        /**
         * Enum choices are held as ordinals; these defaults are the ordinals of CENTER_CROP,
         * HAS_PADDING and FIXED.
         */
        private int scaleType = ImageView.ScaleType.CENTER_CROP.ordinal();
        private int paddingType = PushConstants.ExpandedPaddingType.HAS_PADDING.ordinal();
        private int ratioType = PushConstants.ExpandedImageScaleType.FIXED.ordinal();

        /**
         * Every Set flag starts false, and only a setter raises it.
         */
        private boolean expandableSet;
        private boolean groupableSet;
        private boolean stackableSet;
        private boolean vibrateSet;
        private boolean ringSet;
        private boolean wakeLockScreenSet;
        private boolean showWhenForegroundStateOnlySet;
        private boolean showSet;
        private boolean canModifySet;
        private boolean timeEnabledSet;
        private boolean ongoingSet;
        private boolean showThumbnailByImageSet;
        private boolean showThumbnailWhenExpandedSet;
        private boolean showLargeIconWhenExpandedSet;
        private boolean useCustomLayoutSet;
        private boolean smallIconResIdSet;
        private boolean largeIconResIdSet;
        private boolean colorSet;
        private boolean soundResIdSet;
        private boolean prioritySet;
        private boolean maxLinesSet;
        private boolean scaleTypeSet;
        private boolean paddingTypeSet;
        private boolean ratioTypeSet;
        private boolean clickActionSet;
        private boolean enableSet;
        private boolean flagsSet;

        private String placeholder;

        private Class popupActivity;

        private String name;
        private String description;
        private String title;
        private String summary;

        private String primaryAction;
        private Class primaryBroadcastReceiver;

        private String secondaryAction;
        private Class secondaryBroadcastReceiver;

        private String tertiaryAction;
        private Class tertiaryBroadcastReceiver;

        private String startTime;
        private String endTime;

        private Bitmap largeIcon = null;

        private String channelId;

        private String clickAction;
        private Class clickActivity;

        private int flags;

        private boolean clickBroadcast = false;

        private boolean enable = false;

        private String titleColor;
        private String contentColor;
        private String timeColor;
        private String subTextColor;

        private boolean actionButtonEnabled;
        private boolean actionButtonEnabledSet;
        private String leftActionText;
        private Intent leftActionIntent;
        private Class leftActionReceiver;
        private String rightActionText;
        private Intent rightActionIntent;
        private Class rightActionReceiver;

        private int visibility;
        private boolean visibilitySet;

        /**
         * Private, so only code in NotificationOptions and Builder can call it. Like the public
         * setters, it records the flag alongside the value; setMaxLines and setPriority below
         * follow the same pattern.
         */
        private Builder setOngoing(boolean ongoing)
        {
            this.ongoing = ongoing;
            ongoingSet = true;
            return this;
        }

        private Builder setMaxLines(int maxLines)
        {
            this.maxLines = maxLines;
            this.maxLinesSet = true;
            return this;
        }

        private Builder setPriority(int priority)
        {
            this.priority = priority;
            this.prioritySet = true;
            return this;
        }

        /**
         * Name, description and channel id are plain strings with no Set flag; null means none was
         * given.
         */
        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setChannelId(String channelId)
        {
            this.channelId = channelId;
            return this;
        }

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        /**
         * Pairs an action string with the receiver class meant to handle it; the secondary and
         * tertiary setters have the same shape.
         */
        public Builder setPrimaryAction(String action, Class broadcastClass)
        {
            this.primaryAction = action;
            this.primaryBroadcastReceiver = broadcastClass;
            return this;
        }

        /**
         * Zero is stored and flagged without a check. Any other value is masked with 0xFFFFFF and
         * formatted as six uppercase hex digits for a parse check, while the full value including
         * alpha is stored. For 0x803366CC the check parses "#3366CC" and color becomes 0x803366CC.
         * If the check throws, the error is logged, colorSet becomes false even if an earlier call
         * had set it, and the previous color value stays.
         */
        public Builder setColor(@androidx.annotation.ColorInt int color)
        {
            if (color == 0)
            {
                this.color = color;
                this.colorSet = true;
            }
            else // Check color
            {
                try
                {
                    Color.parseColor(String.format("#%06X", (0xFFFFFF & color)));
                    this.color = color;
                    this.colorSet = true;
                }
                catch (Exception e)
                {
                    Logger.error("Unknown color [" + color + "]");
                    this.colorSet = false;
                }
            }
            return this;
        }

        /**
         * Uses Color.parseColor, which accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
         * IllegalArgumentException on input it cannot read. "#FF0000" becomes 0xFFFF0000, because
         * the six-digit form gets full alpha. A rejected string is logged, clears colorSet and
         * leaves color unchanged.
         */
        public Builder setColorHex(String hexString)
        {
            try
            {
                this.color = Color.parseColor(hexString);
                this.colorSet = true;
            }
            catch (Exception e)
            {
                Logger.error("Unknown color [" + hexString + "]");
                this.colorSet = false;
            }
            return this;
        }

        /**
         * Switches the time window on or off without touching startTime or endTime.
         */
        public Builder setTimeEnabled(boolean timeEnabled)
        {
            this.timeEnabled = timeEnabled;
            this.timeEnabledSet = true;
            return this;
        }

        /**
         * timeEnabled and its flag are written before validation, so they change even when the
         * range is rejected; on rejection, startTime and endTime keep their earlier values.
         * Nothing checks that the start comes before the end, so 22:00 to 06:00 is stored as
         * "2200" and "0600".
         */
        public Builder setTimeRangeEnabled(boolean timeEnabled, int fromHour, int fromMinute, int toHour, int toMinute)
        {
            this.timeEnabled = timeEnabled;
            this.timeEnabledSet = true;

            // Only the first bad value is logged. Hours must be 0 to 23 and minutes 0 to 59; the end
            // may also be 24:00.
            if (fromHour > 23 || fromHour < 0)
                Logger.error("invalid time format : startHour");
            else if (fromMinute > 59 || fromMinute < 0)
                Logger.error("invalid time format : startMin");
            else if (toHour > 24 || toHour < 0 || (toHour == 24 && toMinute != 0))
                Logger.error("invalid time format : endHour");
            else if (toMinute > 59 || toMinute < 0)
                Logger.error("invalid time format : endMin");
            else
            {
                // %02d pads each part to two digits, so 9:05 becomes "0905" and an end of 24:00
                // becomes "2400".
                this.startTime = String.format("%02d%02d", fromHour, fromMinute);
                this.endTime = String.format("%02d%02d", toHour, toMinute);
            }

            return this;
        }

        /**
         * Same checks and formatting as setTimeRangeEnabled, but timeEnabled and timeEnabledSet
         * are left alone, so this stores the window without switching it on.
         */
        public Builder setTimeRange(int fromHour, int fromMinute, int toHour, int toMinute)
        {
            if (fromHour > 23 || fromHour < 0)
                Logger.error("invalid time format : startHour");
            else if (fromMinute > 59 || fromMinute < 0)
                Logger.error("invalid time format : startMin");
            else if (toHour > 24 || toHour < 0 || (toHour == 24 && toMinute != 0))
                Logger.error("invalid time format : endHour");
            else if (toMinute > 59 || toMinute < 0)
                Logger.error("invalid time format : endMin");
            else
            {
                this.startTime = String.format("%02d%02d", fromHour, fromMinute);
                this.endTime = String.format("%02d%02d", toHour, toMinute);
            }

            return this;
        }

        public Builder setSecondaryAction(String action, Class broadcastClass)
        {
            this.secondaryAction = action;
            this.secondaryBroadcastReceiver = broadcastClass;
            return this;
        }

        public Builder setExpandable(boolean isExpandable)
        {
            this.expandable = isExpandable;
            this.expandableSet = true;
            return this;
        }

        /**
         * Sets expandable and placeholder in one step. Only expandableSet is raised, since
         * placeholder has no flag.
         */
        public Builder setExpandableWithPlaceholder(boolean isExpandable, String placeholder)
        {
            this.expandable = isExpandable;
            this.placeholder = placeholder;
            this.expandableSet = true;
            return this;
        }

        public Builder setPlaceholder(String placeholder)
        {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setGroupable(boolean groupable)
        {
            this.groupable = groupable;
            this.groupableSet = true;
            return this;
        }

        public Builder setTertiaryAction(String action, Class broadcastClass)
        {
            this.tertiaryAction = action;
            this.tertiaryBroadcastReceiver = broadcastClass;
            return this;
        }

        public Builder setLargeIconResId(@androidx.annotation.DrawableRes int largeIconResId)
        {
            this.largeIconResId = largeIconResId;
            this.largeIconResIdSet = true;
            return this;
        }

        /**
         * Independent of setLargeIconResId; setting one does not clear the other.
         */
        public Builder setLargeIcon(Bitmap largeIcon)
        {
            this.largeIcon = largeIcon;
            return this;
        }

        @Deprecated
        public Builder setSummary(String summary)
        {
            this.summary = summary;
            return this;
        }

        @Deprecated
        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        /**
         * Stores paddingType.ordinal(). A null argument throws NullPointerException before
         * paddingTypeSet is raised, and the same holds for setRatioType and setScaleType.
         */
        public Builder setPaddingType(PushConstants.ExpandedPaddingType paddingType)
        {
            this.paddingType = paddingType.ordinal();
            this.paddingTypeSet = true;
            return this;
        }

        public Builder setPopupActivity(Class popupActivity)
        {
            this.popupActivity = popupActivity;
            return this;
        }

        public Builder setRatioType(PushConstants.ExpandedImageScaleType ratioType)
        {
            this.ratioType = ratioType.ordinal();
            this.ratioTypeSet = true;
            return this;
        }

        public Builder setRing(boolean ring)
        {
            this.ring = ring;
            this.ringSet = true;
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType scaleType)
        {
            this.scaleType = scaleType.ordinal();
            this.scaleTypeSet = true;
            return this;
        }

        public Builder setShowLargeIconWhenExpanded(boolean showLargeIconWhenExpanded)
        {
            this.showLargeIconWhenExpanded = showLargeIconWhenExpanded;
            this.showLargeIconWhenExpandedSet = true;
            return this;
        }

        public Builder setShow(boolean show)
        {
            this.show = show;
            this.showSet = true;
            return this;
        }

        /**
         * Writes both values and raises both flags, the same as calling setShow and then
         * setShowWhenForegroundStateOnly.
         */
        public Builder setShowWithForegroundState(boolean show, boolean showWhenForegroundStateOnly)
        {
            this.show = show;
            this.showWhenForegroundStateOnly = showWhenForegroundStateOnly;
            this.showSet = true;
            this.showWhenForegroundStateOnlySet = true;
            return this;
        }

        public Builder setShowWhenForegroundStateOnly(boolean showWhenForegroundStateOnly)
        {
            this.showWhenForegroundStateOnly = showWhenForegroundStateOnly;
            this.showWhenForegroundStateOnlySet = true;
            return this;
        }

        public Builder setShowThumbnailByImage(boolean showThumbnailByImage)
        {
            this.showThumbnailByImage = showThumbnailByImage;
            this.showThumbnailByImageSet = true;
            return this;
        }

        public Builder setShowThumbnailWhenExpanded(boolean showThumbnailWhenExpanded)
        {
            this.showThumbnailWhenExpanded = showThumbnailWhenExpanded;
            this.showThumbnailWhenExpandedSet = true;
            return this;
        }

        /**
         * Stores the id and raises the flag, then logs an error on every call pointing to the
         * TMS_SET_ICON manifest entry.
         */
        @Deprecated
        public Builder setSmallIconResId(@androidx.annotation.DrawableRes int smallIconResId)
        {
            this.smallIconResId = smallIconResId;
            this.smallIconResIdSet = true;
            Logger.error("Please declare <meta-data android:name=\"TMS_SET_ICON\" ../> on your AndroidManifest.xml");
            return this;
        }

        /**
         * Follows the same pattern as setSmallIconResId, except that a value of 0 is stored and
         * flagged without the log line.
         */
        @Deprecated
        public Builder setSoundResId(@RawRes int soundResId)
        {
            this.soundResId = soundResId;
            this.soundResIdSet = true;
            if (soundResId != 0)
                Logger.error("Please declare <meta-data android:name=\"TMS_SET_NOTI_SOUND\" ../> on your AndroidManifest.xml");
            return this;
        }

        public Builder setStackable(boolean stackable)
        {
            this.stackable = stackable;
            this.stackableSet = true;
            return this;
        }

        public Builder setUseCustomLayout(boolean useCustomLayout)
        {
            this.useCustomLayout = useCustomLayout;
            this.useCustomLayoutSet = true;
            return this;
        }

        public Builder setVibrate(boolean vibrate)
        {
            this.vibrate = vibrate;
            this.vibrateSet = true;
            return this;
        }

        public Builder setWakeLockScreen(boolean wakeLockScreen)
        {
            this.wakeLockScreen = wakeLockScreen;
            this.wakeLockScreenSet = true;
            return this;
        }

        /**
         * Each call builds a new object from the current state, and the builder stays usable.
         * Changes made to the builder afterwards reach built objects only through shared mutable
         * objects such as Intents or Bitmaps.
         */
        public NotificationOptions build()
        {
            return new NotificationOptions(this);
        }

        /**
         * Writes the same two fields as setClickBroadcast. Whichever of the two runs last decides
         * both the stored class and the clickBroadcast kind.
         */
        public Builder setClickActivity(String action, Class clickActivity)
        {
            this.clickAction = action;
            this.clickActivity = clickActivity;
            this.clickBroadcast = false;
            this.clickActionSet = true;
            return this;
        }

        /**
         * Stores the int as given; flagsSet lets readers tell an explicit 0 from the default.
         */
        public Builder setFlags(int flags)
        {
            this.flagsSet = true;
            this.flags = flags;
            return this;
        }

        /**
         * enable defaults to false, so enableSet is what tells an explicit false from a setter
         * that was never called.
         */
        public Builder setEnable(boolean enable)
        {
            this.enableSet = true;
            this.enable = enable;
            return this;
        }

        /**
         * Puts the receiver class into clickActivity and sets clickBroadcast to true, so readers
         * know to treat that class as a receiver rather than an activity.
         */
        public Builder setClickBroadcast(String action, Class clickBroadcastReceiver)
        {
            this.clickAction = action;
            this.clickActivity = clickBroadcastReceiver;
            this.clickBroadcast = true;
            this.clickActionSet = true;
            return this;
        }

        public Builder setCanModify(boolean canModify)
        {
            this.canModify = canModify;
            this.canModifySet = true;
            return this;
        }

        /**
         * The four text-color strings are stored unparsed, unlike in setColorHex, so a bad value
         * is not caught here.
         */
        public Builder setTitleColor(String titleColor)
        {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setContentColor(String contentColor)
        {
            this.contentColor = contentColor;
            return this;
        }

        public Builder setTimeColor(String timeColor)
        {
            this.timeColor = timeColor;
            return this;
        }

        public Builder setSubTextColor(String subTextColor)
        {
            this.subTextColor = subTextColor;
            return this;
        }

        /**
         * Only turns the buttons on or off. Their texts, intents and receivers come from
         * setLeftAction and setRightAction, which record no Set flags.
         */
        public Builder setActionButtonEnabled(boolean actionButtonEnabled)
        {
            this.actionButtonEnabled = actionButtonEnabled;
            this.actionButtonEnabledSet = true;
            return this;
        }

        /**
         * The button text, the intent it starts and the receiver it notifies are set together.
         * Null or empty values are left out when the options are applied.
         */
        public Builder setLeftAction(String text, Intent intent, Class receiver)
        {
            this.leftActionText = text;
            this.leftActionIntent = intent;
            this.leftActionReceiver = receiver;
            return this;
        }

        /**
         * Mirrors setLeftAction for the right button. Each call replaces all three right-side
         * values, so passing null for one clears it.
         */
        public Builder setRightAction(String text, Intent intent, Class receiver)
        {
            this.rightActionText = text;
            this.rightActionIntent = intent;
            this.rightActionReceiver = receiver;
            return this;
        }

        public Builder setVisibility(int visibility)
        {
            this.visibility = visibility;
            this.visibilitySet = true;
            return this;
        }
    }
}
