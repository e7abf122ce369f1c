/*
 * Shows fields as simple rows that display only each field's name. getView inflates a new row on
 * each call and fills it from the list passed to the constructor. A separate list of selected
 * field names starts empty and is handed out by getSelectedFields.
 */
package com.sylarex.thingview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylarex.thingview.R;

import java.util.ArrayList;

public class FieldsArrayAdapter extends ArrayAdapter<Field> {
    ArrayList<Field> fields;
    ArrayList<String> selectedFields;

    public FieldsArrayAdapter(Context context, ArrayList<Field> allFields) {
        super(context, R.layout.row_field_list_adapter, allFields);
        this.fields = allFields;
        selectedFields = new ArrayList<String>();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_field_list_adapter, parent, false);

        TextView tvName = view.findViewById(R.id.tvFieldName);
        // Rows are looked up by position in the constructor's list, so the order on screen follows
        // that list.
        Field field = fields.get(position);
        tvName.setText(field.getName());

        return view;
    }


    public ArrayList<String> getSelectedFields() {
        return selectedFields;
    }
}
