/*
 * Referral is a plain data holder for one referred merchant record. It has fifteen @Data-annotated
 * fields, each with a getter and setter, plus two static accessors that return the SQLite and JSON
 * handlers Globals keeps for this class. Callers fetch a handler through sql() or json() and read
 * or fill Referral instances through the accessors. The class itself does no reading, writing or
 * validation.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

public class Referral {
    @Data(name = "merchantId", primaryKey = true)
    private int mMerchantId;
    @Data(name = "merchantCode")
    private String mMerchantCode;
    @Data(name = "merchantName")
    private String mMerchantName;
    @Data(name = "contactEmail")
    private String mContactEmail;
    /**
     * Dates are held as raw Strings, so no format is parsed or checked here; whatever text a
     * setter receives is exactly what the getter returns.
     */
    @Data(name = "subscriptionStartDate")
    private String mSubscriptionStartDate;
    @Data(name = "subscriptionEndDate")
    private String mSubscriptionEndDate;
    @Data(name = "packageDescription")
    private String mPackageDescription;
    /**
     * The parent link is a bare int rather than a Referral reference, and an unset parent reads 0.
     * The parent's name is stored separately in parentMerchantName, so the id and name can
     * disagree if only one of them is set.
     */
    @Data(name = "parentMerchantId")
    private int mParentMerchantId;
    @Data(name = "parentMerchantName")
    private String mParentMerchantName;
    @Data(name = "regType")
    private String mRegType;
    @Data(name = "level")
    private int mLevel;
    @Data(name = "contactFullName")
    private String mContactFullName;
    @Data(name = "dateCreated")
    private String mDateCreated;
    /**
     * Money amounts are doubles, so adding 0.1 and 0.2 gives 0.30000000000000004 rather than
     * exactly 0.3; keep this in mind when comparing or summing payments and commissions.
     */
    @Data(name = "amtPaidTowardsSubscription")
    private double mAmtPaidTowardsSubscription;
    @Data(name = "commission")
    private double mCommission;

    /**
     * Looks the handler up through Globals, keyed by Referral.class, on every call; nothing is
     * cached in this class.
     */
    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(Referral.class);
    }

    /**
     * Same per-call lookup as sql(), but for the JSON handler registered for Referral.class.
     */
    public static JSONHandler json() {
        return Globals.getJSONHandler(Referral.class);
    }

    public int getMerchantId() {
        return mMerchantId;
    }

    /**
     * Setters assign without any checks, so zero, negative or duplicate ids are stored as given.
     */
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

    public String getContactEmail() {
        return mContactEmail;
    }

    public void setContactEmail(String contactEmail) {
        mContactEmail = contactEmail;
    }

    public String getSubscriptionStartDate() {
        return mSubscriptionStartDate;
    }

    public void setSubscriptionStartDate(String subscriptionStartDate) {
        mSubscriptionStartDate = subscriptionStartDate;
    }

    public String getSubscriptionEndDate() {
        return mSubscriptionEndDate;
    }

    public void setSubscriptionEndDate(String subscriptionEndDate) {
        mSubscriptionEndDate = subscriptionEndDate;
    }

    public String getPackageDescription() {
        return mPackageDescription;
    }

    public void setPackageDescription(String packageDescription) {
        mPackageDescription = packageDescription;
    }

    public int getParentMerchantId() {
        return mParentMerchantId;
    }

    public void setParentMerchantId(int parentMerchantId) {
        mParentMerchantId = parentMerchantId;
    }

    public String getParentMerchantName() {
        return mParentMerchantName;
    }

    public void setParentMerchantName(String parentMerchantName) {
        mParentMerchantName = parentMerchantName;
    }

    public String getRegType() {
        return mRegType;
    }

    public void setRegType(String regType) {
        mRegType = regType;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public String getContactFullName() {
        return mContactFullName;
    }

    public void setContactFullName(String contactFullName) {
        mContactFullName = contactFullName;
    }

    public String getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(String dateCreated) {
        mDateCreated = dateCreated;
    }

    public double getAmtPaidTowardsSubscription() {
        return mAmtPaidTowardsSubscription;
    }

    public void setAmtPaidTowardsSubscription(double amtPaidTowardsSubscription) {
        mAmtPaidTowardsSubscription = amtPaidTowardsSubscription;
    }

    public double getCommission() {
        return mCommission;
    }

    public void setCommission(double commission) {
        mCommission = commission;
    }
}
