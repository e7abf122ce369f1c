/*
 * Checked exception that carries only a message, with no cause.
 */
package com.sylarex.thingview;

public class InvalidDateException extends Exception {
    public InvalidDateException(String msg){
        super(msg);
    }
}
