/*
 * Stand-in for the maker's TCP library, which is not available here: the connection pool over
 * plain TCP sockets that LlcListingProviderImpl uses.
 */
package com.telrinia.utils.tcp.client;

import com.telrinia.utils.tcp.ConnectionPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpSocketConnectionPool extends ConnectionPool<Socket> {

	private static final TcpSocketConnectionPool instance = new TcpSocketConnectionPool();

	public static TcpSocketConnectionPool getInstance() {
		return instance;
	}

	protected Socket open() throws IOException {
		return new Socket(host, port);
	}

	protected InputStream input(Socket socket) throws IOException {
		return socket.getInputStream();
	}

	protected OutputStream output(Socket socket) throws IOException {
		return socket.getOutputStream();
	}
}
