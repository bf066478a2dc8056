package com.mivivik.retailpay.activities;

/**
 * Spinner entry for a report period. toString gives the label; the spinner position is what gets
 * sent, not period.
 */
class TimePeriodDAO {

	String name;
	int period;
	
	public TimePeriodDAO(String name, int period) {
		this.name = name;
		this.period = period;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
