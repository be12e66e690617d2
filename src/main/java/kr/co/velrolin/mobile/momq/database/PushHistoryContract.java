/*
 * Defines the names and CREATE statements for the two tables of the push history database:
 * pushhistory, with one row per received push, and bookmark, with saved pages. PushHistoryDb runs
 * both statements when it creates the file and reruns the bookmark one during upgrades. DeliveryDb
 * also runs the bookmark statement in its own file.
 */
package kr.co.velrolin.mobile.momq.database;

import android.provider.BaseColumns;

// Contract class for interacting with a pushHistory
public final class PushHistoryContract {

    public PushHistoryContract() {

    }

    /* Inner class that defines the Table contents */
    public static final class PushHistoryColumns implements BaseColumns {
        public static final String TABLE_NAME = "pushhistory";

        public static final String MSG = "msg";
        public static final String TITLE = "title";
        public static final String IMGURL = "imgurl";
        public static final String REGDATE = "regdate";
        public static final String KEY = "key";
        public static final String LOADURL = "loadurl";
        public static final String CHECK_YN = "check_yn";
        public static final String CTP = "ctp";
        public static final String USE_YN = "use_yn";
        public static final String SILENT_YN = "silent_yn";
        public static final String SUBTEXT1 = "subtext1";
        public static final String SUBTEXT2 = "subtext2";
        public static final String SUBINT1 = "subint1";
        public static final String SUBINT2 = "subint2";

        public static final String BOOKMARK_TABLE = "bookmark";
        public static final String BOOKMARK_TITLE = "bookmark_title";
        public static final String BOOKMARK_URL = "bookmark_url";
        public static final String BOOKMARK_IMGURL = "bookmark_imgurl";

        /**
         * title, msg, imgurl, key and regdate are NOT NULL, so inserting a null in any of them
         * fails. The other columns take their defaults only when omitted from an insert, e.g.
         * use_yn becomes 'Y', check_yn and silent_yn 'N', and subint1 0.
         */
        public static final String CREATE_PUSHHISTORY_TABLE =
                "create table " + TABLE_NAME + "(" +
                        _ID + " integer primary key autoincrement, "
                        + TITLE + " text not null , "
                        + MSG + " text not null , "
                        + IMGURL + " text not null , "
                        + KEY + " text not null , "
                        + LOADURL + " text , "
                        + CHECK_YN + " text default 'N', "
                        + REGDATE + " text not null , "
                        + CTP + " text , "
                        + USE_YN + " text default 'Y' , "
                        + SILENT_YN + " text default 'N' , "
                        + SUBTEXT1 + " text default 'N' , "
                        + SUBTEXT2 + " text default 'N' , "
                        + SUBINT1 + " INTEGER default 0 , "
                        + SUBINT2 + " INTEGER default 0 " +
                        ");";

        /**
         * IF NOT EXISTS lets this run again on a file that already has the table, which the
         * upgrade cases and DeliveryDb rely on.
         */
        public static final String CREATE_BOOKMARK_TABLE =
                "create table if not exists " + BOOKMARK_TABLE + "(" +
                        _ID + " integer primary key autoincrement, "
                        + BOOKMARK_TITLE + " text , "
                        + BOOKMARK_URL + " text , "
                        + BOOKMARK_IMGURL + " text );";
    }
}
