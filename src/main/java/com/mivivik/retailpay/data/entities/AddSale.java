/*
 * Holds one sale as plain fields with getters and setters, each field tagged with a @Data name.
 * The static sql() and json() methods ask Globals for handlers keyed by AddSale.class, and json()
 * also passes the classes of the five nested fields. The annotation flags split the fields: the
 * nested list and customer fields carry sqlIgnore = true, while internalId alone carries
 * jsonIgnore, primaryKey and autoIncrement. No state is shared between instances, and each
 * accessor reads or writes one field with no checks.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

public class AddSale {

    /**
     * This is the only field marked primaryKey, autoIncrement and jsonIgnore, and nothing in this
     * class assigns it, so it stays at the int default of 0 until setInternalId is called.
     */
    @Data(name = "internalId", primaryKey = true, jsonIgnore = true, autoIncrement = true)
    private int mInternalId;

    @Data(name = "orderId")
    private int mOrderId;

    @Data(name = "orderCode")
    private String mOrderCode;

    /**
     * mOrderTotal, mOrderSubTotal, mAmtPaid and mAmtDue are independent doubles; nothing here
     * keeps amtDue equal to total minus paid, so callers must set each one consistently.
     */
    @Data(name = "orderTotal")
    private double mOrderTotal;

    @Data(name = "orderSubTotal")
    private double mOrderSubTotal;

    @Data(name = "orderType")
    private int mOrderType;

    @Data(name = "amtPaid")
    private double mAmtPaid;

    @Data(name = "amtDue")
    private double mAmtDue;

    @Data(name = "merchantId")
    private int mMerchantId;

    /**
     * Both date fields are raw Strings, with no parsing or format check in this class.
     */
    @Data(name = "datePurchased")
    private String mDatePurchased;

    @Data(name = "orderDate")
    private String mOrderDate;

    /**
     * This field, the next three lists and mCustomer all carry sqlIgnore = true, and their element
     * types are exactly the classes passed to json().
     */
    @Data(name = "product", sqlIgnore = true)
    private List<SaleProduct> mProduct;

    @Data(name = "cashPayment", sqlIgnore = true)
    private List<SaleCashPayment> mCashPayment;

    @Data(name = "checkPayment", sqlIgnore = true)
    private List<SaleCheckPayment> mCheckPayment;

    @Data(name = "creditPayment", sqlIgnore = true)
    private List<SaleCreditPayment> mCreditPayment;

    @Data(name = "customer", sqlIgnore = true)
    private SaleCustomer mCustomer;

    /**
     * Unlike the nested fields above, this String has no sqlIgnore flag.
     */
    @Data(name = "alternateEmailRecipient")
    private String mAlternateEmailRecipient;

    /**
     * Returns whatever Globals.getSQLiteHandler gives for AddSale.class; this class keeps no
     * handler itself, so each call goes back to Globals.
     */
    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(AddSale.class);
    }

    /**
     * Builds a new Class array on every call that lists SaleProduct, SaleCashPayment,
     * SaleCheckPayment, SaleCreditPayment and SaleCustomer, the types of the five sqlIgnore
     * fields, and hands it with AddSale.class to Globals.
     */
    public static JSONHandler json() {
        return Globals.getJSONHandler(AddSale.class, new Class[] {SaleProduct.class, SaleCashPayment.class, SaleCheckPayment.class, SaleCreditPayment.class, SaleCustomer.class});
    }

    public int getInternalId() {
        return mInternalId;
    }

    public void setInternalId(int mInternalId) {
        this.mInternalId = mInternalId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getOrderCode() {
        return mOrderCode;
    }

    public void setOrderCode(String mOrderCode) {
        this.mOrderCode = mOrderCode;
    }

    public double getOrderTotal() {
        return mOrderTotal;
    }

    public void setOrderTotal(double mOrderTotal) {
        this.mOrderTotal = mOrderTotal;
    }

    public double getOrderSubTotal() {
        return mOrderSubTotal;
    }

    public void setOrderSubTotal(double mOrderSubTotal) {
        this.mOrderSubTotal = mOrderSubTotal;
    }

    public int getOrderType() {
        return mOrderType;
    }

    public void setOrderType(int mOrderType) {
        this.mOrderType = mOrderType;
    }

    public double getAmtPaid() {
        return mAmtPaid;
    }

    public void setAmtPaid(double mAmtPaid) {
        this.mAmtPaid = mAmtPaid;
    }

    public double getAmtDue() {
        return mAmtDue;
    }

    public void setAmtDue(double mAmtDue) {
        this.mAmtDue = mAmtDue;
    }

    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int mMerchantId) {
        this.mMerchantId = mMerchantId;
    }

    public String getDatePurchased() {
        return mDatePurchased;
    }

    public void setDatePurchased(String mDatePurchased) {
        this.mDatePurchased = mDatePurchased;
    }

    public String getOrderDate() {
        return mOrderDate;
    }

    public void setOrderDate(String mOrderDate) {
        this.mOrderDate = mOrderDate;
    }

    /**
     * Returns the stored list reference itself, so a caller's changes to the list show up in this
     * sale; it is null until setProduct is called.
     */
    public List<SaleProduct> getProduct() {
        return mProduct;
    }

    public void setProduct(List<SaleProduct> mProduct) {
        this.mProduct = mProduct;
    }

    public List<SaleCashPayment> getCashPayment() {
        return mCashPayment;
    }

    public void setCashPayment(List<SaleCashPayment> mCashPayment) {
        this.mCashPayment = mCashPayment;
    }

    public List<SaleCheckPayment> getCheckPayment() {
        return mCheckPayment;
    }

    public void setCheckPayment(List<SaleCheckPayment> mCheckPayment) {
        this.mCheckPayment = mCheckPayment;
    }

    public List<SaleCreditPayment> getCreditPayment() {
        return mCreditPayment;
    }

    public void setCreditPayment(List<SaleCreditPayment> mCreditPayment) {
        this.mCreditPayment = mCreditPayment;
    }

    public SaleCustomer getCustomer() {
        return mCustomer;
    }

    public void setCustomer(SaleCustomer mCustomer) {
        this.mCustomer = mCustomer;
    }

    public String getAlternateEmailRecipient() {
        return mAlternateEmailRecipient;
    }

    public void setAlternateEmailRecipient(String mAlternateEmailRecipient) {
        this.mAlternateEmailRecipient = mAlternateEmailRecipient;
    }
}
