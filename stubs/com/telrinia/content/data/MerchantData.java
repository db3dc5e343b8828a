/*
 * Stand-in for the calling ad server's content library, which is not available here. The caller
 * hands these types in; this file only declares what the listing client calls.
 */
package com.telrinia.content.data;

public class MerchantData {

	private final String logoUrl;
	private final String shippingPromotionText;

	public MerchantData(String logoUrl, String shippingPromotionText) {
		this.logoUrl = logoUrl;
		this.shippingPromotionText = shippingPromotionText;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getShippingPromotionText() {
		return shippingPromotionText;
	}
}
