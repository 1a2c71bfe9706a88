/*
 * Holds a name and a value fixed at construction; note the constructor takes the value first, then
 * the name.
 */
package com.bravelor.tv.view;

public class SpecEntry {

	private String name;
	private String value;

	public SpecEntry(String value, String name) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
