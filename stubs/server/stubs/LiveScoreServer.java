/*
 * Stand-in (not the real site) for the live-score website that the app scrapes with jsoup
 * (LiveScoreService for the match list, LiveScore for a tapped match, CustomNotificationIconAdapter
 * for the island's score refresh). A small HTTP server on this machine that renders, from a data
 * file of matches it is given, the list page and each match page in exactly the markup those
 * classes read, and serves the team logos as small solid-colour PNGs it generates.
 *
 * Data file: a JSON array of matches (see ../livescore.json), each an object with
 *   "id"           path segment of the match page (letters, digits, '-' or '_')
 *   "association", "time", "homeTeam", "guestTeam"   texts shown in the list row
 *   "score"        e.g. "2 - 1"; blank or missing = not started: the row has no score element
 *   "realscore"    optional, the score on the match page (default: "score")
 *   "homeColor", "guestColor"   optional logo colours "#RRGGBB" (default: from the team name)
 *
 * Pages:
 *   GET /                      list: #app > li.ftb-lier-base rows with .com-name, .matchstart-time,
 *                              .team-home, .score, .team-away and a.linkk[href="/live/<id>"]
 *   GET /live/<id>             match: two div.son blocks (home, guest), each with
 *                              div.team-logo > img[data-src=absolute logo address], and
 *                              div.realscore > p with the score
 *   GET /logo/<id>-home.png    the logos (and -guest.png)
 *
 * Run from the project root:  java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/server/stubs/LiveScoreServer.java PORT matches.json
 * and start the app with -Dissland.livescore.url=http://127.0.0.1:PORT (no trailing slash).
 * Tests: LiveScoreServer.start(0, json) picks a free port; getAddress().getPort() tells which.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class LiveScoreServer {

    public static void main(String[] args) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        HttpServer server = start(Integer.parseInt(args[0]), json);
        System.out.println("LiveScoreServer: http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on 127.0.0.1:port (0 = a free port) with matchesJson as the data.
     * Stop it with stop(0).
     */
    @SuppressWarnings("unchecked")
    public static HttpServer start(int port, String matchesJson) throws IOException {
        final Map<String, Map<String, Object>> matches = new LinkedHashMap<String, Map<String, Object>>();
        for (Object match : (List<Object>) new Gson().fromJson(matchesJson, Object.class)) {
            Map<String, Object> m = (Map<String, Object>) match;
            matches.put(text(m, "id"), m);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Logo addresses must be absolute: the app downloads them as they stand.
                String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
                if (path.equals("/")) {
                    send(exchange, 200, "text/html; charset=utf-8", listPage(matches).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/live/") && matches.containsKey(path.substring(6))) {
                    Map<String, Object> m = matches.get(path.substring(6));
                    send(exchange, 200, "text/html; charset=utf-8", matchPage(m, site).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/logo/") && path.endsWith("-home.png")
                        && matches.containsKey(path.substring(6, path.length() - 9))) {
                    Map<String, Object> m = matches.get(path.substring(6, path.length() - 9));
                    send(exchange, 200, "image/png", png(color(m, "homeColor", "homeTeam")));
                } else if (path.startsWith("/logo/") && path.endsWith("-guest.png")
                        && matches.containsKey(path.substring(6, path.length() - 10))) {
                    Map<String, Object> m = matches.get(path.substring(6, path.length() - 10));
                    send(exchange, 200, "image/png", png(color(m, "guestColor", "guestTeam")));
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return server;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String text(Map<String, Object> m, String key) {
        Object value = m.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String listPage(Map<String, Map<String, Object>> matches) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Live scores</title></head><body>\n");
        sb.append("<div id=\"app\"><ul class=\"ftb-lier\">\n");
        for (Map<String, Object> m : matches.values()) {
            sb.append("<li class=\"ftb-lier-base\"><a class=\"linkk\" href=\"/live/").append(esc(text(m, "id"))).append("\">");
            sb.append("<span class=\"com-name\">").append(esc(text(m, "association"))).append("</span>");
            sb.append("<span class=\"matchstart-time\">").append(esc(text(m, "time"))).append("</span>");
            sb.append("<span class=\"team-home\">").append(esc(text(m, "homeTeam"))).append("</span>");
            if (!text(m, "score").trim().isEmpty()) {
                sb.append("<span class=\"score\">").append(esc(text(m, "score"))).append("</span>");
            } else {
                sb.append("<span class=\"vs\">VS</span>");
            }
            sb.append("<span class=\"team-away\">").append(esc(text(m, "guestTeam"))).append("</span>");
            sb.append("</a></li>\n");
        }
        sb.append("</ul></div>\n</body></html>\n");
        return sb.toString();
    }

    static String matchPage(Map<String, Object> m, String site) {
        String id = esc(text(m, "id"));
        String realscore = m.containsKey("realscore") ? text(m, "realscore") : text(m, "score");
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(text(m, "homeTeam")))
                .append(" - ").append(esc(text(m, "guestTeam"))).append("</title></head><body>\n<div id=\"app\"><div class=\"match-head\">\n");
        sb.append("<div class=\"son\"><div class=\"team-logo\"><img data-src=\"").append(esc(site)).append("/logo/").append(id)
                .append("-home.png\" alt=\"\"></div><p class=\"team-name\">").append(esc(text(m, "homeTeam"))).append("</p></div>\n");
        sb.append("<div class=\"realscore\"><p>").append(esc(realscore)).append("</p><span>").append(esc(text(m, "association")))
                .append(" ").append(esc(text(m, "time"))).append("</span></div>\n");
        sb.append("<div class=\"son\"><div class=\"team-logo\"><img data-src=\"").append(esc(site)).append("/logo/").append(id)
                .append("-guest.png\" alt=\"\"></div><p class=\"team-name\">").append(esc(text(m, "guestTeam"))).append("</p></div>\n");
        sb.append("</div></div>\n</body></html>\n");
        return sb.toString();
    }

    /**
     * The logo colour: "#RRGGBB" from the data, else one made from the team name.
     */
    static int color(Map<String, Object> m, String colorKey, String teamKey) {
        String c = text(m, colorKey);
        if (c.startsWith("#") && c.length() == 7) {
            return Integer.parseInt(c.substring(1), 16);
        }
        return (text(m, teamKey).hashCode() & 0x7F7F7F) + 0x303030;
    }

    /**
     * A 64x64 PNG of one solid colour.
     */
    static byte[] png(int rgb) throws IOException {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
