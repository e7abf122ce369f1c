package com.sylarex.thingview;

import java.util.Date;

/**
 * One point of a graph: its value, its time, its index in the list and whether a comparison left
 * it out.
 */
public class GraphEntry {
    private float value;
    private Date createdAt;
    private int index;
    private boolean invalid;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setIsInvalid(boolean invalid) {
        this.invalid = invalid;
    }
}
