package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the update server behind UpdateManager.checkUrl, on this machine. The app's URL is
 * not changed: start() points the JDK's HTTP proxy setting (http.proxyHost/http.proxyPort) at
 * this server, which answers the absolute-URI requests a proxy receives. It serves the version
 * file at /ssuBt045/version313.xml and an APK-sized file of its own making at
 * /ssuBt045/&lt;name&gt;.
 */
public final class UpdateServer {
    public static final String APK_NAME = "bt045q-update.apk";
    public static final int APK_SIZE = 256 * 1024;
    /** The APK bytes last sent. */
    public volatile byte[] sentApk;

    public final String version;
    public final String description;
    /** When true the version file is not well-formed XML. */
    public boolean broken;
    private final HttpServer server;

    private UpdateServer(String version, String description) throws IOException {
        this.version = version;
        this.description = description;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ssuBt045/version313.xml", this::versionFile);
        server.createContext("/ssuBt045/" + APK_NAME, this::apk);
        server.start();
    }

    public static UpdateServer start(String version, String description) throws IOException {
        UpdateServer updateServer = new UpdateServer(version, description);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(updateServer.server.getAddress().getPort()));
        return updateServer;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void versionFile(HttpExchange exchange) throws IOException {
        String xml = broken ? "<update><version>" + version
                : "<update><version>" + version + "</version><name>" + APK_NAME + "</name>"
                + "<url>http://updates.example/ssuBt045/" + APK_NAME + "</url>"
                + "<description>" + description + "</description></update>";
        send(exchange, xml.getBytes(StandardCharsets.UTF_8));
    }

    private void apk(HttpExchange exchange) throws IOException {
        byte[] body = new byte[APK_SIZE];
        body[0] = 'P';
        body[1] = 'K';
        for (int i = 2; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        sentApk = body;
        send(exchange, body);
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
