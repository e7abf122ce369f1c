/*
 * Chart marker that shows the highlighted point as three text lines: field name with value,
 * weekday with date, and time with zone offset. The chart library calls refreshContent with the
 * selected Entry, whose data payload must be a GraphEntry, and setContent fills the lines from it.
 * The chart then calls draw, which places the view above the touch point and clamps it so the view
 * stays within the canvas.
 */
package com.sylarex.thingview;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import org.joda.time.DateTime;

public class MyMarkerView extends MarkerView {

    private TextView tvLine1;
    private TextView tvLine2;
    private TextView tvLine3;
    private GraphInfo graphInfo;
    private String fieldName;

    public MyMarkerView(Context context, int layoutResource,String fieldName) {
        super(context, layoutResource);
        tvLine1 = findViewById(R.id.tvLine1);
        tvLine2 = findViewById(R.id.tvLine2);
        tvLine3 = findViewById(R.id.tvLine3);
        this.fieldName = fieldName;
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // The cast fails with ClassCastException if the entry carries some other data object; a
        // null payload fails later in setContent.
        GraphEntry graphEntry = (GraphEntry)entry.getData();
        setContent(graphEntry);
    }

    public void setContent(GraphEntry content){
        String name = fieldName;
        // Names longer than 12 characters keep their first 10 characters plus "...". For example,
        // "temperature_1" (13 characters) becomes "temperatur...".
        if(name.length() > 12){
            name = name.substring(0,10) + "...";
        }
        tvLine1.setText(name + " : " + String.valueOf(content.getValue()));
        // Joda's DateTime constructor converts the value in the default time zone, so the lines
        // below show local time.
        DateTime d = new DateTime(content.getCreatedAt());
        tvLine2.setText(d.dayOfWeek().getAsShortText() + " " + d.toString("MMM dd yyy"));
        tvLine3.setText(d.toString("HH:mm:ss Z"));
    }

    @Override
    public int getXOffset(float xpos) {
        return 0;
    }
    @Override
    public int getYOffset(float ypos) {
        return 0;
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY){
        int width = this.getWidth();
        int height = this.getHeight();

        // keep the marker inside the canvas
        if(canvas.getWidth() - posX < width){
            posX = canvas.getWidth() - width;
        }

        // The marker is drawn above the point, so posY is raised to at least the marker height.
        // For example, with height 80 and posY 30, the marker is drawn at y 0 instead of y -50.
        if(posY < height){
            posY = height;
        }

        float drawposY = posY - height;

        canvas.translate(posX, drawposY );

        this.draw(canvas);
        // Undoing the translation restores the canvas origin for whatever the chart draws after
        // the marker.
        canvas.translate(-posX,-drawposY);
    }

}
