/*
 * Copies one message-group row from a cursor into public strings; the new-message count stays
 * text, not a number.
 */
package model;

import android.database.Cursor;

/**
 * TBL_MSG_GRP 의 한 행 (메세지 그룹)
 */
public class MessageGroup {

	public String userMsgId;
	public String msgGrpNm;
	public String msgText;
	public String msgGrpCd;
	public String msgId;
	public String msgType;
	public String regDate;
	public String newMsgCnt;

	public MessageGroup() {
	}

	/**
	 * Every one of the eight columns is required here, unlike Message2's cursor constructor:
	 * getColumnIndexOrThrow throws if the query left one out, such as NEW_MSG_CNT.
	 */
	public MessageGroup(Cursor cursor) {
		this.userMsgId = cursor.getString(cursor.getColumnIndexOrThrow("USER_MSG_ID"));
		this.msgGrpNm = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_NM"));
		this.msgText = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TEXT"));
		this.msgGrpCd = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_CD"));
		this.msgId = cursor.getString(cursor.getColumnIndexOrThrow("MSG_ID"));
		this.msgType = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TYPE"));
		this.regDate = cursor.getString(cursor.getColumnIndexOrThrow("REG_DATE"));
		this.newMsgCnt = cursor.getString(cursor.getColumnIndexOrThrow("NEW_MSG_CNT"));
	}
}
