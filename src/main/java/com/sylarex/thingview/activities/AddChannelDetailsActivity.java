/*
 * Confirmation screen that receives a channel as a Gson JSON string in the CHANNEL_DATA extra and
 * shows its name, description and field list. Pressing the done button saves the channel through
 * DatabaseManager.saveChannel. It then starts MainActivity in a fresh task, which removes the
 * add-channel screens from the back stack.
 */
package com.sylarex.thingview.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sylarex.thingview.ChannelData;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.R;
import com.sylarex.thingview.adapters.Field;
import com.sylarex.thingview.adapters.FieldsArrayAdapter;
import com.sylarex.thingview.data_access.DatabaseManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AddChannelDetailsActivity extends AppCompatActivity {
    private static final Gson GSON = new Gson();
    /**
     * The TypeToken holds the ChannelData type that Gson needs to rebuild the object from JSON.
     */
    private static final TypeToken<ChannelData> CHANNEL_DATA = new TypeToken<ChannelData>(){};

    private ChannelData channelData;
    private FieldsArrayAdapter fieldsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel_details);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.title_confirm_channel));
        myToolbar.setNavigationIcon(R.drawable.thingview_icon);

        // Starting this activity without extras makes getExtras() return null and onCreate fail.
        // The cast also assumes the extra is a String, as AddChannelActivity puts it.
        String channel = (String) this.getIntent().getExtras().get(Constants.CHANNEL_DATA);

        channelData = GSON.fromJson(channel, CHANNEL_DATA.getType());

        TextView textView = findViewById(R.id.tvName);
        textView.setText(channelData.getName());

        textView = findViewById(R.id.tvDescription);
        textView.setText(channelData.getDescription());

        ListView lw = findViewById(R.id.lvFields);

        ArrayList<Field> fields = channelData.getFields();

        // The adapter receives the channel's own field list, so the rows show exactly the fields
        // parsed from the JSON.
        fieldsAdapter = new FieldsArrayAdapter(getBaseContext(), fields);

        lw.setAdapter(fieldsAdapter);

        setListeners();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    private void setListeners(){
        Button bDone = findViewById(R.id.bAddChannelDone);

        bDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseManager manager = new DatabaseManager(getBaseContext());
                // saveChannel is called on the main thread, before the navigation below.
                manager.saveChannel(channelData);

                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                // CLEAR_TASK together with NEW_TASK discards the current task and makes
                // MainActivity its new root, so Back does not return to the add-channel screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }
}
