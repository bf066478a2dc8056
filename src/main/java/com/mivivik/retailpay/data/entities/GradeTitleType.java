/*
 * Pairs an int id, marked as primary key, with a type name. It exposes the SQLite and JSON
 * handlers that Globals supplies for this class.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

public class GradeTitleType {
	
	@Data(name="id", primaryKey=true)
    private int mId;
    
	@Data(name="gradeTitleType")
    private String mGradeTitleType;
    
    public static SQLiteHandler sql() {
    	return Globals.getSQLiteHandler(GradeTitleType.class);
    }
    
    public static JSONHandler json() {
    	return Globals.getJSONHandler(GradeTitleType.class);
    }

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getGradeTitleType() {
		return mGradeTitleType;
	}

	public void setGradeTitleType(String gradeTitleType) {
		this.mGradeTitleType = gradeTitleType;
	}


}
