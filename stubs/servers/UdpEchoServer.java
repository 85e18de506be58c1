package servers;

// Stand-in for the server-response test's UDP echo server, which can't be had: a local server on
// 127.0.0.1 that sends every datagram back to its sender. Point the test at it with the config's
// server host 127.0.0.1 and the system property serverresponse.udp.port (PacketSender.serverPort).

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class UdpEchoServer implements Closeable {
    private final DatagramSocket socket;

    /** Binds a free port on 127.0.0.1 and starts echoing on a daemon thread. */
    public UdpEchoServer() throws IOException {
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
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                socket.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
