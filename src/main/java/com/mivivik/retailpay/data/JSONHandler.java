/*
 * Converts objects to and from org.json objects using the annotated fields that the parent
 * constructor collects in JSON mode. Each field is handled by its exact declared type: int, long,
 * double, boolean, String, byte arrays, string maps, generic lists, and classes listed in mTables.
 * Lists and mTables fields are converted by a fresh handler built for their class, which is how
 * nested objects recurse. Failures are caught per field and printed, so a partial result comes
 * back instead of an exception.
 */
package com.mivivik.retailpay.data;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandler extends DataHandler {

	/**
	 * Always scans with sql false, so only jsonIgnore removes a field here.
	 */
	public JSONHandler(Class<?> mClass, Class<?>[] mTables) {
		super(mClass, mTables);
	}
	
	/**
	 * A null object gives null, so a null nested field is left out and a null list element is
	 * written as null.
	 */
	public JSONObject toJSON(Object object) {
		if (object == null) return null;
		JSONObject json = new JSONObject();
		
		// Loops over column names but reads mFields at the same index, relying on init filling
		// both lists together.
		for (int i = 0; i < mColumnNames.size(); i++) {
			Field field = mFields.get(i);
			// Needed for private fields; without it get throws IllegalAccessException, which is
			// caught and the key is left out.
			field.setAccessible(true);
			
			try {
				String columnName = mColumnNames.get(i);
				// Types are compared by identity, so a wrapper such as Integer falls through to
				// the final branch and is written only if its class is in mTables.
				if (field.getType() == int.class) {
					json.put(columnName, field.getInt(object));
				} else if (field.getType() == long.class) {
					json.put(columnName, field.getLong(object));
				} else if (field.getType() == double.class) {
					json.put(columnName, field.getDouble(object));
				} else if (field.getType() == boolean.class) {
					json.put(columnName, field.getBoolean(object));
				} else if (field.getType() == byte[].class) {
					// A null array leaves the key out; each byte is stored as a signed number,
					// e.g. a byte of -1 stays -1.
					byte[] converted = (byte[]) field.get(object);
					if (converted != null) {
						JSONArray byteArr = new JSONArray();
						for (int t = 0; t < converted.length; t++)
							byteArr.put(converted[t]);
						
						json.put(columnName, byteArr);
					}
				} else if (field.getType() == List.class) {
					// Only fields declared exactly as List with a type argument are written; a raw
					// List or an ArrayList field takes another path.
					if (field.getGenericType() instanceof ParameterizedType) {
				        ParameterizedType pt = (ParameterizedType) field.getGenericType();
				        Type t = pt.getActualTypeArguments()[0];
				        
				        List<Object> extract = (List<Object>) field.get(object);
				        if (extract != null) {
					        JSONArray jsonArr = new JSONArray();
					        // One handler serves every element, since all share the declared
					        // element class.
					        JSONHandler handler = new JSONHandler((Class<?>) t, mTables);
					        for (int a = 0; a < extract.size(); a++) {
					        	jsonArr.put(a, handler.toJSON(extract.get(a)));
					        }
					        
					        json.put(columnName, jsonArr);
				        }
				    }
				} else if (field.getType() == HashMap.class) {
					// Unlike a null list, a null map is still written, as an empty object.
					HashMap<String, String> extract = (HashMap<String, String>) field.get(object);
					JSONObject jsonMap = new JSONObject();
					if (extract != null) {
						for (String key : extract.keySet()) {
							jsonMap.put(key, extract.get(key));
						}
					}
					json.put(columnName, jsonMap);
				} else if (String.class.isAssignableFrom(field.getType())) {
					json.put(columnName, field.get(object));
				} else {
					// Any other type is written only when its exact class appears in mTables;
					// otherwise the key is silently left out.
					if (mTables != null) {
						for (int t = 0; t < mTables.length; t++) {
							if (field.getType() == mTables[t]) {
								JSONHandler handler = new JSONHandler(field.getType(), mTables);
								json.put(columnName, handler.toJSON(field.get(object)));
								break;
							}
						}
					}
				}
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return json;
	}
	
	/**
	 * Creates a new instance through the no-argument constructor and fills each field whose key is
	 * present and not null; absent keys keep the constructor's values. Returns null if the
	 * instance can't be created.
	 */
	public Object fromJSON(JSONObject json) {
		Object retValue = null;
		
		try {
			retValue = mClass.newInstance();
			
			for (int i = 0; i < mColumnNames.size(); i++) {
				Field field = mFields.get(i);
				field.setAccessible(true);
				
				try {
					String columnName = mColumnNames.get(i);
					if (!json.has(columnName) || json.isNull(columnName)) continue;
					
					if (field.getType() == int.class) {
						field.set(retValue, json.getInt(columnName));
					} else if (field.getType() == long.class) {
						field.set(retValue, json.getLong(columnName));
					} else if (field.getType() == double.class) {
						field.set(retValue, json.getDouble(columnName));
					} else if (field.getType() == boolean.class) {
						field.set(retValue, json.getBoolean(columnName));
					} else if (field.getType() == double[].class) {
						// double[], int[] and String[] arrays are read as arrays of objects
						// holding "value", e.g. [{"value":1.5},{}] gives {1.5, 0.0}; an element
						// without a value keeps the array default.
						JSONArray jsonArr = json.getJSONArray(columnName);
						double[] vals = new double[jsonArr.length()];
						for (int a = 0; a < jsonArr.length(); a++) {
							JSONObject tempObj = jsonArr.getJSONObject(a);
							if (!tempObj.has("value") || tempObj.isNull("value")) continue;
							vals[a] = tempObj.getDouble("value");
						}
						field.set(retValue, vals);
					} else if (field.getType() == byte[].class) {
						// toJSON writes a byte array as an array of numbers.
						JSONArray jsonArr = json.getJSONArray(columnName);
						byte[] vals = new byte[jsonArr.length()];
						for (int a = 0; a < jsonArr.length(); a++)
							vals[a] = (byte) jsonArr.getInt(a);
						field.set(retValue, vals);
					} else if (field.getType() == int[].class) {
						JSONArray jsonArr = json.getJSONArray(columnName);
						int[] vals = new int[jsonArr.length()];
						for (int a = 0; a < jsonArr.length(); a++) {
							JSONObject tempObj = jsonArr.getJSONObject(a);
							if (!tempObj.has("value") || tempObj.isNull("value")) continue;
							vals[a] = tempObj.getInt("value");
						}
						field.set(retValue, vals);
					} else if (field.getType() == String[].class) {
						JSONArray jsonArr = json.getJSONArray(columnName);
						String[] vals = new String[jsonArr.length()];
						for (int a = 0; a < jsonArr.length(); a++) {
							JSONObject tempObj = jsonArr.getJSONObject(a);
							if (!tempObj.has("value") || tempObj.isNull("value")) continue;
							vals[a] = tempObj.getString("value");
						}
						field.set(retValue, vals);
					} else if (field.getType() == HashMap.class) {
						JSONObject jsonMap = json.getJSONObject(columnName);
						HashMap<String, String> map = new HashMap<String, String>();
						@SuppressWarnings("unchecked")
						Iterator<String> iter = jsonMap.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							// An exception on any entry abandons the whole map, because the catch
							// is per field.
							String value = jsonMap.getString(key);
							map.put(key, value);
						}
						field.set(retValue, map);
					} else if (String.class.isAssignableFrom(field.getType())) {
						field.set(retValue, json.getString(columnName));
					} else if (field.getType() == List.class) {
						if (field.getGenericType() instanceof ParameterizedType) {
					        ParameterizedType pt = (ParameterizedType) field.getGenericType();
					        Type t = pt.getActualTypeArguments()[0];
					        
					        JSONArray jsonArr = json.getJSONArray(columnName);
					        JSONHandler handler = new JSONHandler((Class<?>) t, mTables);
					        ArrayList<Object> value = new ArrayList<Object>();
					        for (int a = 0; a < jsonArr.length(); a++) {
					        	// Elements that are not JSON objects, such as numbers or strings,
					        	// are added as the raw JSON value.
					        	Object extract = jsonArr.get(a);
					        	if (extract instanceof JSONObject)
					        		extract = handler.fromJSON((JSONObject) extract);
					        	value.add(extract);
					        }
					        field.set(retValue, value);
					    }
					} else {
						// Same mTables rule as in toJSON: any other type is read only when its
						// exact class is listed.
						if (mTables != null) {
							for (int t = 0; t < mTables.length; t++) {
								if (field.getType() == mTables[t]) {
									JSONHandler handler = new JSONHandler(field.getType(), mTables);
									field.set(retValue, handler.fromJSON(json.getJSONObject(columnName)));
									break;
								}
							}
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return retValue;
		
	}

}
