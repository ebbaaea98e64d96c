/*
 * Stores map points in tPoint and finds the IDs of those inside a lat/lng box. One shared instance
 * is handed out. Writes go through the inherited writable handle, and the box query goes through
 * the read-only one.
 */
package com.tornetia.um.travel.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.baidu.mapapi.model.LatLng;
import com.tornetia.um.travel.domain.Point;
import com.tornetia.um.travel.util.Pair;

import java.util.HashSet;

public class PointHelper extends Database  {

    /**单实例**/
    private static PointHelper instance = null;
    private PointHelper(Context context) {
        super(context);
    }
    /**
     * The first call's context builds the instance; later calls return it and ignore their
     * argument.
     */
    public static PointHelper getInstance(
            Context context) {
        if (instance == null) {
            instance = new PointHelper(context);
        }
        return instance;
    }

    /**
     * A null where clause deletes every row; the result is how many rows were removed.
     */
    public int clear(){
        return database.delete("tPoint", null, null);
    }

    /**
     * Returns the new row ID, or -1 if the insert fails, for example when the ID already exists.
     */
    public long insert(Point point){
        ContentValues cv = composeValues(point);
        return this.database.insert("tPoint", null, cv);
    }

    /**
     * Replaces the whole table. Existing rows are deleted first, then all points go in inside one
     * transaction through one precompiled statement. A repeated ID makes execute throw, and the
     * transaction's rows are rolled back.
     */
    public void insert(Iterable<? extends Point> points){
        // This delete runs before the transaction begins, so it stays in effect even if the
        // inserts below are rolled back.
        this.clear();
        String sql = "INSERT INTO tPoint(ID,Lat,Lng) VALUES (?,?,?);";
        SQLiteStatement stat = database.compileStatement(sql);
        database.beginTransaction();
        try {
            for(Point point:points) {
                stat.clearBindings();
                stat.bindString(1,point.getId());
                stat.bindDouble(2,point.getLatLng().latitude);
                stat.bindDouble(3,point.getLatLng().longitude);
                stat.execute();
            }
            database.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached; the statement is then closed
            // whether or not the loop threw.
            database.endTransaction();
            stat.close();
        }
    }

    public HashSet<String> getStaIdsInRect(Pair<LatLng, LatLng> rect){
        // Corners may come in any order: for (30, 121) and (29, 120) the box becomes lat 29..30
        // and lng 120..121.
        double minLat = Math.min(rect.first.latitude,rect.second.latitude);
        double maxLat = Math.max(rect.first.latitude,rect.second.latitude);
        double minLng = Math.min(rect.first.longitude,rect.second.longitude);
        double maxLng = Math.max(rect.first.longitude, rect.second.longitude);

        // BETWEEN includes both edges, so points exactly on the border count; no match gives an
        // empty set.
        Cursor c = databaseRO.rawQuery("select ID from tPoint where Lat between ? and ? and lng between ? and ?",
                new String[]{String.valueOf(minLat),String.valueOf(maxLat)
                ,String.valueOf(minLng),String.valueOf(maxLng)});
        HashSet<String> staIds = new HashSet<>();
        while (c.moveToNext())
            staIds.add(c.getString(0));
        c.close();
        return staIds;
    }

    private ContentValues composeValues(Point point){
        ContentValues cv = new ContentValues();
        cv.put("ID",point.getId());
        cv.put("Lat",point.getLatLng().latitude);
        cv.put("Lng",point.getLatLng().longitude);
        return cv;
    }
}
