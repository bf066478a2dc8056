/*
 * Carries one category record (its id, code, name and owning merchant id) as a plain bean whose
 * fields are tagged with @Data key names. json() hands back the JSONHandler that Globals supplies
 * for this class.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class AddCategory {

    /**
     * Looks the handler up through Globals by the class literal on each call, so callers need no
     * instance of AddCategory to reach it.
     */
    public static JSONHandler json() {
        return Globals.getJSONHandler(AddCategory.class);
    }

    @Data(name = "categoryId")
    private int mCategoryId;

    @Data(name = "categoryCode")
    private String mCategoryCode;

    @Data(name = "categoryName")
    private String mCategoryName;

    @Data(name = "merchantId")
    private int mMerchantId;

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public String getCategoryCode() {
        return mCategoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        mCategoryCode = categoryCode;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public int getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(int merchantId) {
        mMerchantId = merchantId;
    }

}
