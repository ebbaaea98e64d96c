/*
 * Creates and versions the local database, which holds the single tPoint table of point IDs with
 * their latitude and longitude.
 */
package com.tornetia.um.travel.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASENAME = "travel"; //数据库名称
    private final String POINT_CREATE =
            "CREATE TABLE tPoint (ID TEXT PRIMARY KEY, Lat NUMERIC, Lng NUMERIC)";

    private static final int DATABASE_VERSION = 1; // 数据库版本

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASENAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(POINT_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops tPoint and rebuilds it empty, so stored points are lost and
        // must be inserted again.
        sqLiteDatabase.execSQL("drop table "+"tPoint");
        onCreate(sqLiteDatabase);
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path.
        onUpgrade(db,oldVersion,newVersion);
    }
}
