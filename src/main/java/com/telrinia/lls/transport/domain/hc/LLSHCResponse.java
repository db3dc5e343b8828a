/*
 * Holds a health check reply: the byte constructor stores the raw bytes and fills the inherited
 * result map from getResultMap, with string constants naming keys and outcome values.
 */
package com.telrinia.lls.transport.domain.hc;

import com.telrinia.utils.tcp.server.domain.QueryResponseData;

/**
 * Response data of the health check query
 */
public class LLSHCResponse
  extends QueryResponseData
{

	
	public static final String KEY_STATUS = "STATUS";
	public static final String KEY_ERROR = "ERROR";
  public static final String SUCCESS = "SUCCESS";
  public static final String FAILED = "FAILED";

  public LLSHCResponse(){}
  public LLSHCResponse(byte[] res){
	  response=res;
	  resultMap = getResultMap();
  }


}
