/*
 * Starts the app under Robolectric, its host here, the way a user starts it: the ThingSpeak
 * stand-in is started with the sample data, then the activity the manifest names as launcher is
 * launched and followed to the main screen, and what that screen shows is printed. Not a test:
 * the README's start command runs it with -Dtest=StartApp.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sylarex.thingview.ChannelShortInfo;
import com.sylarex.thingview.R;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import thingspeak.standin.ThingSpeakStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ThingSpeakStandIn server = ThingSpeakStandIn.start(Paths.get("stubs/server/sample-data.json"), 0);
        System.out.println("ThingSpeak stand-in listening at " + server.getUrl());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(launch);
        // follow each activity the current one starts, as Android would, up to the main screen
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = start(next);
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                System.out.println("Dialog:" + texts(fragment.getView()));
            }
        }
        ListView list = activity.findViewById(R.id.lvChannels);
        System.out.println("Channels: " + list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + ((ChannelShortInfo) list.getItemAtPosition(i)).getFullUrl());
        }
        server.stop();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
