/*
 * Stand-in for the virtual-desktop manager (the server that commands the hypervisors).
 * The real manager is not rebuilt here: this small HTTP server only answers the calls
 * the dashboard makes, with data read from stubs/manager.json plus the tasks posted to it.
 */
package standin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ManagerStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    private final JsonNode data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<JsonNode> tasks = new ArrayList<>();
    private final AtomicInteger taskCounter = new AtomicInteger();

    private ManagerStandIn(int port, JsonNode data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static ManagerStandIn start(int port, Path dataFile) throws IOException {
        return new ManagerStandIn(port, MAPPER.readTree(dataFile.toFile()));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<JsonNode> getTasks() {
        synchronized (tasks) {
            return new ArrayList<>(tasks);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, message("method not allowed: " + ex.getRequestMethod()));
                return;
            }
            String text;
            try (InputStream in = ex.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonNode body;
            try {
                body = MAPPER.readTree(text);
                if (body == null || body.isMissingNode()) throw new IOException("empty body");
            } catch (IOException e) {
                System.out.println("call " + path + " with a body that is not JSON");
                send(ex, 400, message("Body is not valid JSON: " + e.getMessage()));
                return;
            }
            System.out.println("call " + path + " "
                    + ("login".equals(path) ? "{user=" + body.path("user").asText() + "}" : body.toString()));
            try {
                answer(ex, path, body);
            } catch (RuntimeException e) {
                send(ex, 500, message(e.toString()));
            }
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String path, JsonNode body) throws IOException {
        if ("login".equals(path)) {
            JsonNode password = data.path("users").get(body.path("user").asText());
            if (password != null && body.has("password") && password.asText().equals(body.get("password").asText())) {
                String id = UUID.randomUUID().toString();
                sessions.add(id);
                send(ex, 200, message(id));
            } else {
                send(ex, 401, message("Wrong user or password"));
            }
            return;
        }
        switch (path) {
            case "tasks/create", "tasks/list", "hosts/list", "hosts/info", "guests/list", "guests/info",
                 "dpolicies/list", "pools/list", "templates/list", "volumes/list" -> { }
            default -> {
                send(ex, 404, message("unknown call: " + path));
                return;
            }
        }
        if (!hasSession(ex)) {
            send(ex, 401, message("No valid session"));
            return;
        }
        switch (path) {
            case "tasks/create" -> {
                if (!body.isObject()) {
                    send(ex, 400, message("A task must be a JSON object"));
                    return;
                }
                String id = "task-" + taskCounter.incrementAndGet();
                ObjectNode task = ((ObjectNode) body).put("id", id);
                synchronized (tasks) {
                    tasks.add(task);
                }
                send(ex, 200, message(id));
            }
            case "tasks/list" -> {
                ArrayNode list = MAPPER.createArrayNode();
                getTasks().forEach(list::add);
                send(ex, 200, list);
            }
            case "hosts/info" -> info(ex, "host_info", body.path("host_id").asText(), "Unknown host: ");
            case "guests/info" -> info(ex, "guest_info", body.path("guest_id").asText(), "Unknown guest: ");
            default -> { // the */list calls: "hosts/list" -> data "hosts"
                String key = path.substring(0, path.indexOf('/'));
                JsonNode list = data.get(key);
                if (list == null) send(ex, 500, message("No \"" + key + "\" in the data file"));
                else send(ex, 200, list);
            }
        }
    }

    private void info(HttpExchange ex, String key, String id, String unknown) throws IOException {
        JsonNode info = data.path(key).get(id);
        if (info == null) send(ex, 404, message(unknown + id));
        else send(ex, 200, info);
    }

    private boolean hasSession(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String c = cookie.trim();
                if (c.startsWith("session=") && sessions.contains(c.substring("session=".length()))) return true;
            }
        }
        return false;
    }

    private static ObjectNode message(String text) {
        return MAPPER.createObjectNode().put("message", text);
    }

    private static void send(HttpExchange ex, int status, JsonNode json) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(json);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataFile = Path.of(args.length > 1 ? args[1] : "stubs/manager.json");
        ManagerStandIn standIn = start(port, dataFile);
        System.out.println("Manager stand-in listening on http://127.0.0.1:" + standIn.getPort() + "/");
    }
}
