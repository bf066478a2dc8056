/*
 * Models a per-product sales report as a Report subclass with two sections. The data section holds
 * per-product columns in SalesProductData, and the grandTotals section holds three scalar sums in
 * SalesProductGrandTotals. The accessors store and return the section objects and arrays by
 * reference. json() obtains a JSONHandler from Globals for the report class together with both
 * nested types.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class ReportSalesProduct extends Report
{

    //-----------------------------------------------------------------------------------------------------------------
    // Data member
    //-----------------------------------------------------------------------------------------------------------------

    @Data(name = "data")
    protected SalesProductData mData;

    /**
     * Private, while mData is protected, so subclasses reach the totals only through the getter.
     */
    @Data(name = "grandTotals")
    private SalesProductGrandTotals mGrandTotals;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and Setters
    //-----------------------------------------------------------------------------------------------------------------

    public static class SalesProductData
    {
        /**
         * Row key total_product_qty pairs with total_quantity in the grand totals, and
         * total_discount pairs with order_discount. Keep each spelling with its own section.
         */
        @Data(name = "total_product_qty")
        private double[] mTotalProductQty;

        @Data(name = "product_code")
        private String[] mProductCode;

        @Data(name = "total_discount")
        private double[] mTotalDiscount;

        /**
         * A date string per entry, which the caller must parse before ordering.
         */
        @Data(name = "date_purchased")
        private String[] mDatePurchased;

        @Data(name = "product_description")
        private String[] mProductDescription;

        /**
         * Stored as given; nothing here checks that these totals add up to the grand order_total.
         */
        @Data(name = "total_price")
        private double[] mTotalPrice;

        /**
         * Returns the stored array itself, so writing into it changes the report's data.
         */
        public double[] getTotalProductQty()
        {
            return mTotalProductQty;
        }

        public void setTotalProductQty(double[] totalProductQty)
        {
            this.mTotalProductQty = totalProductQty;
        }

        public String[] getProductCode()
        {
            return mProductCode;
        }

        public void setProductCode(String[] productCode)
        {
            this.mProductCode = productCode;
        }

        public double[] getTotalDiscount()
        {
            return mTotalDiscount;
        }

        public void setTotalDiscount(double[] totalDiscount)
        {
            this.mTotalDiscount = totalDiscount;
        }

        public String[] getDatePurchased()
        {
            return mDatePurchased;
        }

        public void setDatePurchased(String[] datePurchased)
        {
            this.mDatePurchased = datePurchased;
        }

        public String[] getProductDescription()
        {
            return mProductDescription;
        }

        public void setProductDescription(String[] productDescription)
        {
            this.mProductDescription = productDescription;
        }

        public double[] getTotalPrice()
        {
            return mTotalPrice;
        }

        /**
         * Keeps the caller's array, and no length is compared with the other columns.
         */
        public void setTotalPrice(double[] totalPrice)
        {
            this.mTotalPrice = totalPrice;
        }

    }
    /**
     * Each sum is a primitive double that reads 0.0 until assigned, so a report with no totals
     * shows zeros rather than null.
     */
    public static class SalesProductGrandTotals
    {
        @Data(name = "order_total")
        private double mOrderTotal;

        @Data(name = "order_discount")
        private double mOrderDiscount;

        @Data(name = "total_quantity")
        private double mTotalQuantity;

        public double getOrderTotal()
        {
            return mOrderTotal;
        }

        public void setOrderTotal(double orderTotal)
        {
            this.mOrderTotal = orderTotal;
        }

        public double getOrderDiscount()
        {
            return mOrderDiscount;
        }

        public void setOrderDiscount(double orderDiscount)
        {
            this.mOrderDiscount = orderDiscount;
        }

        public double getTotalQuantity()
        {
            return mTotalQuantity;
        }

        public void setTotalQuantity(double totalQuantity)
        {
            this.mTotalQuantity = totalQuantity;
        }

    }

    /**
     * Returns the live section or null; edits made through it change this report.
     */
    public SalesProductData getData()
    {
        return mData;
    }

    public void setData(SalesProductData data)
    {
        this.mData = data;
    }

    public SalesProductGrandTotals getGrandTotals()
    {
        return mGrandTotals;
    }

    public void setGrandTotals(SalesProductGrandTotals grandTotals)
    {
        this.mGrandTotals = grandTotals;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Json factory
    //-----------------------------------------------------------------------------------------------------------------

    public static JSONHandler json()
    {
        // Both nested types go alongside the report class, and a new nested section type belongs
        // in this array too.
        return Globals.getJSONHandler(ReportSalesProduct.class,
                new Class[]{SalesProductData.class,SalesProductGrandTotals.class});
    }
}
