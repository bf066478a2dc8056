/*
 * Models one card payment on a sale: the amount paid, card scheme and number, with two internal
 * ids that carry jsonIgnore. sql() and json() return handlers for SQLite and JSON that come from
 * Globals for this class.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

@SuppressWarnings("WeakerAccess")
public class SaleCreditPayment {

    /**
     * Auto-increment primary key; it is 0 on a new object until assigned.
     */
    @Data(name = "internalId", primaryKey = true, autoIncrement = true, jsonIgnore = true)
    private int mInternalId;

    /**
     * Never set by this class; the caller storing the payment fills it.
     */
    @Data(name = "internalSaleId", jsonIgnore = true)
    private int mInternalSaleId;

    @Data(name = "amountPaid")
    private double mAmountPaid;

    @Data(name = "cardScheme")
    private String mCardScheme;

    /**
     * Held as a String, so digits and any leading zeros are kept exactly as given; no masking or
     * check happens here.
     */
    @Data(name = "number")
    private String mNumber;

    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(SaleCreditPayment.class);
    }

    public static JSONHandler json() {
        return Globals.getJSONHandler(SaleCreditPayment.class);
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

    public double getAmountPaid() {
        return mAmountPaid;
    }

    public void setAmountPaid(double amountPaid) {
        mAmountPaid = amountPaid;
    }

    public String getCardScheme() {
        return mCardScheme;
    }

    public void setCardScheme(String cardScheme) {
        mCardScheme = cardScheme;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }
}
