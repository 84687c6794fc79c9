package com.dorvatia.salespeed0.entity;

/**
 * 表格中的每一项。
 */
public class DataItem {

	public String name;			// name of this field
	public String value;		// value of this field

	/**
	 * Stores both values as given, with no null check.
	 */
	public DataItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public DataItem() {

	}
}
