/*
 * Models one check payment on a sale: the amount, routing, number and date, plus two internal ids
 * that carry jsonIgnore. sql() and json() each fetch a handler for this class from Globals, and
 * the remaining methods are plain field accessors.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

@SuppressWarnings("WeakerAccess")
public class SaleCheckPayment {

    /**
     * Primary key with autoIncrement; it reads 0 on a fresh object until set.
     */
    @Data(name = "internalId", primaryKey = true, autoIncrement = true, jsonIgnore = true)
    private int mInternalId;

    /**
     * Stays at 0 unless a caller sets it; the class never links it itself.
     */
    @Data(name = "internalSaleId", jsonIgnore = true)
    private int mInternalSaleId;

    @Data(name = "checkAmount")
    private double mCheckAmount;

    /**
     * Routing and number are Strings, so any leading zeros in them survive as given.
     */
    @Data(name = "routing")
    private String mRouting;

    @Data(name = "number")
    private String mNumber;

    /**
     * Raw string with no format check here.
     */
    @Data(name = "paymentDate")
    private String mPaymentDate;

    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(SaleCheckPayment.class);
    }

    public static JSONHandler json() {
        return Globals.getJSONHandler(SaleCheckPayment.class);
    }

    public int getInternalId() {
        return mInternalId;
    }

    public void setInternalId(int internalId) {
        mInternalId = internalId;
    }

    public int getInternalSaleId() {
        return mInternalSaleId;
    }

    public void setInternalSaleId(int internalSaleId) {
        mInternalSaleId = internalSaleId;
    }

    public double getCheckAmount() {
        return mCheckAmount;
    }

    public void setCheckAmount(double checkAmount) {
        mCheckAmount = checkAmount;
    }

    public String getRouting() {
        return mRouting;
    }

    public void setRouting(String routing) {
        mRouting = routing;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getPaymentDate() {
        return mPaymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        mPaymentDate = paymentDate;
    }
}
