/*
 * Holds one chart bar: its period label and its profit margin value.
 */
package com.mivivik.retailpay.activities;

class ProfitabilityDAO{
		String label;
		double value;
		ProfitabilityDAO(String label, double value){
			this.label=label;
			this.value=value;
		}
	}
