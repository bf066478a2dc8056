/*
 * Represents a grade title with its type name and a creation date held as a String. It offers both
 * an SQLite handler and a JSON handler, each obtained from Globals by passing GradeTitle.class.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

public class GradeTitle {
	
	/**
	 * Only this field is flagged primaryKey=true. As an int, it defaults to 0 on a new instance
	 * until setGradeTitleId is called.
	 */
	@Data(name="gradeTitleId", primaryKey=true)
    private int mGradeTitleId;
    
	@Data(name="gradeTitle")
    private String mGradeTitle;
    
    /**
     * The type is stored as a String rather than as a GradeTitleType reference.
     */
    @Data(name="gradeTitleType")
    private String mGradeTitleType;
    
    @Data(name="dateCreated")
    private String mDateCreated;
    
    public static SQLiteHandler sql() {
    	return Globals.getSQLiteHandler(GradeTitle.class);
    }
    
    public static JSONHandler json() {
    	return Globals.getJSONHandler(GradeTitle.class);
    }

	public int getGradeTitleId() {
		return mGradeTitleId;
	}

	public void setGradeTitleId(int gradeTitleId) {
		this.mGradeTitleId = gradeTitleId;
	}

	public String getGradeTitle() {
		return mGradeTitle;
	}

	public void setGradeTitle(String gradeTitle) {
		this.mGradeTitle = gradeTitle;
	}

	public String getGradeTitleType() {
		return mGradeTitleType;
	}

	public void setGradeTitleType(String gradeTitleType) {
		this.mGradeTitleType = gradeTitleType;
	}

	public String getDateCreated() {
		return mDateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.mDateCreated = dateCreated;
	}

}
