/*
 * Stand-in for the calling ad server's content library, which is not available here. The caller
 * hands these types in; this file only declares what the listing client calls.
 */
package com.telrinia.content.data;

public interface AdvertiserMerchantDataMapper {

	public MerchantDataProvider getMerchantDataProvider(String advertiser);
}
