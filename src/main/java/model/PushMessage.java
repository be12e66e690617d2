package model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 푸시 메시지 (FCM/MQTT 페이로드를 Bundle 로 옮긴 것).
 * 키: i (msgId), notiTitle, notiMsg, t (메시지 타입 T/H/L), d (JSON: l 링크, img 이미지 목록),
 * msg (본문: 텍스트, HTML 또는 URL), notiImg, richPushType, style, colorize, ft (프레임 간격),
 * toastFlag, groupFlag, notificationId
 */
public class PushMessage {

	public String msgId;
	public String title;
	public String message;
	public String type;
	public String data;
	public String msg;
	public String imageUrl;
	public String richPushType;
	public String style;
	public String colorizeFlag;
	public String frameDelay;
	public String toastFlag;
	public String groupFlag;
	private int notificationId;

	public PushMessage(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		this.msgId = bundle.getString("i");
		this.title = bundle.getString("notiTitle");
		this.message = bundle.getString("notiMsg");
		this.type = bundle.getString("t");
		this.data = bundle.getString("d");
		this.msg = bundle.getString("msg");
		this.imageUrl = bundle.getString("notiImg");
		this.richPushType = bundle.getString("richPushType");
		this.style = bundle.getString("style");
		this.colorizeFlag = bundle.getString("colorize");
		this.frameDelay = bundle.getString("ft");
		this.toastFlag = bundle.getString("toastFlag", "");
		this.groupFlag = bundle.getString("groupFlag");
		this.notificationId = bundle.getInt("notificationId");
	}

	public String getStyle() {
		return style;
	}

	public String getGroupFlag() {
		return groupFlag;
	}

	public int getNotificationId() {
		return notificationId;
	}

	/**
	 * msgId, notiTitle, notiMsg, 메시지 타입이 모두 있어야 유효
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(title)
				&& !TextUtils.isEmpty(message) && !TextUtils.isEmpty(type);
	}

	@Override
	public String toString() {
		return "PushMessage{msgId=" + msgId + ", title=" + title + ", message=" + message + ", type=" + type
				+ ", data=" + data + ", richPushType=" + richPushType + ", style=" + style + "}";
	}
}
