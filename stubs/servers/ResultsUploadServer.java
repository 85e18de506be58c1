package servers;

// Stand-in for the SDK's results endpoint, which can't be had: a local HTTP server on 127.0.0.1
// (free port) that takes each POST of job results to /results, keeps its body in the order
// received, and answers 200 (404 for other paths, 405 for other methods). useAsResultsEndpoint()
// points the SDK at it: the system property sdk.results.url (results.JobResultsUploader).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ResultsUploadServer implements Closeable {
    private final HttpServer server;
    private final List<String> received = new ArrayList<>();

    public ResultsUploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        if (!exchange.getRequestURI().getPath().equals("/results")) {
            status = 404;
        } else if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (received) {
                received.add(body);
            }
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/results";
    }

    /** Points the SDK's results upload at this server. */
    public ResultsUploadServer useAsResultsEndpoint() {
        System.setProperty("sdk.results.url", getUrl());
        return this;
    }

    /** The bodies posted so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() {
        System.clearProperty("sdk.results.url");
        server.stop(0);
    }
}
