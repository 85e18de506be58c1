package servers;

// Stand-in for the SDK's config endpoint, which can't be had: a local HTTP server on 127.0.0.1
// (free port) that answers each GET of /config with the body last set (404 while none is set, and
// for other paths). useAsConfigEndpoint() points the SDK at it: the system property sdk.config.url
// (sdkcore.ConfigUpdater).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ConfigServer implements Closeable {
    private final HttpServer server;
    private volatile String body;

    public ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String served = body;
        if (served == null || !exchange.getRequestURI().getPath().equals("/config")) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = served.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /** The body served from now on; null serves 404. */
    public ConfigServer serve(String body) {
        this.body = body;
        return this;
    }

    /** Points the SDK's config update at this server. */
    public ConfigServer useAsConfigEndpoint() {
        System.setProperty("sdk.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/config");
        return this;
    }

    @Override
    public void close() {
        System.clearProperty("sdk.config.url");
        server.stop(0);
    }
}
