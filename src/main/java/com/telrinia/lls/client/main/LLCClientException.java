/*
 * Checked exception raised by the listing client; the no-argument constructor fills in a fixed
 * default message.
 */
package com.telrinia.lls.client.main;

public class LLCClientException extends Exception {

    public LLCClientException() {
        this("Fatal Error on LLC.");
    }

    public LLCClientException(String string) {
        super(string);
    }

    public LLCClientException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public LLCClientException(Throwable throwable) {
        super(throwable);
    }
}
