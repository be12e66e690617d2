package com.tms.sdk;

import android.content.Context;

import com.tms.sdk.common.util.PopupSettings;

/**
 * PushPopupActivity 가 쓰는 팝업 설정 보관소 (앱에 하나). 설정은 "pref_popup_setting" 에서 읽는다.
 */
@Deprecated
public class NotificationPopup {

	private static NotificationPopup instance;

	public PopupSettings popupSettings;
	public Boolean popupActive;
	public String message;

	private NotificationPopup(Context context, String packageName) {
		popupSettings = new PopupSettings();
		popupSettings.setContext(context.getApplicationContext());
		popupSettings.setPackageName(packageName);
		popupSettings.loadSettings();
	}

	public static synchronized NotificationPopup createInstance(Context context, String packageName, Boolean popupActive, String message) {
		instance = new NotificationPopup(context, packageName);
		instance.popupActive = popupActive;
		instance.message = message;
		return instance;
	}

	public static synchronized NotificationPopup getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationPopup(context, context.getPackageName());
		}
		return instance;
	}
}
