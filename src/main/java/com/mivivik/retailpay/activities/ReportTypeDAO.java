package com.mivivik.retailpay.activities;

/**
 * Spinner entry. toString gives the shown label, and hiddenFields holds the ids made visible.
 */
class ReportTypeDAO {

	String name;
	int[] hiddenFields;
	
	public ReportTypeDAO(String _name, int[] _hiddenFields) {
		name = _name;
		hiddenFields = _hiddenFields;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
