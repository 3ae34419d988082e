/*
 * Stand-in for the web portal at urlWebPortal, with only what the client calls (WebPortalClient):
 * the health check, and the transaction sync, whose "transaction" is Base64 of the deflated JSON
 * list of stamped documents. The records received are kept in memory by reference_id.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.InflaterInputStream;

public class WebPortalServer {

    private final HttpServer server;
    private final Map<String, JsonNode> records = new ConcurrentHashMap<>();

    public WebPortalServer(int port) throws IOException {
        server = LocalServers.listen(port);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("Web portal stand-in listening on http://localhost:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The records received, by reference_id. */
    public Map<String, JsonNode> records() {
        return records;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals("/healthcheck")) {
            LocalServers.send(exchange, 200, Map.of("status", "UP"));
        } else if (method.equals("POST") && path.equals("/transaction/emeterai")) {
            JsonNode list;
            try {
                JsonNode sync = LocalServers.MAPPER.readTree(exchange.getRequestBody());
                byte[] deflated = Base64.getDecoder().decode(sync.get("transaction").textValue());
                list = LocalServers.MAPPER.readTree(new InflaterInputStream(new ByteArrayInputStream(deflated)));
                if (!list.isArray() || sync.get("channel").textValue() == null) {
                    throw new IllegalArgumentException("not a list");
                }
                for (JsonNode record : list) {
                    if (record.get("reference_id").textValue() == null) {
                        throw new IllegalArgumentException("record without reference_id");
                    }
                }
            } catch (Exception e) {
                LocalServers.send(exchange, 400, Map.of("message", "Invalid transaction"));
                return;
            }
            for (JsonNode record : list) {
                records.put(record.get("reference_id").textValue(), record);
                System.out.println("Web portal: received " + record);
            }
            LocalServers.send(exchange, 200, Map.of("message", list.size() + " transaction(s) received"));
        } else {
            LocalServers.send(exchange, 404, Map.of("message", "Not Found"));
        }
    }
}
