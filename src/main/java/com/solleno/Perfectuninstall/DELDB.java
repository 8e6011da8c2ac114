/*
 * Keeps a second, separate SQLite store, database "retrieve" with table titles_del, using the same
 * five columns and methods as the backup store. Call open() to assign the writable db handle
 * before any insert, query, update or delete, and close() when done. Without open(), those methods
 * hit a null db. getData maps the cursor's current row into a saveData by column index, in the
 * same order that both queries request.
 */
package com.solleno.Perfectuninstall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DELDB {
	
    /**
     * Column keys used by the schema string, the ContentValues puts and the projections. Renaming
     * one means changing DATABASE_CREATE too.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ICON = "icon";
    public static final String KEY_PKNAME = "pkname";
    public static final String KEY_APPNAME = "appname";
    public static final String KEY_TIME = "times";
    
    
    private static final String TAG = "DBAdapter"; 
    
 
    private static final String DATABASE_NAME = "retrieve";
    private static final String DATABASE_TABLE = "titles_del";
    private static final int DATABASE_VERSION = 1;
    
    
    
    /**
     * AUTOINCREMENT keeps ids unique over the table's lifetime, even after rows are deleted.
     */
    private static final String DATABASE_CREATE =
        "create table titles_del (_id integer primary key autoincrement, "
        + "icon text not null, pkname text not null, appname text not null, "
        + "times text not null);";
    
    private final Context context; 
    
    /**
     * The helper is built eagerly, but the database file is opened or created only when open()
     * calls getWritableDatabase.
     */
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
 
    public DELDB(Context ctx){
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    private static class DatabaseHelper extends SQLiteOpenHelper{
        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
 
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }
 
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
            Log.w(TAG, "Upgrading database from version " + oldVersion 
                    + " to "
                    + newVersion + ", which will destroy all old data");
            // A version change wipes the table before recreating it, so no rows survive an
            // upgrade.
            db.execSQL("DROP TABLE IF EXISTS titles_del");
            onCreate(db);
        }
    }
      
  
    /**
     * Returning this allows chaining, such as new DELDB(ctx).open().
     */
    public DELDB open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }
 
    public void close() {
        DBHelper.close();
    }
 
    
 
    /**
     * Gives the new _id, or -1 if the insert failed. Null values break the NOT NULL constraints,
     * so nothing is stored.
     */
    public long insertTitle(byte[] icon,String pkname, String appname, long time) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ICON, icon);
        initialValues.put(KEY_PKNAME, pkname);
        initialValues.put(KEY_APPNAME, appname);
	    initialValues.put(KEY_TIME, time);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
 
    
    public boolean deleteTitle(long rowId) {
        // The where clause matches on the primary key, so at most one row goes. False means no row
        // had that id.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
        
    public void deleteAllTitle() {
        // Passing null as the where clause clears the whole table.
        db.delete(DATABASE_TABLE, null, null);
    }
    
 
    
    public Cursor getAllTitles() {
        // The result holds all rows, unfiltered and unsorted. Advance the cursor, for example with
        // moveToNext, before reading a row.
        return db.query(DATABASE_TABLE, new String[] {
        		KEY_ROWID, 
        		KEY_ICON,
        		KEY_PKNAME, 
        		KEY_APPNAME,	        		
        		KEY_TIME
        		}, 
                null, 
                null, 
                null, 
                null, 
                null);
    }
 
    public Cursor getTitle(long rowId) throws SQLException {
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                		KEY_ROWID,
                		KEY_ICON, 
                		KEY_PKNAME, 
                		KEY_APPNAME, 
                		KEY_TIME 
                		}, 
                		KEY_ROWID + "=" + rowId, 
                		null,
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            // With no matching id, moveToFirst fails and leaves an empty cursor. getData would
            // then throw, so check the cursor's count first.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
 
 
    /**
     * Every data column is replaced, not just changed ones. The result is true when some row had
     * that id.
     */
    public boolean updateTitle(long rowId,byte[] icon,String pkname, String appname, long time) {
        ContentValues args = new ContentValues();       
        args.put(KEY_ICON, icon);
        args.put(KEY_PKNAME, pkname);
        args.put(KEY_APPNAME, appname);
        args.put(KEY_TIME,time);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    /**
     * Column indexes 0 to 4 follow the projection order of getAllTitles and getTitle. Only the
     * cursor's current row is read.
     */
    public saveData getData(Cursor c){
    	saveData sd = new saveData();    
    	sd.id=c.getInt(0);
    	sd.icon=c.getBlob(1);
    	sd.pkname=c.getString(2);
    	sd.appname=c.getString(3);
    	sd.time=c.getLong(4);
    	return sd;
    }
}
