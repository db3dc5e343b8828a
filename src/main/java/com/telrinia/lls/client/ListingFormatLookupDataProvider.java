/*
 * Declares a single-method contract that turns a listing-format query into its matching response
 * data.
 */
package com.telrinia.lls.client;

import com.telrinia.lls.transport.domain.listingformat.ListingsFormatQueryInputData;
import com.telrinia.lls.transport.domain.listingformat.ListingsFormatQueryResponseData;

public interface ListingFormatLookupDataProvider {

	public ListingsFormatQueryResponseData processRequest(ListingsFormatQueryInputData qid);
}
