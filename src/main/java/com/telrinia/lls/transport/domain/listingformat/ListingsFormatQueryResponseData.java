/*
 * Carries the listings format answer as a map from string keys to string arrays, and serializes it
 * by writing and reading the whole map as one object.
 */
package com.telrinia.lls.transport.domain.listingformat;

import com.telrinia.utils.tcp.server.domain.QueryResponseData;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

/**
 * Response data of the listings format query
 */

public class ListingsFormatQueryResponseData
  extends QueryResponseData
{

  static final long serialVersionUID = 2L;


  /**
   * Starts as an empty map rather than null, so the getter returns an empty map until a response
   * is set or read.
   */
  private HashMap<String,String[]> formatList = new HashMap<String, String[]>();


  public void setListingFormatResponse(HashMap<String,String[]> resp) {
    this.formatList=resp;
  }
  
  public HashMap<String,String[]> getListingFormatResponse() {
    return formatList;
  }
  
  @SuppressWarnings("unchecked")
  public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
	  formatList = (HashMap<String,String[]>)objectInput.readObject();
	}

  public void writeExternal(ObjectOutput objectOutput) throws IOException {
	  objectOutput.writeObject(formatList);
	}
  
}
