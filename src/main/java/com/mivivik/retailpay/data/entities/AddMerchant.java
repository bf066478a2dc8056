/*
 * Describes one merchant as a bean with one getter and setter per field: its id, code, name,
 * parent merchant code, industry id, regType, contact details and status. Every field carries a
 * @Data key name equal to its name without the m prefix, and json() returns the JSONHandler that
 * Globals supplies for this class.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class AddMerchant {

    /**
     * Fetched from Globals by class literal on each call, so it works without an AddMerchant
     * instance.
     */
    public static JSONHandler json() {
        return Globals.getJSONHandler(AddMerchant.class);
    }

    /**
     * Starts at 0 until set, so a merchant whose id was never assigned reads as 0.
     */
    @Data(name = "merchantId")
    private int mMerchantId;

    @Data(name = "merchantCode")
    private String mMerchantCode;

    @Data(name = "merchantName")
    private String mMerchantName;

    /**
     * Refers to a parent by its code, a String, rather than by an int id like mMerchantId. Nothing
     * here checks that the code names an existing merchant.
     */
    @Data(name = "parentMerchantCode")
    private String mParentMerchantCode;

    @Data(name = "industryId")
    private int mIndustryId;

    @Data(name = "regType")
    private String mRegType;

    @Data(name = "contactFirstName")
    private String mContactFirstName;

    @Data(name = "contactLastName")
    private String mContactLastName;

    @Data(name = "contactEmail")
    private String mContactEmail;

    /**
     * Held apart from the first and last name fields, and no setter builds it from them. A caller
     * that changes either name must set this one too if it is to stay in step.
     */
    @Data(name = "contactFullName")
    private String mContactFullName;

    @Data(name = "contactMobilePhone")
    private String mContactMobilePhone;

    @Data(name = "status")
    private String mStatus;

    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int merchantId) {
        mMerchantId = merchantId;
    }

    public String getMerchantCode() {
        return mMerchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        mMerchantCode = merchantCode;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public void setMerchantName(String merchantName) {
        mMerchantName = merchantName;
    }

    public String getParentMerchantCode() {
        return mParentMerchantCode;
    }

    public void setParentMerchantCode(String parentMerchantCode) {
        mParentMerchantCode = parentMerchantCode;
    }

    public int getIndustryId() {
        return mIndustryId;
    }

    public void setIndustryId(int industryId) {
        mIndustryId = industryId;
    }

    public String getRegType() {
        return mRegType;
    }

    public void setRegType(String regType) {
        mRegType = regType;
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

    public String getContactEmail() {
        return mContactEmail;
    }

    public void setContactEmail(String contactEmail) {
        mContactEmail = contactEmail;
    }

    public String getContactFullName() {
        return mContactFullName;
    }

    public void setContactFullName(String contactFullName) {
        mContactFullName = contactFullName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getContactMobilePhone() {
        return mContactMobilePhone;
    }

    public void setContactMobilePhone(String contactMobilePhone) {
        mContactMobilePhone = contactMobilePhone;
    }

}
