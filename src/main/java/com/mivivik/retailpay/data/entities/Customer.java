/*
 * Holds one customer record as a flat set of private fields, each tagged with a @Data name, with
 * customerId the only one marked as the primary key. Two static accessors hand out the SQLite and
 * JSON handlers that Globals keeps for the Customer class, so storage and parsing code is reached
 * through the type rather than through an instance. Every other method is a plain getter or setter
 * that reads or writes one field with no checks, conversion or side effect. State lives only in
 * the fields, and the methods may be called in any order.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

/**
 * A mutable bean with only the implicit no-argument constructor. A fresh instance has every String
 * field null, every int field 0 and mValue 0.0 until a setter assigns them.
 */
public class Customer {

    @Data(name = "contactAddressLine2")
    private String mContactAddressLine2;
    @Data(name = "alternateCustomerCode")
    private String mAlternateCustomerCode;
    @Data(name = "contactAddressLine1")
    private String mContactAddressLine1;
    @Data(name = "contactFax")
    private String mContactFax;
    @Data(name = "contactFullName")
    private String mContactFullName;
    @Data(name = "cardNo")
    private String mCardNo;
    /**
     * The only field flagged primaryKey = true. As an int it holds 0 on a new instance until
     * setCustomerId assigns a value.
     */
    @Data(name = "customerId", primaryKey = true)
    private int mCustomerId;
    @Data(name = "contactMiddleName")
    private String mContactMiddleName;
    @Data(name = "contactMobilePhone")
    private String mContactMobilePhone;
    @Data(name = "customerCode")
    private String mCustomerCode;
    @Data(name = "versionNo")
    private int mVersionNo;
    /**
     * Stored as a double with no rounding or scale applied here, so a value set as 10.005 comes
     * back as the nearest double to it, not as a fixed two-place amount.
     */
    @Data(name = "value")
    private double mValue;
    @Data(name = "contactPostalCode")
    private String mContactPostalCode;
    @Data(name = "merchantName")
    private String mMerchantName;
    @Data(name = "merchantId")
    private int mMerchantId;
    /**
     * This date and createdOn, lastUpdatedOn and dateModified are kept as plain Strings. No
     * parsing or format check happens in this class, so any text, including empty or null, is
     * stored and returned unchanged.
     */
    @Data(name = "birthDate")
    private String mBirthDate;
    @Data(name = "customerCategoryName")
    private String mCustomerCategoryName;
    @Data(name = "customerCategoryId")
    private int mCustomerCategoryId;
    @Data(name = "contactPhone")
    private String mContactPhone;
    @Data(name = "contactLastName")
    private String mContactLastName;
    @Data(name = "contactCountry")
    private String mContactCountry;
    @Data(name = "contactJobTitle")
    private String mContactJobTitle;
    @Data(name = "status")
    private String mStatus;
    @Data(name = "productCode")
    private String mProductCode;
    @Data(name = "contactEmail")
    private String mContactEmail;
    @Data(name = "syncUpdated")
    private String mSyncUpdated;
    @Data(name = "contactFirstName")
    private String mContactFirstName;
    @Data(name = "contactFullAddress")
    private String mContactFullAddress;
    @Data(name = "alternateCustomerCodeTwo")
    private String mAlternateCustomerCodeTwo;
    @Data(name = "lastUpdatedOn")
    private String mLastUpdatedOn;
    @Data(name = "createdOn")
    private String mCreatedOn;
    @Data(name = "contactState")
    private String mContactState;
    @Data(name = "contactCity")
    private String mContactCity;
    @Data(name = "contactId")
    private int mContactId;
    @Data(name = "createdBy")
    private String mCreatedBy;
    @Data(name = "lastUpdatedBy")
    private String mLastUpdatedBy;
    /**
     * Like the other int fields, generateCode cannot hold null; an unset value reads back as 0.
     */
    @Data(name = "generateCode")
    private int mGenerateCode;
    @Data(name = "lastTransactionId")
    private int mLastTransactionId;
    @Data(name = "dateModified")
    private String mDateModified;

    /**
     * Asks Globals for the SQLite handler keyed by Customer.class on every call. Nothing is cached
     * here, so callers get whatever Globals returns for that key at the time.
     */
    public static SQLiteHandler sql() {

        return Globals.getSQLiteHandler(Customer.class);
    }

    /**
     * Same lookup as sql() but for the JSON handler, keyed by the same Customer.class. Both
     * handlers are therefore tied to this type rather than to a particular Customer object.
     */
    public static JSONHandler json() {

        return Globals.getJSONHandler(Customer.class);
    }

    /**
     * Each getter and setter from here to the end touches exactly one field and does no
     * validation, copying or notification. A setter called twice keeps only the last value.
     */
    public String getDateModified() {
        return mDateModified;
    }

    public void setDateModified(String dateModified) {
        mDateModified = dateModified;
    }

    public String getContactAddressLine2() {
        return mContactAddressLine2;
    }

    public void setContactAddressLine2(String contactAddressLine2) {
        mContactAddressLine2 = contactAddressLine2;
    }

    public String getAlternateCustomerCode() {
        return mAlternateCustomerCode;
    }

    public void setAlternateCustomerCode(String alternateCustomerCode) {
        mAlternateCustomerCode = alternateCustomerCode;
    }

    public String getContactAddressLine1() {
        return mContactAddressLine1;
    }

    public void setContactAddressLine1(String contactAddressLine1) {
        mContactAddressLine1 = contactAddressLine1;
    }

    public String getContactFax() {
        return mContactFax;
    }

    public void setContactFax(String contactFax) {
        mContactFax = contactFax;
    }

    public String getContactFullName() {
        return mContactFullName;
    }

    public void setContactFullName(String contactFullName) {
        mContactFullName = contactFullName;
    }

    public String getCardNo() {
        return mCardNo;
    }

    public void setCardNo(String cardNo) {
        mCardNo = cardNo;
    }

    /**
     * Returns the primary-key field. An object never given an id also returns 0 here.
     */
    public int getCustomerId() {
        return mCustomerId;
    }

    /**
     * Overwrites the primary key with no uniqueness or range check, so negative or repeated ids
     * are accepted as given.
     */
    public void setCustomerId(int customerId) {
        mCustomerId = customerId;
    }

    public String getContactMiddleName() {
        return mContactMiddleName;
    }

    public void setContactMiddleName(String contactMiddleName) {
        mContactMiddleName = contactMiddleName;
    }

    public String getContactMobilePhone() {
        return mContactMobilePhone;
    }

    public void setContactMobilePhone(String contactMobilePhone) {
        mContactMobilePhone = contactMobilePhone;
    }

    public String getCustomerCode() {
        return mCustomerCode;
    }

    public void setCustomerCode(String customerCode) {
        mCustomerCode = customerCode;
    }

    public int getVersionNo() {
        return mVersionNo;
    }

    /**
     * Stores the version number exactly as passed. No method in this class increments it, so it
     * changes only when this setter is called.
     */
    public void setVersionNo(int versionNo) {
        mVersionNo = versionNo;
    }

    public double getValue() {
        return mValue;
    }

    /**
     * Accepts any double, including negatives, NaN and infinities, without checking, and replaces
     * the previous amount outright rather than adding to it.
     */
    public void setValue(double value) {
        mValue = value;
    }

    public String getContactPostalCode() {
        return mContactPostalCode;
    }

    public void setContactPostalCode(String contactPostalCode) {
        mContactPostalCode = contactPostalCode;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public void setMerchantName(String merchantName) {
        mMerchantName = merchantName;
    }

    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int merchantId) {
        mMerchantId = merchantId;
    }

    public String getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(String birthDate) {
        mBirthDate = birthDate;
    }

    public String getCustomerCategoryName() {
        return mCustomerCategoryName;
    }

    public void setCustomerCategoryName(String customerCategoryName) {
        mCustomerCategoryName = customerCategoryName;
    }

    public int getCustomerCategoryId() {
        return mCustomerCategoryId;
    }

    public void setCustomerCategoryId(int customerCategoryId) {
        mCustomerCategoryId = customerCategoryId;
    }

    public String getContactPhone() {
        return mContactPhone;
    }

    public void setContactPhone(String contactPhone) {
        mContactPhone = contactPhone;
    }

    public String getContactLastName() {
        return mContactLastName;
    }

    public void setContactLastName(String contactLastName) {
        mContactLastName = contactLastName;
    }

    public String getContactCountry() {
        return mContactCountry;
    }

    public void setContactCountry(String contactCountry) {
        mContactCountry = contactCountry;
    }

    public String getContactJobTitle() {
        return mContactJobTitle;
    }

    public void setContactJobTitle(String contactJobTitle) {
        mContactJobTitle = contactJobTitle;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public String getContactEmail() {
        return mContactEmail;
    }

    public void setContactEmail(String contactEmail) {
        mContactEmail = contactEmail;
    }

    public String getSyncUpdated() {
        return mSyncUpdated;
    }

    /**
     * Stores the text as given, so null, empty and any other string all read back unchanged from
     * getSyncUpdated.
     */
    public void setSyncUpdated(String syncUpdated) {
        mSyncUpdated = syncUpdated;
    }

    public String getContactFirstName() {
        return mContactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        mContactFirstName = contactFirstName;
    }

    public String getContactFullAddress() {
        return mContactFullAddress;
    }

    public void setContactFullAddress(String contactFullAddress) {
        mContactFullAddress = contactFullAddress;
    }

    public String getAlternateCustomerCodeTwo() {
        return mAlternateCustomerCodeTwo;
    }

    public void setAlternateCustomerCodeTwo(String alternateCustomerCodeTwo) {
        mAlternateCustomerCodeTwo = alternateCustomerCodeTwo;
    }

    public String getLastUpdatedOn() {
        return mLastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        mLastUpdatedOn = lastUpdatedOn;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        mCreatedOn = createdOn;
    }

    public String getContactState() {
        return mContactState;
    }

    public void setContactState(String contactState) {
        mContactState = contactState;
    }

    public String getContactCity() {
        return mContactCity;
    }

    public void setContactCity(String contactCity) {
        mContactCity = contactCity;
    }

    public int getContactId() {
        return mContactId;
    }

    /**
     * Assigns the contact id independently of mCustomerId. Nothing here keeps the two ids, or the
     * contact name and address fields, consistent with each other.
     */
    public void setContactId(int contactId) {
        mContactId = contactId;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        mCreatedBy = createdBy;
    }

    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        mLastUpdatedBy = lastUpdatedBy;
    }

    public int getGenerateCode() {
        return mGenerateCode;
    }

    /**
     * Sets the int as given; any int value, including 0 and negatives, is accepted.
     */
    public void setGenerateCode(int generateCode) {
        mGenerateCode = generateCode;
    }

    public int getLastTransactionId() {
        return mLastTransactionId;
    }

    /**
     * Last of the plain accessors. Like the rest, it stores the int exactly, and 0 is the value
     * seen before any assignment.
     */
    public void setLastTransactionId(int lastTransactionId) {
        mLastTransactionId = lastTransactionId;
    }
}
