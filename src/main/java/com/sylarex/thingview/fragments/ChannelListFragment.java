/*
 * Lists the saved channels from DatabaseManager in a ListView through ChannelsArrayAdapter. The
 * host activity must implement ChannelChangeListener, because it is cast to that type on every tap
 * and every confirmed delete. The adapter is rebuilt in onResume and after each delete, and the
 * item listeners read the adapter field when the event arrives, so a position always refers to the
 * list now shown. The two add buttons only start other screens, and onResume reloads the list when
 * the user comes back.
 */
package com.sylarex.thingview.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.sylarex.thingview.ChannelShortInfo;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.R;
import com.sylarex.thingview.activities.AddChannelActivity;
import com.sylarex.thingview.activities.AddMyChannelsActivity;
import com.sylarex.thingview.activities.GraphExplorerActivity;
import com.sylarex.thingview.adapters.ChannelsArrayAdapter;
import com.sylarex.thingview.data_access.DatabaseManager;
import com.google.gson.Gson;

/**
 * The saved channels. A tap opens the channel, in the preview pane when the host has one; a long
 * press deletes it after a confirmation.
 */
public class ChannelListFragment extends Fragment {

    /**
     * Implemented by the host activity.
     */
    public interface ChannelChangeListener {
        /**
         * Called on a tap only when hasGraphViewer returns true, and it gets the tapped channel
         * object itself.
         */
        void onChangeChannel(ChannelShortInfo channelInfo);

        /**
         * Called after the row is deleted and the list reloaded, and only when the host shows a
         * graph pane.
         */
        void onDeleteChannel();

        /**
         * Chooses the path of a tap: true keeps it in the host, and false starts
         * GraphExplorerActivity.
         */
        boolean hasGraphViewer();
    }

    /**
     * Gson instances are thread-safe, so one static instance serves every fragment.
     */
    private static final Gson GSON = new Gson();
    private ListView lvChannels;
    /**
     * Replaced by each loadChannels call. The listeners always use this field, so they see the
     * newest list.
     */
    private ChannelsArrayAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        lvChannels = view.findViewById(R.id.lvChannels);

        lvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelShortInfo channel = adapter.getChannelAtPosition(position);
                ChannelChangeListener listener = (ChannelChangeListener) getActivity();
                if (listener.hasGraphViewer()) {
                    listener.onChangeChannel(channel);
                } else {
                    Intent intent = new Intent(getActivity(), GraphExplorerActivity.class);
                    // The channel goes as Gson JSON under CHANNEL_INFO, so the started screen gets
                    // a copy and not this object.
                    intent.putExtra(Constants.CHANNEL_INFO, GSON.toJson(channel));
                    startActivity(intent);
                }
            }
        });

        lvChannels.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(adapter.getChannelAtPosition(position));
                // Returning true consumes the long press, so no tap click is also fired for it.
                return true;
            }
        });

        view.findViewById(R.id.bAddChannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddChannelActivity.class));
            }
        });

        view.findViewById(R.id.bAddMyChannels).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddMyChannelsActivity.class));
            }
        });

        return view;
    }

    /**
     * Reloads the list each time it is shown, so channels added on other screens appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadChannels();
    }

    private void loadChannels() {
        // Reads the channel list again from the database and sets a new adapter, which also resets
        // the scroll position of the list.
        adapter = new ChannelsArrayAdapter(getActivity(), new DatabaseManager(getActivity()).getChannelList());
        lvChannels.setAdapter(adapter);
    }

    private void confirmDelete(final ChannelShortInfo channel) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Delete channel")
                .setMessage("Delete " + channel.getName() + "?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the row id from getDbId.
                        new DatabaseManager(getActivity()).deleteChannel(channel.getDbId());
                        // The list is reloaded before the host is told, so the row is already gone
                        // when onDeleteChannel runs.
                        loadChannels();
                        ChannelChangeListener listener = (ChannelChangeListener) getActivity();
                        if (listener.hasGraphViewer()) {
                            listener.onDeleteChannel();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
