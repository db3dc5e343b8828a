/*
 * Forwards a listings query, carrying the advertiser and the ids, through the shared TCP socket
 * pool and casts the reply to the listings response type.
 */
package com.telrinia.lls.client;

import com.telrinia.lls.transport.domain.listing.ListingsQueryInputData;
import com.telrinia.lls.transport.domain.listing.ListingsQueryResponseData;
import com.telrinia.utils.tcp.client.TcpSocketConnectionPool;

import org.apache.log4j.Logger;

/**
 * Sends the listing lookup query through the TCP socket pool.
 */
public class ListingLookupDataProviderImpl implements ListingLookupDataProvider {

	private static Logger log = Logger.getLogger(ListingLookupDataProviderImpl.class);
	private static final ListingLookupDataProviderImpl instance = new ListingLookupDataProviderImpl();

	public static ListingLookupDataProviderImpl getInstance() {
		return instance;
	}

	/**
	 * Returns null when the call fails.
	 */
	public ListingsQueryResponseData processRequest(ListingsQueryInputData qid) {
		try {
			// A failed send, or a reply of another type that fails the cast, ends in the catch
			// below and gives null.
			return (ListingsQueryResponseData) TcpSocketConnectionPool.getInstance().send(qid);
		} catch (Exception e) {
			log.error("Listing lookup request to LLS failed", e);
			return null;
		}
	}
}
