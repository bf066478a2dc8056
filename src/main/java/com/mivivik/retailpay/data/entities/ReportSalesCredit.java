/*
 * Models a credit sales report as a Report subclass with two sections. The data section holds
 * per-column arrays in SalesCreditData, and the grandTotals section holds three scalar sums in
 * SalesCreditGrandTotals. Status fields come in pairs, a numeric code column beside a description
 * column, and the money columns cover totals, amounts paid and amounts due. Accessors store and
 * return the section objects and arrays by reference, so callers share state with the report.
 * json() obtains a JSONHandler from Globals for the report class and both nested types.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class ReportSalesCredit extends Report
{

    //-----------------------------------------------------------------------------------------------------------------
    // Data member
    //-----------------------------------------------------------------------------------------------------------------

    @Data(name = "data")
    protected SalesCreditData mData;

    /**
     * Declared after data here, the reverse of ReportSales. Field order does not affect the
     * accessors, which each touch one field.
     */
    @Data(name = "grandTotals")
    private SalesCreditGrandTotals mGrandTotals;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and Setters
    //-----------------------------------------------------------------------------------------------------------------

    public static class SalesCreditData
    {

        /**
         * One order total per entry; the grand totals section uses the same key for a single
         * double.
         */
        @Data(name = "order_total")
        private double[] mOrderTotal;

        /**
         * Description text for the order_status codes below. The code column and this column are
         * separate arrays, and nothing keeps their lengths or values in step.
         */
        @Data(name = "order_status_desc")
        private String[] mOrderStatusDesc;

        /**
         * Numeric service code, paired with the service_type_desc column; both are kept as
         * received.
         */
        @Data(name = "service_type")
        private int[] mServiceType;

        @Data(name = "customer_name")
        private String[] mCustomerName;

        @Data(name = "date_purchased")
        private String[] mDatePurchased;

        /**
         * Payment status code, paired with the payment_status_desc column.
         */
        @Data(name = "payment_status")
        private int[] mPaymentStatus;

        @Data(name = "order_code")
        private String[] mOrderCode;

        @Data(name = "order_status")
        private int[] mOrderStatus;

        /**
         * Phone numbers are plain strings, and no format is checked here.
         */
        @Data(name = "contact_mobile_phone")
        private String[] mContactMobilePhone;

        /**
         * The key is username as one word, while the Java field and accessors use UserName.
         */
        @Data(name = "username")
        private String[] mUserName;

        @Data(name = "service_type_desc")
        private String[] mServiceTypeDesc;

        @Data(name = "payment_status_desc")
        private String[] mPaymentStatusDesc;

        /**
         * Due dates are strings like the purchase dates, so comparing or sorting them needs
         * parsing by the caller.
         */
        @Data(name = "due_date")
        private String[] mDueDate;

        /**
         * Row keys are amt_paid and amt_due, while the grand totals use amount_paid and
         * amount_due. Each label must match its own section's spelling.
         */
        @Data(name = "amt_paid")
        private double[] mAmtPaid;

        /**
         * Nothing here derives the amount due from the total and the amount paid; each column is
         * stored exactly as assigned.
         */
        @Data(name = "amt_due")
        private double[] mAmtDue;

        public double[] getOrderTotal()
        {
            return mOrderTotal;
        }

        public void setOrderTotal(double[] orderTotal)
        {
            this.mOrderTotal = orderTotal;
        }

        public String[] getOrderStatusDesc()
        {
            return mOrderStatusDesc;
        }

        public void setOrderStatusDesc(String[] orderStatusDesc)
        {
            this.mOrderStatusDesc = orderStatusDesc;
        }

        public int[] getServiceType()
        {
            return mServiceType;
        }

        public void setServiceType(int[] serviceType)
        {
            this.mServiceType = serviceType;
        }

        public String[] getCustomerName()
        {
            return mCustomerName;
        }

        public void setCustomerName(String[] customerName)
        {
            this.mCustomerName = customerName;
        }

        public String[] getDatePurchased()
        {
            return mDatePurchased;
        }

        public void setDatePurchased(String[] datePurchased)
        {
            this.mDatePurchased = datePurchased;
        }

        public int[] getPaymentStatus()
        {
            return mPaymentStatus;
        }

        public void setPaymentStatus(int[] paymentStatus)
        {
            this.mPaymentStatus = paymentStatus;
        }

        public String[] getOrderCode()
        {
            return mOrderCode;
        }

        public void setOrderCode(String[] orderCode)
        {
            this.mOrderCode = orderCode;
        }

        public int[] getOrderStatus()
        {
            return mOrderStatus;
        }

        public void setOrderStatus(int[] orderStatus)
        {
            this.mOrderStatus = orderStatus;
        }

        public String[] getContactMobilePhone()
        {
            return mContactMobilePhone;
        }

        public void setContactMobilePhone(String[] contactMobilePhone)
        {
            this.mContactMobilePhone = contactMobilePhone;
        }

        public String[] getUserName()
        {
            return mUserName;
        }

        public void setUserName(String[] userName)
        {
            this.mUserName = userName;
        }

        public String[] getServiceTypeDesc()
        {
            return mServiceTypeDesc;
        }

        public void setServiceTypeDesc(String[] serviceTypeDesc)
        {
            this.mServiceTypeDesc = serviceTypeDesc;
        }

        public String[] getPaymentStatusDesc()
        {
            return mPaymentStatusDesc;
        }

        public void setPaymentStatusDesc(String[] paymentStatusDesc)
        {
            this.mPaymentStatusDesc = paymentStatusDesc;
        }

        public String[] getDueDate()
        {
            return mDueDate;
        }

        public void setDueDate(String[] dueDate)
        {
            this.mDueDate = dueDate;
        }

        /**
         * Returns the stored array, not a copy.
         */
        public double[] getAmtPaid()
        {
            return mAmtPaid;
        }

        public void setAmtPaid(double[] amtPaid)
        {
            this.mAmtPaid = amtPaid;
        }

        public double[] getAmtDue()
        {
            return mAmtDue;
        }

        public void setAmtDue(double[] amtDue)
        {
            this.mAmtDue = amtDue;
        }

    }
    /**
     * Three scalar sums, each a primitive double that reads 0.0 until assigned, so an absent value
     * and a zero cannot be told apart.
     */
    public static class SalesCreditGrandTotals
    {
        @Data(name = "order_total")
        private double mOrderTotal;

        @Data(name = "amount_paid")
        private double mAmountPaid;

        @Data(name = "amount_due")
        private double mAmountDue;

        public double getOrderTotal()
        {
            return mOrderTotal;
        }

        public void setOrderTotal(double orderTotal)
        {
            this.mOrderTotal = orderTotal;
        }

        public double getAmountPaid()
        {
            return mAmountPaid;
        }

        public void setAmountPaid(double amountPaid)
        {
            this.mAmountPaid = amountPaid;
        }

        public double getAmountDue()
        {
            return mAmountDue;
        }

        public void setAmountDue(double amountDue)
        {
            this.mAmountDue = amountDue;
        }

    }
    /**
     * Returns the shared data section, or null if none was assigned. Changes made through it show
     * in this report.
     */
    public SalesCreditData getData()
    {
        return mData;
    }

    public void setData(SalesCreditData data)
    {
        this.mData = data;
    }

    public SalesCreditGrandTotals getGrandTotals()
    {
        return mGrandTotals;
    }

    public void setGrandTotals(SalesCreditGrandTotals grandTotals)
    {
        this.mGrandTotals = grandTotals;
    }
    //-----------------------------------------------------------------------------------------------------------------
    // Json factory
    //-----------------------------------------------------------------------------------------------------------------

    public static JSONHandler json()
    {
        // Both nested types go with the report class, as in the other report classes that have a
        // grand totals section.
        return Globals.getJSONHandler(ReportSalesCredit.class,
                new Class[]{SalesCreditData.class,SalesCreditGrandTotals.class});
    }
}
