/*
 * Main screen: a channel list, plus a graph explorer pane when the layout has flGraphPreview. As a
 * ChannelListFragment.ChannelChangeListener it receives channel selection and deletion from the
 * list fragment, forwards them to the explorer fragment in that pane and updates the channel
 * title. The list fragment and the shown channel name survive recreation through
 * onSaveInstanceState. Back must be pressed twice within three seconds to leave, and a one-time
 * dialog appears while the notice flag is still unset.
 */
package com.sylarex.thingview.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sylarex.thingview.ChannelShortInfo;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.R;
import com.sylarex.thingview.fragments.ChannelListFragment;
import com.sylarex.thingview.fragments.GraphExplorerFragment;
import com.sylarex.thingview.fragments.NoADDialogFragment;

public class MainActivity extends AppCompatActivity implements ChannelListFragment.ChannelChangeListener
{
    private ChannelListFragment channelListFragment;
    private GraphExplorerFragment graphExplorerFragment;

    /**
     * Set by the first back press and cleared 3 s later by a posted Runnable; finish() runs only
     * when a second press finds it true.
     */
    private Boolean exit = false;
    /**
     * Mirrors the text shown in tvChannelTitle so it can be saved and restored; empty means no
     * channel is shown.
     */
    private String channelName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before the views are looked up; it only touches preferences and the fragment
        // manager.
        noticeFullVersion();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_thingview);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.thingview_icon);

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction transaction;

        // On recreation the list fragment is already attached, so only the reference is fetched
        // back under FRAGMENT_CHANNEL_LIST.
        if (savedInstanceState != null)
        {
            channelListFragment = (ChannelListFragment) fragmentManager.getFragment(
                    savedInstanceState, Constants.FRAGMENT_CHANNEL_LIST);

            // The saved name is reapplied only in the two-pane layout, where a channel is shown
            // beside the list.
            if (hasGraphViewer())
            {
                channelName = savedInstanceState.getString(Constants.CHANNEL_NAME);
                setChannelTitle(channelName);
            }
        }
        else
        {
            channelListFragment = new ChannelListFragment();

            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.flChannelList, channelListFragment);
            transaction.commit();
        }

        // Layouts without flGraphPreview get no explorer; the findFragmentById check keeps a
        // restored explorer from being added a second time.
        if (findViewById(R.id.flGraphPreview) != null)
        {
            if (getFragmentManager().findFragmentById(R.id.flGraphPreview) == null)
            {
                graphExplorerFragment = new GraphExplorerFragment();

                transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.flGraphPreview, graphExplorerFragment);
                transaction.commit();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.putFragment(outState, Constants.FRAGMENT_CHANNEL_LIST, channelListFragment);
        outState.putString(Constants.CHANNEL_NAME, channelName);
    }

    @Override
    public void onBackPressed()
    {
        if (exit)
            finish();
        else
        {
            Toast.makeText(this, getString(R.string.back_to_exit),
                    Toast.LENGTH_SHORT).show();
            exit = true;

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3000);
        }
    }

    @Override
    public void onChangeChannel(ChannelShortInfo channelInfo)
    {
        setChannelTitle(channelInfo.getName());

        // Looked up by container id each time rather than through graphExplorerFragment, which
        // stays null when the fragment was restored after recreation.
        GraphExplorerFragment gef = (GraphExplorerFragment)getFragmentManager().
                findFragmentById(R.id.flGraphPreview);
        gef.changeChannel(channelInfo);
    }

    private void setChannelTitle(String channelInfo)
    {
        channelName = channelInfo;
        TextView tvTitle = findViewById(R.id.tvChannelTitle);
        tvTitle.setTypeface(null, Typeface.ITALIC);
        // compareTo("") == 0 is an emptiness test; "Weather", for example, becomes " - Weather",
        // while "" clears the title.
        if (channelInfo.compareTo("") != 0)
            tvTitle.setText(" - " + channelInfo);
        else
            tvTitle.setText("");
    }

    @Override
    public void onDeleteChannel() {
        setChannelTitle("");

        GraphExplorerFragment gef = (GraphExplorerFragment)getFragmentManager().
                findFragmentById(R.id.flGraphPreview);
        gef.clearFragmentContent();
    }

    @Override
    public boolean hasGraphViewer()
    {
        // Part of ChannelChangeListener; whether the preview container exists decides two-pane
        // behaviour here and in onCreate.
        return findViewById(R.id.flGraphPreview) != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every path returns true, so no menu selection reaches the superclass handler.
        if (id == R.id.action_settings)
        {
            startActivity(new Intent(getBaseContext(), MyPreferenceActivity.class));

            return true;
        }

        return true;
    }

    void noticeFullVersion()
    {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences settings = getSharedPreferences("Preferences", 0);
        Boolean noticed = settings.getBoolean(Constants.PREFERENCE_NOTICED_FULL, false);

        if (!noticed)
        {
            NoADDialogFragment dialog = new NoADDialogFragment();
            SharedPreferences.Editor editor = settings.edit();
            // The flag is committed before the dialog is shown, so later launches skip the dialog
            // even if this one is never dismissed.
            editor.putBoolean(Constants.PREFERENCE_NOTICED_FULL, true);
            editor.commit();

            dialog.show(getFragmentManager(), "");
        }
    }

    private void showException(Exception e)
    {
        // A failure to build or show the toast is ignored, so reporting an error cannot itself
        // throw.
        try
        {
            Toast toast = Toast.makeText(this, ("Error " + e.getMessage()), Toast.LENGTH_LONG);
            toast.show();
        }
        catch (Exception ex)
        {

        }
    }
}
