/*
 * Wraps a SQLite file holding the delivery table. open() builds the helper and stores a writable
 * handle in the static database field; the query, insert, update and delete methods all run on
 * that handle, and close() closes it. Because the field is static, every instance shares whichever
 * handle the latest open() produced, so open() must run before any other method and one close()
 * ends access for all instances. The helper also creates the bookmark table in this same file.
 */
package kr.co.velrolin.mobile.momq.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeliveryDb {

    private static final String DATABASE_NAME = "deliverydb.db";
    private static final int DATABASE_VERSION = 5;
    /**
     * Static and public, and assigned only in open(), so it is null until then and any other
     * method called first throws NullPointerException.
     */
    public static SQLiteDatabase database;
    private Context context;
    private DeliveryOpenHelper dbHelper;

    public DeliveryDb(Context context) {
        this.context = context;
    }

    public void close() {
        database.close();
    }

    public void deleteAll() {
        database.execSQL("DELETE FROM " +
                DeliveryContract.DeliveryColumns.TABLE_NAME + " ");
    }

    /**
     * Returns true when a row with this _ID was removed, false when none matched.
     */
    public boolean deleteById(long id) {
        return database.delete(DeliveryContract.DeliveryColumns.TABLE_NAME,
                DeliveryContract.DeliveryColumns._ID + "=" + id,
                null) > 0;
    }

    /**
     * Deletes every row whose number column equals the argument, which is bound as a parameter,
     * and returns true if at least one row went.
     */
    public boolean deleteByContact(String studentNumber) {
        return database.delete(DeliveryContract.DeliveryColumns.TABLE_NAME,
                DeliveryContract.DeliveryColumns.NUMBER + "=?",
                new String[]{studentNumber}) > 0;
    }

    public Cursor getAll() {
        return database.query(DeliveryContract.DeliveryColumns.TABLE_NAME,
                null, null, null, null, null, null, null);
    }

    public Cursor getById(long id) {
        Cursor c = database.query(DeliveryContract.DeliveryColumns.TABLE_NAME,
                null, DeliveryContract.DeliveryColumns._ID + "=" + id,
                null, null, null, null);

        // The cursor is moved to its first row only when the query matched; with no match it comes
        // back with a count of zero and unpositioned, so callers check getCount() before reading.
        if (c != null && c.getCount() != 0)
            c.moveToFirst();
        return c;
    }

    public Cursor getDeliveryCount() {

        return database.rawQuery("select Count(*) from " + DeliveryContract.DeliveryColumns.TABLE_NAME + " where " +
                DeliveryContract.DeliveryColumns.STATE, null);
    }

    public Cursor getNumberByName(String name) {
        String query = "select * from " + DeliveryContract.DeliveryColumns.TABLE_NAME + " where "
                + DeliveryContract.DeliveryColumns.NAME + "=?";

        // Returns all columns of every row whose name equals the argument, not just the number, so
        // the caller reads the number column from the cursor.
        return database.rawQuery(query, new String[]{name});
    }

    public Cursor updateState(String id, String state) {
        String query = "update " + DeliveryContract.DeliveryColumns.TABLE_NAME + " set " +
                DeliveryContract.DeliveryColumns.STATE + "=? where " +
                DeliveryContract.DeliveryColumns._ID + "=?";
        Cursor c = database.rawQuery(query, new String[]{state, id});
        c.moveToFirst();
        return c;
    }

    // Insert method
    public long insertDelivery(String name,
                               String phoneNumber,
                               String state,
                               String title,
                               String num,
                               String date,
                               String deliSelf,
                               String deliComplete,
                               String orderManager) {
        ContentValues values = new ContentValues();

        values.put(DeliveryContract.DeliveryColumns.NAME, name);
        values.put(DeliveryContract.DeliveryColumns.NUMBER, phoneNumber);
        values.put(DeliveryContract.DeliveryColumns.STATE, state);
        values.put(DeliveryContract.DeliveryColumns.TITLE, title);
        values.put(DeliveryContract.DeliveryColumns.NUM, num);
        values.put(DeliveryContract.DeliveryColumns.DATE, date);
        values.put(DeliveryContract.DeliveryColumns.DELI_SELF, deliSelf);
        values.put(DeliveryContract.DeliveryColumns.DELI_COMPLETE, deliComplete);
        values.put(DeliveryContract.DeliveryColumns.ORDER_MANAGER, orderManager);

        // SQLiteDatabase.insert returns the new row's _ID, or -1 when SQLite rejects the row, for
        // example when any argument is null.
        return database.insert(DeliveryContract.DeliveryColumns.TABLE_NAME, null, values);
    }

    public DeliveryDb open() throws SQLException {

        // A new helper is built on each call; getWritableDatabase creates the file and runs
        // onCreate or onUpgrade as its stored version requires before the handle is stored.
        dbHelper = new DeliveryOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    private class DeliveryOpenHelper extends SQLiteOpenHelper {

        public DeliveryOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DeliveryContract.DeliveryColumns.CREATE_TABLE);
            db.execSQL(PushHistoryContract.PushHistoryColumns.CREATE_BOOKMARK_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the delivery table and its rows, and onCreate then
            // recreates it; the bookmark table stays in place because its statement uses IF NOT
            // EXISTS.
            db.execSQL("DROP TABLE IF EXISTS " + DeliveryContract.DeliveryColumns.TABLE_NAME);
            onCreate(db);
        }

    }
}
