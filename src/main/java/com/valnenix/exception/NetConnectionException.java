/*
 * Checked exception the service methods declare; the second constructor wraps a cause.
 */
package com.valnenix.exception;

public class NetConnectionException extends Exception {
	public NetConnectionException() {
		super();
	}
	
    public NetConnectionException(Exception e) {
        super(e);
    }
}
