/*
 * Starts AppActivity under Robolectric with a fixed ANDROID_ID, sends REWARD the way the engine
 * does through JNIManager.send, and waits until ShadowJNIManager records the answer. A local
 * reward server answers from a table of device id, code and amount lines. The tests check that the
 * amount reaches the engine only once, that a repeat gets zero, and that the device id is stable.
 */
package com.evvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import stubs.Servers;
import stubs.ShadowJNIManager;

/** The REWARD request against the reward server stand-in, and the device id. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    private AppActivity activity;

    @Before
    public void start() {
        // A device has an ANDROID_ID; Robolectric's host starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4860");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears calls made during start-up, such as the initial sign-out notice, so each test
        // sees only its own calls.
        ShadowJNIManager.calls.clear();
    }

    /** Sends REWARD and waits for the reward thread to tell the engine, or for 3 seconds. */
    private void reward() throws InterruptedException {
        // Counting from the current size lets a second reward wait for its own call instead of
        // returning on the first one's.
        int before = ShadowJNIManager.calls.size();
        JNIManager.send(AppActivity.MESSAGE.REWARD.ordinal(), "minesweeper");
        // Idling hands the message to sendHandler, which starts the reward check; then up to 30
        // rounds of 100 ms pass while waiting for a new call.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 30 && ShadowJNIManager.calls.size() == before; i++)
            Thread.sleep(100);
        // A second idle runs whatever the reward thread posted back to the main thread, such as
        // the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceIdIsKeptAcrossActivities() {
        // The id must read the same a second time and from another activity of the app.
        String id = Reward.getDeviceUuid(activity);
        AppActivity next = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertEquals(id, Reward.getDeviceUuid(activity));
        assertEquals(id, Reward.getDeviceUuid(next));
    }

    @Test
    public void rewardIsPaidOnce() throws Exception {
        Path table = Files.createTempFile("rewards", ".txt");
        // The table line holds this device's id, the reward code, and an amount of 5.
        Files.write(table, Arrays.asList(Reward.getDeviceUuid(activity) + " minesweeper 5"));
        HttpServer server = Servers.reward(table);
        try {
            reward();
            assertEquals("Success", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            reward();
        } finally {
            server.stop(0);
        }
        // The engine gets REWARD's ordinal, then the amount, then 0: 5 the first time, and 0 once
        // the code has been used.
        int status = AppActivity.MESSAGE.REWARD.ordinal();
        assertEquals(Arrays.asList("receiveDataII(" + status + ", 5, 0)", "receiveDataII(" + status + ", 0, 0)"),
                ShadowJNIManager.calls);
        // The repeated reward shows no toast; the toast record was reset after the first one.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void noServerTellsNothing() throws Exception {
        // With no server listening, the request fails and the engine is told nothing.
        reward();
        assertTrue(ShadowJNIManager.calls.isEmpty());
    }
}
