/*
 * Holds one point of sales statistics: counts of items sold and cancelled, a status, a purchase
 * time as a long and a cash total. It offers json() only, with no sql() method and no primary key
 * field.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

@SuppressWarnings("WeakerAccess")
public class SalesStatPoint {

    @Data(name = "versionNo")
    private int mVersionNo;

    @Data(name = "itemsSoldPeriod")
    private int mItemsSoldPeriod;

    @Data(name = "status")
    private String mStatus;

    /**
     * The key is purchasedDate while the field and accessors say PurchaseDate; keep the key as
     * written when renaming. As a long it holds a number rather than a date string.
     */
    @Data(name = "purchasedDate")
    private long mPurchaseDate;

    @Data(name = "itemsCancelledPeriod")
    private int mItemsCancelledPeriod;

    /**
     * Stored as given; nothing here sums it from the other fields.
     */
    @Data(name = "totalCash")
    private double mTotalCash;

    public static JSONHandler json() {
        return Globals.getJSONHandler(SalesStatPoint.class);
    }

    public int getVersionNo() {
        return mVersionNo;
    }

    public void setVersionNo(int versionNo) {
        mVersionNo = versionNo;
    }

    public int getItemsSoldPeriod() {
        return mItemsSoldPeriod;
    }

    public void setItemsSoldPeriod(int itemsSoldPeriod) {
        mItemsSoldPeriod = itemsSoldPeriod;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public long getPurchaseDate() {
        return mPurchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        mPurchaseDate = purchaseDate;
    }

    public int getItemsCancelledPeriod() {
        return mItemsCancelledPeriod;
    }

    public void setItemsCancelledPeriod(int itemsCancelledPeriod) {
        mItemsCancelledPeriod = itemsCancelledPeriod;
    }

    public double getTotalCash() {
        return mTotalCash;
    }

    public void setTotalCash(double totalCash) {
        mTotalCash = totalCash;
    }
}
