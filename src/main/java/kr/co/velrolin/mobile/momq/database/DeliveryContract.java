/*
 * Names the delivery table and its columns and builds the CREATE TABLE statement that DeliveryDb
 * runs when its database file is first created. Callers refer to columns through these constants
 * rather than literal names.
 */
package kr.co.velrolin.mobile.momq.database;

import android.provider.BaseColumns;

public final class DeliveryContract {

    public DeliveryContract() {
    }

    public static final class DeliveryColumns implements BaseColumns {
        public static final String TABLE_NAME = "deliverydb";

        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String STATE = "state";
        public static final String TITLE = "title";
        public static final String NUM = "num";
        public static final String DATE = "date";
        public static final String DELI_SELF = "deli_self";
        public static final String DELI_COMPLETE = "deli_complete";
        public static final String ORDER_MANAGER = "order_manager";

        /**
         * Every data column is text and NOT NULL, so SQLite rejects an insert that leaves any of
         * the nine values null. The _ID key comes from BaseColumns and is assigned by
         * autoincrement.
         */
        public static final String CREATE_TABLE =
                "create table " + TABLE_NAME + "("
                        + _ID + " integer primary key autoincrement, "
                        + NAME + " text not null , "
                        + NUMBER + " text not null , "
                        + STATE + " text not null , "
                        + TITLE + " text not null , "
                        + NUM + " text not null , "
                        + DATE + " text not null , "
                        + DELI_SELF + " text not null , "
                        + DELI_COMPLETE + " text not null , "
                        + ORDER_MANAGER + " text not null " + ");";
    }
}
