package com.telrinia.lls.client.response;

import com.telrinia.content.data.AdvertiserMerchantDataMapper;
import com.telrinia.content.data.AdvertiserTaxonomyMapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This is the abstract parser class for listing information (read as data).
 * This class defines those common methods for the parsing listing data.
 *
 */
public abstract class AbstractListingDataParserImpl
	implements ListingDataParser
{
	protected AdvertiserTaxonomyMapper advTaxProv = null;
	protected AdvertiserMerchantDataMapper advMerchDataMapper = null;

	/**
	 * Byte values of tab and newline in UTF-8, set once when the class loads. In UTF-8, a tab byte
	 * can only ever be a real tab, because no multi-byte sequence contains it.
	 */
	private static byte TAB_CHAR;
	private static byte NEWLINE_CHAR;
	private static Logger log = Logger.getLogger(AbstractListingDataParserImpl.class);

	/**
	 * The encoding lookup is declared to throw a checked exception, so it has to sit in a try
	 * block even though UTF-8 is always available on a JVM.
	 */
	static
	{
		try
		{
			TAB_CHAR = new String("\t").getBytes("UTF-8")[0];
			NEWLINE_CHAR = new String("\n").getBytes("UTF-8")[0];
		}
		catch(UnsupportedEncodingException uee)
		{
			// ignore
			// this error cannot happen in any decent known JVM. If it has to, then this will never work
		}
	}

	// HashMap that provides info on number of cols vs the listing transform-used for parsing the cols
	protected static HashMap<String, ListingTransformHeaderParams> transformColsParam = new HashMap<String, ListingTransformHeaderParams>();
	/**
	 * Maps a header name to its column kind. Keys are case-sensitive and must match the
	 * listing-format header text exactly.
	 */
	static
	{
		transformColsParam.put("id", ListingTransformHeaderParams.ID);
		transformColsParam.put("category", ListingTransformHeaderParams.CATEGORY);
		transformColsParam.put("merchant_id", ListingTransformHeaderParams.MERCHANT_ID);
		transformColsParam.put("description", ListingTransformHeaderParams.DESCRIPTION);
		transformColsParam.put("advertiser_category_id", ListingTransformHeaderParams.ADVERTISER_CATEGORY);
		transformColsParam.put("offer_type", ListingTransformHeaderParams.OFFER_TYPE);
		transformColsParam.put("price", ListingTransformHeaderParams.PRICE);
		transformColsParam.put("discount_price", ListingTransformHeaderParams.DISCOUNT_PRICE);
		transformColsParam.put("cpc", ListingTransformHeaderParams.CPC);
		transformColsParam.put("cpo", ListingTransformHeaderParams.CPO);
	}

	/**
	 * Both mappers are only stored here. Subclasses read them while they build output, so this
	 * must be called before parsing.
	 */
	@Override
	public void setTaxonomyAndMerchantData(AdvertiserTaxonomyMapper advTaxProv, AdvertiserMerchantDataMapper m)
	{
		this.advTaxProv = advTaxProv;
		this.advMerchDataMapper = m;
	}

	protected enum ListingTransformHeaderParams {
		ID,
		CATEGORY,
		MERCHANT_ID,
		DESCRIPTION,
		ADVERTISER_CATEGORY,
		OFFER_TYPE,
		PRICE,
		DISCOUNT_PRICE,
		CPC,
		CPO;
	};

	/**
	 * Returns null for null input. Otherwise it copies the characters out of the string and
	 * escapes them like the char[] overload.
	 */
	protected char[] encode(String str)
	{
		if(str==null) 
		{
			return null;
		}
		
		char[] cin = new char[str.length()];
		str.getChars(0, cin.length, cin, 0);
		return encode(cin);
	}
	
	/**
	 * Escapes text so it can sit inside a quoted JavaScript/JSON string. It returns a new array
	 * sized to the output, and null for null input.
	 */
	protected char[] encode(char[] chArr)
	{
		if(chArr==null)
		{
			return null;
		}
		
		char[] resultArr = null;

		// start with twice the input length; on overflow retry with the exact encoded length
		int len = 0;
		// Most text grows by less than double, so the first try uses a 2x buffer. A '<', U+2028 or
		// U+2029 grows to 6 chars, so input full of them can overflow. For example, "a<" needs 7
		// chars but gets 4, so it is retried with exactly 7.
		while (resultArr==null)
		{
			try {
				
				char[] tmpArr;
				if (len==0) tmpArr = new char[chArr.length*2];
				else tmpArr = new char[len];
				
				resultArr = encodeChars(chArr, tmpArr);
				
			} catch(ArrayIndexOutOfBoundsException aioe) {

				log.warn("array size limit exceeded. increasing array size");
				// The exact length never overflows, so the loop runs at most twice.
				len = findEncodedLength(chArr);
				resultArr = null;
			}
		}
		return resultArr;
	}
	
	
	/**
	 * Must count the same growth per character as encodeChars, or the retry can overflow again. A
	 * skipped '\r' still counts as 1, which only makes the buffer larger than needed.
	 */
	private int findEncodedLength(char[] chArr)
	{
		int count = 0;
		for (char ch : chArr)
		{
			switch(ch)
			{
				case '"': count += 2; break;
				case '\'': count += 2; break;
				case '\\': count += 2; break;
				case '\n': count += 2; break;
				case '<':
				case '\u2028':
				case '\u2029': count += 6; break;
				default: count++; break;
			}
		}
		return count;
	}

	private static int appendUnicodeEscape(char[] arr, int j, char ch)
	{
		String hex = Integer.toHexString(ch);
		arr[j++] = '\\';
		arr[j++] = 'u';
		for (int k = hex.length(); k < 4; k++) arr[j++] = '0';
		for (int k = 0; k < hex.length(); k++) arr[j++] = hex.charAt(k);
		return j;
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException when resultArr is too small; encode relies on that to
	 * retry. Carriage returns are dropped and newlines become "\\n".
	 */
	private char[] encodeChars(char[] chArr, char[] resultArr)
	{
		int j=0;
		for (char ch : chArr)
		{
			switch(ch)
			{
				case '\r': break;	// skip \r
				case '"': resultArr[j++] = '\\'; resultArr[j++] = ch; break;
				case '\'': resultArr[j++] = '\\'; resultArr[j++] = ch; break;
				case '\\': resultArr[j++] = '\\'; resultArr[j++] = ch; break;
				case '\n': resultArr[j++] = '\\'; resultArr[j++] = 'n'; break;
				case '<':
				case '\u2028':
				case '\u2029': j = appendUnicodeEscape(resultArr, j, ch); break;
				default: resultArr[j++] = ch; break;
			}
		}

		char[] retArr = new char[j];
		System.arraycopy(resultArr, 0, retArr, 0, j);
		return retArr;
	}
	
	/** This method retrieves the product information based on the byte array passed in.
	 * This is essentially a compact array representation of different columns for a firm.
	 * Assumption is that columns are separated by a TAB character (/t)
	 *
	 * @param listingInfo
	 * @return char[][] - this is a decoded character representation of the compact
	 * 	byte array and is a two-dimensional character array for later processing.
	 */
	protected char[][] getColumnInfo(byte[] listingInfo)
	{
		// Null input gives null, which callers log as missing product data.
		if(listingInfo == null)
		{
			return null;
		}

		ArrayList<char[]> listingDetails = new ArrayList<char[]>();
		int colStartIdx = 0;
		for(int i=0; i<listingInfo.length; i++)
		{
			// Splitting on raw bytes before decoding works because a tab byte cannot appear inside
			// a multi-byte UTF-8 character. Two tabs in a row give an empty column.
			if(listingInfo[i] == TAB_CHAR)
			{
				listingDetails.add(subArrayCopy(listingInfo, colStartIdx, i-colStartIdx));
				colStartIdx = i+1;
			}
		}

		// The last column has no tab after it, so it is added here. Input that holds no tab at all
		// gives zero columns.
		if(colStartIdx > 0)
		{
			listingDetails.add(subArrayCopy(listingInfo, colStartIdx, listingInfo.length-colStartIdx));
		}
		return listingDetails.toArray(new char[0][]);
	}

	/**
	 * Decodes one column from UTF-8. If decoding fails, the column becomes empty.
	 */
	private char[] subArrayCopy(byte[] sourceArr, int start, int size)
	{
		String str = "";
		try
		{
			str = new String(sourceArr, start, size, "UTF-8");
		}
		catch(UnsupportedEncodingException uee)
		{
			log.error("UnsupportedEncodingExcetion caught", uee);
			str = "";	// set to empty in case of error
		}

		char[] cout = new char[str.length()];
		str.getChars(0, cout.length, cout, 0);

		return cout;
	}

}
