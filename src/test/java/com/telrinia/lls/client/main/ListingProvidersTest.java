package com.telrinia.lls.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrinia.lls.client.response.ListingResponse;
import com.telrinia.lls.example.ListingExample;
import com.telrinia.lls.server.ListingServer;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ListingProvidersTest {

	private final ListingExample.Content content = new ListingExample.Content();
	private ListingServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the socket pick a free port, and getPort reads it back for the client
		// config.
		server = new ListingServer(0, "stubs/data/listings.tsv", "stubs/data/formats.tsv");
		new Thread(server).start();
	}

	/**
	 * For each test, stop runs here a second time after the helper already stopped the server;
	 * closing sockets that are already closed has no effect.
	 */
	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Runs the provider against the server, then stops the server and reads from the cache. The
	 * parser key is left out, so init uses the default parser.
	 */
	private void servesListingsThenStopsServer(ListingProvider provider) throws Exception {
		Properties config = ListingExample.config("localhost", server.getPort());
		config.remove(ListingProvider.CONFIG_LISTING_PARSER_CLASS);
		provider.init(config, content, content);
		assertTrue(provider.doHealthCheck());
		assertTrue(provider.doContentRefresh(content, content));

		// Id 999 comes back in neither the id list nor the listings, and slot b goes with it,
		// because slots stay tied to the position of their requested id.
		ListingResponse response = provider.getListing("shop", new long[] {103, 999, 101}, 200, new String[] {"a", "b", "c"});
		assertEquals("103,101", response.getProductIdList());
		assertTrue(response.getListingDetails().matches("\\[\\{.*id:\"103\".*slot_id:\"a\"\\},\\{.*id:\"101\".*slot_id:\"c\"\\}\\]"));

		server.stop();
		// Both ids were returned above, so with the server gone they can only come from the cache.
		// The order follows this request, and null slots are accepted.
		response = provider.getListing("shop", new long[] {101, 103}, 200, null);
		assertEquals("101,103", response.getProductIdList());
	}

	private void initFailsWithNothingListening(ListingProvider provider) {
		try {
			// getPort still gives the old port after the server socket closes, so this connects to
			// a port nothing listens on.
			provider.init(ListingExample.config("localhost", server.getPort()), content, content);
			fail("init succeeded with no server");
		} catch (LLCClientException expected) {
		}
	}

	@Test
	public void tcpProvider() throws Exception {
		LlcListingProviderImpl provider = new LlcListingProviderImpl();
		servesListingsThenStopsServer(provider);
		try {
			// With the server down, the TCP provider's health check throws, while the NIO provider
			// below returns false.
			provider.doHealthCheck();
			fail("health check passed with no server");
		} catch (LLCClientException expected) {
		}
		provider.shutdown();
		initFailsWithNothingListening(provider);
	}

	@Test
	public void nioProvider() throws Exception {
		LlcNioListingProviderImpl provider = new LlcNioListingProviderImpl();
		servesListingsThenStopsServer(provider);
		assertFalse(provider.doHealthCheck());
		provider.shutdown();
		initFailsWithNothingListening(provider);
	}
}
