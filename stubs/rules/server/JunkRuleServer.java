/*
 * Stand-in for the junk-rule server that CleanRuleClient asks (the real one can't be had). A small HTTP server on this
 * machine (JDK com.sun.net.httpserver): a GET or POST of /ops/cleanRule/all is answered with the JSON data file
 * ({"data":[AppJunkRule...]}, the shape CleanRuleClient parses), read again on every request so edits show at once.
 * The app asks it at the address of res/values/config.xml (junk_rule_url). Run from the project root:
 *     java stubs/rules/server/JunkRuleServer.java [port] [data file]
 * (defaults: 8765 and stubs/rules/server/junk_rules.json).
 */
package rules.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class JunkRuleServer {
    public static final String RULES_PATH = "/ops/cleanRule/all";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/rules/server/junk_rules.json");
        if (!Files.isReadable(data)) {
            throw new IOException("No rule data file at " + data.toAbsolutePath());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(RULES_PATH, exchange -> answer(exchange, data));
        server.start();
        System.out.println("Junk-rule server: http://localhost:" + port + RULES_PATH + " serves " + data);
    }

    /** The rules for GET and POST (the POST body, the app's request params, is read and not needed); 405 otherwise. */
    private static void answer(HttpExchange exchange, Path data) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
        }
        String method = exchange.getRequestMethod();
        System.out.println(method + " " + exchange.getRequestURI());
        if (!RULES_PATH.equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
        } else if (!"GET".equals(method) && !"POST".equals(method)) {
            exchange.sendResponseHeaders(405, -1);
        } else {
            byte[] rules = Files.readAllBytes(data);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, rules.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(rules);
            }
        }
        exchange.close();
    }
}
