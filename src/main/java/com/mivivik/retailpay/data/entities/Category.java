/*
 * Describes a product category with its department, parent, image and audit fields, each tagged
 * with a @Data name. The sql() and json() methods get handlers from Globals keyed by
 * Category.class, with no nested classes. The accessors are plain reads and writes with no
 * validation.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

public class Category {

    /**
     * This is the primary key, but unlike AddSale's internalId it has no autoIncrement flag; as an
     * int it defaults to 0 if it is never set.
     */
    @Data(name = "categoryId", primaryKey = true)
    private int mCategoryId;

    @Data(name = "categoryCode")
    private String mCategoryCode;

    /**
     * The timestamps here and in mCreatedOn are Strings, and no parsing happens in this class.
     */
    @Data(name = "lastUpdatedOn")
    private String mLastUpdatedOn;

    @Data(name = "departmentName")
    private String mDepartmentName;

    @Data(name = "createdOn")
    private String mCreatedOn;

    /**
     * mParentId is an int, so an absent parent can only appear as a number such as the default 0,
     * never as null.
     */
    @Data(name = "parentId")
    private int mParentId;

    @Data(name = "categoryName")
    private String mCategoryName;

    /**
     * mImageId and mMimeType are separate fields that this class does not tie together.
     */
    @Data(name = "imageId")
    private int mImageId;

    @Data(name = "createdBy")
    private String mCreatedBy;

    @Data(name = "lastUpdatedBy")
    private String mLastUpdatedBy;

    /**
     * mVersionNo is only stored; no method here increments or compares it.
     */
    @Data(name = "versionNo")
    private int mVersionNo;

    @Data(name = "merchantId")
    private int mMerchantId;

    @Data(name = "departmentId")
    private int mDepartmentId;

    @Data(name = "departmentCode")
    private String mDepartmentCode;

    @Data(name = "categoryType")
    private String mCategoryType;

    @Data(name = "mimeType")
    private String mMimeType;

    /**
     * mStatus is a free String, and no allowed set of values is enforced here.
     */
    @Data(name = "status")
    private String mStatus;

    /**
     * mNoOfProducts is a stored count, not computed from any collection in this class.
     */
    @Data(name = "noOfProducts")
    private int mNoOfProducts;

    /**
     * mTags is a single String that this class does not split into separate tags.
     */
    @Data(name = "tags")
    private String mTags;


    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(Category.class);
    }

    public static JSONHandler json() {
        return Globals.getJSONHandler(Category.class);
    }

    public String getTags() {
        return mTags;
    }

    public void setTags(String mTags) {
        this.mTags = mTags;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getCategoryType() {
        return mCategoryType;
    }

    public void setCategoryType(String mCategoryType) {
        this.mCategoryType = mCategoryType;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public String getCategoryCode() {
        return mCategoryCode;
    }

    public void setCategoryCode(String mCategoryCode) {
        this.mCategoryCode = mCategoryCode;
    }

    public String getLastUpdatedOn() {
        return mLastUpdatedOn;
    }

    public void setLastUpdatedOn(String mLastUpdatedOn) {
        this.mLastUpdatedOn = mLastUpdatedOn;
    }

    public String getDepartmentName() {
        return mDepartmentName;
    }

    public void setDepartmentName(String mDepartmentName) {
        this.mDepartmentName = mDepartmentName;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public void setCreatedOn(String mCreatedOn) {
        this.mCreatedOn = mCreatedOn;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setParentId(int mParentId) {
        this.mParentId = mParentId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public int getImageId() {
        return mImageId;
    }

    public void setImageId(int mImageId) {
        this.mImageId = mImageId;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String mCreatedBy) {
        this.mCreatedBy = mCreatedBy;
    }

    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public void setLastUpdatedBy(String mLastUpdatedBy) {
        this.mLastUpdatedBy = mLastUpdatedBy;
    }

    public int getVersionNo() {
        return mVersionNo;
    }

    public void setVersionNo(int mVersionNo) {
        this.mVersionNo = mVersionNo;
    }

    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int mMerchantId) {
        this.mMerchantId = mMerchantId;
    }

    public int getDepartmentId() {
        return mDepartmentId;
    }

    public void setDepartmentId(int mDepartmentId) {
        this.mDepartmentId = mDepartmentId;
    }

    public String getDepartmentCode() {
        return mDepartmentCode;
    }

    public void setDepartmentCode(String mDepartmentCode) {
        this.mDepartmentCode = mDepartmentCode;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mMimeType) {
        this.mMimeType = mMimeType;
    }

    public int getNoOfProducts() {
        return mNoOfProducts;
    }

    public void setNoOfProducts(int mNoOfProducts) {
        this.mNoOfProducts = mNoOfProducts;
    }
}
