/*
 * Feeds the JSON listing parser tab-separated rows built to a 31-column format. It checks the JSON
 * text, the id list and the category lists the parser returns. It then calls the parser again with
 * the same cache to check cached listings and the description length limit. The example's Content
 * supplies the category names and merchant data.
 */
package com.telrinia.lls.client.response.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrinia.lls.client.response.ListingCacheDetails;
import com.telrinia.lls.client.response.ListingResponse;
import com.telrinia.lls.example.ListingExample;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class LlcJSONListingDataParserImplTest {

	/**
	 * Fills every column with v and its index, then sets the columns the assertions read: 2 is the
	 * id, 3 and 30 the category, 7 the merchant id, 10 the description and 21 the offer type;
	 * merchant 501 and category 10 exist in the example content.
	 */
	private static byte[] row(String id, String category, String description, String offerType) {
		String[] cols = new String[31];
		for (int i = 0; i < cols.length; i++) {
			cols[i] = "v" + i;
		}
		cols[2] = id;
		cols[3] = category;
		cols[7] = "501";
		cols[10] = description;
		cols[21] = offerType;
		cols[30] = category;
		StringBuilder b = new StringBuilder(cols[0]);
		for (int i = 1; i < cols.length; i++) {
			b.append('\t').append(cols[i]);
		}
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void parsesRowsAndServesCachedIds() {
		String[] headers = new String[31];
		for (int i = 0; i < headers.length; i++) {
			headers[i] = "h" + i;
		}
		HashMap<String, String[]> formats = new HashMap<String, String[]>();
		formats.put("f1", headers);
		LlcJSONListingDataParserImpl parser = new LlcJSONListingDataParserImpl();
		ListingExample.Content content = new ListingExample.Content();
		parser.setTaxonomyAndMerchantData(content, content);
		HashMap<Long, ListingCacheDetails> cache = new HashMap<Long, ListingCacheDetails>();

		// Id 9's row has only four columns and is expected nowhere in the output. The 100 is the
		// description length limit, long enough to keep every description here whole.
		ListingResponse first = parser.parseListings("adv", new long[] {1, 2, 9},
				new byte[][] {row("1", "10", "Say \"hi\" <b>", "sale"), row("2", "10", "d2", "CPC"), "v0\tv1\t9\t10".getBytes(StandardCharsets.UTF_8)},
				cache, formats, 100, new String[] {"s1", "s2", "s9"});

		String listings = first.getListingDetails();
		// Columns take the format's header names except those the parser renames, and
		// display_category_name is added right after category_id with its quotes escaped.
		assertTrue(listings.startsWith("[{h0:\"v0\",h1:\"v1\",id:\"1\",category_id:\"10\",display_category_name:\"Running \\\"Shoes\\\"\",h4:\"v4\""));
		assertTrue(listings.contains("merchant_id:\"501\",merchantlogo:\"http://img.example/logo/501.png\",ship_promo:\"Free shipping\""));
		assertTrue(listings.contains("description:\"Say \\\"hi\\\" \\u003cb>\""));
		// The offer type is upper-cased, so sale gives SALE.
		assertTrue(listings.contains("offer_type:\"SALE\""));
		// Slot ids follow the request positions: s1 closes id 1's object and s2 closes id 2's.
		assertTrue(listings.contains("advertiser_category_id:\"10\",display_advertiser_category_name:\"Running \\\"Shoes\\\"\",slot_id:\"s1\"},{"));
		assertTrue(listings.endsWith("slot_id:\"s2\"}]"));
		assertFalse(listings.contains("s9"));
		assertEquals("1,2", first.getProductIdList());
		// Two rows share category 10, yet it is listed only once.
		assertEquals("[{categoryName:\"10\",categoryDisplayName:\"Running \\\"Shoes\\\"\"}]", first.getCatDetails());
		assertEquals("10", first.getCatIdList());

		// id 1 has no row now: it is served from the cache, with this request's slot id; id 3's
		// description is cut to the 2 chars asked for
		ListingResponse second = parser.parseListings("adv", new long[] {3, 1},
				new byte[][] {row("3", "Z", "d3 and more", "x"), null}, cache, formats, 2, new String[] {"t3", "t1"});

		// Id 3 is parsed from its row, and id 1, whose row is null, comes from the cache; the
		// order follows the request.
		assertEquals("3,1", second.getProductIdList());
		// Category Z is unknown to the content, so its display name is empty rather than null.
		assertTrue(second.getListingDetails().contains("display_category_name:\"\""));
		assertTrue(second.getListingDetails().contains("description:\"d3\","));
		assertTrue(second.getListingDetails().endsWith("slot_id:\"t1\"}]"));
		// The cached listing takes this request's slot t1, and the s1 from the first call does not
		// remain.
		assertFalse(second.getListingDetails().contains("s1"));
		// Category ids are joined by || and their order is not fixed, so they are sorted before
		// comparing; 10 comes from the cached listing and Z from id 3.
		String[] catIds = second.getCatIdList().split("\\|\\|");
		Arrays.sort(catIds);
		assertEquals("[10, Z]", Arrays.toString(catIds));
		assertTrue(second.getCatDetails().contains("{categoryName:\"Z\",categoryDisplayName:\"\"}"));
	}
}
