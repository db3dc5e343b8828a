/*
 * Stand-in for the maker's NIO library, which is not available here: the client that
 * LlsNIODataProvider sends its queries through, over NioSocketChannelPool.
 */
package com.telrinia.utils.nio.client;

import com.telrinia.utils.nio.NioSocketChannelPool;
import com.telrinia.utils.tcp.server.domain.QueryInputData;
import com.telrinia.utils.tcp.server.domain.QueryResponseData;

import java.io.IOException;

public class NioClient {

	private static final NioClient instance = new NioClient();

	public static NioClient getInstance() {
		return instance;
	}

	public void init(String host, int port, int poolSize, int numRetries) {
		NioSocketChannelPool.getInstance().init(host, port, poolSize, numRetries);
	}

	public void destroy() {
		NioSocketChannelPool.getInstance().tearDown();
	}

	public QueryResponseData send(QueryInputData query) throws IOException {
		return NioSocketChannelPool.getInstance().send(query);
	}
}
