/*
 * Models a sales report as a Report subclass with two sections. grandTotals is a single scalar
 * total held in SalesGrandTotals, and data is a set of per-column arrays held in SalesData.
 * Accessors pass the section objects and their arrays by reference. json() asks Globals for a
 * JSONHandler built from the report class and both nested types.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class ReportSales extends Report
{

    //-----------------------------------------------------------------------------------------------------------------
    // Data member
    //-----------------------------------------------------------------------------------------------------------------

    @Data(name = "grandTotals")
    private SalesGrandTotals mGrandTotals;

    /**
     * Unlike grandTotals, this field is protected, so subclasses can reach the column arrays
     * directly without the getter.
     */
    @Data(name = "data")
    protected SalesData mData;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and Setters
    //-----------------------------------------------------------------------------------------------------------------

    public static class SalesGrandTotals
    {
        /**
         * As a primitive double this reads 0.0 when never assigned, so a missing total and a real
         * zero look the same here.
         */
        @Data(name = "order_total")
        private double mOrderTotal;

        public double getOrderTotal()
        {
            return mOrderTotal;
        }

        public void setOrderTotal(double orderTotal)
        {
            this.mOrderTotal = orderTotal;
        }

    }

    public static class SalesData
    {

        /**
         * Same key as the grand total field, but here it labels an array with one total per entry
         * rather than a single sum. Nothing here checks that the entries add up to the grand
         * total.
         */
        @Data(name = "order_total")
        private double[] mOrderTotal;

        /**
         * Dates are kept as strings, so any parsing or ordering falls to the caller.
         */
        @Data(name = "date_purchased")
        private String[] mDatePurchased;

        @Data(name = "order_code")
        private String[] mOrderCode;

        @Data(name = "comments")
        private String[] mComments;

        /**
         * Order type is a numeric code whose meanings this class does not define.
         */
        @Data(name = "order_type")
        private int[] mOrderType;

        @Data(name = "last_updated_on")
        private String[] mLastUpdatedOn;

        /**
         * Returns the live array, so edits to it show in this report.
         */
        public double[] getOrderTotal()
        {
            return mOrderTotal;
        }

        public void setOrderTotal(double[] orderTotal)
        {
            this.mOrderTotal = orderTotal;
        }

        public String[] getDatePurchased()
        {
            return mDatePurchased;
        }

        public void setDatePurchased(String[] datePurchased)
        {
            this.mDatePurchased = datePurchased;
        }

        public String[] getOrderCode()
        {
            return mOrderCode;
        }

        public void setOrderCode(String[] orderCode)
        {
            this.mOrderCode = orderCode;
        }

        public String[] getComments()
        {
            return mComments;
        }

        public void setComments(String[] comments)
        {
            this.mComments = comments;
        }

        public int[] getOrderType()
        {
            return mOrderType;
        }

        public void setOrderType(int[] orderType)
        {
            this.mOrderType = orderType;
        }

        public String[] getLastUpdatedOn()
        {
            return mLastUpdatedOn;
        }

        public void setLastUpdatedOn(String[] lastUpdatedOn)
        {
            this.mLastUpdatedOn = lastUpdatedOn;
        }

    }

    /**
     * Null until a grand totals section is assigned; it is independent of the data section.
     */
    public SalesGrandTotals getGrandTotals()
    {
        return mGrandTotals;
    }

    public void setGrandTotals(SalesGrandTotals grandTotals)
    {
        this.mGrandTotals = grandTotals;
    }

    public SalesData getData()
    {
        return mData;
    }

    public void setData(SalesData data)
    {
        this.mData = data;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Json factory
    //-----------------------------------------------------------------------------------------------------------------

    public static JSONHandler json()
    {
        // Both nested section types are passed with the report class, so a new nested type for
        // this report should join this array.
        return Globals.getJSONHandler(ReportSales.class,
                new Class[]{SalesData.class,SalesGrandTotals.class});
    }

}
