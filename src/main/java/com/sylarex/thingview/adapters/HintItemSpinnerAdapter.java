/*
 * Spinner adapter over SpinnerItem values that shows a gray italic hint instead of an item until
 * the user touches the spinner. A touch listener on the target spinner sets isSelected on finger
 * down, and getView then shows real item names. With firstReset, drawing the first item after a
 * touch clears the flag again, so the hint returns. Callers read isSelected to tell whether a real
 * choice was made.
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

public class HintItemSpinnerAdapter extends ArrayAdapter<SpinnerItem> {
    private ArrayList<SpinnerItem> values;
    private String hintText = "";
    private Boolean isSelected;
    private Spinner targetSpinner;
    private boolean firstReset;

    public HintItemSpinnerAdapter(Context context, ArrayList<SpinnerItem> values, String hint, Spinner targetSpinner, boolean firstReset) {
        super(context, R.layout.simple_spinner_item, values);
        this.hintText = hint;
        this.values = values;
        isSelected = false;
        this.firstReset = firstReset;
        this.targetSpinner = targetSpinner;

        // The listener returns false, so the spinner still handles the touch and opens normally.
        // It replaces any touch listener already set on the spinner.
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

        // With firstReset, rendering position 0 while selected turns the flag off, so choosing the
        // first item shows the hint again and isSelected() reports false.
        if(isSelected && firstReset && position == 0){
            isSelected = false;
        }

        if (isSelected) {
            // Each view built in the selected state notifies observers of a data change, which
            // makes the spinner ask for its views again with item text.
            this.notifyDataSetChanged();
            tvItem.setText(values.get(position).getName());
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

}
