/*
 * Holds the result of one transfer as mutable fields with plain accessors, exchanged through the
 * JSON handler that json() fetches from Globals. Unlike Subscription, it has no sql() method and
 * no field flagged as a primary key.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

/**
 * transfer JSON    "transferId":"0",
 * 					"merchantId":"0",
 * 					"amount":"0",
 * 					"accountNumber":"0",
 * 					"bankId":"0",
 * 					"responseCode":"string",
 * 					"responseDescription":"string",
 * 					"transferCode":"string",
 * 					"transactionReference":"string",
 * 					"dateTransferred":"string"
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class Transfer {

    @Data(name = "transferId")
    private int mTransferId;

    // This field lacks the m prefix the other fields use. The setter below must therefore write
    // this.merchantId, because its parameter has the same name and shadows the field.
    @Data(name = "merchantId")
    private int merchantId;

    // amount is a double, and the setter applies no rounding or sign check.
    @Data(name = "amount")
    private double mAmount;

    @Data(name = "accountNumber")
    private String mAccountNumber;

    @Data(name = "bankId")
    private int mBankId;

    // responseCode and responseDescription are separate strings; setting one never updates the
    // other.
    @Data(name = "responseCode")
    private String mResponseCode;

    @Data(name = "responseDescription")
    private String mResponseDescription;

    @Data(name = "transferCode")
    private String mTransferCode;

    @Data(name = "transactionReference")
    private String mTransactionReference;

    @Data(name = "dateTransferred")
    private String mDateTransferred;

    // Only a JSON handler is offered; this class exposes no SQLite handler of its own.
    public static JSONHandler json() {
        return Globals.getJSONHandler(Transfer.class);
    }

    public int getTransferId() {
        return mTransferId;
    }

    public void setTransferId(int transferId) {
        mTransferId = transferId;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        // Without "this.", the assignment would copy the parameter onto itself and leave the field
        // at its default of 0.
        this.merchantId = merchantId;
    }

    public double getAmount() {
        return mAmount;
    }

    public void setAmount(double amount) {
        mAmount = amount;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        mAccountNumber = accountNumber;
    }

    public int getBankId() {
        return mBankId;
    }

    public void setBankId(int bankId) {
        mBankId = bankId;
    }

    public String getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(String responseCode) {
        mResponseCode = responseCode;
    }

    public String getResponseDescription() {
        return mResponseDescription;
    }

    public void setResponseDescription(String responseDescription) {
        mResponseDescription = responseDescription;
    }

    public String getTransferCode() {
        return mTransferCode;
    }

    public void setTransferCode(String transferCode) {
        mTransferCode = transferCode;
    }

    public String getDateTransferred() {
        return mDateTransferred;
    }

    public void setDateTransferred(String dateTransferred) {
        mDateTransferred = dateTransferred;
    }

    public String getTransactionReference() {
        return mTransactionReference;
    }

    public void setTransactionReference(String transactionReference) {
        mTransactionReference = transactionReference;
    }
}
