/*
 * Models one cash payment on a sale as a record that can be handled by both a SQLite handler and a
 * JSON handler, each fetched from Globals for this class. The two internal ids carry jsonIgnore,
 * while the cash figures and the date carry plain @Data names.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

@SuppressWarnings("WeakerAccess")
public class SaleCashPayment {

    /**
     * Primary key marked autoIncrement. As an int it is 0 on a new object until a value is set.
     */
    @Data(name = "internalId", primaryKey = true, autoIncrement = true, jsonIgnore = true)
    private int mInternalId;

    /**
     * Not filled by this class; whatever stores the payment must set it with setInternalSaleId.
     */
    @Data(name = "internalSaleId", jsonIgnore = true)
    private int mInternalSaleId;

    @Data(name = "cashPaid")
    private double mCashPaid;

    @Data(name = "cashChange")
    private double mCashChange;

    /**
     * Kept as a raw string, with no format enforced here.
     */
    @Data(name = "paymentDate")
    private String mPaymentDate;

    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(SaleCashPayment.class);
    }

    public static JSONHandler json() {
        return Globals.getJSONHandler(SaleCashPayment.class);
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

    public double getCashPaid() {
        return mCashPaid;
    }

    public void setCashPaid(double cashPaid) {
        mCashPaid = cashPaid;
    }

    public double getCashChange() {
        return mCashChange;
    }

    public void setCashChange(double cashChange) {
        mCashChange = cashChange;
    }

    public String getPaymentDate() {
        return mPaymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        mPaymentDate = paymentDate;
    }
}
