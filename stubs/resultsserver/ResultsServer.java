package resultsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the lottery results server, on the JDK's own HTTP server. It computes every answer
 * from a data file of settings and draws (draws.txt beside it): jlive (the server's URLs, the
 * settings and one draw), jdatelist (the draw dates in a range) and janalyze (one number's hits
 * and gaps). The app reaches it through the JVM's http.proxyHost and http.proxyPort settings, and
 * the URLs that it hands out name the host that the request came to.
 */
public class ResultsServer {

    private final Map<String, String> settings = new HashMap<>();
    /** date, six numbers, extra; oldest first. */
    private final List<String[]> draws = new ArrayList<>();
    private HttpServer server;

    public ResultsServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            int eq = line.indexOf('=');
            if (eq > 0) settings.put(line.substring(0, eq), line.substring(eq + 1));
            else draws.add(line.split("[; ]"));
        }
    }

    /** Starts on a free loopback port and returns it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/freeToto/";
        JSONObject answer;
        try {
            if (path.endsWith("/jlive")) {
                answer = live(base, query.get("d"));
            } else if (path.endsWith("/jdatelist")) {
                answer = dateList(query.getOrDefault("d", ""), query.getOrDefault("t", "99999999"));
            } else if (path.endsWith("/janalyze")) {
                answer = analyze(query.getOrDefault("n", ""));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                gzip.write(body);
            }
            body = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The URLs and settings, with the draw of the given date, or the latest when none is given. */
    private JSONObject live(String base, String date) throws JSONException {
        String[] latest = draws.get(draws.size() - 1);
        JSONObject answer = new JSONObject()
                .put("url", new JSONObject().put("jLive", base + "jlive")
                        .put("jDateList", base + "jdatelist").put("jAnalyze", base + "janalyze"))
                .put("set", new JSONObject(settings).put("regTodate", latest[0]));
        for (String[] draw : draws) {
            if (draw[0].equals(date == null ? latest[0] : date)) {
                JSONArray numbers = new JSONArray();
                for (int p = 1; p <= 7; p++) {
                    numbers.put(new JSONObject().put("p", String.valueOf(p)).put("i", draw[p]));
                }
                answer.put("result", new JSONObject().put("date", draw[0]).put("n", numbers));
            }
        }
        return answer;
    }

    /** The dates of the draws from one date to another, both included, newest first. */
    private JSONObject dateList(String from, String to) throws JSONException {
        JSONArray dates = new JSONArray();
        for (int i = draws.size() - 1; i >= 0; i--) {
            String date = draws.get(i)[0];
            if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                dates.put(new JSONObject().put("date", date));
            }
        }
        return new JSONObject().put("result", new JSONObject().put("datelist", dates));
    }

    /**
     * One number's hits as a main number and as the extra, its rank among 1-49 by total hits, the
     * draws since its last hit, the mean of its gaps, and one gapList entry per hit, newest first:
     * drawNo,date,gap,type,n1,n2,n3,n4,n5,n6,extra. A gap counts the draws since the hit before, or
     * since the first draw.
     */
    private JSONObject analyze(String n) throws JSONException {
        JSONObject result = new JSONObject();
        int number;
        try {
            number = Integer.parseInt(n);
        } catch (NumberFormatException e) {
            number = 0;
        }
        if (number >= 1 && number <= 49) {
            int[] totals = new int[50];
            int main = 0, extra = 0, lastHit = 0;
            List<String> gapList = new ArrayList<>();
            for (int i = 0; i < draws.size(); i++) {
                String[] draw = draws.get(i);
                for (int p = 1; p <= 7; p++) totals[Integer.parseInt(draw[p])]++;
                int at = Arrays.asList(draw).indexOf(String.valueOf(number));
                if (at < 0) continue;
                if (at < 7) main++; else extra++;
                gapList.add(0, (i + 1) + "," + draw[0] + "," + (i + 1 - lastHit) + "," + (at < 7 ? "Main" : "Extra")
                        + "," + String.join(",", Arrays.copyOfRange(draw, 1, 8)));
                lastHit = i + 1;
            }
            int rank = 1;
            for (int total : totals) if (total > main + extra) rank++;
            result.put("analyze", new JSONArray().put(new JSONObject()
                    .put("num", String.valueOf(number))
                    .put("hitList", "Main," + main + "|Extra," + extra)
                    .put("gapList", String.join("|", gapList))
                    .put("rank", String.valueOf(rank))
                    .put("sum_hit", String.valueOf(main + extra))
                    .put("avg_gap", main + extra == 0 ? "0" : String.valueOf((double) lastHit / (main + extra)))
                    .put("cur_gap", String.valueOf(draws.size() - lastHit))));
        }
        return new JSONObject().put("result", result);
    }
}
