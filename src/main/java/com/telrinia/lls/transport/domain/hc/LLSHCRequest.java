package com.telrinia.lls.transport.domain.hc;

import com.telrinia.utils.tcp.server.domain.QueryId;
import com.telrinia.utils.tcp.server.domain.QueryInputData;

/**
 * Input data of the health check query
 */

public class LLSHCRequest
	extends QueryInputData
{  
    /**
     * Always QueryId.HC, so every instance identifies itself as a health check query.
     */
    public QueryId getQueryId() {
            return QueryId.HC;
    }
}
