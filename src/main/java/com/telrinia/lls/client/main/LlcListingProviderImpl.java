/*
 * Serves listing lookups for an advertiser by pairing a per-instance LRU cache of parsed listing
 * details with requests to the listing server over a pooled TCP connection, then hands the raw
 * bytes to a parser loaded by reflection. init must run first: it reads the static connection
 * settings, builds the parser (which sets the shared initialized flag), creates the cache, starts
 * the socket pool, waits for connections and loads listing formats through doContentRefresh. Until
 * the flag is set, getListing returns null and doContentRefresh and doHealthCheck return false.
 * Settings, parser, formats and flag are static and shared by every instance; only the cache
 * belongs to each instance.
 */
package com.telrinia.lls.client.main;

import com.telrinia.content.data.AdvertiserMerchantDataMapper;
import com.telrinia.content.data.AdvertiserTaxonomyMapper;
import com.telrinia.lls.client.HCDataProviderImpl;
import com.telrinia.lls.client.ListingFormatLookupDataProviderImpl;
import com.telrinia.lls.client.ListingLookupDataProviderImpl;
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
import com.telrinia.utils.stats.PerformanceStats;
import com.telrinia.utils.tcp.client.TcpSocketConnectionPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

public class LlcListingProviderImpl implements ListingProvider {
	
    private static Logger log = Logger.getLogger(LlcListingProviderImpl.class);

	// thread safe reference to the listing formats
	private static AtomicReference<HashMap<String, String[]>> listingFormats = new AtomicReference<HashMap<String, String[]>>();
	
	/**
	 * Defaults used when init gets no properties or a key is absent; init overwrites these
	 * statics, so the last init call sets them for every instance.
	 */
	private static String host = "localhost";
	private static int port = 4444;
	private static int socketPoolSize = 10;
	private static int numRetries = 3;
	private static String parserImplClass = "com.telrinia.lls.client.response.json.LlcJSONListingDataParserImpl";
	
	/**
	 * Set true once the parser is built and false again when init's setup step throws; volatile so
	 * other threads see the change without locking.
	 */
	private static volatile boolean initialized = false;

    private static ListingDataParser parserImpl;
    private static ListingLookupDataProviderImpl _listingProvImpl = null;
    private static ListingFormatLookupDataProviderImpl _listingFormatProvImpl = null;
    private static HCDataProviderImpl _hcImpl = null;

    private static final String STATS_ID = "LLC";

    /**
     * Null until initCache runs, so clearCache and getListing depend on init having run first.
     */
    private Map<Long, ListingCacheDetails> listingDetailsCache = null;

    /**
     * The synchronized wrapper lets concurrent getListing calls share the LRU map; calling this
     * again throws away the existing cache.
     */
    public void initCache(int size) {
        this.listingDetailsCache = Collections.synchronizedMap(new LRUCache<Long, ListingCacheDetails>(size));
    }

    public void clearCache() {
        this.listingDetailsCache.clear();
    }

    public void init(Properties configProps,
			AdvertiserTaxonomyMapper advTaxProv,
			AdvertiserMerchantDataMapper m) throws LLCClientException {
		
		int listingCacheSize = 1000;
		
		if (configProps != null){
			// All six reads share one try, so a bad value is only logged. Example: a non-numeric
			// port leaves the new host in place while pool size, retries, parser class and cache
			// size keep their previous values.
			try {
				host = configProps.getProperty(ListingProvider.CONFIG_LLS_SERVER_HOST, host);
				port = Integer.parseInt(configProps.getProperty(ListingProvider.CONFIG_LLS_SERVER_PORT, String.valueOf(port)));
				socketPoolSize = Integer.parseInt(configProps.getProperty(ListingProvider.CONFIG_LLC_SOCKET_POOL_SIZE, String.valueOf(socketPoolSize)));
				numRetries = Integer.parseInt(configProps.getProperty(ListingProvider.CONFIG_LLC_SOCKET_NUM_RETRIES, String.valueOf(numRetries)));
				parserImplClass = configProps.getProperty(ListingProvider.CONFIG_LISTING_PARSER_CLASS, parserImplClass);
				listingCacheSize = Integer.parseInt(configProps.getProperty(ListingProvider.CONFIG_LLC_LISTING_CACHE_SIZE, String.valueOf(listingCacheSize)));
			} catch (Exception ex){
				log.error("LLC client initialization failed",ex);
			}
		}

        try{
            // Runs before the cache and pool are set up, so initialized is already true when
            // doContentRefresh is reached; any failure here, including a ClassCastException from a
            // wrong parser class, is wrapped and clears the flag.
            parserImpl = getParserImplInstance();
            initCache(listingCacheSize);
            TcpSocketConnectionPool.getInstance().init(host, port, socketPoolSize, numRetries);

            _listingProvImpl = ListingLookupDataProviderImpl.getInstance();
            _listingFormatProvImpl = ListingFormatLookupDataProviderImpl.getInstance();
            _hcImpl = HCDataProviderImpl.getInstance();
        }
        catch (Exception e){
        	log.error("LLC Client init failed");
			initialized = false;
	        throw new LLCClientException(e);
        }
        
        // wait for the pool to be initialized
        for (int i=0; i<10; ++i) {
            if (TcpSocketConnectionPool.getInstance().isEmpty()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    break;
                }
            }
            else
                break;
        }

        if (TcpSocketConnectionPool.getInstance().isEmpty()) {
        	throw new LLCClientException("LLC Client initialization failed");
        }
        
    	// The boolean result is ignored here, but an LLCClientException from the refresh
    	// propagates out of init.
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
    	HashMap<Long, ListingCacheDetails> resultCacheMap = new HashMap<Long, ListingCacheDetails>(pOids.length);// the final listingcachedetails
        ArrayList<Long> requestPids = new ArrayList<Long>();// the pids to be sent to LLS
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
            qid.setAdvertiser(advertiser);
            qid.setIds(reqPidArr);
            ListingsQueryResponseData res;
			try {
				res = _listingProvImpl.processRequest(qid);
			} catch (Throwable t){
				res = null;
		    	log.error("Exception caught during lookup request to LLS",t);
			}
			
			
			// A failed call registers a failed event and returns without a finish event.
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
                // slot 1 is skipped, entry 1 fills slot 2. A null response entry leaves its slot
                // null.
                for (int i=0; i<resultAL.size(); i++) {
                	// check if the response is present in the cache map. If yes, skip it without advancing pos
                	if (resultCacheMap.get(pOids[i])!=null){
                		continue;
                	}
                	
                	if (lookupResultData[pos]!=null){                		
                		resultAL.set(i, lookupResultData[pos]);
                	}
                    pos++;
                }
			}
		}
		
		// add all cache details to the result
        byte[][] resultData = resultAL.toArray(new byte[0][]);
        // resultCacheMap is handed over mutable, and every non-null entry it holds after parsing,
        // cache hits included, is written back into the LRU cache below.
        ListingResponse response = parserImpl.parseListings(advertiser, pOids, resultData, resultCacheMap, listingFormats.get(), maxDescLen, slotData);
        // put all new cache data to the cache
        if (resultCacheMap!=null && !resultCacheMap.isEmpty()){
        	Set<Long> pidSet = resultCacheMap.keySet();
        	for (Long pid: pidSet){
        		ListingCacheDetails details = resultCacheMap.get(pid);
        		if (details!=null){
        			this.listingDetailsCache.put(pid, details);
        		}
        	}
        }
        
		// The finish event pairs with the start event, which is registered only when the server
		// was asked.
		if (requestPids.size() > 0)
			PerformanceStats.getInstance().registerFinishEvent(STATS_ID);

		return response;
	}

    /**
     * Synchronized on the instance so two refreshes of one provider cannot interleave.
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
            ListingsFormatQueryResponseData res = _listingFormatProvImpl.processRequest(qid);
			// A null response keeps the previous formats and returns false; a response carrying a
			// null format map clears them and also returns false.
			if (res != null){
				listingFormats.set(res.getListingFormatResponse());
                result = (listingFormats.get() != null);
			} else {
                result = false;
			}

			return result;
		} catch (Throwable th) {
	    	// Any throwable is logged and rethrown as LLCClientException without the cause
	    	// attached.
	    	log.error("Content refresh failed", th);
	    	result = false;
	        throw new LLCClientException("Content refresh failed");
		}			
			
	
	}
	
	public void shutdown() {
		TcpSocketConnectionPool.getInstance().tearDown();
	}
	
	/**
	 * Returns true only when the result map has no error entry and its status equals
	 * LLSHCResponse.SUCCESS; any throwable while calling the server or reading the map becomes
	 * LLCClientException.
	 */
	public boolean doHealthCheck() throws LLCClientException {
		
		if (!initialized){
			return false;
		}
		
		boolean result = false;
		
		try {
			LLSHCRequest qid = new LLSHCRequest();
			LLSHCResponse res = _hcImpl.processRequest(qid);
            HashMap<String,String> resultMap = res.getResultMap();
            String error = resultMap.get(LLSHCResponse.KEY_ERROR);
            if(error == null) {
                String status = resultMap.get(LLSHCResponse.KEY_STATUS);
                result = (LLSHCResponse.SUCCESS.equals(status));
            }
		} catch (Throwable th) {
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
    	
    	synchronized(LlcListingProviderImpl.class){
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
