/*
 * Starts the app once through AppHost and prints the results tab's draw and jackpot, the history
 * dates, and the search tab's intro and field, so the screens can be read without a device. It
 * asserts nothing, and the finally block stops the server even when printing throws.
 */
package com.alvilin.toto;

import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app against the results server stand-in and prints what
 * each screen shows. Surefire leaves it out of the test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        AppHost.start();
        try {
            ResultActivity r = AppHost.results;
            // When no draw was found, the unavailable text prints first, and the empty labels
            // still print after it.
            if (r.noResultLabel.getVisibility() == View.VISIBLE) System.out.println("Results: " + r.noResultLabel.getText());
            StringBuilder numbers = new StringBuilder();
            for (int i = 0; i < 6; i++) numbers.append(r.numberLabels[i].getText()).append(' ');
            System.out.println("Results: " + r.dateLabel.getText());
            System.out.println("  Numbers: " + numbers + " Extra: " + r.numberLabels[6].getText());
            System.out.println("  Jackpot: " + r.extraPrizeLabel.getText() + ", " + r.extraCloseLabel.getText());
            System.out.println("History:");
            ListAdapter dates = AppHost.history.getListAdapter();
            // When history has no adapter, only the heading prints.
            for (int i = 0; dates != null && i < dates.getCount(); i++) System.out.println("  " + dates.getItem(i));
            System.out.println("Search: " + AppHost.search.introLabel.getText() + " [" + AppHost.search.searchField.getText() + "]");
        } finally {
            AppHost.stop();
        }
    }
}
