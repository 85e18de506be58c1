package servers;

// Stand-in for the coverage API, which can't be had: a local HTTPS server on 127.0.0.1 (free port)
// answering the two requests the Coverage tab sends to TileUrlFactory.baseUrl:
//   GET /networks?minLat=&maxLat=&minLng=&maxLng=&zoom=&networkTypes=2,3,4&networkIds=
//       -> {"content": {"networks": [{"networkId", "name", "hexColor"}, ...]}}: the operators of
//          networks.tsv seen inside the bounds with one of the types (and one of the ids, if given);
//   GET /tiles/{zoom}/{x}/{y}.png?networkTypes=2,3,4&fiveG=1&networkId=0
//       -> tile.png where such an operator (networkId 0: any) is seen inside the tile, else 404.
// Its data lies in one folder (networks.tsv, tile.png, coverage.p12: the self-signed key for
// 127.0.0.1 that the server presents). useAsCoverageApi() points the app at it: the system property
// coverage.api.url, and the JVM's trust store (javax.net.ssl.trustStore) set to coverage.p12.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CoverageServer implements Closeable {
    private static final String PASSWORD = "coverage";

    /** One line of networks.tsv: an operator network, its types and the area where it is seen. */
    private static final class Network {
        int id;
        String name;
        String color;
        List<String> types;
        double minLat, maxLat, minLng, maxLng;

        boolean seenIn(double south, double north, double west, double east) {
            return minLat <= north && maxLat >= south && minLng <= east && maxLng >= west;
        }

        boolean hasAny(List<String> wanted) {
            for (String type : wanted) if (types.contains(type)) return true;
            return false;
        }
    }

    private final File dir;
    private final List<Network> networks = new ArrayList<>();
    private final byte[] tile;
    private final HttpsServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Reads the data in [dir] and starts serving on a free port of 127.0.0.1. */
    public CoverageServer(File dir) throws Exception {
        this.dir = dir;
        for (String line : Files.readAllLines(new File(dir, "networks.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            Network n = new Network();
            n.id = Integer.parseInt(f[0]);
            n.name = f[1];
            n.color = f[2];
            n.types = Arrays.asList(f[3].split(","));
            n.minLat = Double.parseDouble(f[4]);
            n.maxLat = Double.parseDouble(f[5]);
            n.minLng = Double.parseDouble(f[6]);
            n.maxLng = Double.parseDouble(f[7]);
            networks.add(n);
        }
        tile = Files.readAllBytes(new File(dir, "tile.png").toPath());

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "coverage.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/networks", this::networks);
        server.createContext("/tiles/", this::tile);
        server.start();
    }

    public String getBaseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's coverage requests at this server and has the JVM trust its key. */
    public void useAsCoverageApi() throws Exception {
        System.setProperty("coverage.api.url", getBaseUrl());
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "coverage.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // HttpsURLConnection keeps the first default it made: hand it one from the trust store set now
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        SSLContext trust = SSLContext.getInstance("TLS");
        trust.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trust.getSocketFactory());
    }

    /** Path and query of every request answered so far, oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void networks(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        List<String> types = list(q.get("networkTypes"));
        List<String> ids = list(q.get("networkIds"));
        JSONArray found = new JSONArray();
        try {
            for (Network n : networks) {
                if (!n.seenIn(number(q, "minLat"), number(q, "maxLat"), number(q, "minLng"), number(q, "maxLng"))) continue;
                if (!types.isEmpty() && !n.hasAny(types)) continue;
                if (!ids.isEmpty() && !ids.contains(String.valueOf(n.id))) continue;
                found.put(new JSONObject().put("networkId", n.id).put("name", n.name).put("hexColor", n.color));
            }
            byte[] body = new JSONObject().put("content", new JSONObject().put("networks", found)).toString()
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, body);
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            send(exchange, 400, new byte[0]);
        }
    }

    private void tile(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String[] path = exchange.getRequestURI().getPath().split("/"); // "", tiles, zoom, x, y.png
        try {
            int zoom = Integer.parseInt(path[2]);
            int x = Integer.parseInt(path[3]);
            int y = Integer.parseInt(path[4].replace(".png", ""));
            List<String> types = new ArrayList<>(list(q.get("networkTypes")));
            if ("1".equals(q.get("fiveG"))) types.add("5");
            String networkId = q.getOrDefault("networkId", "0");
            // Web Mercator tile bounds
            double tiles = 1 << zoom;
            double west = x / tiles * 360 - 180, east = (x + 1) / tiles * 360 - 180;
            double north = latitude(y / tiles), south = latitude((y + 1) / tiles);
            for (Network n : networks) {
                if (("0".equals(networkId) || networkId.equals(String.valueOf(n.id)))
                        && n.hasAny(types) && n.seenIn(south, north, west, east)) {
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    send(exchange, 200, tile);
                    return;
                }
            }
            send(exchange, 404, new byte[0]);
        } catch (RuntimeException e) {
            send(exchange, 400, new byte[0]);
        }
    }

    private static double latitude(double yFraction) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * yFraction))));
    }

    private Map<String, String> query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().getPath() + (raw == null ? "" : "?" + URLDecoder.decode(raw, StandardCharsets.UTF_8)));
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static List<String> list(String value) {
        return value == null || value.isEmpty() ? Collections.emptyList() : Arrays.asList(value.split(","));
    }

    private static double number(Map<String, String> q, String name) {
        return Double.parseDouble(q.get(name));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
