/*
 * Runs one client session from the command line against a listing server. It picks the NIO or TCP
 * provider and turns the trailing arguments into listing ids, each paired with a slot id. It then
 * calls init, a health check, two identical listing requests, a content refresh, clearCache and
 * shutdown, in that order. Content is a fixed in-memory source for the taxonomy and merchant
 * lookups the provider needs, and config builds the Properties that init reads; the provider tests
 * reuse both.
 */
package com.telrinia.lls.example;

import com.telrinia.content.data.AdvertiserMerchantDataMapper;
import com.telrinia.content.data.AdvertiserTaxonomyMapper;
import com.telrinia.content.data.Category;
import com.telrinia.content.data.MerchantData;
import com.telrinia.content.data.MerchantDataProvider;
import com.telrinia.content.data.Taxonomy;
import com.telrinia.content.data.TaxonomyProvider;
import com.telrinia.lls.client.main.ListingProvider;
import com.telrinia.lls.client.main.LlcListingProviderImpl;
import com.telrinia.lls.client.main.LlcNioListingProviderImpl;
import com.telrinia.lls.client.response.ListingResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;

/**
 * Uses the listing client as an ad server would. Arguments: host, port, tcp or nio, advertiser,
 * then the listing ids.
 */
public class ListingExample {

	/**
	 * The ad server's content: one taxonomy and one merchant list, whatever the advertiser.
	 */
	public static class Content implements AdvertiserTaxonomyMapper, TaxonomyProvider, Taxonomy,
			AdvertiserMerchantDataMapper, MerchantDataProvider {

		/**
		 * Category and merchant lookups are keyed by string id, and an id not put here gives null.
		 */
		private final HashMap<String, Category> categories = new HashMap<String, Category>();
		private final HashMap<String, MerchantData> merchants = new HashMap<String, MerchantData>();

		/**
		 * Category 10's name carries quotes and merchant 502 has no shipping text, so users of
		 * this content meet both a name that needs escaping and a null field; the parser test
		 * expects those quotes escaped in its JSON.
		 */
		public Content() {
			categories.put("10", new Category("Running \"Shoes\""));
			categories.put("20", new Category("Kitchen"));
			merchants.put("501", new MerchantData("http://img.example/logo/501.png", "Free shipping"));
			merchants.put("502", new MerchantData("http://img.example/logo/502.png", null));
		}

		/**
		 * Every mapper method returns this same object and ignores the advertiser, so all
		 * advertisers share the one taxonomy and merchant list.
		 */
		public TaxonomyProvider getTaxonomyProvider(String advertiser) {
			return this;
		}

		public Taxonomy getTaxonomy() {
			return this;
		}

		public Category getCategory(String id) {
			return categories.get(id);
		}

		public MerchantDataProvider getMerchantDataProvider(String advertiser) {
			return this;
		}

		public MerchantData getMerchant(String merchantId) {
			return merchants.get(merchantId);
		}
	}

	/**
	 * Pool size 2, two retries and a cache size of 100 are fixed, and only host and port come from
	 * the caller; the port goes in as a string because Properties holds strings.
	 */
	public static Properties config(String host, int port) {
		Properties props = new Properties();
		props.setProperty(ListingProvider.CONFIG_LLS_SERVER_HOST, host);
		props.setProperty(ListingProvider.CONFIG_LLS_SERVER_PORT, String.valueOf(port));
		props.setProperty(ListingProvider.CONFIG_LLC_SOCKET_POOL_SIZE, "2");
		props.setProperty(ListingProvider.CONFIG_LLC_SOCKET_NUM_RETRIES, "2");
		props.setProperty(ListingProvider.CONFIG_LISTING_PARSER_CLASS,
				"com.telrinia.lls.client.response.json.LlcJSONListingDataParserImpl");
		props.setProperty(ListingProvider.CONFIG_LLC_LISTING_CACHE_SIZE, "100");
		return props;
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		// Any third argument other than "nio", a misspelt one included, selects the TCP provider.
		ListingProvider provider = "nio".equals(args[2]) ? new LlcNioListingProviderImpl() : new LlcListingProviderImpl();
		Content content = new Content();
		// This needs at least four arguments, and with exactly four, ids and slots are empty. Slot
		// ids follow the id positions, so three ids get slot1, slot2 and slot3.
		long[] ids = new long[args.length - 4];
		String[] slots = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = Long.parseLong(args[i + 4]);
			slots[i] = "slot" + (i + 1);
		}

		// The one Content object is passed as both the taxonomy mapper and the merchant mapper.
		provider.init(config(args[0], Integer.parseInt(args[1])), content, content);
		System.out.println("health check: " + provider.doHealthCheck());
		print("listings for " + Arrays.toString(ids), provider.getListing(args[3], ids, 200, slots));
		// This repeats the same advertiser, ids and slots as the call before, which is what the
		// label's cache claim rests on.
		print("again, from the cache", provider.getListing(args[3], ids, 200, slots));
		System.out.println("content refresh: " + provider.doContentRefresh(content, content));
		provider.clearCache();
		System.out.println("cache cleared");
		provider.shutdown();
		System.out.println("shut down");
	}

	/**
	 * A null response gets a placeholder line instead of the four fields, so it is never
	 * dereferenced.
	 */
	private static void print(String title, ListingResponse response) {
		System.out.println(title + ":");
		if (response == null) {
			System.out.println("  no listings came back");
			return;
		}
		System.out.println("  listings:     " + response.getListingDetails());
		System.out.println("  ids:          " + response.getProductIdList());
		System.out.println("  categories:   " + response.getCatDetails());
		System.out.println("  category ids: " + response.getCatIdList());
	}
}
