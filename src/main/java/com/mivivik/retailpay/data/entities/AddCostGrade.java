/*
 * Holds one cost grade for a merchant (its id, type id, title, product quantity, cost and dated
 * title) as a bean with a getter and setter per field. Seven of the eight fields carry a @Data key
 * name equal to the field name without its m prefix. json() returns the JSONHandler that Globals
 * supplies for this class.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class AddCostGrade {

    public static JSONHandler json() {
        return Globals.getJSONHandler(AddCostGrade.class);
    }

    @Data(name = "merchantId")
    private int mMerchantId;

    @Data(name = "gradeTitle")
    private String mGradeTitle;

    @Data(name = "gradeId")
    private int mGradeId;

    @Data(name = "gradeTypeId")
    private int mGradeTypeId;

    /**
     * Held as a double, so a fractional quantity such as 2.5 is kept as is rather than cut to 2.
     */
    @Data(name = "quantityOfProducts")
    private double mQuantityOfProducts;

    @Data(name = "cost")
    private double mCost;

    private String mCostOrPercent;

    @Data(name = "gradeTitleDate")
    private String mGradeTitleDate;


    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int merchantId) {
        mMerchantId = merchantId;
    }

    public String getGradeTitle() {
        return mGradeTitle;
    }

    public void setGradeTitle(String gradeTitle) {
        mGradeTitle = gradeTitle;
    }

    public int getGradeId() {
        return mGradeId;
    }

    public void setGradeId(int gradeId) {
        mGradeId = gradeId;
    }

    public int getGradeTypeId() {
        return mGradeTypeId;
    }

    public void setGradeTypeId(int gradeTypeId) {
        mGradeTypeId = gradeTypeId;
    }

    public double getQuantityOfProducts() {
        return mQuantityOfProducts;
    }

    public void setQuantityOfProducts(double quantityOfProducts) {
        mQuantityOfProducts = quantityOfProducts;
    }

    public double getCost() {
        return mCost;
    }

    public void setCost(double cost) {
        mCost = cost;
    }

    public String getGradeTitleDate() {
        return mGradeTitleDate;
    }

    public void setGradeTitleDate(String gradeTitleDate) {
        mGradeTitleDate = gradeTitleDate;
    }

    public String getCostOrPercent() {
        return mCostOrPercent;
    }

    public void setCostOrPercent(String costOrPercent) {
        mCostOrPercent = costOrPercent;
    }
}
