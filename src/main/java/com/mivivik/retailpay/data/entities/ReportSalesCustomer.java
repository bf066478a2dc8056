/*
 * Models a per-customer sales report as a Report subclass with two sections. The grandTotals
 * section holds one scalar order total, and the data section holds customer and order columns as
 * arrays. Accessors pass objects and arrays by reference without copying. json() asks Globals for
 * a JSONHandler covering the report class and both nested section types.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class ReportSalesCustomer extends Report
{

    //-----------------------------------------------------------------------------------------------------------------
    // Data member
    //-----------------------------------------------------------------------------------------------------------------

    @Data(name = "grandTotals")
    private SalesCustomerGrandTotals mGrandTotals;

    /**
     * Protected while mGrandTotals is private, so subclasses may touch the column arrays directly.
     */
    @Data(name = "data")
    protected SalesCustomerData mData;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and Setters
    //-----------------------------------------------------------------------------------------------------------------

    public static class SalesCustomerData
    {

        @Data(name = "customer_code")
        private String[] mCustomerCode;

        /**
         * Customer ids are int[] beside the string customer_code and customer columns. Each is a
         * separate array, and no length check links them.
         */
        @Data(name = "customer_id")
        private int[] mCustomerId;

        @Data(name = "customer")
        private String[] mCustomer;

        /**
         * Purchase dates stay strings; sort or compare them only after parsing.
         */
        @Data(name = "date_purchased")
        private String[] mDatePurchased;

        @Data(name = "order_code")
        private String[] mOrderCode;

        /**
         * Discounts are stored as given and are not subtracted from order_total by any code here.
         */
        @Data(name = "discount")
        private double[] mDiscount;

        @Data(name = "order_total")
        private double[] mOrderTotal;

        /**
         * Returns the live array, so writes into it change the report.
         */
        public double[] getOrderTotal()
        {
            return mOrderTotal;
        }

        public void setOrderTotal(double[] orderTotal)
        {
            this.mOrderTotal = orderTotal;
        }

        public String[] getCustomerCode()
        {
            return mCustomerCode;
        }

        public void setCustomerCode(String[] customerCode)
        {
            this.mCustomerCode = customerCode;
        }

        public int[] getCustomerId()
        {
            return mCustomerId;
        }

        public void setCustomerId(int[] customerId)
        {
            this.mCustomerId = customerId;
        }

        public String[] getCustomer()
        {
            return mCustomer;
        }

        public void setCustomer(String[] customer)
        {
            this.mCustomer = customer;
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

        public double[] getDiscount()
        {
            return mDiscount;
        }

        public void setDiscount(double[] discount)
        {
            this.mDiscount = discount;
        }

    }

    /**
     * Holds one primitive total, which reads 0.0 when never assigned.
     */
    public static class SalesCustomerGrandTotals
    {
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

    /**
     * Null until a data section is assigned.
     */
    public SalesCustomerData getData()
    {
        return mData;
    }

    public void setData(SalesCustomerData data)
    {
        this.mData = data;
    }

    public SalesCustomerGrandTotals getGrandTotals()
    {
        return mGrandTotals;
    }

    public void setGrandTotals(SalesCustomerGrandTotals grandTotals)
    {
        this.mGrandTotals = grandTotals;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Json factory
    //-----------------------------------------------------------------------------------------------------------------

    public static JSONHandler json()
    {
        // Lists the data type and then the totals type, the same order as in ReportSales.
        return Globals.getJSONHandler(ReportSalesCustomer.class,
                new Class[]{SalesCustomerData.class,SalesCustomerGrandTotals.class});
    }
}
