/*
 * Collects a server URL and a user API key, fetches that account's channel list off the UI thread
 * and passes it on for selection. The Search click checks both inputs and starts
 * LookupChannelsTask only when both pass. The task shows the progress wheel and calls
 * ChannelManager.getMyChannels in the background. Back on the UI thread it either opens
 * ConfirmMyChannelsActivity with the list as JSON or toasts the error. A help button opens a
 * dialog with a clickable link to the page where the key can be found.
 */
package com.sylarex.thingview.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.sylarex.thingview.ChannelInfo;
import com.sylarex.thingview.ChannelManager;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.R;
import com.sylarex.thingview.Utils;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.commons.validator.routines.UrlValidator;

public class AddMyChannelsActivity extends Activity
{
    /**
     * One Gson instance is shared by every task run; here it only turns the found channels into
     * the intent extra.
     */
    private static final Gson GSON = new Gson();

    EditText etServer;
    EditText etUserKey;
    Button bSearch;
    Button bHelpUserKey;

    ProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_all_channels);

        progressWheel = findViewById(R.id.progressWheel);
        // Hidden until a lookup starts; LookupChannelsTask shows it in onPreExecute and hides it
        // again in onPostExecute.
        progressWheel.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Add my own channels");

        bSearch = findViewById(R.id.bSearch);
        etUserKey = findViewById(R.id.etUserKey);
        etServer = findViewById(R.id.etServer);

        bSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both checks run before the decision, so a bad URL and an empty key each raise
                // their own toast on a single click.
                Boolean error = false;

                String server = etServer.getText().toString();
                // ALLOW_LOCAL_URLS lets hosts without a public domain, such as a local server
                // name, pass validation.
                if (!(new UrlValidator(UrlValidator.ALLOW_LOCAL_URLS).isValid(server)))
                {
                    error = true;
                    showMessage(getString(R.string.error_invalid_server_url));
                }

                String userKey = etUserKey.getText().toString();
                if (Utils.isNullOrEmpty(userKey))
                {
                    error = true;
                    showMessage("user API key is required");
                }

                // A new task is made on each click because an AsyncTask instance can be executed
                // only once; the params reach doInBackground as [server, userKey].
                if (!error)
                    new LookupChannelsTask().execute(server, userKey);
            }
        });

        bHelpUserKey = findViewById(R.id.bHelpUserKey);
        bHelpUserKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddMyChannelsActivity.this);
                final SpannableString s =
                        new SpannableString("https://thingspeak.com/account/profile");
                // Turns the URL text into a link span; the LinkMovementMethod set below is what
                // makes the span respond to taps.
                Linkify.addLinks(s, Linkify.WEB_URLS);

                final TextView tv = new TextView(AddMyChannelsActivity.this.getBaseContext());
                tv.setText(s);
                tv.setMovementMethod(LinkMovementMethod.getInstance());

                builder.setTitle("Info");

                builder.setPositiveButton("dismiss",  null)
                        .setMessage("To get this value go to Thingspeak -> Account -> My Profile. ")
                        .setView(tv);
                builder.setCancelable(true);

                // setTextAlignment exists only from API 17, so older devices rely on the gravity
                // set next.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                builder.create().show();
            }
        });

        Typeface font = Typeface.createFromAsset(getBaseContext().getAssets(), "awesomefont.ttf");

        bHelpUserKey.setTypeface(font);
    }

    private void showMessage(String message)
    {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps its outcome in fields: channels on success, exception on failure. onPostExecute reads
     * whichever one doInBackground filled.
     */
    class LookupChannelsTask extends AsyncTask<String, Void, Void>
    {
        ArrayList<ChannelInfo> channels;
        Exception exception;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                String server = params[0];
                String userKey = params[1];

                ChannelManager manager = new ChannelManager();
                // Runs off the UI thread; a null result makes channels.size() throw below, which
                // lands in the generic catch and is reported like any other error.
                channels = manager.getMyChannels(server, userKey);

                for (int i = 0; i < channels.size(); i++)
                {
                    // Each channel is stamped with the server and key used to find it, so both
                    // travel inside the JSON to the next screen.
                    channels.get(i).setServerUrl(server);
                    channels.get(i).setUserKey(userKey);
                }

            }
            catch (FileNotFoundException e)
            {
                // A FileNotFoundException from the lookup is reported as a bad key rather than
                // with its own message.
                exception = new Exception("invalid user key");
            }
            catch (Exception e)
            {
                exception = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            progressWheel.setVisibility(View.GONE);

            // A null exception means the try block completed, so channels is set.
            if (exception == null)
            {
                String channelsJson = GSON.toJson(channels);
                Intent intent = new Intent(AddMyChannelsActivity.this,
                        ConfirmMyChannelsActivity.class);
                // ConfirmMyChannelsActivity reads this extra back with Gson as an ArrayList of
                // ChannelInfo.
                intent.putExtra(Constants.PARAM_CHANNEL_INFOS, channelsJson);
                AddMyChannelsActivity.this.startActivity(intent);
            }
            else
                showException(exception);
        }

        private void showException(Exception e)
        {
            Toast.makeText(getApplicationContext(), "Error " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
