package com.sylarex.thingview.adapters;

/**
 * A named channel field, one row of FieldsArrayAdapter.
 */
public class Field {
    private String name;

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
