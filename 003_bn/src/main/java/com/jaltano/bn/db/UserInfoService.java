/*
 * Keeps the accounts of past logins in one SQLite table, through a single static helper that opens
 * against the SDK's current application context and is rebuilt when that context changes. Each
 * public method is synchronized on the class and starts with db(); while no context is set, reads
 * give 0 or an empty list and writes do nothing. save deletes the earlier row with the same key
 * before inserting, so the autoincrement _id grows with each login and getUserList, sorting by it
 * descending, puts the newest first.
 */
package com.jaltano.bn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.utils.BnSdkStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts this device logged in with (SQLite, in the host app's data): type "0" an account
 * kept by username, "1" a phone account kept by number. Each login saves its account again, so the
 * newest login comes first.
 */
public class UserInfoService {
    private static final String TABLE = "bn_user";
    /**
     * Shared by all calls; helperContext records which context this helper was built with.
     */
    private static Helper helper;
    private static Context helperContext;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "bn_user.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when the database file does not exist yet; type is stored as
            // text, "0" or "1".
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, username TEXT, phone TEXT, token TEXT, type TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        Context context = BnSdkStateManager.getInstance().appContext;
        if (context == null) {
            return null;
        }
        // The context is compared by identity; a different one closes the old helper first, so
        // only one helper holds the file at a time.
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new Helper(context);
            helperContext = context;
        }
        // Opens or creates the file on first use and can throw if the database cannot be opened.
        return helper.getWritableDatabase();
    }

    public static synchronized int getCount() {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // COUNT(*) yields one row; the moveToFirst check still falls back to 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The newest accounts first; limit -1 for all of them. */
    public static synchronized List<SqlDataEntity> getUserList(int limit) {
        List<SqlDataEntity> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        // For example, limit 3 becomes "3", the three highest _id values; -1 becomes null, which
        // means no LIMIT; 0 gives an empty list.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "_id DESC", limit < 0 ? null : String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                SqlDataEntity entity = new SqlDataEntity();
                entity.user_id = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                entity.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
                entity.phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
                entity.token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
                entity.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Removes the type 0 account with this username, or the type 1 account with this phone number. */
    public static synchronized void delete(String key, int type) {
        SQLiteDatabase db = db();
        if (db != null && key != null) {
            // Type 1 matches on the phone column, any other type on username; delete("abc", 0)
            // runs "type = ? AND username = ?" with {"0", "abc"}. A null key deletes nothing.
            db.delete(TABLE, "type = ? AND " + (type == 1 ? "phone" : "username") + " = ?", new String[]{String.valueOf(type), key});
        }
    }

    /** Keeps a logged-in account as the newest, in place of its earlier entry. */
    public static synchronized void save(SqlDataEntity entity) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        // Any type other than "1" is saved as a username account. If the key is null, delete
        // removes nothing and the new row is added beside any older one.
        boolean phone = "1".equals(entity.type);
        delete(phone ? entity.phone : entity.username, phone ? 1 : 0);
        ContentValues values = new ContentValues();
        values.put("user_id", entity.user_id);
        values.put("username", entity.username);
        values.put("phone", entity.phone);
        values.put("token", entity.token);
        values.put("type", entity.type);
        // insert reports failure by returning -1, not by throwing, so a failed save goes unnoticed
        // here.
        db.insert(TABLE, null, values);
    }
}
