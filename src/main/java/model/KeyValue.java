/*
 * Holds one row's KEY and VALUE as strings; the cursor constructor throws if either column is
 * absent.
 */
package model;

import android.database.Cursor;

/**
 * TBL_DATA 의 KEY / VALUE 한 행
 */
public class KeyValue {

	public String key;
	public String value;

	public KeyValue() {
	}

	public KeyValue(Cursor cursor) {
		this.key = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
		this.value = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
	}
}
