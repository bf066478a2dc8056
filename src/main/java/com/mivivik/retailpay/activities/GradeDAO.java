package com.mivivik.retailpay.activities;

/**
 * Spinner entry for a cost grade. toString gives the letter shown, getValue the grade id stored.
 */
class GradeDAO {

	int value;
	String name;
	
	public GradeDAO(int value, String name) {
		this.value = value;
		this.name = name;
	}
	
	public int getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
