/*
 * Holds a sales-and-profit report as a Report subclass with two parts: the column data and the
 * grand totals. In SalesProfitData, each report column is its own array, while
 * SalesProfitGrandTotals carries single summary numbers. Fields carry @Data names, and json()
 * fetches a JSON handler for this class from Globals, handing it the two nested classes too. No
 * method here computes a value; every accessor only reads or replaces a field.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

@SuppressWarnings("WeakerAccess")
public class ReportSalesProfit extends Report {
    /**
     * Protected, unlike the grand totals field, so subclasses can reach the column data directly.
     */
    @Data(name = "data")
    protected SalesProfitData mData;
    @Data(name = "grandTotals")
    private SalesProfitGrandTotals mGrandTotals;

    public static JSONHandler json() {
        return Globals.getJSONHandler(ReportSalesProfit.class, new Class[]{SalesProfitData.class, SalesProfitGrandTotals.class});
    }

    public SalesProfitGrandTotals getGrandTotals() {
        return mGrandTotals;
    }

    public void setGrandTotals(SalesProfitGrandTotals grandTotals) {
        mGrandTotals = grandTotals;
    }

    public SalesProfitData getData() {
        return mData;
    }

    public void setData(SalesProfitData data) {
        mData = data;
    }

    /**
     * Each column arrives as a separate array under an upper-case key. The setters accept arrays
     * of any length, so reading one row across columns by a shared index relies on the arrays
     * matching in length.
     */
    public static class SalesProfitData {

        @Data(name = "ID")
        private int[] mId;

        @Data(name = "DATEBEGIN")
        private String[] mDateBegin;

        @Data(name = "DATEEND")
        private String[] mDateEnd;

        @Data(name = "SALES")
        private double[] mSales;

        @Data(name = "COST")
        private double[] mCost;

        @Data(name = "PROFIT")
        private double[] mProfit;

        @Data(name = "PROFITMARGIN")
        private double[] mProfitMargin;

        @Data(name = "PERIODQUARTER")
        private String[] mPeriodQuarter;

        /**
         * Getters return the stored array itself, not a copy, so writes into it change this
         * object's data.
         */
        public int[] getId() {
            return mId;
        }

        public void setId(int[] id) {
            mId = id;
        }

        public String[] getDateBegin() {
            return mDateBegin;
        }

        public void setDateBegin(String[] dateBegin) {
            mDateBegin = dateBegin;
        }

        public String[] getDateEnd() {
            return mDateEnd;
        }

        public void setDateEnd(String[] dateEnd) {
            mDateEnd = dateEnd;
        }

        public double[] getSales() {
            return mSales;
        }

        public void setSales(double[] sales) {
            mSales = sales;
        }

        public double[] getCost() {
            return mCost;
        }

        public void setCost(double[] cost) {
            mCost = cost;
        }

        public double[] getProfit() {
            return mProfit;
        }

        public void setProfit(double[] profit) {
            mProfit = profit;
        }

        public double[] getProfitMargin() {
            return mProfitMargin;
        }

        public void setProfitMargin(double[] profitMargin) {
            mProfitMargin = profitMargin;
        }

        public String[] getPeriodQuarter() {
            return mPeriodQuarter;
        }

        public void setPeriodQuarter(String[] periodQuarter) {
            mPeriodQuarter = periodQuarter;
        }
    }

    /**
     * Summary figures for the whole report, keyed in lower case unlike the upper-case column keys;
     * unset fields read as 0.0.
     */
    public static class SalesProfitGrandTotals {

        @Data(name = "sales")
        private double mSales;

        @Data(name = "cost")
        private double mCost;

        /**
         * The key here is profitpercentage while the column uses PROFITMARGIN, so the two names
         * cannot be swapped when matching keys.
         */
        @Data(name = "profitpercentage")
        private double mProfitPercentage;

        public double getSales() {
            return mSales;
        }

        public void setSales(double sales) {
            mSales = sales;
        }

        public double getCost() {
            return mCost;
        }

        public void setCost(double cost) {
            mCost = cost;
        }

        public double getProfitPercentage() {
            return mProfitPercentage;
        }

        public void setProfitPercentage(double profitPercentage) {
            mProfitPercentage = profitPercentage;
        }
    }
}
