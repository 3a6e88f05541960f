/*
 * Records order numbers in a local SQLite table, one row per order_sn along with the current user
 * id and the creation time in milliseconds. insertExtraOrder opens a helper on Constant.activity,
 * inserts, and closes the helper on every call.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravalio.platform.android.Constant;

/** The order numbers of the orders made on this device, kept so that they can be looked up later. */
public class ExtraOrderDBManager extends SQLiteOpenHelper {

    /**
     * Private, so the database is opened only through insertExtraOrder. Using the application
     * context keeps the helper from holding an activity.
     */
    private ExtraOrderDBManager(Context context) {
        super(context.getApplicationContext(), "xinyd_order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE extra_order (order_sn TEXT PRIMARY KEY, user_id TEXT, create_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void insertExtraOrder(String orderSn) {
        ContentValues values = new ContentValues();
        values.put("order_sn", orderSn);
        values.put("user_id", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId());
        values.put("create_time", System.currentTimeMillis());
        try (ExtraOrderDBManager db = new ExtraOrderDBManager(Constant.activity)) {
            // CONFLICT_IGNORE keeps the first row for an order_sn, so inserting the same number
            // again changes nothing, including create_time.
            db.getWritableDatabase().insertWithOnConflict("extra_order", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
}
