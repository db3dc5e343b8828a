package com.telrinia.lls.client.response.json;

import com.telrinia.content.data.AdvertiserMerchantDataMapper;
import com.telrinia.content.data.AdvertiserTaxonomyMapper;
import com.telrinia.content.data.Category;
import com.telrinia.content.data.MerchantData;
import com.telrinia.lls.client.response.AbstractListingDataParserImpl;
import com.telrinia.lls.client.response.ListingCacheDetails;
import com.telrinia.lls.client.response.ListingDataParser;
import com.telrinia.lls.client.response.ListingResponse;
import com.telrinia.utils.strings.JStringBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Test;

/**
 * This is the JSON implementation for the listing parser. This is an implementation of the ListingDataParser interface.
 * It prepares the JSON response for any advertiser that requires this specific format.
 * 
 * 
 */
public class LlcJSONListingDataParserImpl
	extends AbstractListingDataParserImpl
	implements ListingDataParser
{
	private static Logger log = Logger.getLogger(LlcJSONListingDataParserImpl.class);

	private static final char[] OFFER_TYPE   = new String("offer_type:\"").toCharArray();
	private static final char[] SHIP_PROMO = new String("\",ship_promo:\"").toCharArray();
	private static final char[] MERCHANT_LOGO = new String("\",merchantlogo:\"").toCharArray();
	private static final char[] MERCHANT_ID      = new String("merchant_id:\"").toCharArray();
	private static final char[] ADVERT_CAT_ID            = new String("advertiser_category_id:\"").toCharArray();
	private static final char[] DISPL_ADVERT_CAT_NAME   = new String("\",display_advertiser_category_name:\"").toCharArray();
	private static final char[] CAT_ID           = new String("category_id:\"").toCharArray();
	private static final char[] DISPL_CAT_NAME   = new String("\",display_category_name:\"").toCharArray();
	private static final char[] DESC             = new String("description:\"").toCharArray();
	private static final char[] ID               = new String("id:\"").toCharArray();
	private static final char[] SLOT_ID          = new String(",slot_id:\"").toCharArray();
	private static final char[] CATEGORY_NAME    = new String("{categoryName:\"").toCharArray();
	private static final char[] CATEGORY_DISP_NAME    = new String("\",categoryDisplayName:\"").toCharArray();

	@Override
	public void setTaxonomyAndMerchantData(AdvertiserTaxonomyMapper advTaxProv, AdvertiserMerchantDataMapper m)
	{
		super.setTaxonomyAndMerchantData(advTaxProv, m);
	}

	/** This returns the listings details back to the appropriate caller.
	 * The listing details string is in JSON array format.
	 *
	 * @param advertiser - advertiser is used by different implementations to copy information only required for a full context.
	 * @param productIds - this is the product id for which the listing infos are required
	 * @param listingData - this is array of listing information obtained from the backend server. Each entry is of
	 * the format returned by the back-end server.
	 * @param cache - this is the cache that is passed in for this method call. Assumption is that the cache
	 * already include Listings that `MIGHT` be requested.
	 * @param listingFormat - this is the listing format that is to be used for parsing the listing data.
	 * @return ListingResponse - this is an object containing the details of the requested product info.
	 * Refer to {@link ListingResponse} for more details
	 */
	@Override
	public ListingResponse parseListings(String advertiser,
		long productIds[],
		byte[][] listingData,
		HashMap<Long, ListingCacheDetails> cache,
		HashMap<String, String[]> listingFormat,
		int maxDescLen, String[] slotData)
	{
		// First build a small hash indexed by the number of columns
		// the key of this column header map is the number of columns,
		// the value is the set of column headers for the "size" of the formatId
		Iterator<String> columnHeaderIter = listingFormat.keySet().iterator();
		// Key is the column count. Formats with the same count overwrite each other, so the last
		// one iterated wins.
		HashMap<Integer, String[]> colHeaderMap = new HashMap<Integer, String[]>();
		int colHeaderSize = 0;
		while(columnHeaderIter.hasNext())
		{
			//get the colum headers for the formatId
			String formatId = columnHeaderIter.next();
			String[] cols = listingFormat.get(formatId);
			//now find the size of the values
			int size = 0;
			for(String s : cols)
			{
				size += s.length();
			}
			//store the max size
			if(size > colHeaderSize)
			{
				colHeaderSize = size;
			}
			//store the number of columns and the column headers for the formatId
			colHeaderMap.put(new Integer(cols.length), cols);
		}

		// define a different string-buffer for generating the output. Set the default buffer size
		// to be 3x the size of the listing for each product
		int numListings = listingData.length;
		int listingSize = numListings * 5000;
		// Start capacity is 5000 chars per listing, times 3, plus the largest header length. For
		// example, 4 listings with headers of 120 chars give 3*20000+120 = 60120.
		int totalSize = (3 * listingSize) +  colHeaderSize;

		JStringBuilder listingBuffr = new JStringBuilder(totalSize);
		JStringBuilder categoryIdBuffer = new JStringBuilder(numListings * 100);
		JStringBuilder categoryDetailsBuffer = new JStringBuilder(numListings * 1000);
		JStringBuilder pidBuffer = new JStringBuilder(numListings * 100);
		HashMap<String, String> catDetailsMap = new HashMap<String, String>();

		// Start listing with the array
		listingBuffr.append('[');
		boolean done1 = false;
		for(int i = 0; i<listingData.length; i++)
		{
			byte[] prodData = listingData[i];
			String slotId = null;

			// Slot ids are used only when there is exactly one per listing. Otherwise no slot_id
			// is written.
			if (slotData != null && slotData.length == listingData.length)
			{
				slotId = slotData[i];
			}

			char[][] prodInfo;
			// Columns already parsed for this pid come from the cache, so the raw bytes are not
			// parsed again.
			ListingCacheDetails cacheDetails = cache.get(productIds[i]);
			if(cacheDetails != null)
			{
				prodInfo = cacheDetails.getProductInfo();
			}
			else
			{
				// extract the listing information
				prodInfo = getColumnInfo(prodData);
			}

			if(prodInfo == null)
			{
				log.error("Product data was not found for pid = " + productIds[i]);
			}
			else
			{
				// look up the column headers for formats with the same column count
				String[] columnHeaders = colHeaderMap.get(new Integer(prodInfo.length));
				// A row is matched to a format only by its column count. Rows with no matching
				// format are logged and left out of every output list.
				if(columnHeaders == null)
				{
					log.error("Listing format not supported. Number of cols = " + prodInfo.length);
					JStringBuilder erroProdInfo = new JStringBuilder(2000);
					for(char[] s : prodInfo)
					{
						erroProdInfo.append(new String(s) + "\t");
					}
					log.error("Error Prod Info details. PID = " + productIds[i] + ". Details = " + erroProdInfo.toString());
				}
				else
				{
					cacheDetails = buildListingResponse(advertiser, productIds[i], cache, columnHeaders, prodInfo, maxDescLen, slotId);

					// Adds a comma only between emitted listings, so skipped rows never leave an
					// empty slot.
					if(done1)
					{
						listingBuffr.append(',');
						pidBuffer.append(',');
					}
					
					listingBuffr.append(cacheDetails.getBuffer().toString());
					pidBuffer.append(cacheDetails.getPid());

					// Keyed by category id, so each category appears once in the category output,
					// whatever the listing count.
					catDetailsMap.put(cacheDetails.getCategoryId(), cacheDetails.getCategoryDisplayName());
					done1 = true;
				}
			}
		}
		listingBuffr.append(']');

		// build the category details and category id list from the collected categories
		categoryDetailsBuffer.append('[');
		boolean done_one =  false;
		Iterator<String> catsIter = catDetailsMap.keySet().iterator();
		while(catsIter.hasNext())
		{
			if(done_one)
			{
				categoryDetailsBuffer.append(',');
				// Category ids are joined with "||", not a comma, unlike the JSON arrays.
				categoryIdBuffer.append("||");
			}
			String categoryId = catsIter.next();
			String categoryDisplayName = catDetailsMap.get(categoryId);

			categoryIdBuffer.append(categoryId);
			categoryDetailsBuffer.append(CATEGORY_NAME);
			categoryDetailsBuffer.append(encode(categoryId));
			categoryDetailsBuffer.append(CATEGORY_DISP_NAME);
			categoryDetailsBuffer.append(categoryDisplayName);
			categoryDetailsBuffer.append('"');
			categoryDetailsBuffer.append('}');
			done_one = true;
		}
		categoryDetailsBuffer.append(']');

		ListingResponse result = new ListingResponse();
		result.setCatDetails(categoryDetailsBuffer.toString());
		result.setCatIdList(categoryIdBuffer.toString());
		result.setListingDetails(listingBuffr.toString());
		result.setProductIdList(pidBuffer.toString());
		return result;
	}


	/**
	 * The cache holds each pid's object still open, without a slot id. It is copied here, so one
	 * request's slot id never ends up in the shared cached buffer.
	 */
	private ListingCacheDetails buildListingResponse(String advertiser,
		Long pid,
		HashMap<Long, ListingCacheDetails> cache,
		String[] colHeaders,
		char[][] values,
		int maxDescLen, String slotId)

	{
		//first check if the cache has any entries
		ListingCacheDetails cachedResponse = cache.get(pid);
		if(cachedResponse == null)
		{
			cachedResponse = buildActualResponse(advertiser, colHeaders, values, maxDescLen);
			// Filling the cache here means later calls for the same pid reuse the built fields.
			cache.put(pid, cachedResponse);
		}

		// copy the cached entry and close it with the per-request slot id
		ListingCacheDetails response = new ListingCacheDetails(cachedResponse);
		JStringBuilder listingBuffer = new JStringBuilder(response.getBuffer());
		writeSlotIdDetails(slotId, listingBuffer);
		listingBuffer.append('}');

		response.setBuffer(listingBuffer);

		return response;
	}

	/**
	 * Builds the product object without its closing brace, because the slot id is appended after
	 * it per request.
	 */
	private ListingCacheDetails buildActualResponse(String advertiser,
		String[] colHeaders,
		char[][] values,
		int maxDescLen)
	{
		ListingCacheDetails response = new ListingCacheDetails();
		response.setProdInfo(values);

		// extract the column and value information
		int totalSize = 0;
		for(char[] val : values)
		{
			totalSize +=val.length;
		}
		
		// Capacity is the sum of the value lengths with a floor of 1000, times 3 for escaping. For
		// example, 400 chars of values still gives 3000.
		if (totalSize < 1000) totalSize = 1000;	// minimum size of 1000
		JStringBuilder listingBuffer = new JStringBuilder(totalSize*3);

		// the listing object is left open; the closing brace is added per request
		listingBuffer.append('{');
		for(int i = 0; i< colHeaders.length; i++)
		{
			String colHeader = colHeaders[i];
			char[] colValue = values[i];

			if((i > 0) && (i != colHeaders.length))
			{
				listingBuffer.append(',');
			}
			// Fields are picked by column position, not by header name. The header order in the
			// format must keep these indexes.
			switch(i)
			{
				case 2:
					writeIdDetails(listingBuffer, colValue, response);
					break;
				case 3:
					writeCategoryDetails(advertiser, listingBuffer, colValue, response);
					break;
				case 4:
				case 5:
					writeDoubleDetails(listingBuffer, colValue, colHeader);
					break;
				case 7:
					writeMerchantDetails(advertiser, listingBuffer, colValue);
					break;
				case 10:
					writeDescDetails(listingBuffer, colValue, maxDescLen);
					break;
				case 17:
					writeDoubleDetails(listingBuffer, colValue, colHeader);
					break;
				case 21:
					writeOfferTypeDetails(listingBuffer, colValue);
					break;
				case 22:
					writeDoubleDetails(listingBuffer, colValue, colHeader);
					break;
				case 30:
					writeAdvCategoryDetails(advertiser, listingBuffer, colValue);
					break;
				// Every other column is written as its header name, unquoted, then the escaped
				// value in quotes.
				default:
					listingBuffer.append(colHeader);
					listingBuffer.append(':');
					listingBuffer.append('"');
					listingBuffer.append(encode(colValue));
					listingBuffer.append('"');
					break;
			}
		}

		response.setBuffer(listingBuffer);

		return response;
	}

	/**
	 * Writes nothing when slotId is null, so the object then has no slot_id key.
	 */
	private void writeSlotIdDetails(String slotId, JStringBuilder b)
	{
		if (slotId != null)
		{
			b.append(SLOT_ID);
			b.append(encode(slotId));
			b.append('"');
		}
	}

	/**
	 * The stored pid is the raw, unescaped text. Only the JSON copy is escaped.
	 */
	private void writeIdDetails(JStringBuilder b, char[] id, ListingCacheDetails response)
	{
		response.setPid(new String(id));
		b.append(ID);
		b.append(encode(id));
		b.append('"');
	}

	/**
	 * The raw description is cut to maxDescLen chars before it is escaped.
	 */
	private void writeDescDetails(JStringBuilder b, char[] desc, int maxDescLen)
	{
		if (maxDescLen >= 0 && desc.length > maxDescLen)
		{
			desc = Arrays.copyOf(desc, maxDescLen);
		}
		b.append(DESC);
		b.append(encode(desc));
		b.append('"');
	}

	/**
	 * Keeps the raw category id in the response, since it is used as a key for the category list.
	 */
	private void writeCategoryDetails(String advertiser, JStringBuilder b, char[] category, ListingCacheDetails response)
	{

		response.setCategoryId(new String(category));
		b.append(CAT_ID);
		b.append(encode(category));
		b.append(DISPL_CAT_NAME);
		Category cat = null;
		// A null anywhere in the provider, taxonomy or category chain ends up here. The display
		// name is then left empty.
		try
		{
			cat = advTaxProv.getTaxonomyProvider(advertiser).getTaxonomy().getCategory(new String(category));
		}
		catch(NullPointerException npe)
		{	//Ignore. this means the category specified for the product is not valid in the current taxonomy.
			log.warn("The category specified for product is not valid for the current taxonomy :" + new String(category));
		}
		if(cat != null)
		{
			// encode once and reuse for the display name stored in the response
			char[] catDisplayName = encode(cat.getName());
			b.append(catDisplayName);
			response.setCategoryDisplayName(new String(catDisplayName));
		}
		b.append('"');
	}


	private void writeAdvCategoryDetails(String advertiser, JStringBuilder b, char[] advCategory)
	{
		b.append(ADVERT_CAT_ID);
		b.append(encode(advCategory));
		b.append(DISPL_ADVERT_CAT_NAME);
		Category cat = null;
		try
		{
			cat = advTaxProv.getTaxonomyProvider(advertiser).getTaxonomy().getCategory(new String(advCategory));
		}
		catch(NullPointerException npe)
		{
			//Ignore. this means the advCategory specified for the product is not valid in the current taxonomy.
			log.warn("The advCategory specified for product is not valid for the current taxonomy :" + new String(advCategory));
		}
		if(cat != null)
		{
			char[] catDisplayName = encode(cat.getName());
			b.append(catDisplayName);
		}
		b.append('"');
	}

	/**
	 * The logo and shipping text stay as empty strings when the merchant or a field is missing, so
	 * both keys are always present.
	 */
	private void writeMerchantDetails(String advertiser, JStringBuilder b, char[] merchant_id)
	{
		b.append(MERCHANT_ID);
		b.append(encode(merchant_id));
		MerchantData md = advMerchDataMapper.getMerchantDataProvider(advertiser).getMerchant(new String(merchant_id));

		b.append(MERCHANT_LOGO);
		if(md != null)
		{
			if(md.getLogoUrl()!= null)
			{
				b.append(encode(md.getLogoUrl()));
			}
		}

		b.append(SHIP_PROMO);
		if(md != null)
		{
			if(md.getShippingPromotionText() != null)
			{
				b.append(encode(md.getShippingPromotionText()));
			}
		}
		b.append('"');
	}

	private void writeOfferTypeDetails(JStringBuilder b, char[] offertype)
	{
		b.append(OFFER_TYPE);
		// The offer type is always sent in upper case, whatever case the source uses.
		String offer = new String(offertype).toUpperCase();
		b.append(encode(offer));
		b.append('"');

	}

	/**
	 * The value is written as a quoted string, not as a JSON number.
	 */
	private void writeDoubleDetails(JStringBuilder b, char[] doubleValue, String colHeader)
	{
		b.append(colHeader);
		b.append(':');
		b.append('"');
		b.append(encode(doubleValue));
		b.append('"');
	}

	@Test
	public void testEncoding()
	{
		String str1 = new String("6'");
		Assert.assertEquals("6\\\\\\'", new String(encode(str1)));

		String str2 = null;
		Assert.assertEquals(null, encode(str2));

		String str3 = new String("6");
		Assert.assertEquals("6", new String(encode(str3)));

	}
}
