/*
 * Declares a single-method contract that answers a listings query with the matching listings
 * response data.
 */
package com.telrinia.lls.client;

import com.telrinia.lls.transport.domain.listing.ListingsQueryInputData;
import com.telrinia.lls.transport.domain.listing.ListingsQueryResponseData;

public interface ListingLookupDataProvider {
	
	public ListingsQueryResponseData processRequest(ListingsQueryInputData qid);
}
