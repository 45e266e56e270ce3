package com.solnerix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnerix.library.socket.SocketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example of com.solnerix.library.socket.SocketManager, which the app itself does not use (README):
 * connect, send a line, log the lines that come back. SocketManager dials the address written in
 * it; the setting socksProxyHost/socksProxyPort hands that connection to a small line server on
 * this machine, which answers the SOCKS handshake itself and then greets and echoes each line, so
 * nothing leaves the machine. Kept out of the plain test run:
 * mvn -B test -Dtest=SocketExample -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=1080
 */
@RunWith(RobolectricTestRunner.class)
public class SocketExample {

    @Test
    public void lines() throws Exception {
        String proxy = System.getProperty("socksProxyHost", "");
        if (!InetAddress.getByName(proxy.isEmpty() ? "0.0.0.0" : proxy).isLoopbackAddress()) {
            throw new IllegalStateException("run with -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=1080 (README)");
        }
        int port = Integer.parseInt(System.getProperty("socksProxyPort", "1080"));
        CountDownLatch connected = new CountDownLatch(1);
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName(proxy))) {
            Thread lineServer = new Thread(() -> serve(server, connected), "line-server");
            lineServer.setDaemon(true);
            lineServer.start();

            SocketManager.connectSocket();
            assertTrue("no connection", connected.await(10, TimeUnit.SECONDS));
            awaitLines(1); // the greeting; SocketManager's reader and writer are set up by now
            SocketManager.sendMsg("repair: the lift of building 3 stopped\n");
            awaitLines(2);
        }
        List<String> lines = received();
        for (String line : lines) {
            System.out.print("RECEIVED " + line);
        }
        assertTrue(lines.toString(), lines.size() == 2 && lines.get(0).contains("connected") && lines.get(1).contains("lift of building 3"));
    }

    /** Runs the main looper (where SocketManager logs) until it has logged that many lines. */
    private static void awaitLines(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (received().size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The lines SocketManager logged as received. */
    private static List<String> received() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("received_msg")) {
            out.add(item.msg);
        }
        return out;
    }

    /** SOCKS5 without authentication for one client, then the line service: a greeting, then an echo of each line. */
    private static void serve(ServerSocket server, CountDownLatch connected) {
        try (Socket client = server.accept()) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            in.readFully(new byte[in.readUnsignedByte() == 5 ? in.readUnsignedByte() : 0]); // version, methods
            out.write(new byte[]{5, 0});
            byte[] head = new byte[4]; // version, CONNECT, reserved, address type
            in.readFully(head);
            in.readFully(new byte[head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte()]);
            int wanted = in.readUnsignedShort();
            out.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, (byte) (wanted >> 8), (byte) wanted});
            out.flush();
            connected.countDown();
            PrintWriter lines = new PrintWriter(new java.io.OutputStreamWriter(out, StandardCharsets.US_ASCII), true);
            lines.println("property duty room connected");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
            for (String line; (line = reader.readLine()) != null; ) {
                lines.println("got: " + line);
            }
        } catch (Exception e) {
            // the example ends and closes the server
        }
    }
}
