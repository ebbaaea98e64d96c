/*
 * Base for table helpers: the first subclass instance opens the app database once, and every later
 * instance reuses the same static writable and read-only handles.
 */
package com.tornetia.um.travel.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class Database {
    static SQLiteDatabase database;
    static SQLiteDatabase databaseRO;
    protected Context context;

    public Database(Context context) {
        this.context = context;
        if(database == null){
            DatabaseOpenHelper dbOpenHelper =
                    new DatabaseOpenHelper(context);
            database = dbOpenHelper.getWritableDatabase();
            databaseRO = dbOpenHelper.getReadableDatabase();
        }
    }
}
