/*
 * Adds no fields to Bank. It only supplies static sql() and json() accessors that ask Globals for
 * handlers keyed by MerchantBank.class.
 */
package com.mivivik.retailpay.data.entities;

import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.SQLiteHandler;
import com.mivivik.retailpay.singletons.Globals;

public class MerchantBank extends Bank {
	
	public static SQLiteHandler sql() {
    	return Globals.getSQLiteHandler(MerchantBank.class);
    }
    
    public static JSONHandler json() {
    	return Globals.getJSONHandler(MerchantBank.class);
    }
	
}
