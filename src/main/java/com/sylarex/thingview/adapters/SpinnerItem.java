package com.sylarex.thingview.adapters;

/**
 * A spinner choice: the name is shown, the value is used.
 */
public class SpinnerItem {
    private String name;
    private String value;

    public SpinnerItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * ArrayAdapter shows toString() in the drop-down rows.
     */
    @Override
    public String toString() {
        return name;
    }
}
