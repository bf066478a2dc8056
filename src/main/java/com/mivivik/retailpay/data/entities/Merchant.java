/*
 * Models a merchant record: audit fields, status, contact details, bank and industry references,
 * registration type and two balances, each tagged with @Data. Only merchantId is flagged as
 * primary key. Static sql() and json() fetch handlers from Globals using Merchant.class. Instances
 * are filled and read only through the matching setters and getters. There is no constructor or
 * validation, so unset numeric fields read 0 and unset strings read null.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

public class Merchant {
    
    /**
     * Both creation audit values are Strings, so the creator and timestamp are stored as given,
     * with no type checks.
     */
    @Data(name="createdBy")
    private String mCreatedBy;
    
    @Data(name="createdOn")
    private String mCreatedOn;
    
    @Data(name="status")
    private String mStatus;
    
    /**
     * Contact data is flattened into this class instead of a nested object. contactFullName is a
     * separate field and is not derived from the first and last name fields, so setting those
     * leaves it unchanged.
     */
    @Data(name="contactId")
    private int mContactId;
    
    @Data(name="contactFirstName")
    private String mContactFirstName;
    
    @Data(name="contactLastName")
    private String mContactLastName;
    
    @Data(name="contactEmail")
    private String mContactEmail;
    
    @Data(name="contactFullName")
    private String mContactFullName;
    
    /**
     * This is the record's primary key. A fresh Merchant holds 0 here until setMerchantId runs.
     */
    @Data(name="merchantId", primaryKey=true)
    private int mMerchantId;
    
    @Data(name="merchantCode")
    private String mMerchantCode;
    
    @Data(name="merchantName")
    private String mMerchantName;
    
    @Data(name="domainId")
    private int mDomainId;
    
    /**
     * The bank is held twice, as an int id and as a String in merchantBankStr. Setting one never
     * updates the other.
     */
    @Data(name="merchantBankId")
    private int mMerchantBankId;
    
    @Data(name="merchantBankStr")
    private String mMerchantBankStr;
    
    @Data(name="industryId")
    private int mIndustryId;
    
    /**
     * Registration type is a free String, and nothing here restricts its values.
     */
    @Data(name="regType")
    private String mRegType;
    
    
    /**
     * Both balances are doubles and are stored exactly as passed to their setters, with no
     * rounding or sign check.
     */
    @Data(name="creditBalance")
    private double mCreditBalance;
    
    @Data(name="transferBalance")
    private double mTransferBalance;
    
    /**
     * Mobile and landline numbers are separate String fields, with no format rules applied.
     */
    @Data(name="contactMobilePhone")
    private String mContactMobilePhone;
    
    @Data(name="contactPhone")
    private String mContactPhone;

    /**
     * Static accessors let callers reach persistence without an instance, for example
     * Merchant.sql(). The class literal passed in tells Globals which handler to return.
     */
    public static SQLiteHandler sql() {
    	return Globals.getSQLiteHandler(Merchant.class);
    }
    
    public static JSONHandler json() {
    	return Globals.getJSONHandler(Merchant.class);
    }

	public String getCreatedBy() {
		return mCreatedBy;
	}

	public void setCreatedBy(String createdBy) {
		this.mCreatedBy = createdBy;
	}

	public String getCreatedOn() {
		return mCreatedOn;
	}

	public void setCreatedOn(String createdOn) {
		this.mCreatedOn = createdOn;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

	public int getContactId() {
		return mContactId;
	}

	public void setContactId(int contactId) {
		this.mContactId = contactId;
	}

	public String getContactFirstName() {
		return mContactFirstName;
	}

	public void setContactFirstName(String contactFirstName) {
		this.mContactFirstName = contactFirstName;
	}

	public String getContactLastName() {
		return mContactLastName;
	}

	public void setContactLastName(String contactLastName) {
		this.mContactLastName = contactLastName;
	}

	public String getContactEmail() {
		return mContactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.mContactEmail = contactEmail;
	}

	public String getContactFullName() {
		return mContactFullName;
	}

	public void setContactFullName(String contactFullName) {
		this.mContactFullName = contactFullName;
	}

	public int getMerchantId() {
		return mMerchantId;
	}

	public void setMerchantId(int merchantId) {
		this.mMerchantId = merchantId;
	}

	public String getMerchantCode() {
		return mMerchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		this.mMerchantCode = merchantCode;
	}

	public String getMerchantName() {
		return mMerchantName;
	}

	public void setMerchantName(String merchantName) {
		this.mMerchantName = merchantName;
	}

	public int getDomainId() {
		return mDomainId;
	}

	public void setDomainId(int domainId) {
		this.mDomainId = domainId;
	}

	public int getMerchantBankId() {
		return mMerchantBankId;
	}

	public void setMerchantBankId(int merchantBankId) {
		this.mMerchantBankId = merchantBankId;
	}

	public String getMerchantBankStr() {
		return mMerchantBankStr;
	}

	public void setMerchantBankStr(String merchantBankStr) {
		this.mMerchantBankStr = merchantBankStr;
	}

	public int getIndustryId() {
		return mIndustryId;
	}

	public void setIndustryId(int industryId) {
		this.mIndustryId = industryId;
	}

	public String getRegType() {
		return mRegType;
	}

	public void setRegType(String regType) {
		this.mRegType = regType;
	}

	public double getCreditBalance() {
		return mCreditBalance;
	}

	public void setCreditBalance(double creditBalance) {
		this.mCreditBalance = creditBalance;
	}

	public double getTransferBalance() {
		return mTransferBalance;
	}

	public void setTransferBalance(double transferBalance) {
		this.mTransferBalance = transferBalance;
	}

	public String getContactMobilePhone() {
		return mContactMobilePhone;
	}

	public void setContactMobilePhone(String contactMobilePhone) {
		this.mContactMobilePhone = contactMobilePhone;
	}

	public String getContactPhone() {
		return mContactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.mContactPhone = contactPhone;
	}

}
