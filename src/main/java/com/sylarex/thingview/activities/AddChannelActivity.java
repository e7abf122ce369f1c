/*
 * Screen where the user enters a server URL, a channel number and, for non-public channels, an API
 * key, then looks the channel up. The search button validates the inputs and shows a toast for
 * each problem. Only when every check passes does it start a FeedConnector task, which calls
 * ChannelManager.getInfo off the main thread and stores the result in cFeed. When the task
 * finishes on the main thread, it either shows the error or passes the channel as Gson JSON to
 * AddChannelDetailsActivity.
 */
package com.sylarex.thingview.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sylarex.thingview.ChannelData;
import com.sylarex.thingview.ChannelFeed;
import com.sylarex.thingview.ChannelManager;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.MyException;
import com.sylarex.thingview.R;
import com.sylarex.thingview.Utils;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.apache.commons.validator.routines.UrlValidator;

public class AddChannelActivity extends Activity {

    private static final Gson GSON = new Gson();

    String TAG = "AddChannelActivity";

    /**
     * Written by FeedConnector.doInBackground and read in showChannelInfo from onPostExecute;
     * AsyncTask makes the background write visible by the time onPostExecute runs.
     */
    ChannelFeed cFeed;

    ProgressWheel progressWheel;

    Button bHelpUserKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel);

        Toolbar myToolbar = findViewById(R.id.toolbar);

        progressWheel = findViewById(R.id.progressWheel);

        progressWheel.setVisibility(View.GONE);

        myToolbar.setTitle(getString(R.string.title_add_new_channel));

        myToolbar.setNavigationIcon(R.drawable.thingview_icon);

        // The key field starts hidden; the checkbox listener changes its visibility only when the
        // box is toggled.
        findViewById(R.id.layoutApiKey).setVisibility(View.INVISIBLE);

        // start with the focus on the channel field
        findViewById(R.id.etChannel).requestFocus();

        setListeners();

        // Status bar colouring needs API 21 or later, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    private void setListeners(){

        // checkbox is public to hide the API key field
        ((CheckBox)findViewById(R.id.cbIsPublic)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // INVISIBLE keeps the field's space in the layout, so the screen does not
                    // shift when the box is toggled.
                    findViewById(R.id.layoutApiKey).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.layoutApiKey).setVisibility(View.VISIBLE);
                    findViewById(R.id.etAPIKey).requestFocus();
                }
            }
        });

        // click on the search button to try to find the channel
        Button bSearch = findViewById(R.id.bSearch);
        bSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String server = ((EditText)findViewById(R.id.etServer)).getText().toString();
                String channel = ((EditText)findViewById(R.id.etChannel)).getText().toString();
                String publicKey = ((EditText)findViewById(R.id.etAPIKey)).getText().toString();
                boolean isPublic = ((CheckBox)findViewById(R.id.cbIsPublic)).isChecked();

                Integer channelInt = 0;
                boolean hasErrors = false;

                // ALLOW_LOCAL_URLS lets local host names such as localhost pass the check; by
                // default the validator accepts only the http, https and ftp schemes.
                UrlValidator urlValidator = new UrlValidator(UrlValidator.ALLOW_LOCAL_URLS);

                // Each check runs even after an earlier one fails, so several error toasts can
                // queue up for a single tap.
                if(!urlValidator.isValid(server)){
                    showMessage(getString(R.string.error_invalid_server_url));
                    hasErrors = true;
                }

                try{
                    // parseInt rejects empty text, non-digits and values outside the int range.
                    // Leading zeros are dropped, so "0012" is sent as "12".
                    channelInt = Integer.parseInt(channel);
                }
                catch (Exception e){
                    showMessage(getString(R.string.error_invalid_channel));
                    hasErrors = true;
                }

                // An API key is required only when the public box is unchecked; a key typed while
                // the box is checked is still sent.
                if(!isPublic && publicKey.compareTo("") == 0){
                    showMessage(getString(R.string.error_enter_api_key));
                    hasErrors = true;
                }

                if(!hasErrors) {
                    FeedConnector task = new FeedConnector();
                    // The parameter order (server, channel, key, user key) must match the indexes
                    // read in doInBackground. The user key is passed as an empty string.
                    task.executeOnExecutor(Utils.FULL_TASK_EXECUTOR, server, channelInt.toString(), publicKey,"");
                }
            }
        });

        // selecting all text of the server
        ((EditText)findViewById(R.id.etServer)).setSelectAllOnFocus(true);
    }

    private void showChannelInfo(){
        // show the found channel in the details activity
        Intent intent = new Intent(getBaseContext(), AddChannelDetailsActivity.class);

        ChannelData cData = cFeed.getChannel();

        // The public flag comes from whether the key field is empty, not from the checkbox. A
        // checked box with a typed key therefore saves the channel as non-public (flag 0).
        if(Utils.isNullOrEmpty(((EditText)findViewById(R.id.etAPIKey)).getText().toString())){
            cData.setPublicFlag(1);
        }
        else{
            cData.setPublicFlag(0);
        }

        cData.setServerUrl(((EditText)findViewById(R.id.etServer)).getText().toString());

        // The channel travels as a JSON string under CHANNEL_DATA, and AddChannelDetailsActivity
        // parses it back with Gson.
        intent.putExtra(Constants.CHANNEL_DATA, GSON.toJson(cData));

        // start child activity
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showException(Exception ex){
        // show error
        Context context = getApplicationContext();
        CharSequence text = "Error " + ex.getMessage();
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    private void showMessage(String msg){
        // show error
        Context context = getApplicationContext();
        CharSequence text = msg;
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }


    public class FeedConnector extends AsyncTask<String, String, String> {
        /**
         * Stays null on success; onPostExecute uses it to choose between showing the channel and
         * showing the error.
         */
        public Exception exception;

        @Override
        protected void onPreExecute() {
            progressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            ChannelManager cManager = new ChannelManager();
            String serverUrl = params[0];
            String channel = params[1];
            String apiKey = params[2];
            String userKey = params[3];

            try {
                cFeed = cManager.getInfo(serverUrl, channel, apiKey);
                // The key is stored on the channel data so that it is saved along with the channel
                // on the details screen.
                cFeed.getChannel().setApiKey(apiKey);
                cFeed.getChannel().setUserKey(userKey);

            } catch (Exception e) {
                // Any failure is wrapped, including a NullPointerException from a null result, so
                // the toast reads "Error Request failed, check parameters".
                this.exception = new MyException("Request failed, check parameters", e);
            }

             // The returned string is ignored; the outcome is carried by cFeed and exception.
             return "";

        }

        @Override
        protected void onPostExecute(String response) {
            // The progress wheel is hidden before branching, so it disappears on both success and
            // failure.
            progressWheel.setVisibility(View.GONE);
            if (exception == null) {
                showChannelInfo();
            } else {
                showException(exception);
            }
        }

    }
}
