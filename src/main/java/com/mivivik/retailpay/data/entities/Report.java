/*
 * Report is an abstract base holding the metadata shared by report records, each field tagged with
 * a @Data name: who created and last updated it and when, its status, a version number, and
 * database and table names. It declares no abstract methods and no handler accessors. A subclass
 * such as ReportInventory adds its own payload field and json() accessor.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;

public abstract class Report {
    /**
     * Timestamps are kept as plain Strings; no parsing or format check happens on set or get.
     */
    @Data(name = "createdOn")
    protected String mCreatedOn;
    @Data(name = "createdBy")
    protected String mCreatedBy;
    @Data(name = "status")
    protected String mStatus;
    @Data(name = "dataBaseName")
    protected String mDataBaseName;
    @Data(name = "tableName")
    protected String mTableName;
    @Data(name = "lastUpdatedBy")
    protected String mLastUpdatedBy;
    /**
     * The version number is an int that reads 0 until set. setVersionNo stores whatever it is
     * given, so no increment or ordering is enforced here.
     */
    @Data(name = "versionNo")
    protected int mVersionNo;
    @Data(name = "lastUpdatedOn")
    protected String mLastUpdatedOn;

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        mCreatedOn = createdOn;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        mCreatedBy = createdBy;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getDataBaseName() {
        return mDataBaseName;
    }

    public void setDataBaseName(String dataBaseName) {
        mDataBaseName = dataBaseName;
    }

    public String getTableName() {
        return mTableName;
    }

    public void setTableName(String tableName) {
        mTableName = tableName;
    }

    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        mLastUpdatedBy = lastUpdatedBy;
    }

    public int getVersionNo() {
        return mVersionNo;
    }

    public void setVersionNo(int versionNo) {
        mVersionNo = versionNo;
    }

    public String getLastUpdatedOn() {
        return mLastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        mLastUpdatedOn = lastUpdatedOn;
    }
}
