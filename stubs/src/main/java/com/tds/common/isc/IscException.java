package com.tds.common.isc;

/** Stand-in for the platform SDK's ISC error: the service or method is unknown, or the method failed. */
public class IscException extends Exception {
    public IscException(String message) {
        super(message);
    }

    public IscException(String message, Throwable cause) {
        super(message, cause);
    }
}
