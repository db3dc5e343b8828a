/*
 * Serves listing lookups for an advertiser from a per-instance LRU cache of parsed listing
 * details, asking the listing server through an NIO client only for ids missing from the cache,
 * then handing the raw bytes to a parser loaded by reflection. init reads the static settings,
 * builds the parser (which sets the shared initialized flag), creates the cache, starts the
 * NioClient singleton and the data provider, then loads listing formats through doContentRefresh
 * and fails if that step throws. Listing, format and health-check requests all pass through the
 * single prov object, whose untyped result is cast for each request type. Settings, parser,
 * formats and flag are static; only the cache is per instance.
 */
package com.telrinia.lls.client.main;

import com.telrinia.content.data.AdvertiserMerchantDataMapper;
import com.telrinia.content.data.AdvertiserTaxonomyMapper;
import com.telrinia.lls.client.main.nio.LlsNIODataProvider;
import com.telrinia.lls.client.response.ListingCacheDetails;
import com.telrinia.lls.client.response.ListingDataParser;
import com.telrinia.lls.client.response.ListingResponse;
import com.telrinia.lls.transport.domain.hc.LLSHCRequest;
import com.telrinia.lls.transport.domain.hc.LLSHCResponse;
import com.telrinia.lls.transport.domain.listing.ListingsQueryInputData;
import com.telrinia.lls.transport.domain.listing.ListingsQueryResponseData;
import com.telrinia.lls.transport.domain.listingformat.ListingsFormatQueryInputData;
import com.telrinia.lls.transport.domain.listingformat.ListingsFormatQueryResponseData;
import com.telrinia.utils.LRUCache;
import com.telrinia.utils.nio.NioSocketChannelPool;
import com.telrinia.utils.nio.client.NioClient;
import com.telrinia.utils.stats.PerformanceStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

public class LlcNioListingProviderImpl implements ListingProvider {
	
    private static Logger log = Logger.getLogger(LlcNioListingProviderImpl.class);

	// thread safe reference to the listing formats
	private static AtomicReference<HashMap<String, String[]>> listingFormats = new AtomicReference<HashMap<String, String[]>>();
	
	/**
	 * Defaults used when init gets no properties or a key is absent; init overwrites these
	 * statics, so the last init call sets them for every instance.
	 */
	private static String host = "localhost";
	private static int port = 20444;
	private static int poolSize = 10;
	private static int numRetries = 3;
	private static String parserImplClass = "com.telrinia.lls.client.response.json.LlcJSONListingDataParserImpl";
	
	/**
	 * Set true once the parser is built and false again when init's setup step throws; volatile so
	 * other threads see the change without locking.
	 */
	private static volatile boolean initialized = false;

    private static ListingDataParser parserImpl;
    /**
     * Carries listing, format and health-check requests; null until init gets past NioClient
     * startup.
     */
    private static LlsNIODataProvider prov = null;

    private static final String STATS_ID = "LLC";
    private static final String PARSE_STATS_ID = "PARSE_LISTINGS";

    /**
     * Null until initCache runs, so clearCache and getListing depend on init having run first.
     */
    private Map<Long, ListingCacheDetails> listingDetailsCache = null;

    public void initCache(int size) {
        // The synchronized wrapper lets concurrent getListing calls share the LRU map; calling
        // this again throws away the existing cache.
        this.listingDetailsCache = Collections.synchronizedMap(new LRUCache<Long, ListingCacheDetails>(size));
    }

    public void clearCache() {
        this.listingDetailsCache.clear();
    }

    public void init(Properties configProps,AdvertiserTaxonomyMapper advTaxProv,
			AdvertiserMerchantDataMapper m) throws LLCClientException {
		
		int listingCacheSize = 1000;
		
		if (configProps != null){
			// All six reads share one try, so a bad value is only logged. Example: a non-numeric
			// pool size leaves host and port updated while retries, parser class and cache size
			// keep their previous values.
			try {
				host = configProps.getProperty(ListingProvider.CONFIG_LLS_SERVER_HOST, host);
				port = Integer.parseInt(configProps.getProperty(ListingProvider.CONFIG_LLS_SERVER_PORT, String.valueOf(port)));
				poolSize = Integer.parseInt(configProps.getProperty(ListingProvider.CONFIG_LLC_SOCKET_POOL_SIZE, String.valueOf(poolSize)));
				numRetries = Integer.parseInt(configProps.getProperty(ListingProvider.CONFIG_LLC_SOCKET_NUM_RETRIES, String.valueOf(numRetries)));
				parserImplClass = configProps.getProperty(ListingProvider.CONFIG_LISTING_PARSER_CLASS, parserImplClass);
				listingCacheSize = Integer.parseInt(configProps.getProperty(ListingProvider.CONFIG_LLC_LISTING_CACHE_SIZE, String.valueOf(listingCacheSize)));
			} catch (Exception ex){
				log.error("LLC client initialization failed",ex);
			}
		}

        try{
            // Runs first so initialized is already true when doContentRefresh is reached; failures
            // in this block, whether Exceptions or other Throwables, clear the flag and are
            // wrapped in LLCClientException.
            parserImpl = getParserImplInstance();
            initCache(listingCacheSize);
            log.info("Going to start the LlsNioClient");
            NioClient.getInstance().init(host, port, poolSize, numRetries);
            log.info("Finished starting the LlsNioClient");
            prov = new LlsNIODataProvider();
        }
        catch (Exception e){
        	log.error("LLC Client init failed");
			initialized = false;
	        throw new LLCClientException(e);
        } catch (Throwable t){
        	log.error("LLC Client init failed - unexpected exception ", t);
            initialized = false;
            throw new LLCClientException(t);        	
        }
        
    	// A missing format response or any refresh error throws here, so init fails when formats
    	// cannot be loaded.
    	doContentRefresh(advTaxProv, m);
	}

    /**
     * Returns null when not initialized, when no ids are given, or when the server call fails or
     * returns nothing; otherwise returns whatever the parser builds.
     */
    public ListingResponse getListing(String advertiser, long[] pOids, int maxDescLen, String[] slotData) {
		
    	if (!initialized){
    		return null;
    	}
    	
    	if (pOids == null || pOids.length==0)
    		return null;
    	
    	// One slot per input id, each null at first; cache hits go into resultCacheMap and misses
    	// are queued in input order for the server.
    	ArrayList<byte[]> resultAL = new ArrayList<byte[]>(pOids.length);
    	HashMap<Long, ListingCacheDetails> resultCacheMap = new HashMap<Long, ListingCacheDetails>(pOids.length);
        ArrayList<Long> requestPids = new ArrayList<Long>();
        for (int i=0; i<pOids.length; ++i) {
            ListingCacheDetails details = listingDetailsCache.get(pOids[i]);
            if (details != null){
            	resultCacheMap.put(pOids[i], details);
            } else {
            	requestPids.add(pOids[i]);
            }
            resultAL.add(i, null);
        }
        
        
        // request whatever is needed
        if (requestPids.size() > 0){
            long[] reqPidArr = new long[requestPids.size()];
            for (int i=0;i<requestPids.size();++i)
                reqPidArr[i] = requestPids.get(i);

            PerformanceStats.getInstance().registerStartEvent(STATS_ID);
            // Get the listing information
            ListingsQueryInputData qid = new ListingsQueryInputData();
            qid.setIds(reqPidArr);
            qid.setAdvertiser(advertiser);

            ListingsQueryResponseData res;
			try {
				res = (ListingsQueryResponseData)prov.processRequest(qid);
			} catch (Throwable t){
				res = null;
		    	log.error("Exception caught during lookup request to LLS",t);
			}
			
			// A failed call registers a failed event and returns before any parse timing starts.
			if (res == null) {
                PerformanceStats.getInstance().registerFailedEvent(STATS_ID);
                return null;
			}

			byte[][] lookupResultData = res.getResponseByteArray();

			if (lookupResultData==null){
				// lls returned no data
				// nothing to do
			} else {
				// assuming that the responses are stored in the request pid order
                int pos=0;
                // Example: ids [5,7,9] with 7 cached send [5,9]; response entry 0 fills slot 0,
                // slot 1 is skipped, entry 1 fills slot 2. Response entries are copied as they
                // are, nulls included.
                for (int i=0; i<resultAL.size(); i++) {
                	// check if the response is present in the cache map. If yes, skip it without advancing pos
                	if (resultCacheMap.get(pOids[i])!=null){
                		continue;
                	}
                    resultAL.set(i, lookupResultData[pos]);
                    pos++;
                }
			}
		}
        // Network time ends here, and parsing and the cache write-back are timed separately under
        // PARSE_STATS_ID.
        if (requestPids.size() > 0)
            PerformanceStats.getInstance().registerFinishEvent(STATS_ID);
        // The parse start event is registered on every call that gets this far, including calls
        // served entirely from the cache.
        PerformanceStats.getInstance().registerStartEvent(PARSE_STATS_ID);

        byte[][] resultData = resultAL.toArray(new byte[0][]);
        // resultCacheMap is handed over mutable, and every non-null entry it holds after parsing,
        // cache hits included, is written back into the LRU cache below.
        ListingResponse response = parserImpl.parseListings(advertiser, pOids, resultData, resultCacheMap, listingFormats.get(), maxDescLen, slotData);
        if (resultCacheMap!=null && !resultCacheMap.isEmpty()){
        	Set<Long> pidSet = resultCacheMap.keySet();
        	for (Long pid: pidSet){
        		ListingCacheDetails details = resultCacheMap.get(pid);
        		if (details!=null){
        			this.listingDetailsCache.put(pid, details);
        		}
        	}
        }
        
		PerformanceStats.getInstance().registerFinishEvent(PARSE_STATS_ID);

		return response;
	}

    /**
     * Synchronized on the instance so two refreshes of one provider cannot interleave; returns
     * false before the flag is set.
     */
    public synchronized boolean doContentRefresh(AdvertiserTaxonomyMapper advTaxProv, AdvertiserMerchantDataMapper m) throws LLCClientException {
    	if (!initialized){
    		return false;
    	}
        boolean result = false;
        try {
            // Gives the new mappers to the shared parser and empties this instance's cache before
            // the formats are fetched with an empty query.
            parserImpl.setTaxonomyAndMerchantData(advTaxProv, m);

            clearCache();// clear the listing cache also
            // Get the listing formats
            ListingsFormatQueryInputData qid = new ListingsFormatQueryInputData();
            ListingsFormatQueryResponseData res = (ListingsFormatQueryResponseData) prov.processRequest(qid);
			// This throw is caught by the catch below, which logs it and rethrows a new
			// LLCClientException; the previous formats stay in place.
			if (res == null){
                result = false;
                throw new LLCClientException("Content refresh failed");                
			}
            // A response carrying a null format map is stored and makes the method return false.
            listingFormats.set(res.getListingFormatResponse());
            result = (listingFormats.get() != null);
			return result;
		} catch (Throwable th) {
	    	log.error("Content refresh failed", th);
	    	result = false;
	        throw new LLCClientException("Content refresh failed");
		}			
			
	
	}
	
	/**
	 * Stops the shared NioClient singleton.
	 */
	public void shutdown() {
        NioClient.getInstance().destroy();
	}
	
	public boolean doHealthCheck() throws LLCClientException {
		
		boolean result = false;
		
		try {
			LLSHCRequest qid = new LLSHCRequest();
            LLSHCResponse res = (LLSHCResponse) prov.processRequest(qid);
            // A null response resets the shared channel pool and reports the server as unhealthy
            // without throwing.
            if (res == null) {
                NioSocketChannelPool.getInstance().reset();
                result = false;
                return result;
            }
            HashMap<String,String> resultMap = res.getResultMap();
            // Healthy only when there is no error entry and the status equals
            // LLSHCResponse.SUCCESS.
            String error = resultMap.get(LLSHCResponse.KEY_ERROR);
            if(error == null) {
                String status = resultMap.get(LLSHCResponse.KEY_STATUS);
                result = (LLSHCResponse.SUCCESS.equals(status));
            }
		} catch (Throwable th) {
	    	// Any throwable while calling the server or reading the map is logged and rethrown
	    	// without its cause.
	    	log.error("LLS health check call failed", th);
	        throw new LLCClientException("LLS health check call failed");
		}			
				
		return result;
	}


    
    /**
     * Double-checked locking on the class: the volatile flag lets later callers skip the lock, and
     * a parser is built only while the flag is false, so another init with a different parser
     * class keeps the existing parser.
     */
    private static ListingDataParser getParserImplInstance() throws LLCClientException{
    	
    	if (initialized){
    		return parserImpl;
    	}
    	
    	synchronized(LlcNioListingProviderImpl.class){
    		if (!initialized){
    			instantiateParser(parserImplClass);
    			initialized = true;
    		}
    	}
    	
    	return parserImpl;
    }

    /**
     * Prefers the thread's context class loader, falling back to Class.forName when there is none;
     * newInstance needs an accessible no-argument constructor, and each reflective failure is
     * rethrown with its cause.
     */
    private static void instantiateParser(String implClassName) throws LLCClientException {
        Class t;
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            t = (loader != null) ? loader.loadClass(implClassName) : Class.forName(implClassName);
            parserImpl = (ListingDataParser) t.newInstance();

        } catch (ClassNotFoundException e) {
            throw new LLCClientException("Unable to load the ListingProvider Implementation class. Check joz.properties for right class name", e);
        } catch (final IllegalAccessException e) {
            throw new LLCClientException("Unable to access the ListingProvider Implementation class", e);
        } catch (final InstantiationException e) {
            throw new LLCClientException("Unable to instantiate the ListingProvider Implementation class. Check joz.properties for right class name", e);
        }
    }
}
