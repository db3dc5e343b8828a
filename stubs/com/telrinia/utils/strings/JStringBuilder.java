/*
 * Stand-in for the maker's utility library, which is not available here: a growable character
 * buffer in which appending null appends nothing.
 */
package com.telrinia.utils.strings;

public class JStringBuilder {

	private final StringBuilder buffer;

	public JStringBuilder(int capacity) {
		buffer = new StringBuilder(capacity);
	}

	public JStringBuilder(JStringBuilder other) {
		buffer = new StringBuilder(other.buffer);
	}

	public void append(char c) {
		buffer.append(c);
	}

	public void append(char[] chars) {
		if (chars != null) {
			buffer.append(chars);
		}
	}

	public void append(String str) {
		if (str != null) {
			buffer.append(str);
		}
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
