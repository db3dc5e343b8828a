package com.telrinia.lls.client.response;

import com.telrinia.content.data.AdvertiserMerchantDataMapper;
import com.telrinia.content.data.AdvertiserTaxonomyMapper;

import java.util.HashMap;

/**
 * This is the base parser class for listing information (read as data).
 * There will be different implemenations for the same based on the type of
 * output format that is requested (e.g. JSON, XML, etc).
 */
public interface ListingDataParser
{

	/** This returns the listings details back to the appropriate caller.
	 *
	 * @param advertiser - advertiser is used by different implementations to copy information only required for a full context.
	 * @param productIds - this is the product id for which the listing infos are required
	 * @param listingData - this is array of listing information obtained from the backend server. Each entry is of
	 * the format returned by the back-end server.
	 * @param listingCache - this is the cache that is passed in for this method call. Assumption is that the cache
	 * already include Listings that `MIGHT` be requested.
	 * @param listingFormat - this is the listing format that is to be used for parsing the listing data.
	 * @param maxDescLen - this is max len of description that should be returned.
	 * @param slotData - slot ids, one per listing
	 * @return ListingResponse - this is an object containing the details of the requested listings
	 */
	public ListingResponse parseListings(String advertiser,
		long productIds[],
		byte[][] listingData,
		HashMap<Long, ListingCacheDetails> listingCache,
		HashMap<String, String[]> listingFormat,
		int maxDescLen, 
		String[] slotData);

	/**
	 * Set the AdvertiserTaxonomyMapper and the AdvertiserMerchantDataMapper
	 */
	public void setTaxonomyAndMerchantData(AdvertiserTaxonomyMapper atm, AdvertiserMerchantDataMapper amdm);
}
