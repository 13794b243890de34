package com.dradenor.sdk.bean;

/**
 * Result codes handed to the SDK's callbacks; the server's own error codes pass through as they
 * come.
 */
public class ErrorCode {

    public static final int SUCCESS = 0;

    /** The request did not reach the server or its answer could not be read. */
    public static final int NETWORK_ERROR = -1;

    /** The Doku payment screen was closed without paying. */
    public static final int DOKO_PAYMENT_CLOSE = 3001;
}
