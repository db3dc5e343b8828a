package com.telrinia.lls.client;

import com.telrinia.lls.transport.domain.hc.LLSHCRequest;
import com.telrinia.lls.transport.domain.hc.LLSHCResponse;
import com.telrinia.utils.tcp.client.TcpSocketConnectionPool;

import org.apache.log4j.Logger;

/**
 * Sends the health check query through the TCP socket pool.
 */
public class HCDataProviderImpl {

	private static Logger log = Logger.getLogger(HCDataProviderImpl.class);
	/**
	 * Created eagerly; every caller shares this one instance.
	 */
	private static final HCDataProviderImpl instance = new HCDataProviderImpl();

	public static HCDataProviderImpl getInstance() {
		return instance;
	}

	/**
	 * Returns null when the call fails.
	 */
	public LLSHCResponse processRequest(LLSHCRequest qid) {
		// The cast is inside the try, so a reply of another type is logged and also gives null;
		// callers must check for null.
		try {
			return (LLSHCResponse) TcpSocketConnectionPool.getInstance().send(qid);
		} catch (Exception e) {
			log.error("Health check request to LLS failed", e);
			return null;
		}
	}
}
