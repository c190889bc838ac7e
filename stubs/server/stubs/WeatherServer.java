/*
 * Stand-in (not the real service) for the weather forecast service that the app's
 * cn.com.jalrenia.issland.weather.WeatherService calls. A small HTTP server on this machine that
 * answers the forecast of a city code from a data file of forecasts it is given.
 *
 * Data file: a JSON object, city code -> list of days, today first; each day an object with
 * "date", "weather" (a condition name such as "晴"), "temp" and "wind" (see ../weather.json).
 *
 * Request:  GET <any path>?code=<city code>
 * Answer:   200 {"code": ..., "reportTime": "yyyy-MM-dd HH:mm" (now), "forecast": [days]}
 *           404 {"error": "unknown city code"} for a code the data file lacks.
 *
 * Run from the project root:  java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/server/stubs/WeatherServer.java PORT forecasts.json
 * and start the app with -Dissland.weather.url=http://127.0.0.1:PORT/weather.
 * Tests: WeatherServer.start(0, json) picks a free port; getAddress().getPort() tells which.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {

    public static void main(String[] args) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        HttpServer server = start(Integer.parseInt(args[0]), json);
        System.out.println("WeatherServer: http://127.0.0.1:" + server.getAddress().getPort() + "/weather?code=...");
    }

    /**
     * Starts the server on 127.0.0.1:port (0 = a free port) with forecastsJson as the data.
     * Stop it with stop(0).
     */
    @SuppressWarnings("unchecked")
    public static HttpServer start(int port, String forecastsJson) throws IOException {
        final Map<String, Object> forecasts = (Map<String, Object>) new Gson().fromJson(forecastsJson, Object.class);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String code = query(exchange.getRequestURI().getRawQuery(), "code");
                Object days = code == null ? null : forecasts.get(code);
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                int status;
                if (days == null) {
                    status = 404;
                    answer.put("error", "unknown city code");
                } else {
                    status = 200;
                    answer.put("code", code);
                    answer.put("reportTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    answer.put("forecast", days);
                }
                byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    static String query(String rawQuery, String name) throws IOException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
