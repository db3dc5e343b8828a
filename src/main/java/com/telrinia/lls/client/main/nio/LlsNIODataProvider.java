package com.telrinia.lls.client.main.nio;

import com.telrinia.utils.nio.client.NioClient;
import com.telrinia.utils.tcp.server.domain.QueryInputData;
import com.telrinia.utils.tcp.server.domain.QueryResponseData;

import org.apache.log4j.Logger;

/**
 * Sends every kind of query through the NIO client and returns the untyped response.
 */
public class LlsNIODataProvider {

	/**
	 * Unlike the TCP providers, this class is not a singleton.
	 */
	private static Logger log = Logger.getLogger(LlsNIODataProvider.class);

	/**
	 * Returns null when the call fails.
	 */
	public QueryResponseData processRequest(QueryInputData qid) {
		try {
			// The response is not cast here; the caller casts it to the type its query expects.
			return NioClient.getInstance().send(qid);
		} catch (Exception e) {
			log.error(qid.getQueryId() + " request to LLS failed", e);
			return null;
		}
	}
}
