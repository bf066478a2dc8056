/*
 * Holds one user's profile as mutable fields with plain accessors: id, status, names, job title,
 * phone, email and staff number. Like Transfer, it offers only json() and flags no primary key.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class User {

    // userId is an int and reads 0 until it is set; nothing here rejects 0 or negative ids.
    @Data(name = "userId")
    private int mUserId;

    @Data(name = "status")
    private String mStatus;

    @Data(name = "middleName")
    private String mMiddleName;

    @Data(name = "jobTitle")
    private String mJobTitle;

    @Data(name = "mobilePhone")
    private String mMobilePhone;

    @Data(name = "emailAddress")
    private String mEmailAddress;

    @Data(name = "staffNo")
    private String mStaffNo;

    // The @Data names firstname and lastname are all lowercase, while the fields and accessors use
    // FirstName and LastName. Any code matching on these strings must use the lowercase form.
    @Data(name = "firstname")
    private String mFirstName;

    @Data(name = "lastname")
    private String mLastName;

    // Each call fetches the handler that Globals holds for User.class.
    public static JSONHandler json() {
        return Globals.getJSONHandler(User.class);
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public void setMiddleName(String middleName) {
        mMiddleName = middleName;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public void setJobTitle(String jobTitle) {
        mJobTitle = jobTitle;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getStaffNo() {
        return mStaffNo;
    }

    public void setStaffNo(String staffNo) {
        mStaffNo = staffNo;
    }

    // Returns mFirstName, whose @Data name is firstname. Renaming this accessor does not change
    // that name.
    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }
}
