/*
 * Holds one subscription package (code, description, rate, length in months, status, activation
 * flag and audit stamps), each with a plain getter and setter. Fields carry @Data names, with id
 * flagged as the primary key. The static sql() and json() methods return the handlers Globals
 * keeps for this class.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class SubscriptionPackage {

    // mActivate and mStatus are separate. A package can hold activate true together with any
    // status string, because neither setter touches the other.
    @Data(name = "activate")
    private boolean mActivate;

    @Data(name = "id", primaryKey = true)
    private int mId;

    @Data(name = "packageCode")
    private String mPackageCode;

    @Data(name = "packageDescription")
    private String mPackageDescription;

    // rate is a double and nrMonths an int. No code here ties them together, so no monthly or
    // total figure is computed or checked.
    @Data(name = "rate")
    private double mRate;

    @Data(name = "status")
    private String mStatus;

    @Data(name = "nrMonths")
    private int mNrMonths;

    @Data(name = "createdBy")
    private String mCreatedBy;

    @Data(name = "createdOn")
    private String mCreatedOn;

    @Data(name = "lastUpdatedBy")
    private String mLastUpdatedBy;

    @Data(name = "lastUpdatedOn")
    private String mLastUpdatedOn;

    // Each call fetches the handler from Globals keyed by SubscriptionPackage.class; nothing is
    // stored here.
    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(SubscriptionPackage.class);
    }

    public static JSONHandler json() {
        return Globals.getJSONHandler(SubscriptionPackage.class);
    }

    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        mLastUpdatedBy = lastUpdatedBy;
    }

    public String getLastUpdatedOn() {
        return mLastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        mLastUpdatedOn = lastUpdatedOn;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        mCreatedBy = createdBy;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        mCreatedOn = createdOn;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getPackageDescription() {
        return mPackageDescription;
    }

    public void setPackageDescription(String packageDescription) {
        mPackageDescription = packageDescription;
    }

    public String getPackageCode() {
        return mPackageCode;
    }

    public void setPackageCode(String packageCode) {
        mPackageCode = packageCode;
    }

    public double getRate() {
        return mRate;
    }

    public void setRate(double rate) {
        mRate = rate;
    }

    public int getNrMonths() {
        return mNrMonths;
    }

    public void setNrMonths(int nrMonths) {
        mNrMonths = nrMonths;
    }

    // The boolean getter is named isActivate, using the is prefix rather than get.
    public boolean isActivate() {
        return mActivate;
    }

    public void setActivate(boolean activate) {
        mActivate = activate;
    }
}
