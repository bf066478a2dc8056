/*
 * Describes a product performance report as a Report subclass whose data section is held column by
 * column: each key under data carries an array, one array per column, kept in the nested
 * ProductPerformanceData. The accessors pass the section object and its arrays in and out by
 * reference, without copying. json() asks Globals for a JSONHandler for the report class together
 * with the one nested type it holds.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

/**
 * Adds only a data section to whatever Report carries, with no grand totals. The section stays
 * null until setData or other code assigns it.
 */
public class ReportProductPerformance extends Report
{

    //-----------------------------------------------------------------------------------------------------------------
    // Data member
    //-----------------------------------------------------------------------------------------------------------------

    @Data(name = "data")
    protected ProductPerformanceData mData;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and Setters
    //-----------------------------------------------------------------------------------------------------------------

    public static class ProductPerformanceData
    {

        /**
         * Quantities are doubles, not ints, so fractional amounts pass through unrounded.
         */
        @Data(name = "order_quantity")
        private double[] mOrderQuantity;

        @Data(name = "order_value")
        private double[] mOrderValue;

        /**
         * Product ids are int[], while every other numeric column in this section is double[].
         */
        @Data(name = "product_id")
        private int[] mProductId;

        @Data(name = "product_price")
        private double[] mProductPrice;

        @Data(name = "sales")
        private double[] mSales;

        @Data(name = "cost")
        private double[] mCost;

        /**
         * The label profitmargin has no underscore, unlike its neighbours. The key strings must
         * stay exactly as written.
         */
        @Data(name = "profitmargin")
        private double[] mProfitMargin;

        /**
         * Text columns are String[]; no value is trimmed or checked here.
         */
        @Data(name = "product_code")
        private String[] mProductCode;

        @Data(name = "product_description")
        private String[] mProductDescription;

        /**
         * Getters return the stored array itself, not a copy, so writing into the result changes
         * this report's data.
         */
        public double[] getOrderQuantity()
        {
            return mOrderQuantity;
        }

        /**
         * Setters keep the caller's array reference, and no length is compared with the other
         * columns. Code that reads one index across several columns must bound it by each array's
         * length.
         */
        public void setOrderQuantity(double[] orderQuantity)
        {
            this.mOrderQuantity = orderQuantity;
        }

        public double[] getOrderValue()
        {
            return mOrderValue;
        }

        public void setOrderValue(double[] orderValue)
        {
            this.mOrderValue = orderValue;
        }

        public int[] getProductId()
        {
            return mProductId;
        }

        public void setProductId(int[] productId)
        {
            this.mProductId = productId;
        }

        public String[] getProductCode()
        {
            return mProductCode;
        }

        public void setProductCode(String[] productCode)
        {
            this.mProductCode = productCode;
        }

        public String[] getProductDescription()
        {
            return mProductDescription;
        }

        public void setProductDescription(String[] productDescription)
        {
            this.mProductDescription = productDescription;
        }

        public double[] getProductPrice()
        {
            return mProductPrice;
        }

        public void setProductPrice(double[] productPrice)
        {
            this.mProductPrice = productPrice;
        }

        public double[] getSales()
        {
            return mSales;
        }

        public void setSales(double[] sales)
        {
            this.mSales = sales;
        }

        public double[] getCost()
        {
            return mCost;
        }

        public void setCost(double[] cost)
        {
            this.mCost = cost;
        }

        public double[] getProfitMargin()
        {
            return mProfitMargin;
        }

        public void setProfitMargin(double[] profitMargin)
        {
            this.mProfitMargin = profitMargin;
        }

    }

    /**
     * Returns null when no data section was assigned, so check it before reading columns.
     */
    public ProductPerformanceData getData()
    {
        return mData;
    }

    public void setData(ProductPerformanceData data)
    {
        this.mData = data;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Json factory
    //-----------------------------------------------------------------------------------------------------------------

    public static JSONHandler json()
    {
        // Every nested type that a @Data field holds is listed next to the report class. A nested
        // type added to this report belongs in this array too, as in the other report classes.
        return Globals.getJSONHandler(ReportProductPerformance.class,
                new Class[]{ProductPerformanceData.class});
    }
}
