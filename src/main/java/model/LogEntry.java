/*
 * Copies one log row from a cursor into public string fields, one per column, while the empty
 * constructor leaves every field null to be set by hand.
 */
package model;

import android.database.Cursor;

/**
 * TBL_LOGS 의 한 행. logTypeFlag "A" 는 API 로그(api, param, result), "P" 는 private 로그(privateLog).
 */
public class LogEntry {

	public String id;
	public String date;
	public String time;
	public String logTypeFlag;
	public String api;
	public String param;
	public String result;
	public String privateLog;

	public LogEntry() {
	}

	/**
	 * Reads the cursor's current row; getColumnIndexOrThrow throws if any of the eight columns is
	 * missing, so the query must select all of them.
	 */
	public LogEntry(Cursor cursor) {
		this.id = cursor.getString(cursor.getColumnIndexOrThrow("_ID"));
		this.date = cursor.getString(cursor.getColumnIndexOrThrow("_DATE"));
		this.time = cursor.getString(cursor.getColumnIndexOrThrow("_TIME"));
		this.logTypeFlag = cursor.getString(cursor.getColumnIndexOrThrow("LOG_TYPE_FLAG"));
		this.api = cursor.getString(cursor.getColumnIndexOrThrow("API"));
		this.param = cursor.getString(cursor.getColumnIndexOrThrow("PARAM"));
		this.result = cursor.getString(cursor.getColumnIndexOrThrow("RESULT"));
		this.privateLog = cursor.getString(cursor.getColumnIndexOrThrow("PRIVATELOG"));
	}
}
