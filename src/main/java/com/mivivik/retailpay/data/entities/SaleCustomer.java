/*
 * Records the customer attached to a sale, keeping the customer's own id and code next to the
 * contact names. Two internal ids carry jsonIgnore, and sql() and json() each return the handler
 * that Globals gives for this class.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

@SuppressWarnings("WeakerAccess")
public class SaleCustomer {

    /**
     * Primary key with autoIncrement. As an int it reads 0 until a value is set.
     */
    @Data(name = "internalId", primaryKey = true, autoIncrement = true, jsonIgnore = true)
    private int mInternalId;

    /**
     * Set by whoever saves the record; this class never fills it.
     */
    @Data(name = "internalSaleId", jsonIgnore = true)
    private int mInternalSaleId;

    /**
     * Distinct from internalId: this id carries no jsonIgnore, while internalId does.
     */
    @Data(name = "customerId")
    private int mCustomerId;

    @Data(name = "customerCode")
    private String mCustomerCode;

    /**
     * First and last name are separate Strings that may be null; nothing here joins or checks
     * them.
     */
    @Data(name = "contactFirstName")
    private String mContactFirstName;

    @Data(name = "contactLastName")
    private String mContactLastName;

    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(SaleCustomer.class);
    }

    public static JSONHandler json() {
        return Globals.getJSONHandler(SaleCustomer.class);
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

    public int getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(int customerId) {
        mCustomerId = customerId;
    }

    public String getCustomerCode() {
        return mCustomerCode;
    }

    public void setCustomerCode(String customerCode) {
        mCustomerCode = customerCode;
    }

    public String getContactFirstName() {
        return mContactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        mContactFirstName = contactFirstName;
    }

    public String getContactLastName() {
        return mContactLastName;
    }

    public void setContactLastName(String contactLastName) {
        mContactLastName = contactLastName;
    }
}
