/*
 * Checked exception pairing a message with a cause; AddChannelActivity wraps failed channel
 * lookups in it.
 */
package com.sylarex.thingview;

public class MyException extends Exception {
    public MyException(String message, Throwable cause) {
        super(message,cause);
    }
}
