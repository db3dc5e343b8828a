/*
 * Stand-in for the maker's TCP library, which is not available here: the base of every query.
 * It carries no data; subclasses that have data override readExternal and writeExternal.
 */
package com.telrinia.utils.tcp.server.domain;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class QueryInputData implements Externalizable {

	public abstract QueryId getQueryId();

	public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
	}

	public void writeExternal(ObjectOutput objectOutput) throws IOException {
	}
}
