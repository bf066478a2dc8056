/*
 * Pairs a name with a detailed flag; toString returns only the name.
 */
package com.mivivik.retailpay.activities;

class DetailDAO {

	String name;
	boolean detailed;
	
	public DetailDAO(String name, boolean detailed) {
		this.name = name;
		this.detailed = detailed;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
