/*
 * Stand-in for the maker's TCP library, which is not available here: a pool of open connections
 * to one server, over which a query is sent in an ObjectFrames frame and one response is read
 * back. TcpSocketConnectionPool and NioSocketChannelPool fill it with their kind of connection.
 */
package com.telrinia.utils.tcp;

import com.telrinia.utils.tcp.server.domain.QueryInputData;
import com.telrinia.utils.tcp.server.domain.QueryResponseData;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public abstract class ConnectionPool<C extends Closeable> {

	private static Logger log = Logger.getLogger(ConnectionPool.class);

	private final LinkedBlockingQueue<C> idle = new LinkedBlockingQueue<C>();
	protected String host;
	protected int port;
	protected int poolSize;
	protected int numRetries;

	protected abstract C open() throws IOException;

	protected abstract InputStream input(C connection) throws IOException;

	protected abstract OutputStream output(C connection) throws IOException;

	/**
	 * Closes the connections it holds and opens poolSize new ones. A refused connection is logged
	 * and leaves the pool short.
	 */
	public synchronized void init(String host, int port, int poolSize, int numRetries) {
		tearDown();
		this.host = host;
		this.port = port;
		this.poolSize = poolSize;
		this.numRetries = numRetries;
		for (int i = 0; i < poolSize; i++) {
			try {
				idle.add(open());
			} catch (IOException e) {
				log.error("Could not connect to " + host + ":" + port, e);
			}
		}
	}

	public boolean isEmpty() {
		return idle.isEmpty();
	}

	public void tearDown() {
		C connection;
		while ((connection = idle.poll()) != null) {
			close(connection);
		}
	}

	/**
	 * Borrows a connection, or opens one when none is idle, and gives it back after the reply.
	 * A failed connection is closed and the query is tried again on a new one, numRetries tries
	 * in all.
	 */
	public QueryResponseData send(QueryInputData query) throws IOException {
		IOException failure = new IOException("No try was made");
		for (int i = 0; i < Math.max(numRetries, 1); i++) {
			C connection = idle.poll();
			try {
				if (connection == null) {
					connection = open();
				}
				ObjectFrames.write(output(connection), query);
				QueryResponseData response = (QueryResponseData) ObjectFrames.read(input(connection));
				idle.add(connection);
				return response;
			} catch (IOException e) {
				failure = e;
				close(connection);
			} catch (ClassNotFoundException e) {
				close(connection);
				throw new IOException(e);
			}
		}
		throw failure;
	}

	private void close(C connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
			log.warn("Could not close a connection", e);
		}
	}
}
