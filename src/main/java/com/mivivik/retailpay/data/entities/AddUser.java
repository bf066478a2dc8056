/*
 * Holds the fields of a new-user sign-up request for a merchant. They are filled through setters
 * and turned into JSON by the handler that json() returns, with each @Data name used as the JSON
 * key. There are no getters; the shown code only writes the fields, and no SQLite handler is
 * offered.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

/**
 * Sign-up request for a new user of a merchant, whose domainId it carries. JSON only, no table.
 */
public class AddUser {

    public static JSONHandler json() {
        return Globals.getJSONHandler(AddUser.class);
    }

    @Data(name = "username")
    private String mUserName;

    @Data(name = "createdBy")
    private String mCreatedBy;

    /**
     * The password is kept exactly as given; nothing in this class changes it.
     */
    @Data(name = "password")
    private String mPassword;

    @Data(name = "firstname")
    private String mFirstName;

    @Data(name = "lastname")
    private String mLastName;

    @Data(name = "emailAddress")
    private String mEmailAddress;

    @Data(name = "phone")
    private String mPhone;

    @Data(name = "address")
    private String mAddress;

    @Data(name = "city")
    private String mCity;

    @Data(name = "state")
    private String mState;

    @Data(name = "country")
    private String mCountry;

    /**
     * An int, so a request whose domain is never set carries 0.
     */
    @Data(name = "domainId")
    private int mDomainId;

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setCreatedBy(String createdBy) {
        mCreatedBy = createdBy;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setDomainId(int domainId) {
        mDomainId = domainId;
    }

}
