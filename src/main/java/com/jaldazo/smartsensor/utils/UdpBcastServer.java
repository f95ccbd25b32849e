package com.jaldazo.smartsensor.utils;

import org.json.JSONObject;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;

/**
 * Listens on UDP port PORT for the announcement a configured sensor sends once it is on the home
 * network. An announcement is the ASCII text "name" or "name,port": the sensor's device name and,
 * when its web server is not on port 80, that server's port. Each one sets
 * NetworkUtil.UdpBcastFound and goes to pingDeviceFetched as device JSON: name, host (the sender's
 * address, with ":port" when given) and age 0.
 * <p>
 * udpBcastServerRunnable listens until its thread is interrupted. One server listens at a time:
 * a newly started one closes the one before it.
 */
public class UdpBcastServer {
    public static final int PORT = 1501;
    private static DatagramChannel listening;
    private final Ping.PingCallback callback;

    public UdpBcastServer(Ping.PingCallback callback) {
        this.callback = callback;
    }

    public Runnable udpBcastServerRunnable = new Runnable() {
        @Override
        public void run() {
            DatagramChannel channel = null;
            try {
                channel = open();
                ByteBuffer buffer = ByteBuffer.allocate(512);
                while (!Thread.currentThread().isInterrupted()) {
                    buffer.clear();
                    InetSocketAddress from = (InetSocketAddress) channel.receive(buffer);
                    String[] text = new String(buffer.array(), 0, buffer.position(), "US-ASCII").trim().split(",");
                    if (text[0].length() == 0) {
                        continue;
                    }
                    String host = from.getAddress().getHostAddress() + (text.length > 1 ? ":" + text[1].trim() : "");
                    NetworkUtil.UdpBcastFound = true;
                    callback.pingDeviceFetched(new JSONObject().put("name", text[0]).put("host", host).put("age", 0));
                }
            } catch (ClosedChannelException | InterruptedException e) {
                // stopped: interrupted, or a newer server took the port over
            } catch (Exception e) {
                callback.pingFailed(e.toString());
            } finally {
                try {
                    if (channel != null) {
                        channel.close();
                    }
                } catch (Exception e) {
                    // already closed
                }
            }
        }
    };

    /**
     * Closes the server listening before and binds the port, waiting up to 2 s for it to be freed.
     */
    private static DatagramChannel open() throws Exception {
        synchronized (UdpBcastServer.class) {
            if (listening != null) {
                listening.close();
            }
            for (int i = 0; ; i++) {
                DatagramChannel channel = DatagramChannel.open();
                try {
                    channel.socket().bind(new InetSocketAddress(PORT));
                    return listening = channel;
                } catch (BindException e) {
                    channel.close();
                    if (i == 20) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }
    }
}
