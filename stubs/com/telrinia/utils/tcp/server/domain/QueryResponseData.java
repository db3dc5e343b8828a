/*
 * Stand-in for the maker's TCP library, which is not available here: the base of every response.
 * It carries raw bytes, which getResultMap reads as UTF-8 KEY=VALUE lines.
 */
package com.telrinia.utils.tcp.server.domain;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class QueryResponseData implements Externalizable {

	protected byte[] response;
	protected HashMap<String, String> resultMap;

	public HashMap<String, String> getResultMap() {
		if (resultMap == null) {
			resultMap = new HashMap<String, String>();
			if (response != null) {
				for (String line : new String(response, StandardCharsets.UTF_8).split("\n")) {
					int eq = line.indexOf('=');
					if (eq > 0) {
						resultMap.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			}
		}
		return resultMap;
	}

	public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
		response = (byte[]) objectInput.readObject();
	}

	public void writeExternal(ObjectOutput objectOutput) throws IOException {
		objectOutput.writeObject(response);
	}
}
