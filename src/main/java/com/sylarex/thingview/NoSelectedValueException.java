package com.sylarex.thingview;

/**
 * Checked exception with only a message, so callers must catch or declare it.
 */
public class NoSelectedValueException extends Exception{
    public NoSelectedValueException(String msg){
        super(msg);
    }
}
