/*
 * Carries period totals (cash, items sold, items cancelled) plus last transaction date, version
 * and status as annotated fields. It is reachable through a JSON handler that Globals returns for
 * this class, and it has no SQLite accessor.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class Dashboard {
	/**
	 * The cash total is a double while both item counts are ints, so fractional amounts appear
	 * only in this field.
	 */
	@Data(name="totalCashPeriod")
    private double mTotalCashPeriod;
	
	@Data(name="itemsSoldPeriod")
    private int mItemsSoldPeriod;
	
	@Data(name="itemsCancelledPeriod")
    private int mItemsCancelledPeriod;
    
    /**
     * The date is kept as a String, so no parsing or format check happens here.
     */
    @Data(name="lastTransactionDate")
    private String mLastTransactionDate;
    
    @Data(name="versionNo")
    private int mVersionNo;
    
    @Data(name="status")
    private String mStatus;
    
    /**
     * Because it is static, callers use Dashboard.json() without an instance.
     */
    public static JSONHandler json() {
    	return Globals.getJSONHandler(Dashboard.class);
    }

	public double getTotalCashPeriod() {
		return mTotalCashPeriod;
	}

	public void setTotalCashPeriod(double totalCashPeriod) {
		this.mTotalCashPeriod = totalCashPeriod;
	}

	public int getItemsSoldPeriod() {
		return mItemsSoldPeriod;
	}

	public void setItemsSoldPeriod(int itemsSoldPeriod) {
		this.mItemsSoldPeriod = itemsSoldPeriod;
	}

	public int getItemsCancelledPeriod() {
		return mItemsCancelledPeriod;
	}

	public void setItemsCancelledPeriod(int itemsCancelledPeriod) {
		this.mItemsCancelledPeriod = itemsCancelledPeriod;
	}

	public String getLastTransactionDate() {
		return mLastTransactionDate;
	}

	public void setLastTransactionDate(String lastTransactionDate) {
		this.mLastTransactionDate = lastTransactionDate;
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
