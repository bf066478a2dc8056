/*
 * Carries a fund transfer request made of a merchant id, a bank id, an account number and an
 * amount, each tagged with a @Data name. It offers only json(), which asks Globals for a handler
 * keyed by this class. There is no sql() method here.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class CreateFundTransfers {

    @Data(name = "merchantId")
    private int mMerchantId;

    @Data(name = "bankId")
    private int mBankId;

    /**
     * The account number is a String, which keeps leading zeros.
     */
    @Data(name = "accountNumber")
    private String mAccountNumber;

    /**
     * mAmount is a double with no sign or range check, so zero or negative values are stored as
     * given.
     */
    @Data(name = "amount")
    private double mAmount;

    public static JSONHandler json() {
        return Globals.getJSONHandler(CreateFundTransfers.class);
    }

    public int getBankId() {
        return mBankId;
    }

    public void setBankId(int mBankId) {
        this.mBankId = mBankId;
    }

    public double getAmount() {
        return mAmount;
    }

    public void setAmount(double mAmount) {
        this.mAmount = mAmount;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public void setAccountNumber(String mAccountNumber) {
        this.mAccountNumber = mAccountNumber;
    }

    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int mMerchantId) {
        this.mMerchantId = mMerchantId;
    }
}
