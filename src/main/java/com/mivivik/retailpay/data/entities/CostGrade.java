/*
 * Holds one cost grade row with a primary-key id, grade and grade-title ids, a merchant id, a
 * name, a cost and a product quantity, each tagged with a @Data name. The sql() and json() methods
 * fetch handlers from Globals keyed by CostGrade.class, with no nested classes. The accessors copy
 * values with no checks.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

public class CostGrade {

    /**
     * mId, not mGradeId, carries primaryKey = true, and no autoIncrement flag is set on it.
     */
    @Data(name = "id", primaryKey = true)
    private int mId;

    @Data(name = "gradeId")
    private int mGradeId;

    @Data(name = "merchantId")
    private int mMerchantId;

    @Data(name = "gradeName")
    private String mGradeName;

    /**
     * mCost is a double, with no sign or range check in its setter.
     */
    @Data(name = "cost")
    private double mCost;

    /**
     * The quantity is a double, so a fractional amount such as 2.5 is kept rather than truncated
     * as it would be in an int.
     */
    @Data(name = "quantityOfProducts")
    private double mQuantityOfProducts;

    @Data(name = "gradeTitleId")
    private int mGradeTitleId;

    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(CostGrade.class);
    }

    public static JSONHandler json() {
        return Globals.getJSONHandler(CostGrade.class);
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getGradeId() {
        return mGradeId;
    }

    public void setGradeId(int mGradeId) {
        this.mGradeId = mGradeId;
    }

    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int mMerchantId) {
        this.mMerchantId = mMerchantId;
    }

    public String getGradeName() {
        return mGradeName;
    }

    public void setGradeName(String mGradeName) {
        this.mGradeName = mGradeName;
    }

    public double getCost() {
        return mCost;
    }

    public void setCost(double mCost) {
        this.mCost = mCost;
    }

    public double getQuantityOfProducts() {
        return mQuantityOfProducts;
    }

    public void setQuantityOfProducts(double mQuantityOfProducts) {
        this.mQuantityOfProducts = mQuantityOfProducts;
    }

    public int getGradeTitleId() {
        return mGradeTitleId;
    }

    public void setGradeTitleId(int mGradeTitleId) {
        this.mGradeTitleId = mGradeTitleId;
    }
}
