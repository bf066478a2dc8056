package com.mivivik.retailpay.activities;

/**
 * Spinner entry. toString gives the shown label, and visibleFields holds the ids made visible.
 */
class ReportTypeDAO {

	String name;
	int[] visibleFields;
	
	public ReportTypeDAO(String _name, int[] _visibleFields) {
		name = _name;
		visibleFields = _visibleFields;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
