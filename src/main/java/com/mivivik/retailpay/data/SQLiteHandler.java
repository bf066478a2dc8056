/*
 * Maps annotated entity classes onto one SQLite table through reflection, using the table name,
 * column names, fields and primary key name that DataHandler sets up. Queries select the quoted
 * column names, and entityFromCursor turns each cursor row back into a new instance. save flattens
 * every field into ContentValues, tries an UPDATE keyed on the primary key columns, and falls back
 * to an INSERT. Fields whose type is one of the registered table classes are stored as the
 * referenced entity's primary key, and a nested handler saves or loads that entity.
 */
package com.mivivik.retailpay.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteHandler extends DataHandler {
	
	private SQLiteDatabase mDb;
	/**
	 * Column names wrapped in double quotes, in the same order as mColumnNames and mFields; they
	 * serve as the projection for full-row queries and as the ContentValues keys in save.
	 */
	private String[] mEscapedColumnNames;
	/**
	 * Maps an unquoted column name to its reflected field, so entityFromCursor can map any
	 * projection back to fields.
	 */
	private HashMap<String, Field> mFieldsByColumn;
	
	public SQLiteHandler(SQLiteDatabase db, Class<?> cls) {
		super(cls, null, true);
		mDb = db;
		init();
	}

	public SQLiteHandler(SQLiteDatabase db, Class<?> cls, Class<?>[] tables) {
		super(cls, tables, true);
		mDb = db;
		init();
	}
	
	private void init() {
		mEscapedColumnNames = mColumnNames.toArray(new String[mColumnNames.size()]);
		mFieldsByColumn = new HashMap<String, Field>();
		
		// Assumes mColumnNames and mFields have matching order and length, so entry i of each
		// describes the same column.
		for(int i=0; i<mEscapedColumnNames.length; i++) {
			mEscapedColumnNames[i] = "\""+mEscapedColumnNames[i]+"\"";
			mFieldsByColumn.put(mColumnNames.get(i), mFields.get(i));
		}
	}
	
	public int count() {
		return count(null, null);
	}
	
	/**
	 * Builds SELECT COUNT(*) with an optional raw WHERE fragment whose ? placeholders are bound
	 * from selectionArgs. For example, "Name = ?" with {"Bob"} gives the number of matching rows;
	 * a cursor without a row gives 0.
	 */
	public int count(String selection, String[] selectionArgs) {
		String sql = "SELECT COUNT(*) FROM "+mTableName;
		if (selection != null && selection.length() > 0) {
			sql += " WHERE "+selection;
		}
		
		Cursor cur = mDb.rawQuery(sql, selectionArgs);
		int result = 0;
		if (cur.moveToFirst()) {
			result = cur.getInt(0);
		}
		cur.close();
		
		return result;
	}
	
	public List<Object> loadColumns(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// Quotes each requested column for the query but passes the raw names on, because
		// entityFromCursor looks fields up by unquoted name and reads cursor column i for
		// columns[i].
		String[] escapedColumns = new String[columns.length];
		for(int i=0; i<columns.length; i++) {
			escapedColumns[i] = "\""+columns[i]+"\"";
		}
		return loadEscapedColumns(columns, escapedColumns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public List<Object> loadEscapedColumns(String[] columns, String[] escapedColumns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// A null projection selects every mapped column; columns is then also null, which makes
		// entityFromCursor use the full column list in the same order.
		String[] queryColumns = escapedColumns == null ? mEscapedColumnNames : escapedColumns;
		Cursor cur = mDb.query(mTableName, queryColumns, selection, selectionArgs, groupBy, having, orderBy);
		ArrayList<Object> result = new ArrayList<Object>();
		
		while(cur.moveToNext()) {
			Object entity = entityFromCursor(cur, columns);
			
			// Rows whose entity could not be instantiated come back as null and are dropped, so
			// the list can be shorter than the number of rows.
			if (entity != null) {
				result.add(entity);
			}
		}
		
		cur.close();
		
		return result;
	}
	
	public List<Object> load(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return loadEscapedColumns(null, null, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/**
	 * Returns all saved instances of this class
	 * 
	 * @return List() containing the fetched objects
	 */
	public List<Object> load() {
		return load(null, null, null, null, null);
	}

	public List<Integer> loadPks(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// Projects only the primary key column and reads it as an int for each matching row.
		Cursor cur = mDb.query(mTableName, new String[] { mPrimaryKeyName }, selection, selectionArgs, groupBy, having, orderBy);
		ArrayList<Integer> result = new ArrayList<Integer>();
		while(cur.moveToNext()) {
			Integer pk = cur.getInt(0);
			result.add(pk);
		}
		
		cur.close();
		
		return result;
	}
	
	public List<Integer> loadPks() {
		return loadPks(null, null, null, null, null);
	}
	
	
	public boolean save(Object entity) {
		return save(entity, null, null);
	}
	
	/**
	 * Attempts to store or update the given entity object
	 * 
	 * @param entity
	 *            The entity object to save
	 * @param checkQuery
	 *            Optional parameter for a SQL query to check whether
	 *            this object should be saved. For example: "SELECT COUNT(*) FROM Account WHERE Name = ?" would prevent
	 *            the object from being saved in case there already is an
	 *            Account with the same name.
	 * @param checkArgs
	 *            Optional parameter for arguments to bind to the given query.
	 *            Pass null on no arguments.
	 * @return True if the object was saved, false otherwise.
	 */
	public synchronized boolean save(final Object entity, final String checkQuery, final String[] checkArgs) {
		// Check whether we should perform the save at all
		if (checkQuery != null) {
			int count = 0;
			Cursor cur = mDb.rawQuery(checkQuery, checkArgs);
	
			// Sums the check query's first column over all rows; any positive total vetoes the
			// save, so a COUNT(*) check rejects the entity whenever a matching row exists.
			while (cur.moveToNext()) {
				count += cur.getInt(0);
			}
			cur.close();
	
			if (count > 0) {
				return false;
			}
		}
	
		// Prepare the ContentValues holding the actual data to be stored for
		// this object
		final ContentValues values = new ContentValues();
		final ContentValues keys = new ContentValues();
	
		// Save non-primary keys the same way, store the primary key(s) in the
		// keys container for later
		Field autoIncField = null;

		// Each mapped field goes into keys if it is marked as a primary key, otherwise into
		// values; booleans are stored as 1 or 0.
		for (int i = 0; i < mEscapedColumnNames.length; i++) {
			final Field field = mFields.get(i);
			field.setAccessible(true);
			
			final Data data = field.getAnnotation(Data.class);
	
			try {
				final String columnName = mEscapedColumnNames[i];

				if (field.getType() == int.class) {
					final int value = field.getInt(entity);
					if (data.primaryKey()) {
						keys.put(columnName, value);
						// Remembers the auto-increment key so that the insert can leave it out and
						// write the generated row id back.
						if (data.autoIncrement()) {
							autoIncField = field;
						}
					} else {
						values.put(columnName, value);
					}
				} else if (field.getType() == long.class) {
					final long value = field.getLong(entity);
					if (data.primaryKey()) {
						keys.put(columnName, value);
						if (data.autoIncrement()) {
							autoIncField = field;
						}
					} else {
						values.put(columnName, value);
					}
				} else if (field.getType() == double.class) {
					final double value = field.getDouble(entity);
					if (data.primaryKey()) {
						keys.put(columnName, value);
						if (data.autoIncrement()) {
							autoIncField = field;
						}
					} else {
						values.put(columnName, value);
					}
				} else if (field.getType() == boolean.class) {
					final int value = field.getBoolean(entity) ? 1 : 0;
					if (data.primaryKey()) {
						keys.put(columnName, value);
						if (data.autoIncrement()) {
							autoIncField = field;
						}
					} else {
						values.put(columnName, value);
					}
				} else if (field.getType() == HashMap.class) {
					final HashMap<String, String> map = (HashMap<String, String>) field.get(entity);
					// A null map is stored as the empty string, and a JSONException also leaves
					// the empty string. Map fields always go to values, even when marked as a
					// primary key.
					String value = "";
					if (map != null) {
						try {
							final JSONObject obj = new JSONObject();
							for (final String key : map.keySet()) {
								obj.put(key, map.get(key));
							}
							value = obj.toString();
						} catch (JSONException e) {
						}
					}
					values.put(columnName, value);
				} else if (String.class.isAssignableFrom(field.getType())) {
					final Object obj = field.get(entity);
					final String value = obj == null ? null : obj.toString();
					if (data.primaryKey()) {
						keys.put(columnName, value);
					} else {
						values.put(columnName, value);
					}
				} else if (field.getType() == List.class) {
					Object obj = field.get(entity);
					List<Object> list = obj == null ? null : (List<Object>) obj;
					// Elements are joined with commas, so [3, 7] becomes "3,7". A null list is
					// stored as NULL and an empty list as the empty string. entityFromCursor
					// splits on commas again, so element text must not contain a comma to read
					// back the same.
					String value = null;
					if (list != null) {
						value = "";
						for (Object elem : list) {
							if (value.length() > 0) {
								value += ",";
							}
							value += elem.toString();
						}
					}
					if (data.primaryKey()) {
						keys.put(columnName, value);
					} else {
						values.put(columnName, value);
					}
				} else if (mTables != null) {
					// The referenced entity is saved first so its primary key can be stored in
					// this column. If it is null or that save returns false, the column is left
					// out: an update keeps the old value and an insert leaves it empty.
					for (int t = 0; t < mTables.length; t++) {
						if (field.getType() == mTables[t]) {
							// A new handler for the referenced class shares the database and the
							// table list, so the nested save also handles that class's own
							// references.
							SQLiteHandler subHandler = new SQLiteHandler(mDb, field.getType(), mTables);
							Object subEntity = field.get(entity);
							if(subEntity != null && subHandler.save(subEntity)) {
								values.put(columnName, subHandler.getPk(subEntity));
							}
							break;
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	
		// Attempt to update existing record, if not found try to create a new
		// one
		StringBuilder whereClause = new StringBuilder();
		final ArrayList<String> whereArgs = new ArrayList<String>();
		// ANDs one equality per key column, for example "\"id\" = ? AND \"code\" = ?", with each
		// key value bound as a string argument.
		final Set<Map.Entry<String, Object>> set = keys.valueSet();
		final Iterator<Map.Entry<String, Object>> itr = set.iterator();
		while(itr.hasNext()) {
			final Map.Entry<String, Object> entry = itr.next();
			if (whereClause.length() > 0) {
				whereClause.append(" AND ");
			}
			whereClause.append(entry.getKey()).append(" = ?");
			whereArgs.add(entry.getValue().toString());
		}

		int rows = mDb.update(mTableName, values, whereClause.toString(), whereArgs.toArray(new String[whereArgs.size()]));
		// An update that matches at least one row counts as success, and no insert follows.
		if (rows > 0) {
			return true;
		} else {
			// Concat the key values into our current set of values if there is
			// no autoincrement
			if (autoIncField == null) {
				values.putAll(keys);
			}
			
			// The row id is narrowed to int, and -1 means the insert failed. With an
			// auto-increment key, the generated id is written back to the entity so callers can
			// use it after save returns.
			int rowId = (int) mDb.insert(mTableName, null, values);
	
			if (rowId == -1) {
				return false;
			} else if (autoIncField != null) {
				autoIncField.setAccessible(true);
				try {
					autoIncField.set(entity, rowId);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	public Object load(int primaryKey) {
		// Fetch values from the database
		String selection = mPrimaryKeyName+" = ?";
		String[] selectionArgs = new String[] { String.valueOf(primaryKey) };
		Cursor cur = mDb.query(mTableName, mEscapedColumnNames, selection, selectionArgs, null, null, null);
		Object o = null;
		if (cur.moveToFirst()) {
			o = entityFromCursor(cur, null);	
		}
		cur.close();
		return o;
	}
	
	public synchronized boolean delete(int primaryKey) {
		String selection = mPrimaryKeyName+" = ?";
		String[] selectionArgs = new String[] { String.valueOf(primaryKey) };
		int rowCount = mDb.delete(mTableName, selection, selectionArgs);
		return rowCount != 0;
	}
	
	public synchronized boolean delete(List<Integer> primaryKeys) {
		// Returns false for null or empty input without touching the database. Otherwise the keys
		// become a literal IN list: [4, 9] gives "<pk> IN (4,9)". Returns true when at least one
		// row was removed.
		if (primaryKeys == null || primaryKeys.size() == 0) {
			return false;
		}
		String keys = "";
		for (Integer i : primaryKeys) {
			if (keys.length() > 0) {
				keys += ",";
			}
			keys += i.toString();
		}
		String selection = String.format("%s IN (%s)", mPrimaryKeyName, keys);
		int rowCount = mDb.delete(mTableName, selection, null);
		return rowCount != 0;
	}
	
	private Object entityFromCursor(Cursor cur, String[] columns) {
		// Builds a new instance through mClass's no-argument constructor and sets each field from
		// cursor column i, where columns[i] names that field; the cursor's column order must
		// therefore match columns.
		if (columns == null) {
			columns = mColumnNames.toArray(new String[mColumnNames.size()]);
		}
		Object entity;
        try {
			entity = mClass.newInstance();
			for (int i = 0; i < columns.length; i++) {
				final Field field = mFieldsByColumn.get(columns[i]);
				field.setAccessible(true);
				if (field.getType() == int.class) {
					field.set(entity, cur.getInt(i));
				} else if (field.getType() == long.class) {
					field.set(entity, cur.getLong(i));
				} else if (field.getType() == double.class) {
					field.set(entity, cur.getDouble(i));
				} else if (field.getType() == boolean.class) {
					// Only a stored 1 reads back as true, matching the 1/0 that save writes.
					field.set(entity, cur.getInt(i) == 1);
				} else if (String.class.isAssignableFrom(field.getType())) {
					field.set(entity, cur.getString(i));
				} else if (field.getType() == HashMap.class) {
					try {
						// Text that is not valid JSON throws a JSONException, which is swallowed
						// and leaves the field at its constructor default. This includes the empty
						// string that save writes for a null map.
						final JSONObject obj = new JSONObject(cur.getString(i));
						final HashMap<String, String> map = new HashMap<String, String>();
						@SuppressWarnings("unchecked")
						final Iterator<String> iter = obj.keys();
						while (iter.hasNext()) {
							final String key = iter.next();
							final String value = obj.getString(key);
							map.put(key, value);
						}
						field.set(entity, map);
					} catch (JSONException e) {
					}
				} else if (field.getType() == List.class) {
					Class<?> listClass = null;
					boolean parseToInteger = false;
					// The element type comes from the declared generic type. Only List<Integer>
					// parses elements as integers, so "3,7" becomes [3, 7]; any other element type
					// keeps them as strings.
					if (field.getGenericType() instanceof ParameterizedType) {
						final ParameterizedType listType = (ParameterizedType) field.getGenericType();
					    listClass = (Class<?>) listType.getActualTypeArguments()[0];
					} else if (field.getGenericType() instanceof Class<?>) {
						listClass = (Class<?>) field.getGenericType();
					}

					if (listClass == Integer.class) {
						parseToInteger = true;
					}
					
					final String value = cur.getString(i);
					ArrayList<Object> list = new ArrayList<Object>();
					// NULL and the empty string both read back as an empty list.
					if (value != null && value.length() > 0) {
						String[] array = value.split(",");
						if (parseToInteger) {
							for (String s : array) {
								list.add(Integer.parseInt(s));
							}
						} else {
							for (String s : array) {
								list.add(s);
							}
						}
					}
					
					field.set(entity, list);
				} else if (mTables != null) {
					for (int t = 0; t < mTables.length; t++) {
						if (field.getType() == mTables[t]) {
							SQLiteHandler subHandler = new SQLiteHandler(mDb, field.getType(), mTables);
							// The column holds the referenced entity's primary key, and a nested
							// handler fetches that entity with its own query. Each row with
							// references therefore costs extra queries.
							Object subEntity = subHandler.load(cur.getInt(i));
							field.set(entity, subEntity);
							break;
						}
					}
				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
        return entity;
	}
	
	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}
	
	public void execSQL(String sql, Object[] bindArgs) {
		mDb.execSQL(sql, bindArgs);
	}
	
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mDb.rawQuery(sql, selectionArgs);
	}
	
	public synchronized long insert(ContentValues values) {
		return mDb.insert(mTableName, null, values);
	}
	
	public synchronized long update(ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(mTableName, values, whereClause, whereArgs);
	}
	
	public synchronized int delete(String whereClause, String[] whereArgs) {
		return mDb.delete(mTableName, whereClause, whereArgs);
	}
	
	public synchronized int deleteAll() {
		return mDb.delete(mTableName, null, null);
	}
	
	public synchronized int generateId() {
		int nextId = -1;
		// Returns one less than the smallest stored key when that is negative, otherwise -1, so
		// the result is always negative and generated ids count downward. For example, a smallest
		// key of -3 gives -4, while a smallest key of 5 gives 4, which is replaced by -1.
		Cursor cursor = mDb.rawQuery("SELECT MIN("+mPrimaryKeyName+") FROM "+mTableName, null);
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				nextId = cursor.getInt(0) - 1;
			}
			cursor.close();
		}
		return nextId >= 0 ? -1 : nextId;
	}
}
