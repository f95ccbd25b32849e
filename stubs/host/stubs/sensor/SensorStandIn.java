// Stand-in for the water sensor, a SimpleLink Wi-Fi device, for runs and tests under Robolectric
// only (no firmware is rebuilt). Its web server listens on 127.0.0.1 (getPort()) and is also the
// HTTP proxy for mysimplelink.net, the name of that server on the sensor's own network: runs set
// http.proxyHost/http.proxyPort to it (useAsProxy()). It answers only where the phone could reach
// it: as mysimplelink.net while the phone is on the sensor's network (apSSID), at 127.0.0.1:port
// once the sensor has joined the home network and the phone is on that one too. Pages: GET
// /param_product_version.txt and /param_cfg_result.txt (see NetworkUtil), /www/macaddr.txt and
// /www/devname.txt; POST /add_profile (see AddProfileAsyncTask) and /dummy_post_action (the user's
// settings __SL_P_UTA, __SL_P_UAE, __SL_P_UNM, applied by __SL_P_URY=1). A profile is checked
// against the home network it knows: the right SSID and key make it join (cfg result "4") and from
// then on announce itself every second to the app's UdpBcastServer on 127.0.0.1 as "name,port"
// while the phone is on the home network; a wrong key gives "1", another SSID "2".
package stubs.sensor;

import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.UdpBcastServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SensorStandIn {
    private final String apSSID, homeSSID, homeKey;
    private final HttpServer server;
    private final String mac;
    /** Every form field the sensor took, by name; its settings. */
    public final Map<String, String> received = new ConcurrentHashMap<>();
    private volatile String name, cfgResult = "0";
    private volatile boolean running = true;

    public SensorStandIn(String apSSID, String homeSSID, String homeKey) throws IOException {
        this.apSSID = apSSID;
        this.homeSSID = homeSSID;
        this.homeKey = homeKey;
        name = apSSID;
        Random random = new Random();
        mac = String.format("02:%02x:%02x:%02x:%02x:%02x", random.nextInt(256), random.nextInt(256), random.nextInt(256), random.nextInt(256), random.nextInt(256));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        Thread announcer = new Thread(this::announce, "sensor announcer");
        announcer.setDaemon(true);
        announcer.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        running = false;
        server.stop(0);
    }

    private boolean joined() {
        return cfgResult.equals("4");
    }

    private static boolean phoneOn(String ssid) {
        return NetworkUtil.getConnectedSSID(RuntimeEnvironment.getApplication()).equals(ssid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        boolean reachable = uri.getHost() == null ? joined() && phoneOn(homeSSID)
                : uri.getHost().equals("mysimplelink.net") && phoneOn(apSSID);
        Map<String, String> form = new ConcurrentHashMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        boolean post = exchange.getRequestMethod().equals("POST");
        String page = post + " " + uri.getPath(), reply = null;
        if (!reachable) {
            page = "";
        }
        if (page.equals("false /param_product_version.txt")) {
            reply = "R2.0";
        } else if (page.equals("false /param_cfg_result.txt")) {
            reply = cfgResult;
        } else if (page.equals("false /www/macaddr.txt")) {
            reply = mac;
        } else if (page.equals("false /www/devname.txt")) {
            reply = name;
        } else if (page.equals("true /add_profile") && form.containsKey("__SL_P_PDN") && form.containsKey("__SL_P_PSS")) {
            received.putAll(form);
            name = form.get("__SL_P_PDN");
            cfgResult = !form.get("__SL_P_PSS").equals(homeSSID) ? "2" : homeKey.equals(form.get("__SL_P_PKY")) ? "4" : "1";
            reply = "ok";
        } else if (page.equals("true /dummy_post_action") && !form.isEmpty()) {
            received.putAll(form);
            reply = "ok";
        }
        byte[] body = (reply == null ? (reachable ? "not found" : "unreachable") : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply != null ? 200 : reachable ? 404 : 502, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void announce() {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            while (running) {
                if (joined() && phoneOn(homeSSID)) {
                    byte[] text = (name + "," + getPort()).getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(text, text.length, InetAddress.getLoopbackAddress(), UdpBcastServer.PORT));
                }
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            // stopped
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
