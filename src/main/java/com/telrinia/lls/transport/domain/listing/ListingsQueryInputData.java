/*
 * Holds a listings query's advertiser and ids and serializes them itself through readExternal and
 * writeExternal, so these two methods must keep the same fields in the same order.
 */
package com.telrinia.lls.transport.domain.listing;

import com.telrinia.utils.tcp.server.domain.QueryId;
import com.telrinia.utils.tcp.server.domain.QueryInputData;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Input data of the listings query: the advertiser and the ids to look up
 */
public class ListingsQueryInputData extends QueryInputData {

  /**
   * Serialization compares this value on both ends, so client and server need matching classes.
   */
  static final long serialVersionUID = 2L;

  String advertiser = null;
  long[] ids = null;

  public QueryId getQueryId() {
    return QueryId.LISTINGS;
  }

  public void setAdvertiser(String advertiser) {
    this.advertiser = advertiser;
  }

  public void setIds(long[] ids) {
    this.ids = ids;
  }

  public long[] getIds() {
    return ids;
  }

  @Override
  public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
    // Reads in the order writeExternal wrote, the advertiser and then the ids array; a null
    // written for either reads back as null.
    this.advertiser = (String) objectInput.readObject();
    this.ids = (long[]) objectInput.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput objectOutput) throws IOException {
    objectOutput.writeObject(advertiser);
    objectOutput.writeObject(ids);
  }

}
