package com.telrinia.lls.client.main;

import com.telrinia.content.data.AdvertiserMerchantDataMapper;
import com.telrinia.content.data.AdvertiserTaxonomyMapper;
import com.telrinia.lls.client.response.ListingResponse;

import java.util.Properties;

/**
 * The interface that knows how to get content, decode the data etc. 
 *
 */
public interface ListingProvider {
	
	/**
	 * Property keys read by init. If a value is unparsable, every key after it in init
	 * keeps its default.
	 */
	public static final String CONFIG_LLS_SERVER_HOST = "com.telrinia.llc.server.host";
	public static final String CONFIG_LLS_SERVER_PORT = "com.telrinia.llc.server.port";
	public static final String CONFIG_LLC_SOCKET_POOL_SIZE = "com.telrinia.llc.socket.pool.size";
	public static final String CONFIG_LLC_SOCKET_NUM_RETRIES = "com.telrinia.llc.socket.numRetries";
	/**
	 * Names a ListingDataParser class. It is loaded through the context class loader and needs a
	 * public no-argument constructor.
	 */
	public static final String CONFIG_LISTING_PARSER_CLASS = "com.telrinia.joz.listing.parser.impl";
	public static final String CONFIG_LLC_LISTING_CACHE_SIZE = "com.telrinia.llc.listing.cache.size";
	

    /* to be called for initialization. 
     *  
     * @param configProps contains all config props
     * @param advTaxProv - the advertiser->taxonomy mapper
     * @param m - the advertiser merchant data mapper
     * @throws LLCClientException 
     */
    public void init(Properties configProps, AdvertiserTaxonomyMapper advTaxProv, AdvertiserMerchantDataMapper m) throws LLCClientException;

    /**
     * Get the listing for the passed PIds (m/f + s oids)
     *
     * @param advertiser - the advertiser
     * @param pId - m/f + s oids
     * @param maxDescLen - desc len 
     * @param slotData - slot data
     * @return ListingResponse 
     */
    public ListingResponse getListing(String advertiser, long[] pId, int maxDescLen, String[] slotData);

    /**
     * Update the content and decoding mechanisms.
     *
     * @param advTaxProv - the advertiser->taxonomy mapper
     * @param m - the advertiser merchant data mapper
     * @return true if the listing formats were loaded
     * @throws LLCClientException
     */
    public boolean doContentRefresh(AdvertiserTaxonomyMapper advTaxProv, AdvertiserMerchantDataMapper m) throws LLCClientException;
    
    /**
     * Shutdown this instance, release any resources
     *
     */
    public void shutdown();
    
    /**
     * Health check to make sure the instance is able to serve requests.
     * Return true if the instance is able to serve requests successfully
     * @return true if the server reports success
     */
    public boolean doHealthCheck() throws LLCClientException;

    /**
     * Clear the LLC Listing cache. 
     */
    public void clearCache() throws LLCClientException;
}
