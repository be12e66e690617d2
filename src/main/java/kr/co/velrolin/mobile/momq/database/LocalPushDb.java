/*
 * Stores location-based pushes in their own SQLite file. open() must run first: it creates the
 * helper and keeps a writable handle in the instance, which insert, getByPushId and deleteById use
 * and close() releases. Records pass in and out as LocalPush objects, rebuilt from cursor rows by
 * column position.
 */
package kr.co.velrolin.mobile.momq.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <p>위치 기반 로컬 푸시 DB</p>
 */
public class LocalPushDb {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "localPushDB";
    private static final String TABLE_NAME = "localPushHistory";
    private static final String COL_PUSH_ID = "pushId";
    private static final String COL_ID = "id";
    private static final String COL_LATITUDE = "latitude";
    private static final String COL_LONGITUDE = "longitude";
    private static final String COL_DIRECT_URL = "directUrl";
    private static final String COL_DESCRIPTION = "description";
    private static final String COL_IMAGE_URL = "imageUrl";

    // attributes
    private SQLiteDatabase database;
    private Context context;
    private LocalPushOpenHelper dbHelper;


    /**
     * 생성자
     *
     * @param context 컨텍스트
     */
    public LocalPushDb(Context context) {
        this.context = context;
    }

    /**
     * db 종료
     */
    public void close() {
        database.close();
    }

    /**
     * 로컬 푸시 삭제
     *
     * @param id pk
     * @return 삭제 성공 유무
     */
    public boolean deleteById(long id) {
        // Deletes by the autoincrement id column, not by pushId, and returns true when a row was
        // removed.
        return database.delete(TABLE_NAME,
                COL_ID + "=" + id,
                null) > 0;
    }

    /**
     * 푸시 아이디로 검색
     *
     * @param id 푸시 아이디
     * @return 검색 레코드
     */
    public LocalPush getByPushId(long id) {
        // pushId is not unique in the schema, so when several rows share it only the first row the
        // query returns is used.
        Cursor c = database.query(TABLE_NAME,
                null, COL_PUSH_ID + "=" + id,
                null, null, null, null);

        try {
            if (c == null || !c.moveToFirst())
                return null;

            // Reads by position, which depends on the column order in CREATE_TABLE_SQL: 0 id, 1
            // pushId, 2 latitude, 3 longitude, 4 directUrl, 5 description, 6 imageUrl. Adding or
            // reordering columns there shifts these indexes.
            return new LocalPush.LocalPushBuilder(c.getInt(1), c.getDouble(2), c.getDouble(3))
                    .id(c.getInt(0))
                    .directUrl(c.getString(4))
                    .description(c.getString(5))
                    .imageUrl(c.getString(6))
                    .build();
        } finally {
            // The cursor is closed on every path, including the early null return, so the returned
            // LocalPush holds no database resources.
            if (c != null)
                c.close();
        }
    }

    /**
     * Insert
     *
     * @param localPush 푸시
     * @return long
     */
    public long insert(LocalPush localPush) {

        // The id field is not written, so SQLite assigns a new key. The return value is that key,
        // or -1 if the insert fails. The three text fields may be null, matching their "text null"
        // columns.
        ContentValues values = new ContentValues();
        values.put(COL_PUSH_ID, localPush.pushId);
        values.put(COL_LATITUDE, localPush.latitude);
        values.put(COL_LONGITUDE, localPush.longitude);
        values.put(COL_DIRECT_URL, localPush.directUrl);
        values.put(COL_DESCRIPTION, localPush.description);
        values.put(COL_IMAGE_URL, localPush.imageUrl);

        return database.insert(TABLE_NAME, null, values);
    }

    /**
     * open
     *
     * @return LocalPushDb
     * @throws SQLException
     */
    public LocalPushDb open() throws SQLException {

        // getWritableDatabase creates the file and runs onCreate when it does not exist yet.
        dbHelper = new LocalPushOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    /**
     * SQLiteOpenHelper
     */
    private class LocalPushOpenHelper extends SQLiteOpenHelper {
        private static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" +
                COL_ID + " integer primary key autoincrement, " +
                " " + COL_PUSH_ID + " integer not null, " +
                " " + COL_LATITUDE + " double not null , " +
                " " + COL_LONGITUDE + " double not null , " +
                " " + COL_DIRECT_URL + " text null , " +
                " " + COL_DESCRIPTION + " text null , " +
                " " + COL_IMAGE_URL + " text null " +
                ");";

        public LocalPushOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
