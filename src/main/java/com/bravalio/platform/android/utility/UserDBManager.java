/*
 * Keeps one row per user id in a local SQLite table with the user type, email and last login time.
 * saveUser writes or replaces the row, getAllUser reads the rows newest first, and deleteUser
 * drops one. Each method opens its own helper and closes it when done.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravalio.platform.android.model.XinydUser;

import java.util.ArrayList;
import java.util.List;

/** The accounts that signed in on this device, the last one first. */
public class UserDBManager extends SQLiteOpenHelper {

    private UserDBManager(Context context) {
        super(context.getApplicationContext(), "xinyd_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (user_id TEXT PRIMARY KEY, user_type INTEGER, email TEXT, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps the user as the last one logged in. */
    public static void saveUser(Context context, XinydUser user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("user_type", user.getUserType());
        values.put("email", user.getEmail());
        values.put("login_time", System.currentTimeMillis());
        try (UserDBManager db = new UserDBManager(context)) {
            // CONFLICT_REPLACE replaces an existing row with the same user_id, so a user who logs
            // in again gets the new login_time and moves to the front of getAllUser.
            db.getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static List<XinydUser> getAllUser(Context context) {
        List<XinydUser> users = new ArrayList<>();
        // Ties on login_time, such as two saves in the same millisecond, are ordered by rowid, and
        // the later insert usually has the larger rowid. The cursor closes before the helper,
        // because resources close in reverse order.
        try (UserDBManager db = new UserDBManager(context);
             Cursor cursor = db.getReadableDatabase().query("user", new String[]{"user_id", "user_type", "email"},
                     null, null, null, null, "login_time DESC, rowid DESC")) {
            while (cursor.moveToNext()) {
                users.add(new XinydUser(cursor.getString(0), cursor.getInt(1), cursor.getString(2)));
            }
        }
        return users;
    }

    public static void deleteUser(Context context, String userId) {
        try (UserDBManager db = new UserDBManager(context)) {
            db.getWritableDatabase().delete("user", "user_id = ?", new String[]{userId});
        }
    }
}
