package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.Data;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.singletons.Globals;

/**
 * Sign-in request: the user name and password sent to open a session. JSON only, no table.
 */
public class CreateUserSession {

    public static JSONHandler json() {
        return Globals.getJSONHandler(CreateUserSession.class);
    }

    @Data(name = "username")
    private String mUserName;

    @Data(name = "password")
    private String mPassword;

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

}
