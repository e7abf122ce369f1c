package com.sylarex.thingview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import thingspeak.standin.ThingSpeakStandIn;

/**
 * Runs each test under Robolectric against the ThingSpeak stand-in on a free 127.0.0.1 port, with
 * a data file the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ThingSpeakStandIn server;
    protected Path dataFile;

    @Before
    public void startServer() throws IOException {
        dataFile = Files.createTempFile("thingspeak", ".json");
        writeData("{\"channels\":[],\"users\":[]}");
        server = ThingSpeakStandIn.start(dataFile, 0);
        // a device has an id; the ad requests hash it
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
        Files.deleteIfExists(dataFile);
    }

    protected void writeData(String json) throws IOException {
        Files.write(dataFile, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * ISO time in UTC, minutes before now.
     */
    protected static String minutesAgo(int minutes) {
        return DateTime.now(DateTimeZone.UTC).minusMinutes(minutes).toString();
    }

    /**
     * Runs the main looper until the condition holds; background tasks of the app run on real
     * threads meanwhile.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
