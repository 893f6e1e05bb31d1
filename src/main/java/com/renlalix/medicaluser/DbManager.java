/*
 * Wraps an SQLiteOpenHelper over the database file medicaluser.db, version 1, whose one table,
 * emergency, has the text columns uid, cno and name and no key. Callers must call openConnection
 * before Insert or Select and closeConnection afterwards; the db field holds the writable handle
 * in between.
 */
package com.renlalix.medicaluser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite store: the emergency contacts of each user.
 */
public class DbManager extends SQLiteOpenHelper {
    SQLiteDatabase db;

    public DbManager(Context context) {
        super(context, "medicaluser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table emergency(uid text, cno text, name text)");
    }

    /**
     * This is empty, so raising the version would keep the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openConnection() {
        db = getWritableDatabase();
    }

    public void closeConnection() {
        close();
    }

    public void Insert(String sql, Object... args) {
        db.execSQL(sql, args);
    }

    /**
     * The returned cursor is usable only while the connection is open, so callers read it before
     * closeConnection.
     */
    public Cursor Select(String sql, String... args) {
        return db.rawQuery(sql, args);
    }
}
