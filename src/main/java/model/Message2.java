/*
 * Holds one message as public strings, built either from a cursor row or from a JSON object whose
 * keys match the field names. The cursor path reads each column through a helper that tolerates
 * missing columns. The JSON path reads each key with optString. So neither constructor fails on an
 * absent field; it simply leaves that field null.
 */
package model;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * TBL_MSG 의 한 행 (메세지). newMsg.m 응답의 msgs[] 항목에서도 만들어진다 (키 이름 = 필드 이름).
 */
public class Message2 {

	public String userMsgId;
	public String msgGrpNm;
	public String appLink;
	public String iconName;
	public String msgId;
	public String pushTitle;
	public String pushMsg;
	public String pushImg;
	public String msgText;
	public String map1;
	public String map2;
	public String map3;
	public String msgType;
	public String readYn;
	public String delYn;
	public String expireDate;
	public String regDate;
	public String msgGrpCd;

	public Message2() {
	}

	/**
	 * Works with partial projections: any of the eighteen columns the query did not select leaves
	 * its field null instead of throwing.
	 */
	public Message2(Cursor cursor) {
		this.userMsgId = column(cursor, "USER_MSG_ID");
		this.msgGrpNm = column(cursor, "MSG_GRP_NM");
		this.appLink = column(cursor, "APP_LINK");
		this.iconName = column(cursor, "ICON_NAME");
		this.msgId = column(cursor, "MSG_ID");
		this.pushTitle = column(cursor, "PUSH_TITLE");
		this.pushMsg = column(cursor, "PUSH_MSG");
		this.pushImg = column(cursor, "PUSH_IMG");
		this.msgText = column(cursor, "MSG_TEXT");
		this.map1 = column(cursor, "MAP1");
		this.map2 = column(cursor, "MAP2");
		this.map3 = column(cursor, "MAP3");
		this.msgType = column(cursor, "MSG_TYPE");
		this.readYn = column(cursor, "READ_YN");
		this.delYn = column(cursor, "DEL_YN");
		this.expireDate = column(cursor, "EXPIRE_DATE");
		this.regDate = column(cursor, "REG_DATE");
		this.msgGrpCd = column(cursor, "MSG_GRP_CD");
	}

	/**
	 * A missing key gives null, except delYn, which falls back to "N". A number or boolean value
	 * comes back as its text form.
	 */
	public Message2(JSONObject json) {
		this.userMsgId = json.optString("userMsgId", null);
		this.msgGrpNm = json.optString("msgGrpNm", null);
		this.appLink = json.optString("appLink", null);
		this.iconName = json.optString("iconName", null);
		this.msgId = json.optString("msgId", null);
		this.pushTitle = json.optString("pushTitle", null);
		this.pushMsg = json.optString("pushMsg", null);
		this.pushImg = json.optString("pushImg", null);
		this.msgText = json.optString("msgText", null);
		this.map1 = json.optString("map1", null);
		this.map2 = json.optString("map2", null);
		this.map3 = json.optString("map3", null);
		this.msgType = json.optString("msgType", null);
		this.readYn = json.optString("readYn", null);
		this.delYn = json.optString("delYn", "N");
		this.expireDate = json.optString("expireDate", null);
		this.regDate = json.optString("regDate", null);
		this.msgGrpCd = json.optString("msgGrpCd", null);
	}

	/**
	 * getColumnIndex returns -1 for an unknown column. That case maps to null here, so callers
	 * never meet the exception that getColumnIndexOrThrow would raise.
	 */
	private static String column(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		return index < 0 ? null : cursor.getString(index);
	}

	@Override
	public String toString() {
		// Only six identifying fields are printed; text, links, images, maps and dates stay out of
		// the string.
		return "Message2{userMsgId=" + userMsgId + ", msgId=" + msgId + ", msgGrpCd=" + msgGrpCd
				+ ", msgType=" + msgType + ", pushTitle=" + pushTitle + ", readYn=" + readYn + "}";
	}
}
