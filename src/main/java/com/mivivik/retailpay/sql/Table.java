/*
 * Describes one database table as a name plus an ordered list of Field columns; getColumns returns
 * their names in that same order.
 */
package com.mivivik.retailpay.sql;

import java.util.Vector;

public class Table extends Vector<Field> {

	private String name;		
	
	public Table(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String[] getColumns() {
		String[] col = new String[size()];
		for (int i = 0; i < col.length; i++) col[i] = get(i).getName();
		return col;
	}
}
