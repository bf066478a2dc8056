/*
 * Carries a bank record that pairs a contact person's details with bank and account identifiers,
 * each field tagged with a @Data name. The sql() and json() methods fetch handlers from Globals
 * keyed by Bank.class, and json() passes no nested classes. No field here carries a primaryKey
 * flag. The getters and setters copy values in and out with no checks.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

public class Bank {

    /**
     * The fields are protected rather than private, so subclasses can read and write them directly
     * without going through the setters.
     */
    @Data(name = "contactId")
    protected int mContactId;
    @Data(name = "contactFirstName")
    protected String mContactFirstName;
    @Data(name = "contactLastName")
    protected String mContactLastName;
    @Data(name = "contactPhone")
    protected String mContactPhone;
    @Data(name = "contactEmail")
    protected String mContactEmail;
    /**
     * mContactFullName is stored on its own; nothing here derives it from the first and last name
     * fields, so the three can disagree.
     */
    @Data(name = "contactFullName")
    protected String mContactFullName;
    @Data(name = "bankId")
    protected int mBankId;
    @Data(name = "cbnCode")
    protected String mCbnCode;
    @Data(name = "domainId")
    protected int mDomainId;
    @Data(name = "bankName")
    protected String mBankName;
    /**
     * The account number is held as a String, which keeps any leading zeros that an int would
     * drop.
     */
    @Data(name = "accountNumber")
    protected String mAccountNumber;
    @Data(name = "accountName")
    protected String mAccountName;


    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(Bank.class);
    }

    /**
     * Passes only Bank.class, since no field in this class holds a nested entity.
     */
    public static JSONHandler json() {
        return Globals.getJSONHandler(Bank.class);
    }

    public int getContactId() {
        return mContactId;
    }

    public void setContactId(int mContactId) {
        this.mContactId = mContactId;
    }

    public String getContactFirstName() {
        return mContactFirstName;
    }

    public void setContactFirstName(String mContactFirstName) {
        this.mContactFirstName = mContactFirstName;
    }

    public String getContactLastName() {
        return mContactLastName;
    }

    public void setContactLastName(String mContactLastName) {
        this.mContactLastName = mContactLastName;
    }

    public String getContactPhone() {
        return mContactPhone;
    }

    public void setContactPhone(String mContactPhone) {
        this.mContactPhone = mContactPhone;
    }

    public String getContactEmail() {
        return mContactEmail;
    }

    public void setContactEmail(String mContactEmail) {
        this.mContactEmail = mContactEmail;
    }

    public String getContactFullName() {
        return mContactFullName;
    }

    public void setContactFullName(String mContactFullName) {
        this.mContactFullName = mContactFullName;
    }

    public int getBankId() {
        return mBankId;
    }

    public void setBankId(int mBankId) {
        this.mBankId = mBankId;
    }

    public String getCbnCode() {
        return mCbnCode;
    }

    public void setCbnCode(String mCbnCode) {
        this.mCbnCode = mCbnCode;
    }

    public int getDomainId() {
        return mDomainId;
    }

    public void setDomainId(int mDomainId) {
        this.mDomainId = mDomainId;
    }

    public String getBankName() {
        return mBankName;
    }

    public void setBankName(String mBankName) {
        this.mBankName = mBankName;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public void setAccountNumber(String mAccountNumber) {
        this.mAccountNumber = mAccountNumber;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String mAccountName) {
        this.mAccountName = mAccountName;
    }
}
