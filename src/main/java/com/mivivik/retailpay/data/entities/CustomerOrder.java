/*
 * Holds one customer order as a flat, mutable record of identifiers, amounts, status codes, dates
 * and free text, each kept in its own private field with a matching getter and setter. Every field
 * carries a @Data annotation naming it, and the static sql() and json() methods ask Globals for
 * handlers keyed on this class. The only nested object is a Customer, which is flagged sqlIgnore
 * and whose class is also passed to the JSON handler. No accessor reads or writes more than one
 * field, so related values such as totals, status codes and their descriptions stay consistent
 * only if callers set each one.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

/**
 * There is no explicit constructor, so a new instance starts with every String and the Customer
 * null, every int and double at 0 or 0.0, and the boolean false until setters or a handler fill
 * them.
 */
public class CustomerOrder {

    @Data(name = "orderCode")
    private String mOrderCode;
    /**
     * Held as an int rather than a boolean; nothing in this class assigns a meaning to particular
     * values, so any value a caller stores is kept as given.
     */
    @Data(name = "allowNegativeInventory")
    private int mAllowNegativeInventory;
    /**
     * The only field whose type is another entity, and the only one marked sqlIgnore = true; its
     * class is also the one listed in json(). It is separate from mCustomerId and mCustomerCode,
     * and setting one never updates the others.
     */
    @Data(name = "customer", sqlIgnore = true)
    private Customer mCustomer;
    @Data(name = "terminalId")
    private String mTerminalId;
    @Data(name = "settlementStatusDesc")
    private String mSettlementStatusDesc;
    /**
     * The merchant is described by several independent fields (id as int, code, name, phone and
     * email as Strings); none is looked up or derived from another here.
     */
    @Data(name = "merchantId")
    private int mMerchantId;
    @Data(name = "orderServiceCharge")
    private double mOrderServiceCharge;
    @Data(name = "transactionDescription")
    private String mTransactionDescription;
    /**
     * Both totalizer readings, this one and mFinalTotalizer, are Strings, so the class does no
     * arithmetic on them and any difference between them must be computed by the caller after
     * parsing.
     */
    @Data(name = "initialTotalizer")
    private String mInitialTotalizer;
    @Data(name = "dealerId")
    private int mDealerId;
    /**
     * The remote host reply is spread over three Strings, this code plus mRemoteHostRespMsg and
     * mRemoteHostResp, each set on its own.
     */
    @Data(name = "remoteHostRespCode")
    private String mRemoteHostRespCode;
    @Data(name = "shiftCode")
    private String mShiftCode;
    @Data(name = "merchantMobilePhone")
    private String mMerchantMobilePhone;
    @Data(name = "serviceType")
    private int mServiceType;
    /**
     * Stored as an int beside the String mSyncDate; the two are not tied together, so marking an
     * order synched does not stamp a date.
     */
    @Data(name = "synch")
    private int mSynch;
    /**
     * The numeric code and its description in mOrderStatusDesc are set separately; the same holds
     * for order type, service type and settlement status, so changing a code leaves the old
     * description in place unless it is also set.
     */
    @Data(name = "orderStatus")
    private int mOrderStatus;
    /**
     * Every date and time in this class, including this one, is kept as a String with no format
     * check or parsing, so ordering or comparing them depends on the format callers choose.
     */
    @Data(name = "transactionDate")
    private String mTransactionDate;
    @Data(name = "orderCompletionDate")
    private String mOrderCompletionDate;
    /**
     * A double, while mOrderAmountDue further down is a String; the two are never converted into
     * each other, so updating one leaves the other as it was.
     */
    @Data(name = "amtDue")
    private double mAmtDue;
    /**
     * Kept apart from mTrxnRef; neither setter copies the current reference into the last one.
     */
    @Data(name = "lastTrxnRef")
    private String mLastTrxnRef;
    @Data(name = "fulfillingLocationId")
    private int mFulfillingLocationId;
    @Data(name = "locationId")
    private int mLocationId;
    @Data(name = "trxnRef")
    private String mTrxnRef;
    @Data(name = "customerId")
    private int mCustomerId;
    @Data(name = "dealerCode")
    private String mDealerCode;
    /**
     * None of the money fields (this total, mOrderTotal, mOrderSubTotal, mOrderTax,
     * mOrderDiscount, mOrderServiceCharge, mConsumptionTax, mAmtPaid, mAmtDue) is computed from
     * the others; for example, setting a subtotal of 100.0 and a tax of 7.5 leaves mOrderTotal at
     * 0.0 on a new instance.
     */
    @Data(name = "totalAmount")
    private double mTotalAmount;
    @Data(name = "merchantCode")
    private String mMerchantCode;
    @Data(name = "dueDate")
    private String mDueDate;
    /**
     * The only field marked primaryKey = true. It is a plain int, so a fresh order has 0 here
     * until a value is set.
     */
    @Data(name = "orderId",primaryKey = true)
    private int mOrderId;
    @Data(name = "orderDiscount")
    private double mOrderDiscount;
    @Data(name = "syncDate")
    private String mSyncDate;
    @Data(name = "staffId")
    private String mStaffId;
    @Data(name = "cbnCode")
    private String mCbnCode;
    @Data(name = "salesManName")
    private String mSalesManName;
    @Data(name = "shiftIdentifier")
    private String mShiftIdentifier;
    @Data(name = "chequeNo")
    private String mChequeNo;
    @Data(name = "datePurchased")
    private String mDatePurchased;
    @Data(name = "salesStation")
    private String mSalesStation;
    @Data(name = "dealerName")
    private String mDealerName;
    @Data(name = "salesManId")
    private int mSalesManId;
    @Data(name = "remoteHostRespMsg")
    private String mRemoteHostRespMsg;
    /**
     * Unlike mAmtDue this amount is a String, stored exactly as passed, with no parsing or
     * rounding.
     */
    @Data(name = "orderAmountDue")
    private String mOrderAmountDue;
    @Data(name = "orderDelivered")
    private String mOrderDelivered;
    @Data(name = "locationState")
    private String mLocationState;
    @Data(name = "paymentMethod")
    private String mPaymentMethod;
    @Data(name = "comments")
    private String mComments;
    /**
     * Holds the response payload as one raw String; nothing here parses or validates it.
     */
    @Data(name = "eProductResponseData")
    private String mEProductResponseData;
    @Data(name = "orderStatusDesc")
    private String mOrderStatusDesc;
    @Data(name = "location")
    private String mLocation;
    /**
     * Station and location come in four independent ints (station, fulfilling station, location,
     * fulfilling location); the fulfilling ones are not defaulted from the others.
     */
    @Data(name = "stationId")
    private int mStationId;
    @Data(name = "description")
    private String mDescription;
    @Data(name = "userId")
    private int mUserId;
    @Data(name = "customerCode")
    private String mCustomerCode;
    @Data(name = "settlementStatus")
    private int mSettlementStatus;
    @Data(name = "deliveryDate")
    private String mDeliveryDate;
    @Data(name = "orderTypeDesc")
    private String mOrderTypeDesc;
    @Data(name = "businessUnitCode")
    private String mBusinessUnitCode;
    @Data(name = "orderUpdatedBy")
    private String mOrderUpdatedBy;
    @Data(name = "orderType")
    private int mOrderType;
    @Data(name = "orderDate")
    private String mOrderDate;
    @Data(name = "amtPaid")
    private double mAmtPaid;
    @Data(name = "paymentStatus")
    private int mPaymentStatus;
    @Data(name = "invoiceNumber")
    private String mInvoiceNumber;
    /**
     * The full response text, alongside the separate code and message fields declared earlier.
     */
    @Data(name = "remoteHostResp")
    private String mRemoteHostResp;
    /**
     * An int kept separately from mOrderStatus and mOrderCompletionDate; setting it changes
     * neither.
     */
    @Data(name = "orderComplete")
    private int mOrderComplete;
    @Data(name = "locationAddress1")
    private String mLocationAddress1;
    @Data(name = "lastUpdatedOn")
    private String mLastUpdatedOn;
    @Data(name = "throughput")
    private double mThroughput;
    @Data(name = "businessUnitName")
    private String mBusinessUnitName;
    @Data(name = "orderTaxWaived")
    private String mOrderTaxWaived;
    @Data(name = "serviceTypeDesc")
    private String mServiceTypeDesc;
    @Data(name = "contactAddress")
    private String mContactAddress;
    @Data(name = "locationCity")
    private String mLocationCity;
    @Data(name = "orderTotal")
    private double mOrderTotal;
    @Data(name = "paymentId")
    private int mPaymentId;
    /**
     * Pump and hose numbers are Strings, not ints, so any text a caller passes is kept unchanged.
     */
    @Data(name = "pumpNumber")
    private String mPumpNumber;
    @Data(name = "consumptionTax")
    private double mConsumptionTax;
    @Data(name = "corporateName")
    private String mCorporateName;
    @Data(name = "fulfillingStationId")
    private int mFulfillingStationId;
    @Data(name = "finalTotalizer")
    private String mFinalTotalizer;
    @Data(name = "merchantEmail")
    private String mMerchantEmail;
    /**
     * A second int identifier next to mOrderId; only mOrderId carries the primaryKey flag, and the
     * two are never copied into each other.
     */
    @Data(name = "id")
    private int mId;
    @Data(name = "salesmanCardNo")
    private String mSalesmanCardNo;
    @Data(name = "merchantName")
    private String mMerchantName;
    /**
     * Another int-valued setting whose values this class does not interpret.
     */
    @Data(name = "invoiceOnly")
    private int mInvoiceOnly;
    @Data(name = "salesUserName")
    private String mSalesUserName;
    @Data(name = "hoseNumber")
    private String mHoseNumber;
    @Data(name = "alternateEmailRecipient")
    private String mAlternateEmailRecipient;
    @Data(name = "currencyCode")
    private String mCurrencyCode;
    /**
     * String counterpart to the double mAmtPaid; the two are stored independently.
     */
    @Data(name = "orderTotalAmountPaid")
    private String mOrderTotalAmountPaid;
    @Data(name = "orderTax")
    private double mOrderTax;
    /**
     * A counter the class never increments on its own.
     */
    @Data(name = "nrTries")
    private int mNrTries;
    @Data(name = "lastUpdatedBy")
    private String mLastUpdatedBy;
    @Data(name = "productName")
    private String mProductName;

    /**
     * The only boolean field, so its getter is named isOrderValidForRequest rather than get...; it
     * reads false until set.
     */
    @Data(name = "orderValidForRequest")
    private boolean mOrderValidForRequest;
    @Data(name = "orderSubTotal")
    private double mOrderSubTotal;

    /**
     * Each call asks Globals for the handler registered for CustomerOrder.class and stores nothing
     * here, so whether repeated calls return the same handler is decided by Globals.
     */
    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(CustomerOrder.class);
    }
    /**
     * Builds a new one-element Class array on each call, listing Customer, the type of mCustomer
     * and the only field whose type is another entity, as the extra class passed alongside
     * CustomerOrder.
     */
    public static JSONHandler json(){
        return Globals.getJSONHandler(CustomerOrder.class, new Class[]{Customer.class});
    }

    public String getSalesmanCardNo() {
        return mSalesmanCardNo;
    }

    /**
     * Stores the value as given, null included, with no trimming or format check.
     */
    public void setSalesmanCardNo(String salesmanCardNo) {
        this.mSalesmanCardNo = salesmanCardNo;
    }
    public String getOrderCode() {
        return mOrderCode;
    }
    /**
     * The parameter shares the field's name, so this. is what makes the assignment reach the
     * field; without it the parameter would be assigned to itself and the field would stay
     * unchanged.
     */
    public void setOrderCode(String mOrderCode) {
        this.mOrderCode = mOrderCode;
    }
    public int getAllowNegativeInventory() {
        return mAllowNegativeInventory;
    }
    public void setAllowNegativeInventory(int mAllowNegativeInventory) {
        this.mAllowNegativeInventory = mAllowNegativeInventory;
    }
    public Customer getCustomer() {
        return mCustomer;
    }
    /**
     * Stores the reference itself, so later changes made through the caller's Customer object show
     * through getCustomer; mCustomerId and mCustomerCode are not updated from it.
     */
    public void setCustomer(Customer mCustomer) {
        this.mCustomer = mCustomer;
    }
    public String getTerminalId() {
        return mTerminalId;
    }
    public void setTerminalId(String mTerminalId) {
        this.mTerminalId = mTerminalId;
    }
    public String getSettlementStatusDesc() {
        return mSettlementStatusDesc;
    }
    public void setSettlementStatusDesc(String mSettlementStatusDesc) {
        this.mSettlementStatusDesc = mSettlementStatusDesc;
    }
    public int getMerchantId() {
        return mMerchantId;
    }
    public void setMerchantId(int mMerchantId) {
        this.mMerchantId = mMerchantId;
    }
    public double getOrderServiceCharge() {
        return mOrderServiceCharge;
    }
    public void setOrderServiceCharge(double mOrderServiceCharge) {
        this.mOrderServiceCharge = mOrderServiceCharge;
    }
    public String getTransactionDescription() {
        return mTransactionDescription;
    }
    public void setTransactionDescription(String mTransactionDescription) {
        this.mTransactionDescription = mTransactionDescription;
    }
    public String getInitialTotalizer() {
        return mInitialTotalizer;
    }
    public void setInitialTotalizer(String mInitialTotalizer) {
        this.mInitialTotalizer = mInitialTotalizer;
    }
    public int getDealerId() {
        return mDealerId;
    }
    public void setDealerId(int mDealerId) {
        this.mDealerId = mDealerId;
    }
    public String getRemoteHostRespCode() {
        return mRemoteHostRespCode;
    }
    public void setRemoteHostRespCode(String mRemoteHostRespCode) {
        // Sets only the code; the message and full response fields keep their earlier values.
        this.mRemoteHostRespCode = mRemoteHostRespCode;
    }
    public String getShiftCode() {
        return mShiftCode;
    }
    public void setShiftCode(String mShiftCode) {
        this.mShiftCode = mShiftCode;
    }
    public String getMerchantMobilePhone() {
        return mMerchantMobilePhone;
    }
    public void setMerchantMobilePhone(String mMerchantMobilePhone) {
        this.mMerchantMobilePhone = mMerchantMobilePhone;
    }
    public int getServiceType() {
        return mServiceType;
    }
    public void setServiceType(int mServiceType) {
        this.mServiceType = mServiceType;
    }
    public int getSynch() {
        return mSynch;
    }
    public void setSynch(int mSynch) {
        // Changes only the int flag; mSyncDate must be set in a separate call if it should match.
        this.mSynch = mSynch;
    }
    public int getOrderStatus() {
        return mOrderStatus;
    }
    /**
     * Accepts any int, negative included, and leaves mOrderStatusDesc untouched, so a caller
     * changing status from 1 to 2 must also set the description to keep the pair matching.
     */
    public void setOrderStatus(int mOrderStatus) {
        this.mOrderStatus = mOrderStatus;
    }
    public String getTransactionDate() {
        return mTransactionDate;
    }
    public void setTransactionDate(String mTransactionDate) {
        this.mTransactionDate = mTransactionDate;
    }
    public String getOrderCompletionDate() {
        return mOrderCompletionDate;
    }
    public void setOrderCompletionDate(String mOrderCompletionDate) {
        this.mOrderCompletionDate = mOrderCompletionDate;
    }
    public double getAmtDue() {
        return mAmtDue;
    }
    /**
     * No range check and no link to mAmtPaid or mTotalAmount; with a total of 250.0 and 200.0
     * paid, the caller must set 50.0 here, since nothing subtracts.
     */
    public void setAmtDue(double mAmtDue) {
        this.mAmtDue = mAmtDue;
    }
    public String getLastTrxnRef() {
        return mLastTrxnRef;
    }
    public void setLastTrxnRef(String mLastTrxnRef) {
        this.mLastTrxnRef = mLastTrxnRef;
    }
    public int getFulfillingLocationId() {
        return mFulfillingLocationId;
    }
    public void setFulfillingLocationId(int mFulfillingLocationId) {
        this.mFulfillingLocationId = mFulfillingLocationId;
    }
    public int getLocationId() {
        return mLocationId;
    }
    public void setLocationId(int mLocationId) {
        this.mLocationId = mLocationId;
    }
    public String getTrxnRef() {
        return mTrxnRef;
    }
    public void setTrxnRef(String mTrxnRef) {
        // Overwrites the current reference without moving the old one into mLastTrxnRef; copy it
        // with setLastTrxnRef first if the earlier value should be kept.
        this.mTrxnRef = mTrxnRef;
    }
    public int getCustomerId() {
        return mCustomerId;
    }
    public void setCustomerId(int mCustomerId) {
        // Does not touch mCustomer, so an attached Customer object and this id can point at
        // different customers if only one is set.
        this.mCustomerId = mCustomerId;
    }
    public String getDealerCode() {
        return mDealerCode;
    }
    public void setDealerCode(String mDealerCode) {
        this.mDealerCode = mDealerCode;
    }
    public double getTotalAmount() {
        return mTotalAmount;
    }
    public void setTotalAmount(double mTotalAmount) {
        this.mTotalAmount = mTotalAmount;
    }
    public String getMerchantCode() {
        return mMerchantCode;
    }
    public void setMerchantCode(String mMerchantCode) {
        this.mMerchantCode = mMerchantCode;
    }
    public String getDueDate() {
        return mDueDate;
    }
    public void setDueDate(String mDueDate) {
        this.mDueDate = mDueDate;
    }
    public int getOrderId() {
        return mOrderId;
    }
    /**
     * Writes the primaryKey-flagged field; mId keeps its own value.
     */
    public void setOrderId(int mOrderId) {
        this.mOrderId = mOrderId;
    }
    public double getOrderDiscount() {
        return mOrderDiscount;
    }
    public void setOrderDiscount(double mOrderDiscount) {
        this.mOrderDiscount = mOrderDiscount;
    }
    public String getSyncDate() {
        return mSyncDate;
    }
    public void setSyncDate(String mSyncDate) {
        this.mSyncDate = mSyncDate;
    }
    public String getStaffId() {
        return mStaffId;
    }
    public void setStaffId(String mStaffId) {
        this.mStaffId = mStaffId;
    }
    public String getCbnCode() {
        return mCbnCode;
    }
    public void setCbnCode(String mCbnCode) {
        this.mCbnCode = mCbnCode;
    }
    public String getSalesManName() {
        return mSalesManName;
    }
    public void setSalesManName(String mSalesManName) {
        this.mSalesManName = mSalesManName;
    }
    public String getShiftIdentifier() {
        return mShiftIdentifier;
    }
    public void setShiftIdentifier(String mShiftIdentifier) {
        this.mShiftIdentifier = mShiftIdentifier;
    }
    public String getChequeNo() {
        return mChequeNo;
    }
    public void setChequeNo(String mChequeNo) {
        this.mChequeNo = mChequeNo;
    }
    public String getDatePurchased() {
        return mDatePurchased;
    }
    public void setDatePurchased(String mDatePurchased) {
        this.mDatePurchased = mDatePurchased;
    }
    public String getSalesStation() {
        return mSalesStation;
    }
    public void setSalesStation(String mSalesStation) {
        this.mSalesStation = mSalesStation;
    }
    public String getDealerName() {
        return mDealerName;
    }
    public void setDealerName(String mDealerName) {
        this.mDealerName = mDealerName;
    }
    public int getSalesManId() {
        return mSalesManId;
    }
    public void setSalesManId(int mSalesManId) {
        this.mSalesManId = mSalesManId;
    }
    public String getRemoteHostRespMsg() {
        return mRemoteHostRespMsg;
    }
    public void setRemoteHostRespMsg(String mRemoteHostRespMsg) {
        this.mRemoteHostRespMsg = mRemoteHostRespMsg;
    }
    public String getOrderAmountDue() {
        return mOrderAmountDue;
    }
    /**
     * Stores the text unparsed; getAmtDue keeps returning its own double.
     */
    public void setOrderAmountDue(String mOrderAmountDue) {
        this.mOrderAmountDue = mOrderAmountDue;
    }
    public String getOrderDelivered() {
        return mOrderDelivered;
    }
    public void setOrderDelivered(String mOrderDelivered) {
        this.mOrderDelivered = mOrderDelivered;
    }
    public String getLocationState() {
        return mLocationState;
    }
    public void setLocationState(String mLocationState) {
        this.mLocationState = mLocationState;
    }
    public String getPaymentMethod() {
        return mPaymentMethod;
    }
    public void setPaymentMethod(String mPaymentMethod) {
        this.mPaymentMethod = mPaymentMethod;
    }
    public String getComments() {
        return mComments;
    }
    public void setComments(String mComments) {
        this.mComments = mComments;
    }
    public String getEProductResponseData() {
        return mEProductResponseData;
    }
    public void setEProductResponseData(String mEProductResponseData) {
        // Replaces the whole payload String; nothing is appended or merged.
        this.mEProductResponseData = mEProductResponseData;
    }
    public String getOrderStatusDesc() {
        return mOrderStatusDesc;
    }
    public void setOrderStatusDesc(String mOrderStatusDesc) {
        this.mOrderStatusDesc = mOrderStatusDesc;
    }
    public String getLocation() {
        return mLocation;
    }
    public void setLocation(String mLocation) {
        this.mLocation = mLocation;
    }
    public int getStationId() {
        return mStationId;
    }
    public void setStationId(int mStationId) {
        this.mStationId = mStationId;
    }
    public String getDescription() {
        return mDescription;
    }
    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }
    public int getUserId() {
        return mUserId;
    }
    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }
    public String getCustomerCode() {
        return mCustomerCode;
    }
    public void setCustomerCode(String mCustomerCode) {
        this.mCustomerCode = mCustomerCode;
    }
    public int getSettlementStatus() {
        return mSettlementStatus;
    }
    public void setSettlementStatus(int mSettlementStatus) {
        // The matching description lives in mSettlementStatusDesc and has to be set separately.
        this.mSettlementStatus = mSettlementStatus;
    }
    public String getDeliveryDate() {
        return mDeliveryDate;
    }
    public void setDeliveryDate(String mDeliveryDate) {
        this.mDeliveryDate = mDeliveryDate;
    }
    public String getOrderTypeDesc() {
        return mOrderTypeDesc;
    }
    public void setOrderTypeDesc(String mOrderTypeDesc) {
        this.mOrderTypeDesc = mOrderTypeDesc;
    }
    public String getBusinessUnitCode() {
        return mBusinessUnitCode;
    }
    public void setBusinessUnitCode(String mBusinessUnitCode) {
        this.mBusinessUnitCode = mBusinessUnitCode;
    }
    public String getOrderUpdatedBy() {
        return mOrderUpdatedBy;
    }
    public void setOrderUpdatedBy(String mOrderUpdatedBy) {
        this.mOrderUpdatedBy = mOrderUpdatedBy;
    }
    public int getOrderType() {
        return mOrderType;
    }
    public void setOrderType(int mOrderType) {
        this.mOrderType = mOrderType;
    }
    public String getOrderDate() {
        return mOrderDate;
    }
    public void setOrderDate(String mOrderDate) {
        this.mOrderDate = mOrderDate;
    }
    public double getAmtPaid() {
        return mAmtPaid;
    }
    public void setAmtPaid(double mAmtPaid) {
        this.mAmtPaid = mAmtPaid;
    }
    public int getPaymentStatus() {
        return mPaymentStatus;
    }
    public void setPaymentStatus(int mPaymentStatus) {
        this.mPaymentStatus = mPaymentStatus;
    }
    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }
    public void setInvoiceNumber(String mInvoiceNumber) {
        this.mInvoiceNumber = mInvoiceNumber;
    }
    public String getRemoteHostResp() {
        return mRemoteHostResp;
    }
    public void setRemoteHostResp(String mRemoteHostResp) {
        this.mRemoteHostResp = mRemoteHostResp;
    }
    public int getOrderComplete() {
        return mOrderComplete;
    }
    public void setOrderComplete(int mOrderComplete) {
        // Leaves mOrderStatus and mOrderCompletionDate as they were.
        this.mOrderComplete = mOrderComplete;
    }
    public String getLocationAddress1() {
        return mLocationAddress1;
    }
    public void setLocationAddress1(String mLocationAddress1) {
        this.mLocationAddress1 = mLocationAddress1;
    }
    public String getLastUpdatedOn() {
        return mLastUpdatedOn;
    }
    public void setLastUpdatedOn(String mLastUpdatedOn) {
        this.mLastUpdatedOn = mLastUpdatedOn;
    }
    public double getThroughput() {
        return mThroughput;
    }
    public void setThroughput(double mThroughput) {
        this.mThroughput = mThroughput;
    }
    public String getBusinessUnitName() {
        return mBusinessUnitName;
    }
    public void setBusinessUnitName(String mBusinessUnitName) {
        this.mBusinessUnitName = mBusinessUnitName;
    }
    public String getOrderTaxWaived() {
        return mOrderTaxWaived;
    }
    public void setOrderTaxWaived(String mOrderTaxWaived) {
        this.mOrderTaxWaived = mOrderTaxWaived;
    }
    public String getServiceTypeDesc() {
        return mServiceTypeDesc;
    }
    public void setServiceTypeDesc(String mServiceTypeDesc) {
        this.mServiceTypeDesc = mServiceTypeDesc;
    }
    public String getContactAddress() {
        return mContactAddress;
    }
    public void setContactAddress(String mContactAddress) {
        this.mContactAddress = mContactAddress;
    }
    public String getLocationCity() {
        return mLocationCity;
    }
    public void setLocationCity(String mLocationCity) {
        this.mLocationCity = mLocationCity;
    }
    public double getOrderTotal() {
        return mOrderTotal;
    }
    public void setOrderTotal(double mOrderTotal) {
        // Overrides whatever total the caller had; nothing recomputes it from subtotal, tax,
        // discount or service charge when those change. Because these are doubles, a caller
        // summing parts can get values such as 0.30000000000000004 for 0.1 plus 0.2.
        this.mOrderTotal = mOrderTotal;
    }
    public int getPaymentId() {
        return mPaymentId;
    }
    public void setPaymentId(int mPaymentId) {
        this.mPaymentId = mPaymentId;
    }
    public String getPumpNumber() {
        return mPumpNumber;
    }
    public void setPumpNumber(String mPumpNumber) {
        this.mPumpNumber = mPumpNumber;
    }
    public double getConsumptionTax() {
        return mConsumptionTax;
    }
    public void setConsumptionTax(double mConsumptionTax) {
        this.mConsumptionTax = mConsumptionTax;
    }
    public String getCorporateName() {
        return mCorporateName;
    }
    public void setCorporateName(String mCorporateName) {
        this.mCorporateName = mCorporateName;
    }
    public int getFulfillingStationId() {
        return mFulfillingStationId;
    }
    public void setFulfillingStationId(int mFulfillingStationId) {
        this.mFulfillingStationId = mFulfillingStationId;
    }
    public String getFinalTotalizer() {
        return mFinalTotalizer;
    }
    public void setFinalTotalizer(String mFinalTotalizer) {
        // Set separately from mInitialTotalizer, so the reading pair is complete only once both
        // setters have run.
        this.mFinalTotalizer = mFinalTotalizer;
    }
    public String getMerchantEmail() {
        return mMerchantEmail;
    }
    public void setMerchantEmail(String mMerchantEmail) {
        this.mMerchantEmail = mMerchantEmail;
    }
    public int getId() {
        return mId;
    }
    public void setId(int mId) {
        // Changes only mId; the primaryKey-flagged mOrderId is set through setOrderId.
        this.mId = mId;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public void setMerchantName(String mMerchantName) {
        this.mMerchantName = mMerchantName;
    }

    public int getInvoiceOnly() {
        return mInvoiceOnly;
    }
    public void setInvoiceOnly(int mInvoiceOnly) {
        this.mInvoiceOnly = mInvoiceOnly;
    }

    public String getSalesUserName() {
        return mSalesUserName;
    }

    public void setSalesUserName(String mSalesUserName) {
        this.mSalesUserName = mSalesUserName;
    }

    public String getHoseNumber() {
        return mHoseNumber;
    }

    public void setHoseNumber(String mHoseNumber) {
        this.mHoseNumber = mHoseNumber;
    }
    public boolean isOrderValidForRequest() {
        // Returns false on any instance where the setter has not been called, since that is the
        // default for a boolean field.
        return mOrderValidForRequest;
    }

    /**
     * The parameter name lacks the m prefix, so the plain assignment already reaches the field
     * without this.
     */
    public void setOrderValidForRequest(boolean orderValidForRequest) {
        mOrderValidForRequest = orderValidForRequest;
    }public String getAlternateEmailRecipient() {
        return mAlternateEmailRecipient;
    }

    public void setAlternateEmailRecipient(String mAlternateEmailRecipient) {
        // The whole recipient value is one String, so any list of addresses a caller packs into it
        // is kept as a single value.
        this.mAlternateEmailRecipient = mAlternateEmailRecipient;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    public String getOrderTotalAmountPaid() {
        return mOrderTotalAmountPaid;
    }

    public void setOrderTotalAmountPaid(String mOrderTotalAmountPaid) {
        this.mOrderTotalAmountPaid = mOrderTotalAmountPaid;
    }

    public double getOrderTax() {
        return mOrderTax;
    }

    public void setOrderTax(double mOrderTax) {
        // Sets the tax alone; mOrderTotal is not adjusted by the change.
        this.mOrderTax = mOrderTax;
    }
    public int getNrTries() {
        return mNrTries;
    }

    public void setNrTries(int mNrTries) {
        // Callers that count attempts must read and write back themselves, e.g. getNrTries()
        // returning 2 followed by setNrTries(3).
        this.mNrTries = mNrTries;
    }

    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public void setLastUpdatedBy(String mLastUpdatedBy) {
        // Independent of mOrderUpdatedBy and mLastUpdatedOn; setting who updated an order does not
        // record when.
        this.mLastUpdatedBy = mLastUpdatedBy;
    }
    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String mProductName) {
        this.mProductName = mProductName;
    }
    public double getOrderSubTotal() {
        return mOrderSubTotal;
    }

    public void setOrderSubTotal(double orderSubTotal) {
        // Sets the subtotal alone; neither mOrderTotal nor mTotalAmount follows, so a subtotal of
        // 100.0 leaves both at their previous values.
        mOrderSubTotal = orderSubTotal;
    }

}
