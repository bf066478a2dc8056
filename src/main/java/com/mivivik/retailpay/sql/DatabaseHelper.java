/*
 * Opens the app's SQLite file and creates or recreates its schema from the static tables registry.
 * It can also keep one writable handle open for a transaction on a dedicated looper thread. While
 * that handle is set, both database getters return it and close(sqld) does nothing. As a result,
 * DatabaseAction work done during a transaction joins it. Callers start with beginTransaction and
 * post work to getTransactionHandler. They finish with commitTransaction or rollbackTransaction
 * run on that thread, which ends the transaction and stops the thread's loop.
 */
package com.mivivik.retailpay.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.mivivik.retailpay.helpers.Utils;

import java.util.Vector;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Per-instance monitor for the handshake between beginTransaction's caller and the transaction
     * thread it starts.
     */
    private Object LOCK = new Object();
	 
    private static final String DATABASE_NAME = "retailpayapp.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Schema registry read by onCreate and onUpgrade. It must be filled before the database file
     * is first opened, because onCreate only runs when the file does not yet exist.
     */
    public static Vector<Table> tables = new Vector<Table>();

    /**
     * Static, so every helper instance sees the same open transaction handle and its handler.
     */
    private static SQLiteDatabase transDB = null;
    private static Handler transHandler = null;
    
    public static void deleteAll(Context c) {
    	new DatabaseAction(c, true) {
			
			@Override
			public void execute(SQLiteDatabase sqld) throws Exception {
				for (Table t : tables) {
				}
			}
		};
    }
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Builds one statement per registered table. For example, table items with fields id
    	// integer and name text gives "create table items(id integer, name text);".
    	for (Table t: tables) {
	    	StringBuffer sb = new StringBuffer();
			sb.append("create table ");
			sb.append(t.getName());
			sb.append("(");
			for (int i = 0; i < t.size(); i++) {
				Field f = t.elementAt(i);
				sb.append(f.getName());
				sb.append(" ");
				sb.append(f.getType());
				if (i < t.size()-1) sb.append(", ");
			}
			sb.append(");");
			String statement = sb.toString();
			Utils.out("Will try to create table:"+statement);
	        db.execSQL(statement);
    	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DATABASE_VERSION is raised above the stored version. It drops each
        // registered table and rebuilds it from the registry.
        Utils.out("Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        for (Table t: tables) {
        	db.execSQL("DROP TABLE IF EXISTS " + t.getName());
        }
        onCreate(db);
    }

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Read-only requests also get the writable transaction handle when one is open.
		SQLiteDatabase sqld = transDB;
		if (transDB==null) sqld = super.getReadableDatabase();
		Utils.out("getReadableDatabase:"+sqld+" thread:"+Thread.currentThread());
		return sqld;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase sqld = transDB;
		if (transDB==null) sqld = super.getWritableDatabase();
		Utils.out("getWritableDatabase:"+sqld+" thread:"+Thread.currentThread());
		return sqld;
	}
	
	public static Handler getTransactionHandler() {
		return transHandler;
	}
	
	public void beginTransaction() {
		// Cleared first so that the wait below waits for the new thread's handler.
		transHandler = null;
		new Thread(new Runnable() { public void run() {
			Utils.out("Transaction thread starting...");
			Looper.prepare();
			Utils.out("BEGIN TRANSACTION");
			// Calls SQLiteOpenHelper's own getter to bypass the overrides, which would return the
			// previous transDB.
			transDB = DatabaseHelper.super.getWritableDatabase();
			transDB.setLockingEnabled(false);
			transDB.beginTransaction();
			synchronized (LOCK ) {
				transHandler = new Handler();
				Utils.out("DatabaseHelper beginTransaction  LOCK.notifyAll();");
				LOCK.notifyAll();
			}
			// Blocks here, running posted work, until commitTransaction or rollbackTransaction
			// quits this thread's looper.
			Looper.loop();
			Utils.out("Transaction thread quitting...");
		}}).start();
		synchronized(LOCK) {
			try{
				// Skips waiting when the thread already created the handler before this block got
				// LOCK. That notify has already fired, so waiting would never return.
				if(transHandler==null){
					Utils.out("DatabaseHelper beginTransaction LOCK.wait();");					
					LOCK.wait();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		Utils.out("DatabaseHelper continue");
	}
	
	public void commitTransaction() {
		Utils.out("COMMIT TRANSACTION");
		if (transDB!=null) {
			transDB.setTransactionSuccessful();
			transDB.endTransaction();
	    	transDB.close();
	    	transDB = null;
	    	transHandler = null;
		}
		// Quits the looper of the calling thread. When this runs through getTransactionHandler,
		// that is the transaction thread, so its Looper.loop() returns and the thread ends.
		Looper.myLooper().quit();
	}
	
	public void rollbackTransaction() {
		Utils.out("ROLLBACK TRANSACTION");
		if (transDB!=null) {
			// Ending without setTransactionSuccessful discards every change made in the
			// transaction.
			transDB.endTransaction();
			transDB.close();
	    	transDB = null;
	    	transHandler = null;
		}
		Looper.myLooper().quit();
	}	
	
	public void close(SQLiteDatabase sqld) {
		if (transDB==null && sqld!=null) {
			Utils.out("closing database:"+sqld+" thread:"+Thread.currentThread());
			sqld.close();
		}
	}
}
