/*
 * SQLite helper whose database holds one table, employee2, with a single text column of
 * timestamps; onCreate builds it on first open, and onUpgrade leaves the schema as it is when the
 * version rises.
 */
package com.aldevia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// the app-open timestamps that wait to be reported to the server
public class Employee extends SQLiteOpenHelper {

    public Employee(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key, so a repeated timestamp gives a second row.
        db.execSQL("create table employee2(timestamp text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
