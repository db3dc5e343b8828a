/*
 * Carries a listings query result as a two-dimensional byte array, which writeExternal and
 * readExternal send and receive as one whole object, so both sides must agree on its type.
 */
package com.telrinia.lls.transport.domain.listing;

import com.telrinia.utils.tcp.server.domain.QueryResponseData;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Response data of the listings query
 */
public class ListingsQueryResponseData extends QueryResponseData {

  static final long serialVersionUID = 2L;

  byte[][] responseByteArray = null;

  public void setResponseByteArray(byte[][] resp) {
    this.responseByteArray = resp;
  }

  public byte[][] getResponseByteArray() {
    return responseByteArray;
  }

  @Override
  public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
    // The cast throws ClassCastException if the stream held anything but a byte[][], and a null
    // array written earlier reads back as null.
    this.responseByteArray = (byte[][]) objectInput.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput objectOutput) throws IOException {
    objectOutput.writeObject(responseByteArray);
  }

}
