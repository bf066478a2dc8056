/*
 * Gathers the details for one customer as a bean with getters and setters: contact name, address,
 * phones, email and birth date, the customer, merchant and category ids, a value, a code, a
 * generate code and a status. Each field carries a @Data key name equal to its name without the m
 * prefix, and json() returns the JSONHandler that Globals supplies for this class. No setter
 * checks or changes any other field, so callers set each value they need themselves.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class AddCustomer {

    /**
     * Asked of Globals with the class literal, so no instance is needed; the handler returned is
     * whatever Globals keeps for AddCustomer.
     */
    public static JSONHandler json() {
        return Globals.getJSONHandler(AddCustomer.class);
    }

    @Data(name = "contactFirstName")
    private String mContactFirstName;

    @Data(name = "contactLastName")
    private String mContactLastName;

    @Data(name = "contactAddressLine1")
    private String mContactAddressLine1;

    @Data(name = "contactAddressLine2")
    private String mContactAddressLine2;

    @Data(name = "contactCity")
    private String mContactCity;

    @Data(name = "contactState")
    private String mContactState;

    @Data(name = "contactCountry")
    private String mContactCountry;

    /**
     * Stored as a String, so no date format is checked here; whatever text the caller sets is kept
     * unchanged.
     */
    @Data(name = "birthDate")
    private String mBirthDate;

    @Data(name = "contactPhone")
    private String mContactPhone;

    @Data(name = "contactMobilePhone")
    private String mContactMobilePhone;

    @Data(name = "contactEmail")
    private String mContactEmail;

    /**
     * The int ids start at 0 until set, so an unset id reads as 0 rather than null and cannot be
     * told apart from a real 0.
     */
    @Data(name = "customerId")
    private int mCustomerId;

    @Data(name = "merchantId")
    private int mMerchantId;

    @Data(name = "customerCategoryId")
    private int mCustomerCategoryId;

    @Data(name = "value")
    private double mValue;

    @Data(name = "customerCode")
    private String mCustomerCode;

    /**
     * Unlike the ids, this is a boxed Integer, so it can hold null as well as a number.
     */
    @Data(name = "generateCode")
    private Integer mGenerateCode;

    @Data(name = "status")
    private String mStatus;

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

    public String getContactAddressLine1() {
        return mContactAddressLine1;
    }

    public void setContactAddressLine1(String contactAddressLine1) {
        mContactAddressLine1 = contactAddressLine1;
    }

    public String getContactAddressLine2() {
        return mContactAddressLine2;
    }

    public void setContactAddressLine2(String contactAddressLine2) {
        mContactAddressLine2 = contactAddressLine2;
    }

    public String getContactCity() {
        return mContactCity;
    }

    public void setContactCity(String contactCity) {
        mContactCity = contactCity;
    }

    public String getContactCountry() {
        return mContactCountry;
    }

    public void setContactCountry(String contactCountry) {
        mContactCountry = contactCountry;
    }

    public String getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(String birthDate) {
        mBirthDate = birthDate;
    }

    public String getContactPhone() {
        return mContactPhone;
    }

    public void setContactPhone(String contactPhone) {
        mContactPhone = contactPhone;
    }

    public String getContactEmail() {
        return mContactEmail;
    }

    public void setContactEmail(String contactEmail) {
        mContactEmail = contactEmail;
    }

    public int getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(int customerId) {
        mCustomerId = customerId;
    }

    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int merchantId) {
        mMerchantId = merchantId;
    }

    public int getCustomerCategoryId() {
        return mCustomerCategoryId;
    }

    public void setCustomerCategoryId(int customerCategoryId) {
        mCustomerCategoryId = customerCategoryId;
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        mValue = value;
    }

    public String getCustomerCode() {
        return mCustomerCode;
    }

    public void setCustomerCode(String customerCode) {
        mCustomerCode = customerCode;
    }

    /**
     * Taking an Integer lets a caller pass null to clear the code back to its unset state. A call
     * with a null literal resolves to this overload because null cannot be an int.
     */
    public void setGenerateCode(Integer generateCode) {
        mGenerateCode = generateCode;
    }

    /**
     * Null while the generate code was never set.
     */
    public Integer getGenerateCode() {
        return mGenerateCode;
    }

    /**
     * An int argument picks this overload over the Integer one, since an exact primitive match
     * wins over boxing. The value is autoboxed on storage, e.g. setGenerateCode(0) stores Integer
     * 0, so the field stays non-null until null is set through the Integer overload.
     */
    public void setGenerateCode(int generateCode) {
        mGenerateCode = generateCode;
    }

    public String getContactState() {
        return mContactState;
    }

    public void setContactState(String contactState) {
        mContactState = contactState;
    }

    public String getContactMobilePhone() {
        return mContactMobilePhone;
    }

    public void setContactMobilePhone(String contactMobilePhone) {
        mContactMobilePhone = contactMobilePhone;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }
}
