/*
 * Stand-in for the listing lookup server (LLS), which is not available here. It loads listing
 * rows and listing formats from two tab-separated files and answers the client's queries on a
 * loopback port, one thread per connection, in ObjectFrames frames.
 */
package com.telrinia.lls.server;

import com.telrinia.lls.transport.domain.hc.LLSHCResponse;
import com.telrinia.lls.transport.domain.listing.ListingsQueryInputData;
import com.telrinia.lls.transport.domain.listing.ListingsQueryResponseData;
import com.telrinia.lls.transport.domain.listingformat.ListingsFormatQueryResponseData;
import com.telrinia.utils.tcp.ObjectFrames;
import com.telrinia.utils.tcp.server.domain.QueryId;
import com.telrinia.utils.tcp.server.domain.QueryInputData;
import com.telrinia.utils.tcp.server.domain.QueryResponseData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ListingServer implements Runnable {

	private final HashMap<Long, byte[]> listings = new HashMap<Long, byte[]>();
	private final HashMap<String, String[]> formats = new HashMap<String, String[]>();
	private final ServerSocket serverSocket;
	private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());

	/**
	 * Loads both files and binds the port on the loopback address; port 0 takes a free one.
	 */
	public ListingServer(int port, String listingsFile, String formatsFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(listingsFile), StandardCharsets.UTF_8)) {
			int tab = line.indexOf('\t');
			if (tab > 0) {
				listings.put(Long.valueOf(line.substring(0, tab)), line.substring(tab + 1).getBytes(StandardCharsets.UTF_8));
			}
		}
		for (String line : Files.readAllLines(Paths.get(formatsFile), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (fields.length > 1) {
				formats.put(fields[0], Arrays.copyOfRange(fields, 1, fields.length));
			}
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Accepts connections until stop is called.
	 */
	public void run() {
		System.out.println("LLS stand-in serving " + listings.size() + " listings and " + formats.size()
				+ " formats on port " + getPort());
		try {
			while (true) {
				final Socket socket = serverSocket.accept();
				connections.add(socket);
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			}
		} catch (IOException e) {
			// the server socket was closed
		}
	}

	/**
	 * Closes the port and every open connection.
	 */
	public void stop() throws IOException {
		serverSocket.close();
		synchronized (connections) {
			for (Socket socket : connections) {
				socket.close();
			}
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			while (true) {
				ObjectFrames.write(out, answer((QueryInputData) ObjectFrames.read(in)));
			}
		} catch (Exception e) {
			// the client or stop closed the connection
		} finally {
			connections.remove(socket);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private QueryResponseData answer(QueryInputData query) {
		if (query.getQueryId() == QueryId.LISTINGS) {
			long[] ids = ((ListingsQueryInputData) query).getIds();
			byte[][] rows = new byte[ids.length][];
			for (int i = 0; i < ids.length; i++) {
				rows[i] = listings.get(ids[i]);
			}
			ListingsQueryResponseData response = new ListingsQueryResponseData();
			response.setResponseByteArray(rows);
			return response;
		}
		if (query.getQueryId() == QueryId.LISTINGS_FORMAT) {
			ListingsFormatQueryResponseData response = new ListingsFormatQueryResponseData();
			response.setListingFormatResponse(formats);
			return response;
		}
		String status = LLSHCResponse.KEY_STATUS + "=" + LLSHCResponse.SUCCESS;
		if (listings.isEmpty() || formats.isEmpty()) {
			status = LLSHCResponse.KEY_STATUS + "=" + LLSHCResponse.FAILED + "\n" + LLSHCResponse.KEY_ERROR
					+ "=no listings or no formats loaded";
		}
		return new LLSHCResponse(status.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		new ListingServer(Integer.parseInt(args[0]), args[1], args[2]).run();
	}
}
