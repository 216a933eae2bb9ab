package com.alvilin.toto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ui.AppState;
import resultsserver.ResultsServer;

/**
 * Runs the app under Robolectric as a device would: the results server stand-in behind the JVM's
 * proxy settings, MainActivity through its lifecycle, and each tab's activity started from the
 * Intent that its tab spec holds, which Robolectric's TabHost shadow leaves unstarted.
 */
final class AppHost {

    /**
     * Set by start and cleared by stop; stop skips the call while it is null, as after launch
     * alone or a second stop.
     */
    static ResultsServer server;
    /**
     * Each launch sets these afresh, and they keep pointing at the last launch's activities after
     * stop.
     */
    static MainActivity main;
    static ResultActivity results;
    static HistoryActivity history;
    static GapActivity search;

    /** Starts the stand-in and the app, lets the first fetches end, then opens the other tabs. */
    static void start() throws IOException {
        // A relative path resolves against the working directory, so the run must start at the
        // project root.
        server = new ResultsServer(Paths.get("stubs/resultsserver/draws.txt"));
        launch(server.start());
    }

    /** Starts the app with its http:// and https:// requests sent to a proxy on this loopback port. */
    static void launch(int proxyPort) {
        for (String scheme : new String[] {"http", "https"}) {
            // System properties are global to the JVM, so they stay set after stop until the next
            // launch overwrites them.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(proxyPort));
        }
        // A new process: Robolectric keeps AppState's static fields from test to test.
        AppState.liveUrl = AppState.dateListUrl = AppState.analyzeUrl = AppState.historyData = AppState.drawDate = "";
        AppState.liveUrlLoaded = false;
        AppState.liveCheckPending = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        main = controller.get();
        // The current tab's activity starts within addTab, before the first fetch can end.
        results = tab("results");
        // The controller steps the lifecycle in the order a device would; settle then lets what
        // those steps posted, and the work behind it, finish.
        controller.start().postCreate(null).resume().visible();
        settle();
        // Built after settle, these tabs start from what the first fetches left in AppState.
        history = tab("history");
        search = tab("search");
    }

    static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T tab(String tag) {
        // The tag must be one that MainActivity gave a tab spec, and the component's class name
        // picks which Activity class is built.
        Intent intent = shadowOf(shadowOf(main.tabHost).getSpecByTag(tag)).getContentAsIntent();
        try {
            // The cast is unchecked, so a tag whose activity is not a T fails only at the caller,
            // with a ClassCastException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible in one call.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until no loading dialog shows (at most 20 seconds), then lets a slide end. */
    static void settle() {
        runUntil(20000, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that was never shown counts as done, so this can end after a single pass.
            return dialog == null || !dialog.isShowing();
        });
        // idleFor moves the paused looper's clock on by one second and runs everything posted with
        // a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper, which takes what other threads hand it, until done holds or the time runs out. */
    static void runUntil(long millis, BooleanSupplier done) {
        // The limit is real time: each pass advances the looper's clock by 100 ms and sleeps 10
        // ms, so a limit of 20000 allows up to about 2000 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling before asking done lets work that other threads posted run first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the caller see it; the wait then ends early,
                // and done may still be false.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
}
