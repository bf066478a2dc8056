/*
 * Spinner entry whose toString returns the name that adapters display.
 */
package com.mivivik.retailpay.activities;

class SchemeDAO {

	String name;
	
	public SchemeDAO(String _name) {
		name = _name;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
