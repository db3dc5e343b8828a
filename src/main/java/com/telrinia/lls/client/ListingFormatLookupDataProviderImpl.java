/*
 * Forwards a listing format query through the shared TCP socket pool and casts the reply to the
 * format response type. Any failure is logged and returned as null, including a reply of another
 * type, which throws at the cast. Callers must therefore check for null.
 */
package com.telrinia.lls.client;

import com.telrinia.lls.transport.domain.listingformat.ListingsFormatQueryInputData;
import com.telrinia.lls.transport.domain.listingformat.ListingsFormatQueryResponseData;
import com.telrinia.utils.tcp.client.TcpSocketConnectionPool;

import org.apache.log4j.Logger;

/**
 * Sends the listing format query through the TCP socket pool.
 */
public class ListingFormatLookupDataProviderImpl implements ListingFormatLookupDataProvider {

	private static Logger log = Logger.getLogger(ListingFormatLookupDataProviderImpl.class);
	/**
	 * There is one eagerly built instance, and it keeps no state of its own.
	 */
	private static final ListingFormatLookupDataProviderImpl instance = new ListingFormatLookupDataProviderImpl();

	public static ListingFormatLookupDataProviderImpl getInstance() {
		return instance;
	}

	/**
	 * Returns null when the call fails.
	 */
	public ListingsFormatQueryResponseData processRequest(ListingsFormatQueryInputData qid) {
		try {
			return (ListingsFormatQueryResponseData) TcpSocketConnectionPool.getInstance().send(qid);
		} catch (Exception e) {
			log.error("Listing format request to LLS failed", e);
			return null;
		}
	}
}
