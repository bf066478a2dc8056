/*
 * Holds a product's name, value and quantity, each set once by the constructor.
 */
package com.mivivik.retailpay.activities;

class ProductDAO {
	String name;
	double value;
	double quantity;
	ProductDAO(String name, double value, double quantity) throws Exception {
		this.name = name;
		this.value = value;
		this.quantity = quantity;
	}
}
