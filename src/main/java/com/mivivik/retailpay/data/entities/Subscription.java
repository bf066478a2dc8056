/*
 * Holds one subscription record as flat mutable fields covering the subscription itself, its
 * merchant, the merchant's contact person and location, and audit stamps, with one plain getter
 * and setter per field. Each field carries a @Data name, which is the Java field name without the
 * m prefix and with a lowercase first letter. Exactly one field, id, is flagged primaryKey = true.
 * The static sql() and json() methods return handlers that Globals looks up by this class, so
 * storage and parsing go through those handlers and not through instance methods. No constructor
 * is declared, so a new instance starts from Java defaults: null strings, zero numbers and false.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

/**
 * The suppression covers the whole class, so a field added here later raises no warning even if
 * nothing ever reads it.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class Subscription {

    // mSubscriptionStatus is a boolean, while mStatus below is a free string. They are separate
    // fields, and no code here keeps them in step.
    @Data(name = "subscriptionStatus")
    private boolean mSubscriptionStatus;

    @Data(name = "status")
    private String mStatus;

    // The @Data name keeps the exact letter case of qtTerminalId, so any code matching on this
    // string must use that spelling.
    @Data(name = "qtTerminalId")
    private String mQtTerminalId;

    @Data(name = "level")
    private int mLevel;

    @Data(name = "merchantRegCode")
    private String mMerchantRegCode;

    @Data(name = "subscriptionPackageName")
    private String mSubscriptionPackageName;

    // The fields from contactId to contactFullAddress describe one contact both as separate parts
    // and as combined strings (contactFullName, contactFullAddress). Nothing here builds the
    // combined values from the parts, so each one must be set on its own.
    @Data(name = "contactId")
    private int mContactId;

    @Data(name = "contactFirstName")
    private String mContactFirstName;

    @Data(name = "contactLastName")
    private String mContactLastName;

    @Data(name = "contactMiddleName")
    private String mContactMiddleName;

    @Data(name = "contactFullName")
    private String mContactFullName;

    @Data(name = "contactJobTitle")
    private String mContactJobTitle;

    @Data(name = "contactEmail")
    private String mContactEmail;

    @Data(name = "contactPhone")
    private String mContactPhone;

    @Data(name = "contactFax")
    private String mContactFax;

    @Data(name = "contactMobilePhone")
    private String mContactMobilePhone;

    @Data(name = "contactCountry")
    private String mContactCountry;

    @Data(name = "contactState")
    private String mContactState;

    @Data(name = "contactCity")
    private String mContactCity;

    @Data(name = "contactPostalCode")
    private String mContactPostalCode;

    @Data(name = "contactAddressLine1")
    private String mContactAddressLine1;

    @Data(name = "contactAddressLine2")
    private String mContactAddressLine2;

    @Data(name = "contactFullAddress")
    private String mContactFullAddress;

    // Account number and name are plain strings, with no format or length check. The setters store
    // exactly what they are given, including null.
    @Data(name = "accountNumber")
    private String mAccountNumber;

    @Data(name = "accountName")
    private String mAccountName;

    // All date values are kept as raw strings and are never parsed or compared. An end date
    // earlier than the start date is therefore stored as given.
    @Data(name = "currentSubscriptionEndDate")
    private String mCurrentSubscriptionEndDate;

    @Data(name = "subscriptionStartDate")
    private String mSubscriptionStartDate;

    @Data(name = "subscriptionEndDate")
    private String mSubscriptionEndDate;

    // id is the only field flagged primaryKey = true. As an int it reads 0 on a freshly
    // constructed object until setId or a handler fills it in.
    @Data(name = "id", primaryKey = true)
    private int mId;

    // versionNo is a plain int with no increment logic here; setVersionNo stores whatever value it
    // is passed.
    @Data(name = "domainId")
    private int mDomainId;

    @Data(name = "versionNo")
    private int mVersionNo;

    // The created and last-updated fields are not filled automatically. No setter in this class
    // touches them when other fields change.
    @Data(name = "createdBy")
    private String mCreatedBy;

    @Data(name = "createdOn")
    private String mCreatedOn;

    @Data(name = "lastUpdatedBy")
    private String mLastUpdatedBy;

    @Data(name = "lastUpdatedOn")
    private String mLastUpdatedOn;

    // Several values appear both as an int id and as a matching string, for example merchantBankId
    // with merchantBank and merchantBankStr, or merchantCorporateId with merchantCorporate. Each
    // setter updates only its own field, so changing an id leaves the paired string stale unless
    // that string is also set.
    @Data(name = "merchantId")
    private int mMerchantId;

    @Data(name = "merchantName")
    private String mMerchantName;

    @Data(name = "merchantSuiteId")
    private int mMerchantSuiteId;

    @Data(name = "merchantCorporateId")
    private int mMerchantCorporateId;

    @Data(name = "merchantCorporate")
    private String mMerchantCorporate;

    @Data(name = "merchantCode")
    private String mMerchantCode;

    @Data(name = "storeFrontUrl")
    private String mStoreFrontUrl;

    @Data(name = "merchantCreditStatus")
    private String mMerchantCreditStatus;

    @Data(name = "merchantBankId")
    private int mMerchantBankId;

    @Data(name = "merchantBank")
    private String mMerchantBank;

    // bankSponsoredInventory is an int defaulting to 0, and no range is enforced on it.
    @Data(name = "bankSponsoredInventory")
    private int mBankSponsoredInventory;

    // creditBalance, transferBalance and amtPaidTowardsSubscription are doubles. No rounding or
    // sign check is applied, so negative values are stored as given.
    @Data(name = "creditBalance")
    private double mCreditBalance;

    @Data(name = "transferBalance")
    private double mTransferBalance;

    // merchantStatus is an int, while status and merchantCreditStatus are strings. All three are
    // independent of one another.
    @Data(name = "merchantStatus")
    private int mMerchantStatus;

    @Data(name = "merchantContractId")
    private int mMerchantContractId;

    @Data(name = "merchantContractName")
    private String mMerchantContractName;

    @Data(name = "merchantLogoId")
    private int mMerchantLogoId;

    @Data(name = "merchantBankStr")
    private String mMerchantBankStr;

    @Data(name = "industry")
    private String mIndustry;

    @Data(name = "industryId")
    private int mIndustryId;

    // subscriptionPackageId and subscriptionPackageName describe the same package by value.
    // Nothing links them to a SubscriptionPackage object, so the two can disagree.
    @Data(name = "subscriptionPackageId")
    private int mSubscriptionPackageId;

    @Data(name = "businessDescription")
    private String mBusinessDescription;

    @Data(name = "amtPaidTowardsSubscription")
    private double mAmtPaidTowardsSubscription;

    @Data(name = "regType")
    private String mRegType;

    // The parent merchant is referred to by value only. A parentMerchantId of 0 is the int default
    // and cannot be told apart here from an explicit 0.
    @Data(name = "parentMerchantCode")
    private String mParentMerchantCode;

    @Data(name = "parentMerchantId")
    private int mParentMerchantId;

    // The @Data name parentmerchantName keeps a lowercase m in "merchant", matching the field and
    // its accessors rather than the camel case of parentMerchantCode and parentMerchantId.
    @Data(name = "parentmerchantName")
    private String mParentmerchantName;

    // locationId and locationAddress are set separately, so changing one never updates the other.
    @Data(name = "locationId")
    private int mLocationId;

    @Data(name = "locationAddress")
    private String mLocationAddress;

    // Returns the SQLite handler that Globals holds for Subscription.class. Each call goes back to
    // Globals, and nothing is cached in this class.
    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(Subscription.class);
    }

    // Returns the JSON handler that Globals holds for this class. Unlike Transfer and User,
    // Subscription offers both this method and sql().
    public static JSONHandler json() {
        return Globals.getJSONHandler(Subscription.class);
    }

    // All accessors from here on are plain reads and writes with no validation or side effects.
    // Their order does not follow the field order, so look them up by name.
    public String getRegType() {
        return mRegType;
    }

    public void setRegType(String regType) {
        mRegType = regType;
    }

    public int getBankSponsoredInventory() {
        return mBankSponsoredInventory;
    }

    public void setBankSponsoredInventory(int bankSponsoredInventory) {
        mBankSponsoredInventory = bankSponsoredInventory;
    }

    public String getContactFax() {
        return mContactFax;
    }

    public void setContactFax(String contactFax) {
        mContactFax = contactFax;
    }

    public String getStoreFrontUrl() {
        return mStoreFrontUrl;
    }

    public void setStoreFrontUrl(String storeFrontUrl) {
        mStoreFrontUrl = storeFrontUrl;
    }

    public String getMerchantBank() {
        return mMerchantBank;
    }

    public void setMerchantBank(String merchantBank) {
        mMerchantBank = merchantBank;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        mAccountNumber = accountNumber;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public String getSubscriptionStartDate() {
        return mSubscriptionStartDate;
    }

    public void setSubscriptionStartDate(String subscriptionStartDate) {
        mSubscriptionStartDate = subscriptionStartDate;
    }

    public int getDomainId() {
        return mDomainId;
    }

    public void setDomainId(int domainId) {
        mDomainId = domainId;
    }

    public String getContactPostalCode() {
        return mContactPostalCode;
    }

    public void setContactPostalCode(String contactPostalCode) {
        mContactPostalCode = contactPostalCode;
    }

    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int merchantId) {
        mMerchantId = merchantId;
    }

    public int getMerchantSuiteId() {
        return mMerchantSuiteId;
    }

    public void setMerchantSuiteId(int merchantSuiteId) {
        mMerchantSuiteId = merchantSuiteId;
    }

    public double getAmtPaidTowardsSubscription() {
        return mAmtPaidTowardsSubscription;
    }

    // Stores the amount unchanged, with no check against creditBalance or any package rate.
    public void setAmtPaidTowardsSubscription(double amtPaidTowardsSubscription) {
        mAmtPaidTowardsSubscription = amtPaidTowardsSubscription;
    }

    public String getIndustry() {
        return mIndustry;
    }

    public void setIndustry(String industry) {
        mIndustry = industry;
    }

    // The boolean getter uses the is prefix, isSubscriptionStatus, rather than get.
    public boolean isSubscriptionStatus() {
        return mSubscriptionStatus;
    }

    public void setSubscriptionStatus(boolean subscriptionStatus) {
        mSubscriptionStatus = subscriptionStatus;
    }

    public int getParentMerchantId() {
        return mParentMerchantId;
    }

    public void setParentMerchantId(int parentMerchantId) {
        mParentMerchantId = parentMerchantId;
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

    public String getMerchantCreditStatus() {
        return mMerchantCreditStatus;
    }

    public void setMerchantCreditStatus(String merchantCreditStatus) {
        mMerchantCreditStatus = merchantCreditStatus;
    }

    public String getBusinessDescription() {
        return mBusinessDescription;
    }

    public void setBusinessDescription(String businessDescription) {
        mBusinessDescription = businessDescription;
    }

    public int getMerchantCorporateId() {
        return mMerchantCorporateId;
    }

    public void setMerchantCorporateId(int merchantCorporateId) {
        mMerchantCorporateId = merchantCorporateId;
    }

    public String getLastUpdatedOn() {
        return mLastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        mLastUpdatedOn = lastUpdatedOn;
    }

    public String getSubscriptionPackageName() {
        return mSubscriptionPackageName;
    }

    public void setSubscriptionPackageName(String subscriptionPackageName) {
        mSubscriptionPackageName = subscriptionPackageName;
    }

    public int getMerchantLogoId() {
        return mMerchantLogoId;
    }

    public void setMerchantLogoId(int merchantLogoId) {
        mMerchantLogoId = merchantLogoId;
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

    public int getSubscriptionPackageId() {
        return mSubscriptionPackageId;
    }

    public void setSubscriptionPackageId(int subscriptionPackageId) {
        mSubscriptionPackageId = subscriptionPackageId;
    }

    public int getContactId() {
        return mContactId;
    }

    public void setContactId(int contactId) {
        mContactId = contactId;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        mCreatedBy = createdBy;
    }

    public String getMerchantRegCode() {
        return mMerchantRegCode;
    }

    public void setMerchantRegCode(String merchantRegCode) {
        mMerchantRegCode = merchantRegCode;
    }

    public String getParentMerchantCode() {
        return mParentMerchantCode;
    }

    public void setParentMerchantCode(String parentMerchantCode) {
        mParentMerchantCode = parentMerchantCode;
    }

    public String getMerchantBankStr() {
        return mMerchantBankStr;
    }

    public void setMerchantBankStr(String merchantBankStr) {
        mMerchantBankStr = merchantBankStr;
    }

    public int getIndustryId() {
        return mIndustryId;
    }

    public void setIndustryId(int industryId) {
        mIndustryId = industryId;
    }

    public String getSubscriptionEndDate() {
        return mSubscriptionEndDate;
    }

    public void setSubscriptionEndDate(String subscriptionEndDate) {
        mSubscriptionEndDate = subscriptionEndDate;
    }

    public String getContactAddressLine2() {
        return mContactAddressLine2;
    }

    public void setContactAddressLine2(String contactAddressLine2) {
        mContactAddressLine2 = contactAddressLine2;
    }

    // The accessor names follow the field spelling, so getParentmerchantName and
    // setParentmerchantName keep the lowercase m.
    public String getParentmerchantName() {
        return mParentmerchantName;
    }

    public void setParentmerchantName(String parentmerchantName) {
        mParentmerchantName = parentmerchantName;
    }

    public String getContactAddressLine1() {
        return mContactAddressLine1;
    }

    public void setContactAddressLine1(String contactAddressLine1) {
        mContactAddressLine1 = contactAddressLine1;
    }

    public int getLocationId() {
        return mLocationId;
    }

    public void setLocationId(int locationId) {
        mLocationId = locationId;
    }

    public String getMerchantCorporate() {
        return mMerchantCorporate;
    }

    public void setMerchantCorporate(String merchantCorporate) {
        mMerchantCorporate = merchantCorporate;
    }

    public String getContactFullName() {
        return mContactFullName;
    }

    public void setContactFullName(String contactFullName) {
        mContactFullName = contactFullName;
    }

    public String getCurrentSubscriptionEndDate() {
        return mCurrentSubscriptionEndDate;
    }

    public void setCurrentSubscriptionEndDate(String currentSubscriptionEndDate) {
        mCurrentSubscriptionEndDate = currentSubscriptionEndDate;
    }

    // getId and setId expose the primary-key field. Changing it changes which record this object
    // is keyed to for any code that relies on the primaryKey flag.
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getMerchantStatus() {
        return mMerchantStatus;
    }

    public void setMerchantStatus(int merchantStatus) {
        mMerchantStatus = merchantStatus;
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

    public int getVersionNo() {
        return mVersionNo;
    }

    public void setVersionNo(int versionNo) {
        mVersionNo = versionNo;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public void setMerchantName(String merchantName) {
        mMerchantName = merchantName;
    }

    public double getCreditBalance() {
        return mCreditBalance;
    }

    // Overwrites the balance outright; nothing is added to or subtracted from the earlier value.
    public void setCreditBalance(double creditBalance) {
        mCreditBalance = creditBalance;
    }

    public String getMerchantContractName() {
        return mMerchantContractName;
    }

    public void setMerchantContractName(String merchantContractName) {
        mMerchantContractName = merchantContractName;
    }

    public String getMerchantCode() {
        return mMerchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        mMerchantCode = merchantCode;
    }

    public String getLocationAddress() {
        return mLocationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        mLocationAddress = locationAddress;
    }

    public String getQtTerminalId() {
        return mQtTerminalId;
    }

    public void setQtTerminalId(String qtTerminalId) {
        mQtTerminalId = qtTerminalId;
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

    public String getContactEmail() {
        return mContactEmail;
    }

    public void setContactEmail(String contactEmail) {
        mContactEmail = contactEmail;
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

    public double getTransferBalance() {
        return mTransferBalance;
    }

    // Like setCreditBalance, this replaces the old transfer balance rather than adjusting it.
    public void setTransferBalance(double transferBalance) {
        mTransferBalance = transferBalance;
    }

    public String getContactCity() {
        return mContactCity;
    }

    public void setContactCity(String contactCity) {
        mContactCity = contactCity;
    }

    public int getMerchantContractId() {
        return mMerchantContractId;
    }

    public void setMerchantContractId(int merchantContractId) {
        mMerchantContractId = merchantContractId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        mLastUpdatedBy = lastUpdatedBy;
    }

    public int getMerchantBankId() {
        return mMerchantBankId;
    }

    // Setting merchantBankId alone leaves merchantBank and merchantBankStr unchanged.
    public void setMerchantBankId(int merchantBankId) {
        mMerchantBankId = merchantBankId;
    }
}
