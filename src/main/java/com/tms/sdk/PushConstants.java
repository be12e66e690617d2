/*
 * Gathers the string keys, intent action names, numeric defaults and two small enums that the push
 * code shares, all as constants on one interface. Nothing here holds state or runs logic; other
 * code reads these values by name, either qualified with the interface name or unqualified by
 * implementing the interface. Every field of an interface is implicitly public, static and final,
 * so the explicit modifiers on some lines change nothing. The string and primitive values are
 * compile-time constants and are copied into callers when those compile, so a changed value only
 * reaches code that is recompiled.
 */
package com.tms.sdk;

/**
 * Implementing this interface brings every name below into a class's scope without qualification;
 * a field of the same name declared in that class hides the inherited one, and the class's own
 * value is then used instead.
 */
public interface PushConstants {

	/**
	 * messageKey and msgKey below hold different strings, so a lookup with one never finds a value
	 * stored under the other.
	 */
	public static final String messageKey = "message";
	/**
	 * Keys like this one are compared character for character, so case and underscores matter: an
	 * entry under top_text_color is not found under topTextColor.
	 */
	String topTextColor                   = "top_text_color";
	public static final String codeKey = "code";
	String networkRetryCount              = "network_retry_count";
	String doNotDisturbTime               = "do_not_disturb_time";

	/**
	 * These CamelCase notification-click keys and the push_click_activity_* keys below are
	 * separate strings, so each group addresses its own entries.
	 */
	public static final String notificationClickActivityAction = "NotificationClickActivityAction";
	public static final String soundKey = "sound";
	String topTextSize                  = "top_text_size";

	public static final String msgKey = "msg";
	String networkBackOffMultiplier       = "network_back_off_multiplier";
	String notificationStackable          = "notification_stackable";
	public static final String notificationClickActivityClass = "NotificationClickActivityClass";
	public static final String tKey = "t";
	String contentBackgroundResId         = "content_background_res_id";
	/**
	 * The code strings from here on are three-character text, not numbers, so they must be
	 * compared with equals and keep their leading zeros; parsing 000 as an integer gives 0 and
	 * loses the form.
	 */
	String code000                        = "000";
	String pushClickActivityAction        = "push_click_activity_action";
	String notificationChannelIdSetByForced = "notification_channel_id_set_by_forced";
	public static final String notificationClickActivityFlags = "NotificationClickActivityFlags";
	/**
	 * dKey and dKeyLower further down hold the same one-letter string, so wherever both serve as
	 * keys they address one entry; dUpperKey differs by case and addresses another.
	 */
	public static final String dKey = "d";
	String contentBackgroundColor         = "content_background_color";
	String code100                        = "100";
	String pushClickActivityClass         = "push_click_activity_class";
	String notificationChannelName        = "notification_channel_name";
	public static final String notificationClickActivityFlagsEnable = "NotificationClickActivityFlagsEnable";
	public static final String categoryKey = "category";
	String contentTextColor               = "content_text_color";
	String code101                        = "101";
	String pushClickActivityFlag          = "push_click_activity_flag";
	String notificationChannelDescription = "notification_channel_description";
	public static final String notificationClickActivityUseBackStack = "NotificationClickActivityUseBackStack";
	public static final String styleKey = "style";
	String contentTextSize                = "content_text_size";
	String code102                        = "102";
	String pushClickActivityFlagEnable    = "push_click_activity_flag_enable";
	String notificationChannelMutedName   = "notification_channel_muted_name";
	/**
	 * Together with longDelayMillis below, the two delays differ by a factor of 30: 500 ms is half
	 * a second and 15000 ms is fifteen seconds.
	 */
	public static final int shortDelayMillis = 500;
	public static final String imgKey = "img";
	String bottomTextBtnCount             = "bottom_text_btn_count";
	String code103                        = "103";
	String pushClickActivityBackstack     = "push_click_activity_backstack";
	String notificationChannelMutedDescription = "notification_channel_muted_description";
	public static final int longDelayMillis = 15000;

	public static final String cKey = "c";
	String bottomRichBtnCount             = "bottom_rich_btn_count";
	String code104                        = "104";
	String notiChannelId                  = "noti_channel_id";
	String canModifyNotificationChannelByUser = "can_modify_notification_channel_by_user";
	/**
	 * defaultZero, zeroCount, zeroIndex and optionNone all hold 0, and unsetValue holds -1.
	 * Because the values are copied into callers, comparisons with them are plain int comparisons,
	 * and the separate names only show which meaning of zero a call site intends.
	 */
	public static final int defaultZero = 0;

	public static final String ftKey = "ft";
	/**
	 * The value spells Background with a capital B, unlike the neighbouring keys, so lookups must
	 * use this exact spelling to match.
	 */
	String bottomBackgroundResId          = "bottom_Background_res_id";
	String code105                        = "105";
	/**
	 * The value mixes cases as enable_TmsUUID; a key written as enable_tmsuuid is a different
	 * string.
	 */
	String enableTmsUuid                  = "enable_TmsUUID";
	String launcherBadgeEnabled           = "launcher_badge_enabled";

	/**
	 * Held as a float, so int arithmetic with it widens to float; applied three times to 1000 it
	 * gives 2000, 4000 and then 8000.
	 */
	public static final float defaultMultiplier = 2.0f;
	public static final String thumbnailKey = "thumbnail";
	String bottomBackgroundColor          = "bottom_Background_color";
	String code106                        = "106";

	String registrationId                 = "registration_id";
	String launcherBadgeAutoUpdateEnabled = "launcher_badge_auto_update_enabled";
	public static final int zeroCount = 0;
	public static final String colorizeKey = "colorize";

	String bottomBtnResId                 = "bottom_btn_res_id";
	String code109                        = "109";
	String uuid                           = "uuid";
	String launcherBadgeAutoClearEnabled  = "launcher_badge_auto_clear_enabled";

	public static final int zeroIndex = 0;
	public static final String notificationIdKey = "notificationId";
	String bottomBtnTextState             = "bottom_btn_text_state";
	String code200                        = "200";
	String custId                         = "cust_id";
	String notificationPriority           = "notification_priority";
	public static final int unsetValue = -1;

	public static final String remoteMessageKey = "remoteMessage";
	String bottomBtnTextName              = "bottom_btn_text_name";
	String code201                        = "201";
	String loginedCustId                  = "logined_cust_id";
	String notificationImportance         = "notification_importance";
	public static final String darkModeOnKey = "darkModeOn";

	String bottomBtnTextColor             = "bottom_btn_text_color";
	String code901                        = "901";
	String loginedState                   = "logined_state";
	String notificationColorized          = "notification_colorized";
	/**
	 * Unlike the short keys around it, this is a fully dotted intent action, so an intent filter
	 * matches only the whole text.
	 */
	String mqttMsgAction                  = "org.mosquitto.android.mqtt.MSG";

	String bottomBtnTextSize              = "bottom_btn_text_size";
	String code902                        = "902";
	String maxUserMsgId                   = "max_user_msg_id";
	String notificationShowThumbnail      = "notification_show_thumbnail";
	public static final String richPushTypeKey = "richPushType";

	String bottomBtnTextClickListener     = "bottom_btn_text_clickListener";
	String code903                        = "903";
	String notiFlag                       = "noti_flag";
	String notificationShowThumbnailWhenExpanded = "notification_show_thumbnail_when_expanded";
	/**
	 * sKey and sCode share the value S, as aKey and aCode share A, pKey and pCode share P, yKey
	 * and yesCode share Y, and nUpperKey and noCode share N, so equals treats each pair as the
	 * same value. cKey and cUpperKey differ by case and are not equal.
	 */
	public static final String sKey = "S";

	String bottomBtnRichClickListener     = "bottom_btn_rich_clickListener";
	String code904                        = "904";
	String mktFlag                        = "mkt_flag";
	String notificationShowLargeIconWhenExpanded = "notification_show_large_icon_when_expanded";
	public static final String aKey = "A";

	String webLinkRichTouchListener       = "web_link_rich_touchListener";
	String code905                        = "905";
	String apiLogFlag                     = "api_log_flag";
	String notificationExpandedImageScaleType = "notification_expanded_image_scale_type";
	public static final String dUpperKey = "D";

	String layoutTextResId                = "layout_text_res_id";
	String code906                        = "906";
	String privateLogFlag                 = "private_log_flag";
	String notificationExpandedPaddingType = "notification_expanded_padding_type";
	public static final String fKey = "F";

	String layoutRichResId                = "layout_rich_res_id";
	String code907                        = "907";
	String privateFlag                    = "private_flag";
	String notificationExpandedRatioType  = "notification_expanded_ratio_type";
	public static final String yKey = "Y";

	String xmlTextButtonType              = "xml_text_button_type";
	String noTokenKey                     = "noToken";
	String alertFlag                      = "alert_flag";
	String notificationUseCustomLayout    = "notification_use_custom_layout";
	public static final String mKey = "M";

	String xmlRichButtonType              = "xml_rich_button_type";
	public static final String pKey = "P";
	String ringFlag                       = "ring_flag";
	public static final String isCancellable = "isCancellable";
	public static final String cUpperKey = "C";

	String xmlTextButtonTagName           = "xml_text_button_tag_name";
	public static final String nUpperKey = "N";
	String vibeFlag                       = "vibe_flag";
	String cornerStyleKey                 = "cornerStyle";
	String xmlRichButtonTagName           = "xml_rich_button_tag_name";

	String devicecertPending              = "devicecert_pending";
	String licenseFlag                    = "license_flag";
	String hasShadowKey                   = "hasShadow";
	String xmlAndDefaultFlag              = "xml_and_default_flag";
	String devicecertProgress             = "devicecert_progress";

	String sdkLockFlag                    = "sdk_lock_flag";
	String isDimOnOutsideKey              = "isDimOnOutside";
	public static final int maxCount15 = 15;
	String devicecertFail                 = "devicecert_fail";

	public static final String sslSignKey = "ssl_sign_key";
	String hasTransitionKey               = "hasTransition";
	/**
	 * The value is a fixed string and does not follow this interface's own package, com.tms.sdk,
	 * so moving classes leaves it unchanged.
	 */
	String packageName                    = "com.tms.sdk.push";
	public static final int defaultLimit25 = 25;
	String devicecertComplete             = "devicecert_complete";

	public static final String sslSignPass = "ssl_sign_pass";
	String showOnLockScreenKey            = "showOnLockScreen";
	/**
	 * Both this value and buildStamp are copied into callers at compile time, so code compiled
	 * against an older copy of this interface keeps reporting the values it was compiled with.
	 */
	String sdkVersion                     = "3.9.36";
	String receiverPopupChange            = "receiver_popup_change";
	/**
	 * optionOne to optionEight run from 1 to 8 in order, with optionUnit also 1, optionNone 0 and
	 * optionSixteen 16. optionOne and optionUnit are equal, so one switch cannot list both as case
	 * labels; the compiler rejects duplicate labels.
	 */
	public static final int optionOne = 1;

	String gcmProjectId                   = "gcm_project_id";
	public static final String privateProtocol = "private_protocol";
	String backgroundColorKey             = "backgroundColor";
	String buildStamp                     = "202407301745";
	public static final String prefTms = "pref_tms";

	public static final int optionTwo = 2;
	/**
	 * appKeyValue further down holds the same app_key string, so wherever both names are used as
	 * keys they read and write one entry.
	 */
	public static final String appKey = "app_key";
	public static final String ispopupActivity = "ispopup_activity";
	String titleTextColorKey              = "titleTextColor";
	public static final String propertiesFileName = "tms.properties";

	public static final String yesCode = "Y";
	public static final int optionThree = 3;
	public static final String apiServerUrl = "api_server_url";
	public static final String notiOrPopupSetting = "notiorpopup_setting";
	String titleTextSizeKey               = "titleTextSize";
	public static final String sdkScriptFileName = "tms-sdk.js";

	public static final String noCode = "N";
	public static final int optionFour = 4;
	public static final String downloadServerUrl = "download_server_url";
	public static final String onedayLog = "oneday_log";
	String contentTextColorKey            = "contentTextColor";

	/**
	 * This action and receiveIntentAction are full dotted intent names, and a receiver filtering
	 * on them fires only when the sent action matches the text exactly.
	 */
	public static final String registrationIntentAction = "com.google.android.c2dm.intent.REGISTRATION";
	String sCode                          = "S";
	public static final int optionFive = 5;
	public static final String mqttFlag = "mqtt_flag";
	public static final String yesterday = "yesterday";

	public static final String contentTextSizeKey = "contentTextSize";
	public static final String receiveIntentAction = "com.google.android.fcm.intent.RECEIVE";
	public static final String tCode = "T";
	public static final int optionSix = 6;

	public static final String mqttServerKeepalive = "mqtt_server_keepalive";
	String licenseYesterday               = "license_yesterday";
	public static final String leftButtonTextColorKey = "leftButtonTextColor";
	/**
	 * The text starts with the packageName value followed by .REFRESH, but it is written out in
	 * full, so changing packageName does not change this action.
	 */
	public static final String refreshAction = "com.tms.sdk.push.REFRESH";

	public static final String aCode = "A";
	public static final int optionSeven = 7;
	public static final String mqttServerUrlSsl = "mqtt_server_url_ssl";
	public static final String appUserId = "app_user_id";

	public static final String leftButtonTextSizeKey = "leftButtonTextSize";
	/**
	 * The MQTT.* actions here and below are short dotted names with no package prefix. Each is a
	 * distinct string, so START, RESTART, FORCE_START, STOP, RECONNECT and CHANGERECONNECT never
	 * match one another.
	 */
	public static final String mqttStartAction = "MQTT.START";
	public static final String pCode = "P";
	public static final int optionEight = 8;

	public static final String mqttServerUrlTcp = "mqtt_server_url_tcp";
	public static final String encKey = "enc_key";
	public static final String leftButtonBackgroundColorKey = "leftButtonBackgroundColor";
	public static final String mqttRestartAction = "MQTT.RESTART";

	public static final String eCode = "E";
	public static final int optionUnit = 1;
	public static final String mqttPollingFlag = "mqtt_polling_flag";
	public static final String appKeyCheck = "app_key_check";

	public static final String rightButtonTextColorKey = "rightButtonTextColor";
	public static final String mqttForceStartAction = "MQTT.FORCE_START";
	public static final String clickList = "click_list";
	public static final int optionNone = 0;

	public static final String mqttPollingInterval = "mqtt_polling_interval";
	public static final String appKeyValue = "app_key";
	public static final String rightButtonTextSizeKey = "rightButtonTextSize";
	public static final String mqttStopAction = "MQTT.STOP";

	public static final String readList = "read_list";
	/**
	 * 1800000 is 30 × 60 × 1000, thirty minutes in milliseconds; the int literal widens to long,
	 * and oneSecondMillis further down is 1000 on the same scale.
	 */
	public static final long halfHourMillis = 1800000;
	public static final String debugFlag = "debug_flag";
	public static final String apiServerCheck = "api_server_check";

	public static final String rightButtonBackgroundColorKey = "rightButtonBackgroundColor";
	public static final String mqttReconnectAction = "MQTT.RECONNECT";
	public static final String prefAppUserId = "pref_app_user_id";
	public static final String prefLastApiTime = "pref_last_api_time";

	public static final String debugTag = "debug_tag";
	public static final String serverUrl = "server_url";
	public static final String leftButtonText = "leftButtonText";
	public static final String mqttChangeReconnectAction = "MQTT.CHANGERECONNECT";

	public static final String prefDevicecertStatus = "pref_devicecert_status";
	public static final int optionSixteen = 16;
	public static final String debugLogFlag = "debug_log_falg";
	public static final String mqttServerCheck = "mqtt_server_check";

	public static final String rightButtonText = "rightButtonText";
	/**
	 * userPresentAction, bootCompletedAction, packageRestartedAction and the two power actions are
	 * platform broadcast names, so their text must stay exactly as the platform defines it for
	 * filters on them to match.
	 */
	public static final String userPresentAction = "android.intent.action.USER_PRESENT";
	public static final String popupActivity = "popup_activity";
	/**
	 * The names ending in .m here and below are plain strings; this interface builds no address
	 * from them.
	 */
	public static final String deviceCertMethod = "deviceCert.m";

	public static final String screenWakeupFlag = "screen_wakeup_flag";
	/**
	 * mqtt_server_ssl_url differs from mqtt_server_url_ssl above, and mqtt_server_tcp_url from
	 * mqtt_server_url_tcp, so each pair names two separate keys, and a value written under one is
	 * not seen under the other.
	 */
	public static final String mqttServerSslUrl = "mqtt_server_ssl_url";
	public static final String leftButtonClickListenerAction = "leftButtonClickListenerAction";
	public static final String bootCompletedAction = "android.intent.action.BOOT_COMPLETED";

	public static final String popupBackgroundResId = "popup_background_res_id";
	public static final String collectLogMethod = "collectLog.m";
	public static final String notiGroupFlag = "noti_group_flag";
	public static final String mqttServerTcpUrl = "mqtt_server_tcp_url";

	public static final String leftButtonClickListenerReceiver = "leftButtonClickListenerReceiver";
	public static final String packageRestartedAction = "android.intent.action.PACKAGE_RESTARTED";
	public static final String popupBackgroundColor = "popup_background_color";
	public static final String loginMethod = "login.m";

	public static final String bigTextMode = "big_text_mode";
	/**
	 * 4096 is 2 to the 12th; bufferSize4097 below is one greater, so the two are not
	 * interchangeable as array lengths.
	 */
	public static final int bufferSize4096 = 4096;
	public static final String rightButtonClickListenerAction = "rightButtonClickListenerAction";
	public static final String powerConnectedAction = "android.intent.action.ACTION_POWER_CONNECTED";

	public static final String prefWebLinkUrl = "pref_web_link_url";
	public static final String newMsgMethod = "newMsg.m";
	public static final String pushPopupShowingTime = "push_popup_showing_time";
	public static final int bufferSize4097 = 4097;

	public static final String rightButtonClickListenerReceiver = "rightButtonClickListenerReceiver";
	public static final String powerDisconnectedAction = "android.intent.action.ACTION_POWER_DISCONNECTED";
	public static final String topLayoutFlag = "top_layout_flag";
	public static final String readMsgMethod = "readMsg.m";

	public static final String pushPopupShowingFlag = "push_popup_showing_flag";
	public static final long oneSecondMillis = 1000;
	/**
	 * This camelCase label and the snake_case network_retry_count key above are different strings.
	 * The same holds for networkTimeoutKey and networkTimeOut, and for networkBackoffMultiplierKey
	 * and networkBackOffMultiplier, so code must pick the spelling that matches the data it reads.
	 */
	public static final String networkRetryCountLabel = "networkRetryCount";
	public static final String mqttPollingAction = "MQTTBinder.POLLING";

	public static final String topBackgroundResId = "top_background_res_id";
	public static final String clickMsgMethod = "clickMsg.m";
	public static final String pushReceiverAction = "push_receiver_action";
	public static final String notiOBadge = "noti_o_badge";

	public static final String networkTimeoutKey = "networkTimeout";
	public static final String iKey = "i";
	public static final String topBackgroundColor = "top_background_color";
	public static final String setConfigMethod = "setConfig.m";

	public static final String pushReceiverClass = "push_receiver_class";
	public static final String mqttBundle = "MQTT_BUNDLE";
	public static final String networkBackoffMultiplierKey = "networkBackoffMultiplier";
	public static final String notiTitleKey = "notiTitle";

	public static final String topTitleType = "top_title_type";
	public static final String logoutMethod = "logout.m";
	public static final String notiReceiverAction = "noti_receiver_action";
	public static final String prefPopupSetting = "pref_popup_setting";

	public static final String networkPreventDuplicatedRequestEnabledKey = "networkPreventDuplicatedRequestEnabled";
	public static final String notiMsgKey = "notiMsg";
	public static final String textKey = "text";
	public static final String getSignKeyMethod = "getSignKey.m";

	public static final String notiReceiverClass = "noti_receiver_class";
	/**
	 * pref_badge_count and pref_notification_badge_count below are distinct keys, so each count is
	 * kept separately from the other.
	 */
	public static final String prefBadgeCount = "pref_badge_count";
	public static final String networkPreventDuplicatedRequestMinimumIntervalKey = "networkPreventDuplicatedRequestMinimumInterval";
	public static final String imageKey = "image";

	public static final String dKeyLower = "d";
	public static final String mqttTimeOutFlag = "mqtt_time_out_flag";
	public static final String prefNotificationBadgeCount = "pref_notification_badge_count";
	public static final String largeIconBitmapKey = "largeIconBitmap";

	public static final String topTitleResId = "top_title_res_id";
	public static final String idKey = "id";
	public static final String pushPopupActivity = "push_popup_activity";
	public static final String mqttWakeupTime = "mqtt_wakeup_time";

	public static final String notificationInterceptorActionKey = "notificationInterceptorAction";
	public static final String notiImgKey = "notiImg";
	public static final String topTitleTextData = "top_title_text_data";
	public static final String dataKey = "data";

	public static final String networkTimeOut = "network_time_out";
	public static final String doNotDisturbFlag = "do_not_disturb_flag";
	public static final String notificationInterceptorReceiverKey = "notificationInterceptorReceiver";

	/**
	 * A member enum of an interface is implicitly public and static, so it is reached as
	 * PushConstants.ExpandedImageScaleType. FIXED has ordinal 0 and DEPEND_ON_IMAGE ordinal 1, and
	 * name() returns the constant's text, so reordering or renaming the constants changes any
	 * value saved from its ordinal or name.
	 */
	public static enum ExpandedImageScaleType {
		FIXED, DEPEND_ON_IMAGE
	}

	/**
	 * The same rules apply as for the enum above: HAS_PADDING has ordinal 0 and NO_PADDING ordinal
	 * 1. valueOf accepts only those exact names and throws IllegalArgumentException for any other
	 * text, such as has_padding, and NullPointerException for null.
	 */
	public static enum ExpandedPaddingType {
		HAS_PADDING, NO_PADDING
	}

}
