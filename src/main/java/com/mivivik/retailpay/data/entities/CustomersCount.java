/*
 * Holds one count record as plain fields with getters and setters. It exposes only a JSON handler
 * fetched from Globals, so unlike GradeTitle or Merchant it has no SQLite accessor.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class CustomersCount {
	
	@Data(name="countDescription")
	private String mCountDescription;
    
    @Data(name="countDataBaseObject")
    private String mCountDataBaseObject;
    
    @Data(name="count")
    private int mCount;
    
    @Data(name="versionNo")
    private int mVersionNo;
    
    @Data(name="status")
    private String mStatus;
    
    public static JSONHandler json() {
    	return Globals.getJSONHandler(CustomersCount.class);
    }

	public String getCountDescription() {
		return mCountDescription;
	}

	public void setCountDescription(String countDescription) {
		this.mCountDescription = countDescription;
	}

	public String getCountDataBaseObject() {
		return mCountDataBaseObject;
	}

	public void setCountDataBaseObject(String countDataBaseObject) {
		this.mCountDataBaseObject = countDataBaseObject;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		this.mCount = count;
	}

	public int getVersionNo() {
		return mVersionNo;
	}

	public void setVersionNo(int versionNo) {
		this.mVersionNo = versionNo;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

}
