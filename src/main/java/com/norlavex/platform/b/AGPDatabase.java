package com.norlavex.platform.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The players' database: one table PLAYER, a row per account that logged in on this device.
 * is_last marks the row of the last-used player.
 */
public class AGPDatabase extends SQLiteOpenHelper {
    static final String DB_NAME = "egls_agp_player.db";
    static final String TABLE = "PLAYER";

    public AGPDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_type TEXT, login_type TEXT, user_account TEXT, egls_account TEXT, "
                + "user_password TEXT, egls_uid TEXT, channel_uid TEXT, egls_token TEXT, "
                + "channel_token TEXT, extra_1 TEXT, extra_2 TEXT, extra_3 TEXT, "
                + "is_last INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Rows whose column equals value.
     */
    public Cursor query(String column, String value) {
        return getReadableDatabase().query(TABLE, null, column + "=?", new String[]{value},
                null, null, null);
    }

    /**
     * Sets values on the rows whose column equals args[0]; a null column ("null=?") matches none.
     */
    public int update(ContentValues values, String column, String[] args) {
        return getWritableDatabase().update(TABLE, values, column + "=?", args);
    }
}
