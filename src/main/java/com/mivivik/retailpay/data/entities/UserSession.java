/*
 * Holds one user session as plain mutable fields: login identity, name and email, audit timestamps
 * and authors, status, the user's domain and role, an auth token, password-expiry counters and a
 * locale. Each field carries a @Data annotation with an explicit name, and loginId is the only one
 * flagged primaryKey. The class keeps no storage or parsing logic of its own. sql() and json()
 * pass UserSession.class to Globals, so the handler they return is chosen per class, not per
 * instance. The getters and setters only move values in and out.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

public class UserSession {
    /**
     * The only field marked primaryKey; as an int it reads 0 until setLoginId runs.
     */
    @Data(name = "loginId", primaryKey = true)
    private int mLoginId;
    /**
     * Annotated names do not follow the field names: this one is all lower case while later ones
     * such as lastLoggedIn are camel case, and renaming a field leaves its annotated name
     * unchanged.
     */
    @Data(name = "username")
    private String mUserName;
    @Data(name = "firstname")
    private String mFirstName;
    @Data(name = "lastname")
    private String mLastName;
    @Data(name = "email")
    private String mEmail;
    /**
     * Timestamps are kept as Strings; this class neither checks nor parses their format.
     */
    @Data(name = "lastLoggedIn")
    private String mLastLoggedIn;
    @Data(name = "createdOn")
    private String mCreatedOn;
    @Data(name = "createdBy")
    private String mCreatedBy;
    @Data(name = "lastUpdatedOn")
    private String mLastUpdatedOn;
    @Data(name = "lastUpdatedBy")
    private String mLastUpdatedBy;
    @Data(name = "status")
    private String mStatus;
    /**
     * The int fields stay 0 until set, so here a 0 cannot be told apart from a value that was
     * never assigned.
     */
    @Data(name = "domainId")
    private int mDomainId;
    @Data(name = "roleId")
    private int mRoleId;
    @Data(name = "domainTypeId")
    private int mDomainTypeId;
    @Data(name = "domainCode")
    private String mDomainCode;
    @Data(name = "domainName")
    private String mDomainName;
    /**
     * The token is stored exactly as passed to setAuthToken; nothing in this class clears or
     * transforms it.
     */
    @Data(name = "authToken")
    private String mAuthToken;
    /**
     * Plain counters with no range check: the setters accept any int, negative included.
     */
    @Data(name = "daysLeftToPasswordExpiration")
    private int mDaysLeftToPasswordExpiration;
    @Data(name = "passwordInactivityPeriod")
    private int mPasswordInactivityPeriod;
    @Data(name = "localeId")
    private int mLocaleId;

    /**
     * Static, so callers reach the handler without an instance; it returns whatever Globals keeps
     * for this class.
     */
    public static SQLiteHandler sql() {
        return Globals.getSQLiteHandler(UserSession.class);
    }

    public static JSONHandler json() {
        return Globals.getJSONHandler(UserSession.class);
    }

    /**
     * Leaves every String null and every int 0 until the setters fill them.
     */
    public UserSession() {
    }

    /**
     * Every accessor below copies the value straight in or out, with no validation or conversion,
     * so a null String or any int is stored as given.
     */
    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.mLastUpdatedBy = lastUpdatedBy;
    }

    public String getLastUpdatedOn() {
        return mLastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        this.mLastUpdatedOn = lastUpdatedOn;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        this.mCreatedBy = createdBy;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        this.mCreatedOn = createdOn;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public int getLoginId() {
        return mLoginId;
    }

    public void setLoginId(int loginId) {
        this.mLoginId = loginId;
    }

    public String getLastLoggedIn() {
        return mLastLoggedIn;
    }

    public void setLastLoggedIn(String lastLoggedIn) {
        this.mLastLoggedIn = lastLoggedIn;
    }
    public int getDomainId() {
        return mDomainId;
    }

    public void setDomainId(int domainId) {
        this.mDomainId = domainId;
    }

    public int getRoleId() {
        return mRoleId;
    }

    public void setRoleId(int roleId) {
        this.mRoleId = roleId;
    }

    public int getDomainTypeId() {
        return mDomainTypeId;
    }

    public void setDomainTypeId(int domainTypeId) {
        this.mDomainTypeId = domainTypeId;
    }

    public String getDomainCode() {
        return mDomainCode;
    }

    public void setDomainCode(String domainCode) {
        this.mDomainCode = domainCode;
    }

    public int getLocaleId() {
        return mLocaleId;
    }

    public void setLocaleId(int localeId) {
        this.mLocaleId = localeId;
    }

    public String getDomainName() {
        return mDomainName;
    }

    public void setDomainName(String domainName) {
        this.mDomainName = domainName;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public void setAuthToken(String authToken) {
        this.mAuthToken = authToken;
    }

    public int getDaysLeftToPasswordExpiration() {
        return mDaysLeftToPasswordExpiration;
    }

    public void setDaysLeftToPasswordExpiration(int daysLeftToPasswordExpiration) {
        this.mDaysLeftToPasswordExpiration = daysLeftToPasswordExpiration;
    }
    public int getPasswordInactivityPeriod() {
        return mPasswordInactivityPeriod;
    }

    public void setPasswordInactivityPeriod(int passwordInactivityPeriod) {
        this.mPasswordInactivityPeriod = passwordInactivityPeriod;
    }
    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }


    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }
    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }
    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

}
