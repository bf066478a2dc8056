/*
 * Holds one sale's date, parsed from a server string, and its value.
 */
package com.mivivik.retailpay.activities;

import java.util.Date;

class SaleDAO {

	Date date;
	double value;
	
	SaleDAO(String date, double value) throws Exception {
		
		this.date = BaseActivity.getDateFromServerString(date);
		this.value = value;
	}
}
