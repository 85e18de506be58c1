package servers;

// Stand-in for a video host, which can't be had: a local HTTP server on 127.0.0.1 (free port)
// that serves the media files of one folder (GET /<name>, with a byte range if asked) at most
// rateKbps kilobits per second, so two rates give two measured loads. Its data is media/test.mp3,
// the only media file on this machine. The video test's config names the file's URL as its video.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class MediaFileServer implements Closeable {
    private final HttpServer server;
    private final File dir;
    private final int rateKbps;

    /** Serves the files of dir on a free port of 127.0.0.1 at rateKbps kbit/s. */
    public MediaFileServer(File dir, int rateKbps) throws IOException {
        this.dir = dir;
        this.rateKbps = rateKbps;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "media-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The URL of the file name, e.g. http://127.0.0.1:40123/test.mp3. */
    public String urlOf(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(dir, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int from = 0;
        int to = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) to = Math.min(to, Integer.parseInt(bounds[1]));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        long start = System.nanoTime();
        try (OutputStream out = exchange.getResponseBody()) {
            for (int sent = 0; sent < to - from + 1; ) {
                int n = Math.min(1024, to - from + 1 - sent);
                out.write(data, from + sent, n);
                sent += n;
                long dueNanos = sent * 8_000_000L / rateKbps;
                long waitNanos = dueNanos - (System.nanoTime() - start);
                if (waitNanos > 0) Thread.sleep(waitNanos / 1_000_000L, (int) (waitNanos % 1_000_000L));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
