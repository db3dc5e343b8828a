/*
 * Request for the listings format query: getQueryId tags it as LISTINGS_FORMAT, and KEY_FORMATID
 * is the key name for the format id.
 */
package com.telrinia.lls.transport.domain.listingformat;

import com.telrinia.utils.tcp.server.domain.QueryId;
import com.telrinia.utils.tcp.server.domain.QueryInputData;

/**
 * Input data of the listings format query
 */

public class ListingsFormatQueryInputData
	extends QueryInputData
{  
  static final long serialVersionUID = 1L;
  
  public static final String KEY_FORMATID   = "formatId";

    public QueryId getQueryId() {
            return QueryId.LISTINGS_FORMAT;
    }
 

}
