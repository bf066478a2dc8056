/*
 * Holds a customer name paired with a numeric value, assigned by its constructor.
 */
package com.mivivik.retailpay.activities;

class CustomerDAO {
	
	String name;
	double value;
	
	CustomerDAO( String name, double value ) throws Exception {
		this.name = name;
		this.value = value;
	}
}
