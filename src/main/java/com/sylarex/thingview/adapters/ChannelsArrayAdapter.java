/*
 * Renders channels as cards, one row per channel, showing its name, full URL and a private marker.
 * getView inflates a new row on each call and fills it from the list given to the constructor.
 * getItemCount and getChannelAtPosition read that same list, so the positions callers use match
 * the rows drawn.
 */
package com.sylarex.thingview.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylarex.thingview.ChannelShortInfo;
import com.sylarex.thingview.R;

import java.util.ArrayList;

public class ChannelsArrayAdapter extends ArrayAdapter<ChannelShortInfo> {
    private ArrayList<ChannelShortInfo> channels;

    public ChannelsArrayAdapter(Context context, ArrayList<ChannelShortInfo> Subjs) {
        super(context, R.layout.cardview_channel, Subjs);
        channels = Subjs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewItem = inflater.inflate(R.layout.cardview_channel, parent, false);

        TextView channelName = viewItem.findViewById(R.id.tvCardViewText);
        TextView channelUrl = viewItem.findViewById(R.id.tvCardViewChannelUrl);
        TextView privateIcon = viewItem.findViewById(R.id.tvPrivate);
        // The marker starts hidden on every new row and is shown only for channels that are not
        // public. Its text is drawn with the font loaded from the app's assets.
        privateIcon.setVisibility(View.GONE);
        privateIcon.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fontawesome.ttf"));

        // position must be inside the list; an index outside it throws from ArrayList.get.
        ChannelShortInfo channel = channels.get(position);
        channelName.setText(channel.getName());
        channelUrl.setText(channel.getFullUrl());

        if (!channel.isPublic()) {
            privateIcon.setVisibility(View.VISIBLE);
        }

        return viewItem;
    }

    public int getItemCount() {
        return channels.size();
    }

    public ChannelShortInfo getChannelAtPosition(int position) {
        return channels.get(position);
    }
}
