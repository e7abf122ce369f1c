/*
 * Data holder describing one window: content type, source, position, time scale, options, content
 * id, result count and HTML. A new instance starts as a "chart" with time scale 1 and empty
 * options, content id and HTML; src and window_type stay null until set. The type checks compare
 * content_type exactly. The static lookup returns the result count of the window whose content id
 * matches a field number.
 */
package com.sylarex.thingview;

import java.util.ArrayList;

public class ThingSpeakWindow {
    private String content_type;
    private String src;
    private String window_type;
    private int position;
    private int timeScale;
    private String options;
    private String content_id;
    /**
     * Holds 0 until setResultCount is called.
     */
    private int resultCount;
    private String html;

    public ThingSpeakWindow(){
        timeScale = 1;
        options = "";
        setContent_type("chart");
        content_id = "";
        html = "";
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getResultCount() {
        return resultCount;
    }

    public boolean isChart(){
        // The comparison is exact and case-sensitive, so "Chart" does not count; a content_type
        // set to null throws NullPointerException.
        return getContent_type().compareTo("chart") == 0;
    }

    public boolean isWidget(){
        return getContent_type().compareTo("widget") == 0;
    }

    public boolean isMatlab(){
        return getContent_type().compareTo("matlab") == 0;
    }

    /**
     * Scans the list in order and returns the count of the first window whose content_id equals
     * the field number written in decimal. Field 3 matches "3" but not "03". An empty list or no
     * match gives 0, the same result as a window whose stored count is 0.
     */
    public static int getResultCountForField(ArrayList<ThingSpeakWindow> windows,int field){
        for(int i = 0 ; i < windows.size();i++){
            ThingSpeakWindow window = windows.get(i);
            if(window.getContent_id().compareTo(String.valueOf(field)) == 0){
                return window.getResultCount();
            }
        }

        return 0;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    public int getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(int timeScale) {
        this.timeScale = timeScale;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getWindow_type() {
        return window_type;
    }

    public void setWindow_type(String window_type) {
        this.window_type = window_type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
