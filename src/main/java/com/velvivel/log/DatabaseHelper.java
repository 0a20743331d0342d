/*
 * Wraps SQLiteOpenHelper at version 1. The first writable or readable open runs onCreate, which
 * builds the table from DBAdapter's statement; createDatabase and openDataBase only trigger those
 * opens and discard the handle.
 */
package com.velvivel.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Opens the app's database, creating the dtl_files table on first use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "jsoneditor.db";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBAdapter.CREATE_TABLE_FILES);
    }

    /**
     * Empty: while the version stays 1 this never runs, and a higher version would leave the
     * schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createDatabase() throws IOException {
        getWritableDatabase();
    }

    public void openDataBase() {
        getReadableDatabase();
    }
}
