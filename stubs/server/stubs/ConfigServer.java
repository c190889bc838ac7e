/*
 * Stand-in for the app-config server that SplashActivity.getServerIsAd reads (Constant.APP_SERVER_URL).
 * It serves one JSON document, with the fields "ad" ("true" or anything else) and "noadvalue"
 * (a versionCode as text), at /config.json. JDK only.
 *
 * Run:   java stubs/server/stubs/ConfigServer.java PORT FILE.json
 *        and start the app with -Dissland.config.url=<the address it prints>.
 * Tests: HttpServer server = ConfigServer.start(0, json);
 *        Constant.APP_SERVER_URL = ConfigServer.url(server);
 *        ... server.stop(0);
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigServer {

    public static final String PATH = "/config.json";

    /**
     * Starts serving json at /config.json on the loopback interface. Port 0 picks any free port;
     * the port in use is server.getAddress().getPort().
     */
    public static HttpServer start(int port, String json) throws IOException {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String method = exchange.getRequestMethod();
                    if (!PATH.equals(exchange.getRequestURI().getPath())) {
                        exchange.sendResponseHeaders(404, -1);
                    } else if ("GET".equals(method)) {
                        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                        exchange.sendResponseHeaders(200, body.length);
                        OutputStream out = exchange.getResponseBody();
                        out.write(body);
                        out.close();
                    } else if ("HEAD".equals(method)) {
                        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                        exchange.sendResponseHeaders(200, -1);
                    } else {
                        exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                        exchange.sendResponseHeaders(405, -1);
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * The address of the document, the value for Constant.APP_SERVER_URL.
     */
    public static String url(HttpServer server) {
        InetAddress address = server.getAddress().getAddress();
        String host = address.getHostAddress();
        if (address instanceof Inet6Address) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + server.getAddress().getPort() + PATH;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/stubs/ConfigServer.java PORT FILE.json");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        HttpServer server = start(port, json);
        System.out.println("serving " + args[1] + " at " + url(server));
    }
}
