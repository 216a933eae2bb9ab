/*
 * Downloads a URL as text on a background thread. Back on the UI thread, it sends the body to the
 * activities held in AppState according to a numeric task type. Type 99 applies the server config,
 * shows results and starts a type 97 fetch for the date list. When no live URL is known yet, type
 * 99 instead retries once against a fallback endpoint, and liveCheckPending guards that retry.
 * Types 99, 97, 96, 1 and 3 open a progress dialog in onPreExecute, and their onPostExecute branch
 * dismisses it. Type 2 runs without a dialog.
 */
package com.alvilin.toto;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import app.ui.AppState;
import app.ui.LoadingDialog;

public class UrlFetchTask extends AsyncTask<String, Integer, String> {

    /**
     * Chooses both whether a dialog opens in onPreExecute and which branch of onPostExecute
     * handles the body.
     */
    int taskType;
    LoadingDialog progressDialog;
    /**
     * Set on a non-200 status, which leaves the result empty, and on any exception, which returns
     * the error marker.
     */
    boolean failed = false;
    String url = "";

    public UrlFetchTask(int taskType) {
        this.taskType = taskType;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL argument is used, and it is kept in the field.
        this.url = urls[0];
        return download(urls[0]);
    }

    /**
     * Returns the body with its line breaks removed, because readLine drops line endings and the
     * lines are appended with no separator. For example, "a\nb" comes back as "ab". Returns "" for
     * a non-200 status or a null stream.
     */
    public String download(String urlString) {
        // This is a static setting, so it applies to every HttpURLConnection in the process, not
        // only this one.
        HttpURLConnection.setFollowRedirects(true);
        String result = "";
        try {
            URL url = new URL(urlString);
            String ua = "FreeToto Android " + System.getProperty("http.agent");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setRequestMethod("GET");
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
            con.setRequestProperty("User-Agent", ua);
            // Because gzip and deflate are requested here, a compressed body may come back, and the
            // branches below unwrap it.
            con.setRequestProperty("Accept-Encoding", "gzip, deflate");
            con.setRequestProperty("Accept-Language", "en-US,en;q=0.9");
            con.connect();
            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                if (is != null) {
                    // The encoding is compared exactly, so any value other than "gzip" or
                    // "deflate" is read as plain text.
                    if ("gzip".equals(con.getContentEncoding())) {
                        is = new GZIPInputStream(is);
                    } else if ("deflate".equals(con.getContentEncoding())) {
                        is = new InflaterInputStream(is);
                    }
                    // No charset is given, so the platform default is used, which is UTF-8 on
                    // Android.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is), 4096);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    // A body cut off while reading goes to the catch below, like a lost connection.
                    try {
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    } finally {
                        reader.close();
                    }
                    result = builder.toString();
                }
            } else {
                this.failed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.failed = true;
            // Errors while connecting, reading or parsing the URL return this marker, and
            // onPostExecute handles it like any other body.
            result = "<getfromurlerror/>";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Type 99 is the startup step. It applies the config, then either chains the history fetch
        // or falls back once.
        if (taskType == 99) {
            // The whole body goes to the config parser. When a live URL is found, the same body is
            // also passed to showResults.
            AppState.applyServerConfig(result);
            this.progressDialog.dismiss();
            // liveUrl starts as "" and is only replaced by non-empty values, so this check tells
            // whether any config so far supplied jLive.
            if (AppState.liveUrl != null && AppState.liveUrl.length() > 0) {
                AppState.liveUrlLoaded = true;
                AppState.resultActivity.showResults(result);
                String monthStr = "";
                try {
                    // drawDate must be in yyyyMMdd form. If it is empty or too short, substring
                    // throws, the error is printed, monthStr stays "", and d= is sent empty.
                    int day = Integer.parseInt(AppState.drawDate.substring(6));
                    int month = Integer.parseInt(AppState.drawDate.substring(4, 6));
                    int year = Integer.parseInt(AppState.drawDate.substring(0, 4));
                    Calendar cal = Calendar.getInstance();
                    // The date is moved back one month. For month digits 03, index 2 is set, the
                    // subtraction gives index 1, and "02" is printed. Calendar.add limits the day
                    // to the length of the earlier month, so a day 31 becomes that month's last
                    // day.
                    cal.set(year, month - 1, day);
                    cal.add(Calendar.MONTH, -1);
                    String y = String.valueOf(cal.get(Calendar.YEAR));
                    String mo = String.valueOf(cal.get(Calendar.MONTH) + 1);
                    // Zero-pads the month and the day to two digits, so 2 becomes "02".
                    if (mo.length() < 2) mo = "0" + mo;
                    String da = String.valueOf(cal.get(Calendar.DATE));
                    if (da.length() < 2) da = "0" + da;
                    monthStr = y + mo + da;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String histUrl;
                // Adds the parameters with & when the date-list URL already has a query string,
                // and with ? when it does not.
                if (AppState.dateListUrl.contains("?")) {
                    histUrl = AppState.dateListUrl + "&d=" + monthStr + "&t=" + AppState.drawDate + "&" + AppState.buildQueryString();
                } else {
                    histUrl = AppState.dateListUrl + "?d=" + monthStr + "&t=" + AppState.drawDate + "&" + AppState.buildQueryString();
                }
                new UrlFetchTask(97).execute(histUrl);
            } else if (AppState.liveCheckPending) {
                // The flag is cleared before the retry starts, so a second result without a live
                // URL ends here and does not loop.
                AppState.liveCheckPending = false;
                // serverHost is joined to the fixed remainder of the host with no separator added.
                AppState.liveEndpoint = "https://" + AppState.serverHost + "draws.example/api/results/live";
                String tryUrl = AppState.liveEndpoint + "?" + AppState.buildQueryString() + "&typ=jLive&p=1";
                new UrlFetchTask(99).execute(tryUrl);
            }
        } else if (taskType == 97) {
            // Stores the body so that the first type 2 task can show it without fetching again.
            AppState.historyData = result;
            AppState.mainActivity.tabHost.setCurrentTab(0);
            this.progressDialog.dismiss();
            AppState.mainTabReady = true;
        } else if (taskType == 96) {
            AppState.resultActivity.showResults(result);
            AppState.mainActivity.tabHost.setCurrentTab(0);
            this.progressDialog.dismiss();
            AppState.mainTabReady = true;
        } else if (taskType == 1) {
            AppState.resultActivity.showResults(result);
            this.progressDialog.dismiss();
        } else if (taskType == 2) {
            // On its first run, type 2 shows the cached historyData from the type 97 step and
            // ignores its own fetched body. Later runs show the fetched body.
            if (!AppState.historyLoaded) {
                AppState.historyActivity.loadDates(AppState.historyData);
                AppState.historyLoaded = true;
            } else {
                AppState.historyActivity.loadDates(result);
            }
        } else if (taskType == 3) {
            AppState.gapActivity.loadGapData(result);
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {}

    @Override
    protected void onPreExecute() {
        // The dialog is built from AppState.appContext, which must already be set. Type 2 opens no
        // dialog, which is why its branch above never dismisses one.
        if (taskType == 99 || taskType == 98 || taskType == 97 || taskType == 96 || taskType == 1 || taskType == 3) {
            this.progressDialog = LoadingDialog.showProgress(AppState.appContext, null, null);
        }
    }
}
