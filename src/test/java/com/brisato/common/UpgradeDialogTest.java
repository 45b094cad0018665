/*
 * Each test serves one release line for the app from a local update server, launches AppActivity
 * under Robolectric, and polls the main looper until the update dialog appears. Dialog contents
 * are found by walking the window's view tree, and the update and cancel buttons are told apart by
 * whether they carry text. Downloads go through Robolectric's DownloadManager shadow: the test
 * presses update, sets the sizes and status the system would report, and sends the completion
 * broadcast itself. The server is stopped after each test so a later test can start its own.
 */
package com.brisato.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Servers;

/** The update check at start, and the download and install of the new APK. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {
    /**
     * Stays null in tests that never call offer, which is why stopServer checks it.
     */
    private HttpServer server;
    private AppActivity activity;

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /** The update server offers this release; the manifest's BRISATO_VERSION is 1. */
    private void offer(String version, String force) throws Exception {
        // A 200-byte file whose path goes into the release line.
        Path apk = Files.createTempFile("release", ".apk");
        Files.write(apk, new byte[200]);
        Path releases = Files.createTempFile("releases", ".txt");
        // A release line holds the package, version, force flag, APK path, and then the message
        // the dialog shows; version 2 is newer than the manifest's 1.
        Files.write(releases, Arrays.asList("com.evvolia.minesweeper " + version + " " + force + " " + apk + " New levels"));
        server = Servers.update(releases);
    }

    /** Starts the app and waits for the update check's dialog, or for 3 seconds. */
    private Dialog start() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which starts the update
        // check.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // 60 rounds of 50 ms give the background request about 3 seconds. Each round first idles
        // the main looper so that a posted result can show the dialog.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // isShowing skips a dialog that was dismissed, such as one left over from an earlier
            // start in the same test.
            if (dialog != null && dialog.isShowing())
                return dialog;
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Depth-first collection into found, which is also returned; the root view itself is included
     * when it matches the type.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
            texts.add(view.getText().toString());
        return texts;
    }

    /** The update button has a word on it, the cancel button none. */
    private static Button button(Dialog dialog, boolean update) {
        // With update true, the first button that has text is returned; with update false, the
        // first empty one. Null means no such button exists, as in a forced update.
        for (Button button : views(dialog.getWindow().getDecorView(), Button.class, new ArrayList<>()))
            if (update != button.getText().toString().isEmpty())
                return button;
        return null;
    }

    private DownloadManager downloads() {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Presses update; the download starts with these sizes, as the system would report them. */
    private DownloadManager.Request pressUpdate(Dialog dialog, long soFar, long total) {
        button(dialog, true).performClick();
        // A query with no filter lists every download; the assertion requires the click to have
        // enqueued at least one.
        Cursor all = downloads().query(new DownloadManager.Query());
        assertTrue(all.moveToFirst());
        // The id read from the cursor fetches the stored request, whose reported sizes are then
        // set through its shadow.
        DownloadManager.Request request = shadowOf(downloads()).getRequest(all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
        shadowOf(request).setTotalSize(total);
        shadowOf(request).setBytesSoFar(soFar);
        // Idling lets the dialog's progress polling read the new sizes; for example, 50 of 200
        // bytes shows as 25%.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private void finishDownload(DownloadManager.Request request, int status) {
        shadowOf(request).setStatus(status);
        // The status is set before the broadcast, so the receiver sees the final status when it
        // queries.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second later the progress polling has stopped: nothing more is scheduled. */
    private static void assertPollingStopped() {
        // After one second of looper time, a zero next-task time means the queue is empty, so no
        // progress poll is still scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private File apk() {
        // The name is the offered version plus .apk, inside the app's external files directory.
        return new File(activity.getExternalFilesDir(null), "2.apk");
    }

    @Test
    public void newerVersionShowsItsMessageWithCancel() throws Exception {
        offer("2", "false");
        Dialog dialog = start();

        // Version 2 beats the installed 1 and force is false, so both the message and a cancel
        // button appear.
        assertTrue(texts(dialog).contains("New levels"));
        assertNotNull(button(dialog, false));
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        offer("2", "true");
        Dialog dialog = start();

        assertTrue(texts(dialog).contains("New levels"));
        // With force true, no button lacks text, which means the dialog offers no way to cancel.
        assertNull(button(dialog, false));
    }

    @Test
    public void noServerOrSameVersionShowsNothing() throws Exception {
        // First there is no server, and the failed check shows nothing; then version 1, equal to
        // the installed one, also shows nothing.
        assertNull(start());
        offer("1", "false");
        assertNull(start());
    }

    @Test
    public void downloadShowsProgressThenInstallsAndFinishes() throws Exception {
        offer("2", "false");
        Dialog dialog = start();
        DownloadManager.Request request = pressUpdate(dialog, 50, 200);

        assertTrue(texts(dialog).contains("25%"));
        // The download address is built from the update host, the package name and the version.
        assertEquals(Uri.parse("http://update-server.example:" + Servers.UPDATE_PORT + "/apk/com.evvolia.minesweeper/2.apk"),
                shadowOf(request).getUri());

        // The file is written before the completion broadcast, so the install finds the APK where
        // the download would have put it.
        Files.write(apk().toPath(), new byte[200]);
        finishDownload(request, DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Installing finishes the activity, and the progress polling must have ended too.
        assertTrue(activity.isFinishing());
        assertPollingStopped();
    }

    @Test
    public void failedDownloadBringsTheButtonBack() throws Exception {
        offer("2", "false");
        Dialog dialog = start();
        finishDownload(pressUpdate(dialog, 0, 200), DownloadManager.STATUS_FAILED);

        // A failed download makes update visible again, removes the failed entry and leaves the
        // activity running.
        assertTrue(button(dialog, true).isShown());
        assertEquals(0, downloads().query(new DownloadManager.Query()).getCount());
        assertFalse(activity.isFinishing());
        assertPollingStopped();
    }

    @Test
    public void apkAlreadyThereInstallsAtOnce() throws Exception {
        offer("2", "false");
        Dialog dialog = start();
        // When the offered version's APK is already on disk, pressing update installs it at once
        // and enqueues no download.
        Files.write(apk().toPath(), new byte[200]);
        button(dialog, true).performClick();

        assertEquals(Uri.fromFile(apk()), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelDuringDownloadRemovesItAndCloses() throws Exception {
        offer("2", "false");
        Dialog dialog = start();
        pressUpdate(dialog, 50, 200);
        // Cancel while downloading removes the entry from the manager and dismisses the dialog.
        button(dialog, false).performClick();

        assertEquals(0, downloads().query(new DownloadManager.Query()).getCount());
        assertFalse(dialog.isShowing());
        assertPollingStopped();
    }
}
