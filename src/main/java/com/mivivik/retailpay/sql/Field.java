package com.mivivik.retailpay.sql;

/**
 * One column of a Table: its name and its SQL type as written into the create statement.
 */
public class Field {

	private String name;
	private String type;
	
	public Field(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
