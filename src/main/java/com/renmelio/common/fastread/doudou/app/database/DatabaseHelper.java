/*
 * Opens the app's SQLite file doudou.db at version 1; onCreate and onUpgrade are empty, so the
 * helper creates, drops and migrates nothing, and raising DB_VERSION leaves existing tables
 * untouched.
 */
package com.renmelio.common.fastread.doudou.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库；各表由使用者自己建(如消息表 message_<用户id>)
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "doudou.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
