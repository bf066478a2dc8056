/*
 * Runs database work during construction: execute gets a readable or writable handle, exceptions
 * are printed rather than rethrown, and the helper then closes the handle.
 */
package com.mivivik.retailpay.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mivivik.retailpay.helpers.Utils;

public abstract class DatabaseAction {


	public DatabaseAction(Context context, boolean useWritable){
		Utils.out("DatabaseAction "+this);
		SQLiteDatabase sqld=null;
		DatabaseHelper db=null;
		try{
			db = new DatabaseHelper(context);
			
			if (useWritable) sqld = db.getWritableDatabase();
			else sqld = db.getReadableDatabase();
			execute(sqld);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Goes through DatabaseHelper.close(sqld), which leaves the shared transaction handle
			// open while a transaction is running.
			if (db != null) db.close(sqld);
		}
	}
	
	public abstract void execute(SQLiteDatabase sqld) throws Exception;
	
}
