/*
 * Stand-in for the ad server, written for this project's tests and example. It is not the real
 * server: it serves the data files kept beside it (stubs/adserver/data), answers tracker and report
 * calls with 200 and logs one line per request it gets, so a run shows which trackers fired.
 *
 * Start: java stubs/adserver/AdServer.java PORT [DATA_DIR]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {

    public final HttpServer server;
    public final File dataDir;
    /** One line per request: "METHOD /path?query [body]". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public AdServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServer start(int port, String dataDir) throws IOException {
        return new AdServer(port, new File(dataDir));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the SDK's pokkt.baseUrl setting points at. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests whose line contains the given text. */
    public List<String> requestsContaining(String text) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String line : requests) {
                if (line.contains(text)) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : "")
                + (body.isEmpty() ? "" : " " + body);
        requests.add(line);
        System.out.println("[ad-server] " + line);

        int status = 200;
        byte[] data;
        String type = "application/json";
        File file = new File(dataDir, path);
        if (!file.isFile() && new File(dataDir, path + ".json").isFile()) {
            file = new File(dataDir, path + ".json");
        }
        if (file.isDirectory()) {
            // one file a screen: /api/ad?screen=X serves data/api/ad/X.json
            String screen = param(query, "screen");
            file = new File(file, screen + ".json");
            if (!file.isFile()) {
                data = ("{\"success\":false,\"message\":\"No campaign for screen " + screen + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
                send(exchange, status, type, data);
                return;
            }
        }
        if (path.startsWith("/fail")) {
            status = 500;
            data = "{}".getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            data = Files.readAllBytes(file.toPath());
            String name = file.getName();
            if (name.endsWith(".html") || name.endsWith(".js") || name.endsWith(".xml")) {
                type = name.endsWith(".html") ? "text/html" : name.endsWith(".js") ? "application/javascript" : "text/xml";
            } else if (!name.endsWith(".json")) {
                type = "application/octet-stream";
            }
            if (!type.equals("application/octet-stream")) {
                data = new String(data, StandardCharsets.UTF_8)
                        .replace("${SERVER}", "http://127.0.0.1:" + getPort())
                        .getBytes(StandardCharsets.UTF_8);
            }
        } else {
            // trackers and reports
            data = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, status, type, data);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static String param(String query, String name) {
        if (query == null) {
            return "";
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dir = args.length > 1 ? args[1] : "stubs/adserver/data";
        AdServer adServer = start(port, dir);
        System.out.println("[ad-server] serving " + new File(dir).getAbsolutePath() + " on " + adServer.getBaseUrl());
    }
}
