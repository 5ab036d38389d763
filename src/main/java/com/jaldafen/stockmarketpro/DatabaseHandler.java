package com.jaldafen.stockmarketpro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the subscribed user and the ad actions recorded for the reports.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public DatabaseHandler(Context context) {
        super(context, "stockmarketpro.db", null, 1);
    }

    /**
     * Opens the database, creating its tables the first time.
     */
    public void initialize() {
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE users (user_id INTEGER, name TEXT, email TEXT, status INTEGER, app_status INTEGER)");
        db.execSQL("CREATE TABLE actions (id INTEGER PRIMARY KEY AUTOINCREMENT, advertising_id TEXT, source TEXT, type TEXT, revenue REAL, country TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
