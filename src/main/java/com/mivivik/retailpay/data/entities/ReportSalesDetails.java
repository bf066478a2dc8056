/*
 * Models a detailed sales report with one data section and no grand totals. Each column arrives as
 * an array: order quantities, prices, tax and discount, product identifiers, and contact details.
 * ReportSalesDetails keeps the section in SalesDetailsData, and the accessors share its arrays by
 * reference. json() requests a JSONHandler from Globals for the report class and that single
 * nested type.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

/**
 * Has only a data section. Unlike the sales, credit, customer and product reports it carries no
 * grandTotals, so any totals must be summed by the caller from the columns.
 */
public class ReportSalesDetails  extends Report
{

    //-----------------------------------------------------------------------------------------------------------------
    // Data member
    //-----------------------------------------------------------------------------------------------------------------

    @Data(name = "data")
    protected SalesDetailsData mData;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and Setters
    //-----------------------------------------------------------------------------------------------------------------

    public static class SalesDetailsData
    {

        /**
         * Ordered and delivered quantities are separate double columns; nothing here compares them
         * or derives an outstanding amount.
         */
        @Data(name = "order_quantity")
        private double[] mOrderQuantity;

        /**
         * Contact columns are plain strings, and email, phone and address values are not validated
         * here.
         */
        @Data(name = "contact_email")
        private String[] mContactEmail;

        @Data(name = "product_price")
        private double[] mProductPrice;

        /**
         * First and last names are separate columns, and joining them is left to callers.
         */
        @Data(name = "contact_first_name")
        private String[] mContactFirstName;

        @Data(name = "contact_country")
        private String[] mContactCountry;

        /**
         * An int column whose meaning this class does not define; it is stored like the other code
         * columns.
         */
        @Data(name = "procedure_output")
        private int[] mProcedureOutput;

        @Data(name = "date_purchased")
        private String[] mDatePurchased;

        @Data(name = "product_description")
        private String[] mProductDescription;

        /**
         * order_price sits beside product_price, order_tax and order_discount, and no code here
         * combines them. A line total such as quantity 3 at price 2.50 giving 7.50 must be worked
         * out by the caller.
         */
        @Data(name = "order_price")
        private double[] mOrderPrice;

        @Data(name = "contact_mobile_phone")
        private String[] mContactMobilePhone;

        @Data(name = "contact_city")
        private String[] mContactCity;

        /**
         * A double like order_quantity, so fractional delivered amounts fit.
         */
        @Data(name = "order_quantity_delivered")
        private double[] mOrderQuantityDelivered;

        @Data(name = "order_tax")
        private double[] mOrderTax;

        /**
         * Only one address line column is carried.
         */
        @Data(name = "contact_address_line1")
        private String[] mContactAddressLine1;

        @Data(name = "contact_state")
        private String[] mContactState;

        /**
         * order_product_id is int[], as are procedure_output and order_type; the other numeric
         * columns are doubles.
         */
        @Data(name = "order_product_id")
        private int[] mOrderProductId;

        @Data(name = "product_code")
        private String[] mProductCode;

        @Data(name = "contact_last_name")
        private String[] mContactLastName;

        /**
         * Unit name is text per entry, and no conversion between units happens here.
         */
        @Data(name = "unit_name")
        private String[] mUnitName;

        /**
         * A String keeps any leading zeros that a numeric type would drop.
         */
        @Data(name = "product_barcode")
        private String[] mProductBarcode;

        /**
         * Discount per entry is stored as given and is not subtracted from order_price here.
         */
        @Data(name = "order_discount")
        private double[] mOrderDiscount;

        @Data(name = "order_type")
        private int[] mOrderType;

        /**
         * Getters return the stored array, not a copy.
         */
        public double[] getOrderQuantity()
        {
            return mOrderQuantity;
        }

        /**
         * Setters keep the caller's array, and no length is checked against the other columns. A
         * shared index must stay below each array's length.
         */
        public void setOrderQuantity(double[] orderQuantity)
        {
            this.mOrderQuantity = orderQuantity;
        }

        public String[] getContactEmail()
        {
            return mContactEmail;
        }

        public void setContactEmail(String[] contactEmail)
        {
            this.mContactEmail = contactEmail;
        }

        public double[] getProductPrice()
        {
            return mProductPrice;
        }

        public void setProductPrice(double[] productPrice)
        {
            this.mProductPrice = productPrice;
        }

        public String[] getContactFirstName()
        {
            return mContactFirstName;
        }

        public void setContactFirstName(String[] contactFirstName)
        {
            this.mContactFirstName = contactFirstName;
        }

        public String[] getContactCountry()
        {
            return mContactCountry;
        }

        public void setContactCountry(String[] contactCountry)
        {
            this.mContactCountry = contactCountry;
        }

        public int[] getProcedureOutput()
        {
            return mProcedureOutput;
        }

        public void setProcedureOutput(int[] procedureOutput)
        {
            this.mProcedureOutput = procedureOutput;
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

        public double[] getOrderPrice()
        {
            return mOrderPrice;
        }

        public void setOrderPrice(double[] orderPrice)
        {
            this.mOrderPrice = orderPrice;
        }

        public String[] getContactMobilePhone()
        {
            return mContactMobilePhone;
        }

        public void setContactMobilePhone(String[] contactMobilePhone)
        {
            this.mContactMobilePhone = contactMobilePhone;
        }

        public String[] getContactCity()
        {
            return mContactCity;
        }

        public void setContactCity(String[] contactCity)
        {
            this.mContactCity = contactCity;
        }

        public double[] getOrderQuantityDelivered()
        {
            return mOrderQuantityDelivered;
        }

        public void setOrderQuantityDelivered(double[] orderQuantityDelivered)
        {
            this.mOrderQuantityDelivered = orderQuantityDelivered;
        }

        public double[] getOrderTax()
        {
            return mOrderTax;
        }

        public void setOrderTax(double[] orderTax)
        {
            this.mOrderTax = orderTax;
        }

        public String[] getContactAddressLine1()
        {
            return mContactAddressLine1;
        }

        public void setContactAddressLine1(String[] contactAddressLine1)
        {
            this.mContactAddressLine1 = contactAddressLine1;
        }

        public String[] getContactState()
        {
            return mContactState;
        }

        public void setContactState(String[] contactState)
        {
            this.mContactState = contactState;
        }

        public int[] getOrderProductId()
        {
            return mOrderProductId;
        }

        public void setOrderProductId(int[] orderProductId)
        {
            this.mOrderProductId = orderProductId;
        }

        public String[] getProductCode()
        {
            return mProductCode;
        }

        public void setProductCode(String[] productCode)
        {
            this.mProductCode = productCode;
        }

        public String[] getContactLastName()
        {
            return mContactLastName;
        }

        public void setContactLastName(String[] contactLastName)
        {
            this.mContactLastName = contactLastName;
        }

        public String[] getUnitName()
        {
            return mUnitName;
        }

        public void setUnitName(String[] unitName)
        {
            this.mUnitName = unitName;
        }

        public String[] getProductBarcode()
        {
            return mProductBarcode;
        }

        public void setProductBarcode(String[] productBarcode)
        {
            this.mProductBarcode = productBarcode;
        }

        public double[] getOrderDiscount()
        {
            return mOrderDiscount;
        }

        public void setOrderDiscount(double[] orderDiscount)
        {
            this.mOrderDiscount = orderDiscount;
        }

        public int[] getOrderType()
        {
            return mOrderType;
        }

        public void setOrderType(int[] orderType)
        {
            this.mOrderType = orderType;
        }

    }

    /**
     * Returns null until a data section is assigned.
     */
    public SalesDetailsData getData()
    {
        return mData;
    }

    public void setData(SalesDetailsData data)
    {
        this.mData = data;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Json factory
    //-----------------------------------------------------------------------------------------------------------------

    public static JSONHandler json()
    {
        // Only the one nested type is passed, since this report has no grand totals type.
        return Globals.getJSONHandler(ReportSalesDetails.class,
                new Class[]{SalesDetailsData.class});
    }
}
