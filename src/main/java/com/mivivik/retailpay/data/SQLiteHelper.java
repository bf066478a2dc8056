/*
 * Creates and recreates the SQLite schema for a fixed list of entity classes, one table per class
 * named after the class's simple name. onCreate builds each CREATE TABLE statement by reflecting
 * over the class's fields. onUpgrade drops every listed table and then calls onCreate, so any
 * version change discards all stored rows.
 */
package com.mivivik.retailpay.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String TAG = "DataHelper";

	/**
	 * The same class list decides which field types become INTEGER reference columns.
	 */
	private Class<?>[] mTables;
	
	public SQLiteHelper(Context context, Class<?>[] tables, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
		mTables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for(int i=0; i<mTables.length; i++) {
			createTableFromClass(db, mTables[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, String.format("Upgrading database from %d to %d - all data will be removed!", oldVersion, newVersion));
		for(int i=0; i<mTables.length; i++) {
			dropTableForClass(db, mTables[i]);
		}
		onCreate(db);
	}

	private void createTableFromClass(SQLiteDatabase db, Class<?> cls) {
		final StringBuilder queryBuilder = new StringBuilder();

		Field[] fields = null;
		
		try {
			fields = DataHandler.getDerivedFields(cls);
			
			final String name = cls.getSimpleName();

			queryBuilder.append("CREATE TABLE "+name+" (");
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		}

		// Build a column definition for each annotated field
		boolean firstField = true;
		// Only fields carrying Data and not flagged sqlIgnore become columns. The column name
		// comes from Data.name() when it is non-empty, otherwise from the field name.
		for (Field field : fields) {
			final Data data = field.getAnnotation(Data.class);
			if ( data != null && !data.sqlIgnore()) {
				if (!firstField) {
					queryBuilder.append(", ");
				}

				String columnName = field.getName();
				if (data.name().length() > 0) {
					columnName = data.name();
				}
				
				// Escape everything
				queryBuilder.append("\""+columnName+"\" ");

				// Column types follow the encoding that SQLiteHandler.save uses. int, long and
				// boolean become INTEGER; double becomes REAL; strings, comma-joined lists and
				// JSON maps become TEXT; registered table classes become INTEGER holding the
				// referenced key. Any other type gets no declared type.
				if (field.getType() == int.class) {
					queryBuilder.append("INTEGER");
				} else if (field.getType() == long.class) {
					queryBuilder.append("INTEGER");
				} else if (field.getType() == double.class) {
					queryBuilder.append("REAL");
				} else if (field.getType() == boolean.class) {
					queryBuilder.append("INTEGER");
				} else if (String.class.isAssignableFrom(field.getType())) {
					queryBuilder.append("TEXT");
				} else if (field.getType() == List.class) {
					queryBuilder.append("TEXT");
				} else if (field.getType() == HashMap.class) {
					queryBuilder.append("TEXT");
				} else {
					for (int t = 0; t < mTables.length; t++) {
						if (field.getType() == mTables[t]) {
							queryBuilder.append("INTEGER");
							break;
						}
					}	
				}
				
				if (data.primaryKey()) {
					queryBuilder.append(" PRIMARY KEY");
				}
				// SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY column.
				if (data.autoIncrement()) {
					queryBuilder.append(" AUTOINCREMENT");
				}

				firstField = false;
			}
		}
		queryBuilder.append(");");

		db.execSQL(queryBuilder.toString());
	}

	private void dropTableForClass(SQLiteDatabase db, Class<?> cls) {
		try {
			final String name = cls.getSimpleName();
			
			// IF EXISTS lets the upgrade run even when a listed table was never created.
			db.execSQL("DROP TABLE IF EXISTS "+name);
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		}
	}

}
