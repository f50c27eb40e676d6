/*
 * Wraps a SQLite database with one table of purchase records. It offers thin insert-or-replace,
 * select-all and delete calls, each of which takes the table name from the caller.
 */
package com.norlavex.socialization.google.play;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地保存的Google支付订单（GooglePlay表），用于补发订单通知
 */
public class IabDBManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "ags_iab.db";
    private static final int DB_VERSION = 1;

    public IabDBManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // orderId is UNIQUE, which makes replace() overwrite the existing row for the same order
        // instead of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS GooglePlay (_id INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT, "
                + "orderId TEXT UNIQUE, signature TEXT, data TEXT, purchaseTime TEXT, extra_1 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 插入订单，orderId相同时替换
     */
    public long tableReplace(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().replace(table, nullColumnHack, values);
    }

    /**
     * Returns every row and column of the table; the caller owns the cursor and must close it.
     */
    public Cursor tableSelectAll(String table) {
        return getReadableDatabase().query(table, null, null, null, null, null, null);
    }

    /**
     * Returns the number of rows removed. A null whereClause removes every row.
     */
    public int tableDelete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public void closeDB() {
        close();
    }
}
