package com.telrinia.lls.client.response;

import com.telrinia.utils.strings.JStringBuilder;

/**
 * One parsed listing as the listing cache keeps it: the row's columns and the listing's JSON
 * object, still open for the per-request slot id.
 */
public class ListingCacheDetails 
{
	/**
	 * One char array per column of the listing's row.
	 */
	private char[][] productInfo = null;
	/**
	 * Holds the listing's JSON so far, left unclosed so each request can append its own slot id.
	 */
	private JStringBuilder buffer = null;
	private String pid = null;
	private String categoryId = null;
	private String categoryDisplayName = null;

	public ListingCacheDetails() 
	{
	}

	/**
	 * Copies every field. The buffer is shared, so the caller gives the copy its own.
	 */
	public ListingCacheDetails(ListingCacheDetails other) 
	{
		// A shallow copy: the copy shares productInfo and buffer with other, so writing to either
		// one's buffer or columns changes both.
		this.productInfo = other.productInfo;
		this.buffer = other.buffer;
		this.pid = other.pid;
		this.categoryId = other.categoryId;
		this.categoryDisplayName = other.categoryDisplayName;
	}

	public char[][] getProductInfo() 
	{
		return productInfo;
	}
	public void setProdInfo(char[][] productInfo) 
	{
		this.productInfo = productInfo;
	}
	public JStringBuilder getBuffer() 
	{
		return buffer;
	}
	public void setBuffer(JStringBuilder buffer) 
	{
		this.buffer = buffer;
	}
	public String getPid() 
	{
		return pid;
	}
	public void setPid(String pid) 
	{
		this.pid = pid;
	}
	public String getCategoryId() 
	{
		return categoryId;
	}
	public void setCategoryId(String categoryId) 
	{
		this.categoryId = categoryId;
	}
	public String getCategoryDisplayName() 
	{
		return categoryDisplayName;
	}
	public void setCategoryDisplayName(String categoryDisplayName) 
	{
		this.categoryDisplayName = categoryDisplayName;
	}
}
