/*
 * Holds a business unit's id, code, type and name together with a nested User, each field tagged
 * with a @Data name. Only json() is offered, and it passes User.class alongside BusinessUnit.class
 * so Globals is given the nested type. There is no sql() accessor here.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

public class BusinessUnit {

    @Data(name = "businessUnitId")
    private int mBusinessUnitId;

    @Data(name = "businessUnitCode")
    private String mBusinessUnitCode;

    @Data(name = "businessUnitType")
    private String mBusinessUnitType;

    @Data(name = "businessUnitName")
    private String mBusinessUnitName;

    /**
     * mUser is a nested object, but unlike the nested fields in AddSale it carries no sqlIgnore
     * flag.
     */
    @Data(name = "user")
    private User mUser;

    public static JSONHandler json() {
        return Globals.getJSONHandler(BusinessUnit.class, new Class[]{User.class});
    }


    public int getBusinessUnitId() {
        return mBusinessUnitId;
    }

    public void setBusinessUnitId(int mBusinessUnitId) {
        this.mBusinessUnitId = mBusinessUnitId;
    }

    public String getBusinessUnitCode() {
        return mBusinessUnitCode;
    }

    public void setBusinessUnitCode(String mBusinessUnitCode) {
        this.mBusinessUnitCode = mBusinessUnitCode;
    }

    public String getBusinessUnitType() {
        return mBusinessUnitType;
    }

    public void setBusinessUnitType(String mBusinessUnitType) {
        this.mBusinessUnitType = mBusinessUnitType;
    }

    public String getBusinessUnitName() {
        return mBusinessUnitName;
    }

    public void setBusinessUnitName(String mBusinessUnitName) {
        this.mBusinessUnitName = mBusinessUnitName;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }
}
