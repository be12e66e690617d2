/*
 * Reads and writes the push history and bookmark tables for the push list and bookmark screens.
 * open() and close() keep a static reference count under a class lock, so several instances can
 * open and close independently while the file stays open until the last close. The query and
 * update methods use the static handle directly, without the lock, and assume an open() is
 * outstanding. Push rows are matched either by _id or by key; several rows may share one key, so
 * the key-based updates and deletes touch all of them. The helper builds the current schema on
 * first use and brings older files up to version 5 with ALTER TABLE.
 */
package kr.co.velrolin.mobile.momq.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import kr.co.velrolin.mobile.momq.util.AppUtils;

/**
 * Opens pushhistory.db, which holds the push history and bookmark tables. The handle is static, so
 * all instances share the one database that open() set.
 */
public class PushHistoryDb {

    private static final String DATABASE_NAME = "pushhistory.db";
    private static final int DATABASE_VERSION = 5;
    public static SQLiteDatabase database;
    /**
     * Number of open() calls not yet balanced by close() on the current handle; both methods
     * change it only while holding the PushHistoryDb class lock.
     */
    private static int openCount;
    private Context context;
    private PushHistoryOpenHelper dbHelper;

    // constructor
    public PushHistoryDb(Context context) {
        this.context = context;
    }

    // db 종료
    public void close() {
        // The shared static handle is closed only when every open() has been matched by a close().
        synchronized (PushHistoryDb.class) {
            // An extra close() when the count is already 0 does nothing, so the count never goes
            // negative. With two opens, the first close moves 2 to 1 and keeps the handle; the
            // second moves 1 to 0 and closes it.
            if (openCount > 0 && --openCount == 0) {
                database.close();
            }
        }
    }

    // 북마크 삭제
    public boolean deleteBookmark(long _id) {
        // Returns true when a bookmark with this _id was removed, false when none matched.
        return database.delete(PushHistoryContract.PushHistoryColumns.BOOKMARK_TABLE,
                PushHistoryContract.PushHistoryColumns._ID + " =" + _id,
                null) > 0;
    }

    // 푸시 히스토리 삭제
    public boolean deletePushHistory(long _id) {
        return database.delete(PushHistoryContract.PushHistoryColumns.TABLE_NAME,
                PushHistoryContract.PushHistoryColumns._ID + " =" + _id,
                null) > 0;
    }

    public boolean deleteByContact(String studentNumber) {
        // Deletes every history row whose key equals the argument, which is bound as a parameter,
        // and returns true if any row went.
        return database.delete(PushHistoryContract.PushHistoryColumns.TABLE_NAME,
                PushHistoryContract.PushHistoryColumns.KEY + " = ?",
                new String[]{studentNumber}) > 0;
    }

    // 히스토리의 모든 푸시 가져옴
    public Cursor getAllPushHistory() {
        // There is no ORDER BY, so rows come back in SQLite's own order, while
        // getAllPushHistoryDesc sorts newest first by _id. Both include rows hidden with use_yn
        // 'N'.
        return database.query(PushHistoryContract.PushHistoryColumns.TABLE_NAME, null, null, null, null, null, null);
    }

    public Cursor getAllPushHistoryDesc() {
        String query = "select * from " + PushHistoryContract.PushHistoryColumns.TABLE_NAME + " order by _id desc";
        return database.rawQuery(query, null);
    }

    // 북마크 테이블 페이지 단위로 가져옴
    public Cursor getBookmarkPage(int page) {
        int countPerPage = 10;
        int offsetPage = page;
        // LIMIT takes "offset, count", and page is used as the row offset itself. Page 0 returns
        // the 10 newest bookmarks; page 20 skips 20 rows and returns up to the next 10.
        String query = "select * from " + PushHistoryContract.PushHistoryColumns.BOOKMARK_TABLE
                + " order by _id desc limit " + offsetPage + ", " + countPerPage;
        return database.rawQuery(query, null);
    }

    // 특정 푸시 가져옴
    public Cursor getPushHistory(long _id) {
        Cursor c = database.query(PushHistoryContract.PushHistoryColumns.TABLE_NAME,
                null, PushHistoryContract.PushHistoryColumns._ID + " = " + _id,
                null, null, null, null);

        // Positions the cursor on the first row only when the _id matched; otherwise the cursor
        // has count 0, and callers must check that before reading.
        if (c != null && c.getCount() != 0)
            c.moveToFirst();
        return c;
    }

    public Cursor getAddressByName(String name) {
        // 이름(북마크 제목)으로 주소(북마크 URL)가 든 북마크 행을 찾는다
        String query = "select * from " + PushHistoryContract.PushHistoryColumns.BOOKMARK_TABLE
                + " where " + PushHistoryContract.PushHistoryColumns.BOOKMARK_TITLE + " = ?";
        // The title is a bound parameter, so one containing quotes still matches; every bookmark
        // with exactly that title is returned.
        return database.rawQuery(query, new String[]{name});
    }

    /**
     * The queries hide rows whose use_yn is 'N', and also rows where it is NULL, because a
     * comparison with NULL is not true in SQL. Ordering by _id descending puts the newest push
     * first, five per page.
     */
    public Cursor getPushHistoryPage(String page) {
        Cursor c;
        int FETCH_COUNT = 5;
        if (page.equals(0)) {
            String query = "0," + FETCH_COUNT;
            c = database.query(false,
                    PushHistoryContract.PushHistoryColumns.TABLE_NAME,
                    null, PushHistoryContract.PushHistoryColumns.USE_YN + " != 'N'",
                    null,
                    null,
                    null,
                    PushHistoryContract.PushHistoryColumns._ID + " desc",
                    query);
        } else {
            // The page string is parsed and multiplied by the page size. Page "2" gives offset 10,
            // so the limit "10,5" returns the 11th to 15th visible rows. A non-numeric page throws
            // NumberFormatException.
            int currentCursor = Integer.parseInt(page) * FETCH_COUNT;
            c = database.query(false,
                    PushHistoryContract.PushHistoryColumns.TABLE_NAME,
                    null, PushHistoryContract.PushHistoryColumns.USE_YN + " != 'N'",
                    null,
                    null,
                    null,
                    PushHistoryContract.PushHistoryColumns._ID + " desc",
                    String.valueOf(currentCursor) + "," + FETCH_COUNT);
        }

        return c;
    }

    public Cursor getPushHistoryCount() {

        // Counts every history row, including those hidden by use_yn 'N', so it can exceed what
        // the paged query shows.
        return database.rawQuery("select count(*) from " + PushHistoryContract.PushHistoryColumns.TABLE_NAME, null);
    }

    public long insertBookmark(String title, String url, String imgUrl) {
        ContentValues values = new ContentValues();

        try {
            // The title is URL-decoded before storing, e.g. "My%20Page" or "My+Page" becomes "My
            // Page"; url and imgUrl are stored as given. A malformed escape such as a lone "%"
            // makes decode throw IllegalArgumentException, which is not caught here.
            title = URLDecoder.decode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset were rejected, the title would be stored undecoded.
            e.printStackTrace();
        }
        values.put(PushHistoryContract.PushHistoryColumns.BOOKMARK_TITLE, title);
        values.put(PushHistoryContract.PushHistoryColumns.BOOKMARK_URL, url);
        values.put(PushHistoryContract.PushHistoryColumns.BOOKMARK_IMGURL, imgUrl);

        return database.insert(PushHistoryContract.PushHistoryColumns.BOOKMARK_TABLE, null, values);
    }

    // Insert method
    public long insertPushHistory(String msg,
                                  String title,
                                  String imgUrl,
                                  String regDate,
                                  String key,
                                  String loadUrl,
                                  String ctp,
                                  String use_yn,
                                  String silent_yn
    ) {

        // Each argument is stored as given, so a null use_yn or silent_yn is written as NULL
        // instead of taking the column default. A null in a NOT NULL column makes insert return
        // -1; otherwise the new _id is returned.
        ContentValues values = new ContentValues();

        values.put(PushHistoryContract.PushHistoryColumns.MSG, msg);
        values.put(PushHistoryContract.PushHistoryColumns.TITLE, title);
        values.put(PushHistoryContract.PushHistoryColumns.IMGURL, imgUrl);
        values.put(PushHistoryContract.PushHistoryColumns.REGDATE, regDate);
        values.put(PushHistoryContract.PushHistoryColumns.KEY, key);
        values.put(PushHistoryContract.PushHistoryColumns.LOADURL, loadUrl);
        values.put(PushHistoryContract.PushHistoryColumns.CTP, ctp);
        values.put(PushHistoryContract.PushHistoryColumns.USE_YN, use_yn);
        values.put(PushHistoryContract.PushHistoryColumns.SILENT_YN, silent_yn);

        return database.insert(PushHistoryContract.PushHistoryColumns.TABLE_NAME, null, values);
    }

    // db 열기
    public PushHistoryDb open() throws SQLException {

        synchronized (PushHistoryDb.class) {
            // A handle on another file (the app's data directory changed) is not reused.
            if (database == null || !database.isOpen()
                    || !context.getDatabasePath(DATABASE_NAME).getPath().equals(database.getPath())) {
                // The count restarts for the new handle, so this call leaves it at 1.
                openCount = 0;
                dbHelper = new PushHistoryOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
                // getWritableDatabase runs onCreate for a new file, or onUpgrade when the stored
                // version is below 5, before returning.
                database = dbHelper.getWritableDatabase();
            }
            openCount++;
        }

        return this;
    }

    public boolean updateBookmarkTitle(long _id, String bookmark_title) {
        ContentValues values = new ContentValues();
        values.put(PushHistoryContract.PushHistoryColumns.BOOKMARK_TITLE, bookmark_title);
        // Stores the title as passed, without the URL decoding that insertBookmark applies.
        return database.update(PushHistoryContract.PushHistoryColumns.BOOKMARK_TABLE, values, PushHistoryContract.PushHistoryColumns._ID + " =" + _id, null) > 0;
    }

    // check_yn 업데이트
    public boolean updateCheckYn(long _id, String checkYn) {
        ContentValues values = new ContentValues();
        values.put(PushHistoryContract.PushHistoryColumns.CHECK_YN, checkYn);
        // Writes check_yn as given and returns true when the row with this _id was updated.
        return database.update(PushHistoryContract.PushHistoryColumns.TABLE_NAME, values, PushHistoryContract.PushHistoryColumns._ID + " =" + _id, null) > 0;
    }

    // 키가 같은 메시지 use_yn 업데이트
    public boolean updateUseYnByKey(String key, String useYn) {

        ContentValues values = new ContentValues();
        values.put(PushHistoryContract.PushHistoryColumns.USE_YN, useYn);

        // Every row sharing the key gets the same use_yn; setting 'N' hides all of them from
        // getPushHistoryPage.
        return database.update(PushHistoryContract.PushHistoryColumns.TABLE_NAME, values, PushHistoryContract.PushHistoryColumns.KEY + " = ?", new String[]{key}) > 0;
    }

    // 키가 같으면 새로운 메시지로 교체
    public boolean updatePushByKey(String msg, String title, String key, String imgUrl, String loadUrl) {

        ContentValues values = new ContentValues();
        values.put(PushHistoryContract.PushHistoryColumns.MSG, msg);
        values.put(PushHistoryContract.PushHistoryColumns.TITLE, title);
        values.put(PushHistoryContract.PushHistoryColumns.IMGURL, imgUrl);
        values.put(PushHistoryContract.PushHistoryColumns.LOADURL, loadUrl);

        // Changes msg, title, imgurl and loadurl on all rows with the key and leaves regdate,
        // check_yn, ctp and use_yn untouched. No row is inserted when the key is unknown, and the
        // false result tells the caller so.
        return database.update(PushHistoryContract.PushHistoryColumns.TABLE_NAME, values, PushHistoryContract.PushHistoryColumns.KEY + " = ?", new String[]{key}) > 0;
    }

    // 키가 같으면 새로운 메시지로 교체, ctp 를 Y 로 기록
    public boolean updatePushWithCtp(String msg, String title, String key, String imgUrl, String loadUrl) {

        ContentValues values = new ContentValues();
        values.put(PushHistoryContract.PushHistoryColumns.MSG, msg);
        values.put(PushHistoryContract.PushHistoryColumns.TITLE, title);
        values.put(PushHistoryContract.PushHistoryColumns.IMGURL, imgUrl);
        values.put(PushHistoryContract.PushHistoryColumns.LOADURL, loadUrl);
        // Same update as updatePushByKey, except that ctp is also set to 'Y' on every matched row.
        values.put(PushHistoryContract.PushHistoryColumns.CTP, "Y");

        return database.update(PushHistoryContract.PushHistoryColumns.TABLE_NAME, values, PushHistoryContract.PushHistoryColumns.KEY + " = ?", new String[]{key}) > 0;
    }

    private class PushHistoryOpenHelper extends SQLiteOpenHelper {

        public PushHistoryOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "Upgrading from version onCreate");
            // A new file gets the full version 5 schema at once, so onUpgrade does not run for it.
            db.execSQL(PushHistoryContract.PushHistoryColumns.CREATE_PUSHHISTORY_TABLE);
            db.execSQL(PushHistoryContract.PushHistoryColumns.CREATE_BOOKMARK_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppUtils.logMessage(AppUtils.LogLevel.DEBUG, "Upgrading from version " + oldVersion
                    + " to " + newVersion);

            // Only oldVersion selects a case, and every case ends in break, so each case holds the
            // whole path from its version to 5. Version 1 adds every column from loadurl on, 2
            // starts at ctp, 3 at use_yn, and 4 only adds the bookmark table. A schema change has
            // to go into every case, and an oldVersion with no case changes nothing.
            switch (oldVersion) {
                case 1:
                    try {
                        // If a statement throws before setTransactionSuccessful, endTransaction in
                        // finally rolls back every change in the case. Only IllegalStateException
                        // is caught; an SQLException from execSQL propagates to
                        // getWritableDatabase after the rollback.
                        db.beginTransaction();
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN loadurl text ");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN check_yn text default 'N'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN ctp text ");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN use_yn text default 'Y'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN silent_yn text default 'N'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subtext1 text default 'N'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subtext2 text default 'N'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subint1 INTEGER default 0 ");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subint2 INTEGER default 0 ");
                        // Sets use_yn to 'Y' and silent_yn to 'N' on every existing row, so old
                        // pushes stay visible in the paged query and are not treated as silent.
                        db.execSQL("UPDATE " +
                                PushHistoryContract.PushHistoryColumns.TABLE_NAME +
                                " set " +
                                PushHistoryContract.PushHistoryColumns.USE_YN +
                                " = 'Y'");
                        db.execSQL("UPDATE " +
                                PushHistoryContract.PushHistoryColumns.TABLE_NAME +
                                " set " +
                                PushHistoryContract.PushHistoryColumns.SILENT_YN +
                                " = 'N'");
                        db.execSQL(PushHistoryContract.PushHistoryColumns.CREATE_BOOKMARK_TABLE);

                        db.setTransactionSuccessful();
                    } catch (IllegalStateException e) {
                        AppUtils.logMessage(AppUtils.LogLevel.DEBUG, e.getMessage());
                    } finally {
                        db.endTransaction();
                    }
                    break;

                case 2:
                    try {
                        db.beginTransaction();

                        // Starts at ctp, treating loadurl and check_yn as already present in a
                        // version 2 file.
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN ctp text ");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN use_yn text default 'Y'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN silent_yn text default 'N'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subtext1 text default 'N'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subtext2 text default 'N'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subint1 INTEGER default 0 ");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subint2 INTEGER default 0 ");
                        db.execSQL("UPDATE " +
                                PushHistoryContract.PushHistoryColumns.TABLE_NAME +
                                " set " +
                                PushHistoryContract.PushHistoryColumns.USE_YN +
                                " = 'Y'");
                        db.execSQL("UPDATE " +
                                PushHistoryContract.PushHistoryColumns.TABLE_NAME +
                                " set " +
                                PushHistoryContract.PushHistoryColumns.SILENT_YN +
                                " = 'N'");
                        db.execSQL(PushHistoryContract.PushHistoryColumns.CREATE_BOOKMARK_TABLE);

                        db.setTransactionSuccessful();
                    } catch (IllegalStateException e) {
                        AppUtils.logMessage(AppUtils.LogLevel.DEBUG, e.getMessage());
                    } finally {
                        db.endTransaction();
                    }

                    break;

                case 3:
                    try {
                        db.beginTransaction();

                        // Starts at use_yn, treating ctp as already present in a version 3 file.
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN use_yn text default 'Y'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN silent_yn text default 'N'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subtext1 text default 'N'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subtext2 text default 'N'");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subint1 INTEGER default 0 ");
                        db.execSQL("ALTER TABLE " + PushHistoryContract.PushHistoryColumns.TABLE_NAME
                                + " ADD COLUMN subint2 INTEGER default 0 ");
                        db.execSQL("UPDATE " +
                                PushHistoryContract.PushHistoryColumns.TABLE_NAME +
                                " set " +
                                PushHistoryContract.PushHistoryColumns.USE_YN +
                                " = 'Y'");
                        db.execSQL("UPDATE " +
                                PushHistoryContract.PushHistoryColumns.TABLE_NAME +
                                " set " +
                                PushHistoryContract.PushHistoryColumns.SILENT_YN +
                                " = 'N'");
                        db.execSQL(PushHistoryContract.PushHistoryColumns.CREATE_BOOKMARK_TABLE);


                        db.setTransactionSuccessful();
                    } catch (IllegalStateException e) {
                        AppUtils.logMessage(AppUtils.LogLevel.DEBUG, e.getMessage());
                    } finally {
                        db.endTransaction();
                    }

                    break;
                case 4:
                    try {
                        db.beginTransaction();
                        // new table for bookmark
                        db.execSQL(PushHistoryContract.PushHistoryColumns.CREATE_BOOKMARK_TABLE);
                        db.setTransactionSuccessful();
                    } catch (IllegalStateException e) {
                        AppUtils.logMessage(AppUtils.LogLevel.DEBUG, e.getMessage());
                    } finally {
                        db.endTransaction();
                    }

                    break;
            }
        }
    }
}
