/*
 * Scans a class by reflection for fields that carry the Data annotation, including fields
 * inherited from superclasses, and records them in parallel lists with their Java names, column
 * names and any primary key. All scanning happens once, in the constructor, so the lists stay
 * fixed afterwards and subclasses only read them. The sql flag chooses whether sqlIgnore or
 * jsonIgnore fields are left out.
 */
package com.mivivik.retailpay.data;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataHandler {
	
	protected String mTableName;
	/**
	 * mFields, mFieldNames and mColumnNames are filled together, so index i in each refers to the
	 * same field.
	 */
	protected ArrayList<String> mColumnNames;
	protected ArrayList<String> mFieldNames;
	protected ArrayList<Field> mFields;
	
	protected Class<?> mClass;
	/**
	 * Classes that nested fields may be converted as; handed on unchanged to nested handlers.
	 */
	protected Class<?>[] mTables;
	
	protected Field mPrimaryKey;
	protected String mPrimaryKeyName;
	
	public DataHandler(Class<?> mClass, Class<?>[] mTables) {
		init(mClass, mTables, false);
	}
	
	public DataHandler(Class<?> mClass, Class<?>[] mTables, boolean sql) {
		init(mClass, mTables, sql);
	}
	
	private void init(Class<?> mClass, Class<?>[] mTables, boolean sql) {
		this.mClass = mClass;
		this.mTables = mTables;
		
		mTableName = mClass.getSimpleName();
		
		mColumnNames = new ArrayList<String>();
		mFields = new ArrayList<Field>();
		mFieldNames = new ArrayList<String>();
		
		// Superclass fields come first, so the list order runs from the topmost ancestor down to
		// mClass itself.
		Field[] derivedFields = getDerivedFields(mClass);
		
		for (Field field : derivedFields) {
			Data dataAnnotation = field.getAnnotation(Data.class);
			
			if (dataAnnotation != null) {
				if (sql && dataAnnotation.sqlIgnore()) continue;
				else if (!sql && dataAnnotation.jsonIgnore()) continue;
				
				mFields.add(field);
				
				String columnName = field.getName();
				mFieldNames.add(columnName);
				// An explicit name changes only the column name; mFieldNames keeps the Java name.
				if (dataAnnotation.name().length() > 0)
					columnName = dataAnnotation.name();
				
				mColumnNames.add(columnName);
				
				// If several fields are marked primaryKey, the last one scanned wins.
				if (dataAnnotation.primaryKey()) {
					mPrimaryKey = field;
					mPrimaryKeyName = columnName;
				}
			}
		}
	}
	
	public static Field[] getDerivedFields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		Class<?> superClass = cls.getSuperclass();
		// Recursion stops at Object, or where getSuperclass returns null, so Object's own fields
		// are never added.
		if (superClass != null && !superClass.equals(Object.class)) {
			fields.addAll(Arrays.asList(getDerivedFields(superClass)));
		}
		
		fields.addAll(Arrays.asList(cls.getDeclaredFields()));
		
		return fields.toArray(new Field[0]);
	}
	
	//Only accepts integer primary keys
	public int getPk(Object object) {
		// -1 is returned when there is no primary key or reading it throws, for example on a field
		// type that getInt can't widen to int.
		int pk = -1;
		try {
			if (mPrimaryKey != null) {
				mPrimaryKey.setAccessible(true);
				pk = mPrimaryKey.getInt(object);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return pk;
	}
	
}
