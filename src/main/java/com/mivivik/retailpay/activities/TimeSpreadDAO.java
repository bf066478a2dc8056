package com.mivivik.retailpay.activities;

/**
 * Spinner entry for a time spread. toString gives the label; the spinner position is what gets
 * sent, not days.
 */
class TimeSpreadDAO {

	String name;
	int days;
	
	public TimeSpreadDAO(String name, int days) {
		this.name = name;
		this.days = days;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
