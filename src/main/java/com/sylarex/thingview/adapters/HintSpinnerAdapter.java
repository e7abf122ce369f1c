/*
 * Spinner adapter over plain strings that draws a gray italic hint in place of the chosen item
 * until the spinner has been touched. A listener installed in the constructor sets the selected
 * flag when the spinner is touched. setSelected lets callers turn the flag off to show the hint
 * again, and getHintText exposes the hint.
 */
package com.sylarex.thingview.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylarex.thingview.R;

import java.util.ArrayList;

public class HintSpinnerAdapter extends ArrayAdapter<String> {
    private String hintText = "";
    private Boolean isSelected;
    private Spinner targetSpinner;

    public HintSpinnerAdapter(Context context, ArrayList<String> values, String hint, Spinner targetSpinner) {
        super(context, R.layout.simple_spinner_item, values);
        this.hintText = hint;
        isSelected = false;
        this.targetSpinner = targetSpinner;

        // Only ACTION_DOWN sets the flag, and the listener returns false, so the spinner keeps its
        // own touch handling. The flag is never cleared here, only through setSelected.
        targetSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    isSelected = true;

                return false;
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.simple_spinner_item, parent, false);

        TextView tvItem = view.findViewById(R.id.itemText);

        if (isSelected) {
            // Each view built in the selected state notifies observers of a data change, so the
            // spinner rebuilds its views and rows drawn earlier with the hint get item text.
            this.notifyDataSetChanged();
            tvItem.setText(getItem(position));
        } else {
            tvItem.setText(hintText);
            tvItem.setTypeface(null, Typeface.ITALIC);
            tvItem.setTextColor(Color.GRAY);
        }

        return view;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getHintText() {
        return hintText;
    }
}
