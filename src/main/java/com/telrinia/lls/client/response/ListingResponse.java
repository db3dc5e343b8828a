/*
 * Holds the four strings one listing parse produces; each field stays null until its setter is
 * called, and the getters return it unchanged.
 */
package com.telrinia.lls.client.response;

public class ListingResponse 
{
	private String listingDetails=null;
	private String catDetails=null;
	private String productIdList=null;
	/**
	 * The JSON parser fills this with category ids joined by "||", while product ids are joined by
	 * commas.
	 */
	private String catIdList=null;

	public String getListingDetails() 
	{
		return listingDetails;
	}
	public void setListingDetails(String listingDetails) 
	{
		this.listingDetails = listingDetails;
	}
	public String getCatDetails() 
	{
		return catDetails;
	}
	public void setCatDetails(String catDetails) 
	{
		this.catDetails = catDetails;
	}
	public String getProductIdList() 
	{
		return productIdList;
	}
	public void setProductIdList(String productIdList) 
	{
		this.productIdList = productIdList;
	}
	public String getCatIdList() 
	{
		return catIdList;
	}
	public void setCatIdList(String catIdList) 
	{
		this.catIdList = catIdList;
	}
}
