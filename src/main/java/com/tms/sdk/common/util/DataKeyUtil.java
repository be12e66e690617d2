/*
 * Stores and reads string settings as key/value rows in the MessageDatabase singleton. getValue
 * reads the first matching row and falls back to an empty string. setValue updates an existing row
 * only when its value differs, and inserts a new row otherwise. A null context, key or value is
 * logged and ignored rather than thrown.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.database.Cursor;

import com.tms.sdk.db.MessageDatabase;
import model.KeyValue;

public class DataKeyUtil {

    /**
     * 데이터 조회.
     *
     * @param context Context
     * @param key 데이터 키
     * @return 조회된 value 문자열
     */
    public static String getValue(Context context, String key) {
        if (context == null) {
            Logger.error("[DataKeyUtil] context cannot be null");
        } else if (key == null) {
            Logger.error("[DataKeyUtil] key cannot be null");
        } else {
            MessageDatabase logDb = MessageDatabase.getInstance(context);
            Cursor cur = logDb.queryDataByKey(key);

            // Any failure while reading the row, including a null cursor, is swallowed so the
            // caller gets "" instead of an exception. Callers therefore can't tell a missing key
            // from a stored empty value.
            try {
                cur.moveToFirst();
                KeyValue kv1 = new KeyValue(cur);

                return kv1.value;
            } catch (Exception e1) {
                // 조회 실패 시 빈 문자열 반환
            } finally {
                // Closing in finally releases the cursor on both the return path and the failure
                // path.
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
        }
        return "";
    }

    /**
     * 데이터 저장 또는 변경.
     *
     * @param context Context
     * @param key 데이터 키
     * @param value 저장할 value
     */
    public static void setValue(Context context, String key, String value) {
        if (context == null) {
            Logger.error("[DataKeyUtil] context cannot be null");
        } else if (key == null) {
            Logger.error("[DataKeyUtil] key cannot be null");
        } else if (value == null) {
            Logger.error("[DataKeyUtil] value cannot be null");
        } else {
            MessageDatabase logDb = MessageDatabase.getInstance(context);

            // Counting first chooses between update and insert, so this method never adds a second
            // row for a key. An unchanged value skips the write entirely.
            long cnt = logDb.countDataByKey(key);
            if (cnt > 0) {
                Cursor cur = logDb.queryDataByKey(key);
                cur.moveToFirst();
                KeyValue kv = new KeyValue(cur);
                if (!value.equals(kv.value)) {
                    logDb.updateDataValue(key, value);
                }
                if (!cur.isClosed()) {
                    cur.close();
                }
            } else {
                KeyValue kv = new KeyValue();
                kv.key = key;
                kv.value = value;
                logDb.insertKeyValue(kv);
            }
        }
    }
}
