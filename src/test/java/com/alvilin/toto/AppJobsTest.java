package com.alvilin.toto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdView;
import app.ui.AppState;

/** Each job as a user runs it, through AppHost, against the results server stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /**
     * Looks the id up in MainActivity's own views, such as the tab buttons; views inside the tab
     * activities are clicked through those activities instead.
     */
    private static void click(int id) {
        AppHost.main.findViewById(id).performClick();
    }

    /**
     * Needs at least seven numbers, the last being the extra. It also needs a dialog to have been
     * shown, since getLatestDialog gives null when none was.
     */
    private static void assertDraw(String date, String... numbers) {
        ResultActivity r = AppHost.results;
        assertEquals(date, r.dateLabel.getText().toString());
        for (int i = 0; i < 7; i++) assertEquals(numbers[i], r.numberLabels[i].getText().toString());
        assertEquals(View.VISIBLE, r.resultTable.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startShowsLatestDrawHistoryAndBanner() {
        // These are the latest draw in the data file, which jlive returns when no date is asked.
        assertDraw("14 Dec '26", "08", "17", "23", "34", "41", "46", "02");
        assertEquals("$3,200,000", AppHost.results.extraPrizeLabel.getText().toString());
        assertEquals("Thu, 17 Dec 26 (sales close at 9.00pm)", AppHost.results.extraCloseLabel.getText().toString());
        ListAdapter dates = AppHost.history.getListAdapter();
        // Rows run newest first from 10 Dec, not from the latest draw of 14 Dec, down to 16 Nov.
        assertEquals(8, dates.getCount());
        assertEquals("Thu, 10 Dec 26", dates.getItem(0));
        assertEquals("Mon, 16 Nov 26", dates.getItem(7));
        FrameLayout banner = AppHost.main.findViewById(R.id.adView);
        // The AdView stub adds no children of its own, so this only checks that MainActivity put a
        // banner into the frame.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void startRetriesOnceOnTheOtherHostWhenUnreachable() throws Exception {
        // Stops the server from @Before; launch then runs a second time, resetting AppState and
        // rebuilding the activities.
        AppHost.stop();
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Clearing the shadow's dialog list makes the count below cover only this launch.
        ShadowDialog.reset();
        AppHost.launch(closedPort);
        // One loading dialog per attempt: the first host, then the other one, and no third try.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // With no jlive answer, the endpoint holds the https URL built from AppState.serverHost.
        assertEquals("https://" + AppState.serverHost + "draws.example/api/results/live", AppState.liveEndpoint);
        assertFalse(AppState.liveUrlLoaded);
        // The labels stay empty rather than showing any text.
        assertEquals("", AppHost.results.dateLabel.getText().toString());
        assertEquals("", AppHost.results.numberLabels[0].getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resultsButtonFetchesTheCurrentDrawAgain() {
        // Moving to search first makes the results button below a real change of tab.
        click(R.id.main_tabbtn3);
        AppHost.settle();
        click(R.id.main_tabbtn1);
        // Before the fetch ends, the first number already reads four spaces, so the click clears
        // the old draw at once.
        assertEquals("    ", AppHost.results.numbers[0]);
        AppHost.settle();
        assertEquals("08", AppHost.results.numbers[0]);
        assertEquals(0, AppHost.main.tabHost.getCurrentTab());
        assertDraw("14 Dec '26", "08", "17", "23", "34", "41", "46", "02");
    }

    @Test
    public void shareSendsTheDrawAsText() {
        // The share button lives in ResultActivity's own view tree, so it is clicked there rather
        // than through click.
        AppHost.results.findViewById(R.id.mailbutton).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The date takes its weekday form here, and each main number is followed by a space, so
        // the line ends in a space before the extra's line.
        assertEquals("Toto Results\nMon, 14 Dec 26\n\nNumbers:\n08 17 23 34 41 46 \nExtra: 02\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Picking a row must switch back to tab 0 and fetch that date's draw; the second settle waits
     * for that fetch.
     */
    private static void pickHistoryRow(int position) {
        click(R.id.main_tabbtn2);
        AppHost.settle();
        assertEquals(1, AppHost.main.tabHost.getCurrentTab());
        ListView list = AppHost.history.getListView();
        // performItemClick needs a row view, so the adapter builds one for the position, which is
        // also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle();
        assertEquals(0, AppHost.main.tabHost.getCurrentTab());
    }

    @Test
    public void historyRowShowsThatDraw() {
        pickHistoryRow(0);
        assertEquals("Thu, 10 Dec 26", ShadowToast.getTextOfLatestToast());
        assertDraw("10 Dec '26", "14", "21", "29", "36", "45", "47", "30");
        ListView list = AppHost.history.getListView();
        // With the filter applied, row 0 becomes 07 Dec, the newest Monday.
        list.setFilterText("Mon");
        // The filter runs on its own thread and hands its rows to the main looper.
        AppHost.runUntil(5000, () -> list.getCount() != 8);
        pickHistoryRow(0);
        assertEquals("Mon, 07 Dec 26", ShadowToast.getTextOfLatestToast());
        assertDraw("07 Dec '26", "04", "07", "16", "25", "33", "40", "12");
    }

    @Test
    public void historyDateWithoutDrawShowsResultsUnavailable() {
        AppHost.history.dateKeys[1] = "20261215";
        pickHistoryRow(1);
        assertEquals(View.VISIBLE, AppHost.results.noResultLabel.getVisibility());
        assertEquals(View.GONE, AppHost.results.resultTable.getVisibility());
    }

    private static ListAdapter search(String number) {
        click(R.id.main_tabbtn3);
        GapActivity gap = AppHost.search;
        gap.searchField.setText(number);
        gap.searchButton.performClick();
        AppHost.settle();
        // Every search that runs hides the intro label, even for empty or out-of-range input.
        assertEquals(View.GONE, gap.introLabel.getVisibility());
        return gap.getListAdapter();
    }

    @Test
    public void searchListsTheNumbersHitsInRed() {
        InputMethodManager keyboard = (InputMethodManager) AppHost.search.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening the keyboard first lets the check below show that the search closed it.
        keyboard.showSoftInput(AppHost.search.searchField, 0);
        ListAdapter rows = search("7");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // One summary row, then one row per hit of 7 (two as a main number and one as the extra),
        // giving four. 3.6666 is the server's mean gap of 11 / 3 cut to four places, since
        // rounding would give 3.6667.
        assertEquals(4, rows.getCount());
        assertArrayEquals(new String[] {"pre2", "7", "Main: 2, Extra: 1", "1", "3", "", "3.6666", "2"},
                (String[]) rows.getItem(0));
        View row = rows.getView(1, null, AppHost.search.getListView());
        assertEquals("MON", text(row, R.id.lefttop));
        assertEquals("07 Dec\n2026", text(row, R.id.leftbtm));
        assertEquals("5", text(row, R.id.rightright));
        // Row 1 is the newest hit, 07 Dec, and its numbers lose their leading zero, so 04 shows as
        // 4.
        assertEquals("4 7 16 25 33 40 12", text(row, R.id.res1) + " " + text(row, R.id.res2) + " " + text(row, R.id.res3)
                + " " + text(row, R.id.res4) + " " + text(row, R.id.res5) + " " + text(row, R.id.res6) + " " + text(row, R.id.res7));
        // Only the cell holding the searched number, res2 with 7, turns red; the others keep the
        // dark colour.
        assertEquals(Color.parseColor("#FFE02020"), ((TextView) row.findViewById(R.id.res2)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF202020"), ((TextView) row.findViewById(R.id.res1)).getCurrentTextColor());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchOutsideOneToFortyNineListsNothingNew() {
        // Empty input gives no adapter at all.
        assertNull(search(""));
        ListAdapter rows = search("7");
        // 50 is out of range, so the list keeps the adapter from the search for 7 rather than
        // getting a new one.
        assertSame(rows, search("50"));
    }

    @Test
    public void historyDatesKeepOlderFirstDateAndIgnoreErrorMarker() {
        AppState.historyData = "<getfromurlerror/>";
        // A history activity built while AppState holds the error marker lists nothing.
        assertEquals(0, AppHost.<HistoryActivity>tab("history").getListAdapter().getCount());
        // Fed to the running tab, the marker is ignored, and the eight keys from start stay.
        AppHost.history.loadDates("<getfromurlerror/>");
        assertEquals(8, AppHost.history.dateKeys.length);
        // A valid reply replaces both keys and labels, even when it holds a single date.
        AppHost.history.loadDates("{\"result\":{\"datelist\":[{\"date\":\"20261210\"}]}}");
        assertArrayEquals(new String[] {"20261210"}, AppHost.history.dateKeys);
        assertArrayEquals(new String[] {"Thu, 10 Dec 26"}, AppHost.history.dateLabels);
    }

    @Test
    public void fetchOfAnUnservedPathFailsWithAnEmptyBody() {
        UrlFetchTask task = new UrlFetchTask(1);
        assertEquals("", task.download("http://alpha1.results-service.example/api/freeToto/unknown"));
        assertTrue(task.failed);
    }
}
