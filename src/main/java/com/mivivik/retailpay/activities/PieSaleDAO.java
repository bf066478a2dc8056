/*
 * Holds one chart entry: a product name and its quantity or sales value.
 */
package com.mivivik.retailpay.activities;

class PieSaleDAO {
	String name;
	double value;
	PieSaleDAO(String name, double value){
		this.name = name;
		this.value = value;
	}
}
