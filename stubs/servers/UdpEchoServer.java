package servers;

// Stand-in for the server-response test's UDP echo server, which can't be had: a local server on
// 127.0.0.1 that sends every datagram back to its sender. Point the test at it with the config's
// server host 127.0.0.1 and the system property serverresponse.udp.port (PacketSender.serverPort).
// Two settings shape its behaviour: each echo waits delayMs, and every dropEvery-th datagram gets
// no echo (0: none dropped).

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class UdpEchoServer implements Closeable {
    private final DatagramSocket socket;
    private final int delayMs;
    private final int dropEvery;
    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "udp-echo-send");
        thread.setDaemon(true);
        return thread;
    });

    /** Binds a free port on 127.0.0.1 and starts echoing at once, dropping nothing. */
    public UdpEchoServer() throws IOException {
        this(0, 0);
    }

    /** Binds a free port on 127.0.0.1 and echoes each datagram after delayMs, but every dropEvery-th. */
    public UdpEchoServer(int delayMs, int dropEvery) throws IOException {
        this.delayMs = delayMs;
        this.dropEvery = dropEvery;
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::echo, "udp-echo");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    private void echo() {
        byte[] buffer = new byte[65507];
        long received = 0;
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                received++;
                if (dropEvery > 0 && received % dropEvery == 0) continue;
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                SocketAddress to = packet.getSocketAddress();
                sender.schedule(() -> send(data, to), delayMs, TimeUnit.MILLISECONDS);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void send(byte[] data, SocketAddress to) {
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            // The socket closed: the server has stopped.
        }
    }

    @Override
    public void close() {
        socket.close();
        sender.shutdownNow();
    }
}
