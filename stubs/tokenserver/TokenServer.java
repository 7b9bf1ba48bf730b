// Stand-in for the device-token server that SendAppToken posts to, which is not to be had here: a
// plain HTTP server on loopback. It takes the form post app_id + device_token, keeps each
// registration, and answers {"status":true} for a complete one and {"status":false} otherwise.
// Start it with a port (README), then point Globals.url_gcm at http://127.0.0.1:PORT/.
package tokenserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TokenServer implements HttpHandler {
    private final HttpServer server;
    private final List<String[]> registrations = new ArrayList<>();

    public TokenServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Each kept registration as {app_id, device_token}.
     */
    public synchronized List<String[]> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String appId = form.get("app_id");
        String token = form.get("device_token");
        boolean complete = "POST".equals(exchange.getRequestMethod())
                && appId != null && !appId.isEmpty() && token != null && !token.isEmpty();
        if (complete) {
            synchronized (this) {
                registrations.add(new String[]{appId, token});
            }
        }
        byte[] body = ("{\"status\":" + complete + "}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        TokenServer tokenServer = new TokenServer(Integer.parseInt(args[0]));
        tokenServer.start();
        System.out.println("Token server on http://127.0.0.1:" + tokenServer.getPort() + "/");
    }
}
