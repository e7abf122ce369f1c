/*
 * Holds one shared, lazily created instance through which one screen can hand a Bundle and a
 * GraphInfo to another. Each value stays in place until it is overwritten.
 */
package com.sylarex.thingview;

import android.os.Bundle;

public class ActivityParameter {

    Bundle bundle;
    private static ActivityParameter instance = null;
    private ActivityParameter() {}
    private GraphInfo graphInfo;

    /**
     * The instance is created on the first call, and every later call returns the same object.
     */
    public static ActivityParameter getInstance() {
        if (instance == null) {
            instance = new ActivityParameter();
        }
        return instance;
    }

    public Bundle getBundle() {
        return bundle;
    }
    public void setBundle(Bundle b) {
        this.bundle = b;
    }

    public void setGraphInfo(GraphInfo graphInfo) {
        this.graphInfo = graphInfo;
    }
    public GraphInfo getGraphInfo() {
        return graphInfo;
    }
}
