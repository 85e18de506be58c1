package servers;

// Stand-in for the speed test's servers (latency, download and upload endpoints), which can't be
// had: a local HTTP server on 127.0.0.1 (free port). GET /latency answers at once with an empty
// body; GET /download?bytes=N sends N bytes; POST /upload reads the body and answers with the
// number of bytes it read (header Upload-Bytes). Downloads and uploads move at most rateKbps
// kilobits per second, so two rates give two measured speeds. useAsSpeedTestServer() points the
// SDK's speed test at it (the system property speedtest.server.url).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class SpeedTestServer implements Closeable {
    private final HttpServer server;
    private volatile int rateKbps;

    /** Binds a free port on 127.0.0.1 and serves at once, moving data at rateKbps kbit/s. */
    public SpeedTestServer(int rateKbps) throws IOException {
        this.rateKbps = rateKbps;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/latency", exchange -> reply(exchange, new byte[0]));
        server.createContext("/download", this::download);
        server.createContext("/upload", this::upload);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "speedtest-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The base URL of the server, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setRateKbps(int rateKbps) {
        this.rateKbps = rateKbps;
    }

    /** Points the SDK's speed test at this server. */
    public SpeedTestServer useAsSpeedTestServer() {
        System.setProperty("speedtest.server.url", getUrl());
        return this;
    }

    private void download(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        long size = query != null && query.startsWith("bytes=") ? Long.parseLong(query.substring(6)) : 0L;
        exchange.sendResponseHeaders(200, size);
        byte[] chunk = new byte[4096];
        long start = System.nanoTime();
        long sent = 0;
        try (OutputStream out = exchange.getResponseBody()) {
            while (sent < size) {
                int n = (int) Math.min(chunk.length, size - sent);
                out.write(chunk, 0, n);
                out.flush();
                sent += n;
                pace(start, sent);
            }
        } catch (IOException e) {
            // The client stopped reading: its measurement is over.
        }
        exchange.close();
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] buffer = new byte[4096];
        long start = System.nanoTime();
        long read = 0;
        try (InputStream in = exchange.getRequestBody()) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                read += n;
                pace(start, read);
            }
        }
        // The count travels in a header: a reply in one packet, with no wait on the client's
        // delayed acknowledgement of a separate body.
        exchange.getResponseHeaders().set("Upload-Bytes", Long.toString(read));
        reply(exchange, new byte[0]);
    }

    // Sleeps until `bytes` may have moved at rateKbps since start.
    private void pace(long start, long bytes) {
        long dueNanos = bytes * 8L * 1_000_000L / Math.max(1, rateKbps);
        long waitMs = (dueNanos - (System.nanoTime() - start)) / 1_000_000L;
        if (waitMs > 0) {
            try {
                Thread.sleep(waitMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
