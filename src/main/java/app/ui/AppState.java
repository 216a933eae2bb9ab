/*
 * Holds process-wide static state that the activities, the adapter and the fetch task read and
 * write: activity references, server URLs, the draw date, the cached history body, and screen and
 * logo values. applyServerConfig reads a server JSON body and updates the URLs, the draw date and
 * the ads setup. formatDrawDate turns a yyyyMMdd string into one of four display forms. The other
 * helpers read JSON strings with an empty-string fallback and paint a Drawable into a bitmap. Any
 * static field may be read before it is set, so callers depend on the activities assigning their
 * references first.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.alvilin.toto.GapActivity;
import com.alvilin.toto.HistoryActivity;
import com.alvilin.toto.MainActivity;
import com.alvilin.toto.ResultActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AppState {

    public static MainActivity     mainActivity;
    public static ResultActivity   resultActivity;
    public static HistoryActivity  historyActivity;
    public static GapActivity      gapActivity;
    public static Context          appContext;

    public static String  drawDate    = "";
    public static String  liveUrl     = "";
    public static String  dateListUrl = "";
    public static String  analyzeUrl  = "";
    public static boolean liveUrlLoaded = false;
    public static String  historyData = "";

    public static int screenWidth     = 0;
    public static int screenHeight    = 0;
    public static Bitmap logoBitmap;
    public static boolean mainTabReady;
    public static boolean historyLoaded;

    /**
     * Builds the version, platform and machine-id parameters that are added to request URLs. The
     * values are joined without URL-encoding, so a null appVersion or machineUid is sent as the
     * text "null".
     */
    public static String buildQueryString() {
        return "ver=" + appVersion + "&ide=" + platform + "&muid=" + machineUid;
    }

    /**
     * Returns "" when the object is null, when the key is absent, or when getString throws.
     * Callers can therefore test length() > 0 and never need a null check.
     */
    public static String getJsonString(JSONObject obj, String key) {
        if (obj != null && obj.has(key)) {
            try {
                return obj.getString(key);
            } catch (JSONException ex) {
                return "";
            }
        }
        return "";
    }

    /**
     * Paints the drawable stretched to fill a new width-by-height bitmap. The setBounds call
     * changes the bounds on the drawable the caller passed in, and that change stays after the
     * call.
     */
    public static Bitmap drawableToBitmap(int width, int height, Drawable drawable, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static String     serverHost;
    public static String     liveEndpoint;
    public static boolean    liveCheckPending = true;
    public static String     platform     = "android";
    public static String     appVersion;
    public static String     buildId;
    public static String     machineUid;

    /**
     * Each of jLive, jDateList and jAnalyze replaces its stored URL only when it is non-empty, so
     * missing or blank keys keep the earlier values. A parse error is printed and skips the
     * remaining steps, but assignments already made stay in place.
     */
    public static void applyServerConfig(String json) {
        try {
            JSONObject data = new JSONObject(json);
            if (data.has("url")) {
                JSONObject urls = data.getJSONObject("url");
                String liveUrl      = getJsonString(urls, "jLive");
                String dateListUrl  = getJsonString(urls, "jDateList");
                String analyzeUrl   = getJsonString(urls, "jAnalyze");
                if (liveUrl.length() > 0)      AppState.liveUrl      = liveUrl;
                if (dateListUrl.length() > 0)  AppState.dateListUrl  = dateListUrl;
                if (analyzeUrl.length() > 0)   AppState.analyzeUrl   = analyzeUrl;
            }
            if (data.has("set")) {
                JSONObject settings  = data.getJSONObject("set");
                String bannerUnitId  = getJsonString(settings, "adsAndroid");
                String drawDate      = getJsonString(settings, "regTodate");
                // mainActivity must already be set. Otherwise this throws a NullPointerException,
                // the outer catch takes it, and the drawDate update below never runs.
                if (bannerUnitId.length() > 0) mainActivity.setupAds(bannerUnitId);
                if (drawDate.length() > 0)     AppState.drawDate = drawDate;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * rawDate must have exactly 8 characters in yyyyMMdd form. Any other length, or a formatType
     * outside 0 to 3, returns "". Non-digit characters in the date throw NumberFormatException.
     */
    public static String formatDrawDate(String rawDate, int formatType) {
        // formatType: 0=short, 1=full-newline, 2=day-only, 3=detailed
        String result = "";
        if (rawDate.length() == 8) {
            // Index 0 is empty because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
            // Saturday.
            String[] DAYS  = {"", "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
            // Calendar months count from zero, so the month digits 03 become index 2.
            int month      = Integer.valueOf(rawDate.substring(4, 6)) - 1;
            int day        = Integer.valueOf(rawDate.substring(6,8));
            int year       = Integer.valueOf(rawDate.substring(0, 4));
            Calendar cal   = Calendar.getInstance();
            // clear() removes the current time of day, so getTime() gives midnight on the parsed
            // date and no fields are left over from now.
            cal.clear();
            cal.set(year, month, day);
            String dayOfWeek = DAYS[cal.get(Calendar.DAY_OF_WEEK)];
            switch (formatType) {
                case 0:
                    // Month names come from the default locale. The doubled quote prints a literal
                    // apostrophe before the two-digit year.
                    result = new SimpleDateFormat("dd MMM ''yy").format(cal.getTime());
                    break;
                case 1:
                    result = new SimpleDateFormat("dd MMM\nyyyy").format(cal.getTime());
                    break;
                case 2:
                    result = dayOfWeek;
                    break;
                case 3:
                    result = dayOfWeek + new SimpleDateFormat(", dd MMM yy").format(cal.getTime());
                    break;
            }
        }
        return result;
    }
}
