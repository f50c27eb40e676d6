package com.norlavex.platform.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.platform.a.AGPPlayer;

/**
 * The player store over AGPDatabase. Close it with close() when done.
 */
public class AGPDBManager {
    private final AGPDatabase database;
    private final SQLiteDatabase db;

    public AGPDBManager(Context context) {
        database = new AGPDatabase(context);
        db = database.getWritableDatabase();
    }

    public Cursor query(String table, String selection, String[] args) {
        return db.query(table, null, selection, args, null, null, null);
    }

    /**
     * @return true when any player is stored
     */
    public boolean hasPlayer() {
        return DatabaseUtils.queryNumEntries(db, AGPDatabase.TABLE) > 0;
    }

    /**
     * @return all players, the last-used one first
     */
    public Cursor queryPlayers() {
        return db.query(AGPDatabase.TABLE, null, null, null, null, null, "is_last DESC, _id DESC");
    }

    public void close() {
        database.close();
    }

    /**
     * Clears the last-used mark.
     */
    public void clearLastPlayer() {
        ContentValues values = new ContentValues();
        values.put("is_last", 0);
        db.update(AGPDatabase.TABLE, values, null, null);
    }

    /**
     * Deletes the players of this EGLS account.
     */
    public void deleteEglsAccount(String eglsAccount) {
        delete("egls_account", eglsAccount);
    }

    /**
     * Deletes the players whose column equals value.
     */
    public void delete(String column, String value) {
        db.delete(AGPDatabase.TABLE, column + "=?", new String[]{value});
    }

    /**
     * Stores the player as the last used.
     */
    public void insertPlayer(AGPPlayer player) {
        ContentValues values = new ContentValues();
        values.put("account_type", player.a());
        values.put("login_type", player.b());
        values.put("user_account", player.c());
        values.put("egls_account", player.d());
        values.put("user_password", player.e());
        values.put("egls_uid", player.f());
        values.put("channel_uid", player.g());
        values.put("egls_token", player.h());
        values.put("channel_token", player.i());
        values.put("extra_1", player.j());
        values.put("extra_2", player.k());
        values.put("extra_3", player.l());
        values.put("is_last", 1);
        db.insert(AGPDatabase.TABLE, null, values);
    }
}
