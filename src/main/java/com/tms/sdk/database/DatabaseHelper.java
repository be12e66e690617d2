/*
 * Base for SQLite access. A subclass supplies table creation, upgrade and error handling, and gets
 * query, insert, update, delete and statement methods in return. Each operation goes through
 * getDatabase. On first use, getDatabase builds the SQLiteOpenHelper; every call then asks it for
 * a writable database, which is when onCreate2 or onUpgrade2 may run. Exceptions are caught per
 * call and passed to onError.
 */
package com.tms.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite 접근 기반 클래스. 하위 클래스가 databaseName / databaseVersion 을 정하고
 * onCreate2 / onUpgrade2 에서 테이블을 만든다. 데이터베이스는 첫 질의 때 열리므로
 * 하위 클래스 생성자에서 이름을 정해도 된다. 실패는 onError 로 알리고 -1 (또는 null) 을 돌려준다.
 */
public abstract class DatabaseHelper {

	/**
	 * Static, so shared by every subclass and instance: the values in place when an instance first
	 * opens its database are the ones it keeps, and later changes do not affect it.
	 */
	public static String databaseName;
	public static int databaseVersion = 1;

	private final Context context;
	private SQLiteOpenHelper openHelper;

	public DatabaseHelper(Context context) {
		// Holding the application context keeps the helper from holding on to an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	protected abstract void onCreate2(SQLiteDatabase db);

	protected abstract void onUpgrade2(SQLiteDatabase db, int oldVersion, int newVersion);

	protected abstract void onError(Exception ex);

	/**
	 * Synchronized so two threads on first use cannot create two open helpers for the same
	 * database.
	 */
	private synchronized SQLiteDatabase getDatabase() {
		if (openHelper == null) {
			openHelper = new SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					onCreate2(db);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					onUpgrade2(db, oldVersion, newVersion);
				}
			};
		}
		return openHelper.getWritableDatabase();
	}

	public synchronized void close() {
		if (openHelper != null) {
			// openHelper stays set, so a later call reopens the database through
			// getWritableDatabase.
			openHelper.close();
		}
	}

	/**
	 * Cursors returned by the two query methods belong to the caller, who must close them; null
	 * means onError already ran.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return getDatabase().rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			onError(e);
			return null;
		}
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
						String groupBy, String having, String orderBy) {
		try {
			return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (Exception e) {
			onError(e);
			return null;
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		try {
			// insertOrThrow makes constraint failures reach onError; the result is the new row id,
			// or -1 on failure.
			return getDatabase().insertOrThrow(table, nullColumnHack, values);
		} catch (Exception e) {
			onError(e);
			return -1;
		}
	}

	public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return getDatabase().update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			onError(e);
			return -1;
		}
	}

	public long delete(String table, String whereClause, String[] whereArgs) {
		try {
			return getDatabase().delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			onError(e);
			return -1;
		}
	}

	/**
	 * 결과가 없는 SQL 을 값 바인딩과 함께 실행
	 */
	public void executeStatement(String sql, ArrayList<String> params) {
		try {
			// Binds params in order to the ? placeholders; a null list runs the SQL with no
			// bindings.
			getDatabase().execSQL(sql, params == null ? new Object[0] : params.toArray());
		} catch (Exception e) {
			onError(e);
		}
	}

}
