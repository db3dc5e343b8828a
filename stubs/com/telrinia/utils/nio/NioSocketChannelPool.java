/*
 * Stand-in for the maker's NIO library, which is not available here: the connection pool over
 * blocking SocketChannels that NioClient sends through.
 */
package com.telrinia.utils.nio;

import com.telrinia.utils.tcp.ConnectionPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

public class NioSocketChannelPool extends ConnectionPool<SocketChannel> {

	private static final NioSocketChannelPool instance = new NioSocketChannelPool();

	public static NioSocketChannelPool getInstance() {
		return instance;
	}

	/**
	 * Closes every channel and opens the pool afresh to the same address.
	 */
	public void reset() {
		init(host, port, poolSize, numRetries);
	}

	protected SocketChannel open() throws IOException {
		return SocketChannel.open(new InetSocketAddress(host, port));
	}

	protected InputStream input(SocketChannel channel) {
		return Channels.newInputStream(channel);
	}

	protected OutputStream output(SocketChannel channel) {
		return Channels.newOutputStream(channel);
	}
}
