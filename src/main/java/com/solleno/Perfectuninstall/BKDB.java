/*
 * Stores rows of app data (icon bytes, package name, app name and a time) in the SQLite database
 * "backup", table titles_bak. A caller constructs it, calls open() to get the writable handle,
 * runs inserts, queries, updates or deletes, and then calls close(). Every data method uses the db
 * field, which only open() assigns, so calling one first throws NullPointerException. getData
 * converts the current row of a cursor from getAllTitles or getTitle into a saveData, reading
 * columns by position.
 */
package com.solleno.Perfectuninstall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BKDB {
	
	    /**
	     * These column names are shared by the create statement, the ContentValues keys and the
	     * query projections, so they must stay in agreement.
	     */
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_ICON = "icon";
	    public static final String KEY_PKNAME = "pkname";
	    public static final String KEY_APPNAME = "appname";
	    public static final String KEY_TIME = "times";
	    
	    
	    private static final String TAG = "DBAdapter"; 
	    
	 
	    private static final String DATABASE_NAME = "backup";
	    private static final String DATABASE_TABLE = "titles_bak";
	    private static final int DATABASE_VERSION = 1;
	    
	    
	    
	    /**
	     * With AUTOINCREMENT, SQLite never reuses the id of a deleted row, so a stored id cannot
	     * later point at a different app.
	     */
	    private static final String DATABASE_CREATE =
	        "create table titles_bak (_id integer primary key autoincrement, "
	        + "icon text not null, pkname text not null, appname text not null, "
	        + "times text not null);";
	    
	    private final Context context; 
	    
	    /**
	     * Created in the constructor. Opening the database is deferred until open().
	     */
	    private DatabaseHelper DBHelper;
	    private SQLiteDatabase db;
	 
	    public BKDB(Context ctx){
	        this.context = ctx;
	        DBHelper = new DatabaseHelper(context);
	    }
	        
	    /**
	     * The helper creates the file on the first getWritableDatabase call and runs onCreate
	     * then. onUpgrade runs only if the stored version is lower than DATABASE_VERSION.
	     */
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
	            // Dropping and recreating the table discards every saved row, as the warning above
	            // says.
	            db.execSQL("DROP TABLE IF EXISTS titles_bak");
	            onCreate(db);
	        }
	    }
	      
	  
	    /**
	     * Returns this so that construction and opening can be chained in one expression.
	     */
	    public BKDB open() throws SQLException {
	        db = DBHelper.getWritableDatabase();
	        return this;
	    }
	 
	    public void close() {
	        DBHelper.close();
	    }
	 
	    
	 
	    /**
	     * Returns the new row's _id, or -1 if SQLite rejected the insert. Every column is declared
	     * NOT NULL, so a null argument makes the insert fail.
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
	        // True only when a row with that id existed and was removed.
	        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	    }
	        
	    public void deleteAllTitle() {
	        // A null where clause deletes every row in the table.
	        db.delete(DATABASE_TABLE, null, null);
	    }
	    
	 
	    
	    /**
	     * No selection or ordering is given, so every row comes back in SQLite's own order. The
	     * cursor starts before the first row and must be moved before getData.
	     */
	    public Cursor getAllTitles() {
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
	            // moveToFirst returns false when no row matches. The caller must check the
	            // cursor's count before calling getData.
	            mCursor.moveToFirst();
	        }
	        return mCursor;
	    }
	 
	 
	    /**
	     * Overwrites all four data columns of the row. Returns true only if a row with rowId
	     * matched.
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
	     * Reads indexes 0 to 4, matching the projection order _id, icon, pkname, appname, times.
	     * Reordering the projection would put the wrong column into each field.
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
