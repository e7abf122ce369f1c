/*
 * Lets the user pick which fetched channels to keep, then saves the picked ones. onCreate rebuilds
 * the channel list from the JSON extra and shows it through MyChannelsArrayAdapter, whose
 * checkboxes write their state straight into the shared channels list. The save button walks that
 * same list, stores each selected channel's data with DatabaseManager and opens MainActivity.
 */
package com.sylarex.thingview.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sylarex.thingview.ChannelInfo;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.R;
import com.sylarex.thingview.data_access.DatabaseManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ConfirmMyChannelsActivity extends Activity
{
    private static final Gson GSON = new Gson();
    /**
     * A TypeToken is needed because the ArrayList element type is erased at run time; without it
     * Gson could not build ChannelInfo objects.
     */
    private static final TypeToken<ArrayList<ChannelInfo>> ARRAY_CHANNEL_INFO =
            new TypeToken<ArrayList<ChannelInfo>>() {};

    ListView lvChannels;
    Button bSaveChannels;

    /**
     * The single list shared by the adapter and the save handler, so selection changes made in the
     * rows are seen by the save loop.
     */
    ArrayList<ChannelInfo> channels;
    MyChannelsArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_my_channels);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Select channels");

        lvChannels = findViewById(R.id.lvChannels);
        bSaveChannels = findViewById(R.id.bSaveChannels);

        String jChannels = getIntent().getStringExtra(Constants.PARAM_CHANNEL_INFOS);

        channels = GSON.fromJson(jChannels, ARRAY_CHANNEL_INFO.getType());

        adapter = new MyChannelsArrayAdapter(getBaseContext(), R.id.lvChannels, channels);
        lvChannels.setAdapter(adapter);

        bSaveChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DatabaseManager manager = new DatabaseManager(getBaseContext());

                for (ChannelInfo channelInfo : channels)
                {
                    // Only channels whose selected flag is true, whether from the JSON or from a
                    // row toggle, are saved; the rest are dropped.
                    if (channelInfo.isSelected())
                        manager.saveChannel(channelInfo.getChannelData());
                }

                Intent intent = new Intent(ConfirmMyChannelsActivity.this.getBaseContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ConfirmMyChannelsActivity.this.startActivity(intent);
            }
        });

    }

    class MyChannelsArrayAdapter extends ArrayAdapter<ChannelInfo>
    {
        MyChannelsArrayAdapter(Context context, int textViewResourceId, ArrayList<ChannelInfo> channels)
        {
            super(context, textViewResourceId, channels);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            // A fresh row is inflated on every call and convertView is not reused, so each row
            // gets its own checkbox and listener.
            View channelItemView = inflater.inflate(R.layout.item_my_channel, parent, false);

            ChannelInfo channel = getItem(position);

            CheckBox cbxSelected = channelItemView.findViewById(R.id.cbSelected);
            // The box is checked before the listener is attached, so restoring the state does not
            // call back into the list.
            cbxSelected.setChecked(channel.isSelected());
            // The tag carries the row position into the listener, which reads it back to pick the
            // channel; toggling the third row, for example, updates channels.get(2).
            cbxSelected.setTag(position);
            cbxSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = (int)buttonView.getTag();
                    channels.get(position).setSelected(isChecked);
                }
            });

            TextView tvChannelName = channelItemView.findViewById(R.id.tvChannelName);
            tvChannelName.setText(channel.getName());

            return channelItemView;
        }
    }
}
