/*
 * Stand-in for the calling ad server's content library, which is not available here. The caller
 * hands these types in; this file only declares what the listing client calls.
 */
package com.telrinia.content.data;

public class Category {

	private final String name;

	public Category(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
