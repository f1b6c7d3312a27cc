// Stand-in for the app's backend, which can't be had: its REST API (the paths of
// com.jalnoria.eber.driver.api.ProviderApi, JSON or multipart/form-data bodies), the directions
// web service, uploaded pictures, and its socket.io server (location updates with ack, new trip
// requests). State and rules are in BackendState, seeded from seed.json. The rider's side is
// played through createTripRequest and cancelTrip.
// Run alone: main([httpPort [socketPort [seedFile]]]); from a test: BackendServer.start().
package backend;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final String UPDATE_LOCATION_EVENT = "update_location";
    public static final String DIRECTIONS_PATH = "maps/api/directions/json";

    private final BackendState state;
    private final HttpServer http;
    private final SocketIOServer socket;
    private final ExecutorService httpThreads = Executors.newFixedThreadPool(4);
    private final Gson gson = new Gson();
    private volatile boolean reachable = true;

    public BackendServer(Reader seed, int httpPort, int socketPort) throws IOException {
        state = new BackendState(seed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!reachable) { // as with the network down: the connection ends with no answer
                    exchange.close();
                    return;
                }
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        http.setExecutor(httpThreads);

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        socket = new SocketIOServer(config);
        socket.addEventListener(UPDATE_LOCATION_EVENT, Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                JsonObject answer = state.updateLocation(gson.toJsonTree(data).getAsJsonObject());
                if (ack.isAckRequested()) {
                    ack.sendAckData(gson.fromJson(answer, Map.class));
                }
            }
        });
    }

    /** Starts on free localhost ports with the default seed. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer(defaultSeed(), freePort(), freePort());
        server.http.start();
        server.socket.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        Reader seed = args.length > 2
                ? new InputStreamReader(new FileInputStream(new File(args[2])), StandardCharsets.UTF_8)
                : defaultSeed();
        BackendServer server = new BackendServer(seed, httpPort, socketPort);
        server.http.start();
        server.socket.start();
        System.out.println("base URL " + server.baseUrl());
        System.out.println("socket URL " + server.socketUrl());
        System.out.println("directions URL " + server.directionsUrl());
    }

    /** seed.json from the class path, else from the project directory (test sources' files are not copied). */
    private static Reader defaultSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/server/backend/seed.json"));
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public void stop() {
        socket.stop();
        http.stop(0);
        httpThreads.shutdown();
    }

    /** While false, every REST request fails as it does with no network. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** REST base URL, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socket.getConfiguration().getPort();
    }

    public String directionsUrl() {
        return baseUrl() + DIRECTIONS_PATH;
    }

    // ---------------------------------------------------------------- rider hook

    /**
     * A rider requests a trip from this driver, paying by card (payment mode 0) or cash (1): the
     * trip is stored as the driver's pending request and sent on the driver's new-request event.
     * Returns the trip id.
     */
    public String createTripRequest(String providerId, String userId, int paymentMode, double pickupLatitude,
                                    double pickupLongitude, double destinationLatitude, double destinationLongitude) {
        JsonObject request = state.createTripRequest(providerId, userId, paymentMode, pickupLatitude, pickupLongitude,
                destinationLatitude, destinationLongitude);
        socket.getBroadcastOperations().sendEvent("'get_new_request_" + providerId + "'",
                gson.fromJson(request, Map.class));
        return request.get("trip_id").getAsString();
    }

    /** The billing service charges the rider's card for a completed card trip (payment mode 0). */
    public boolean settleCardPayment(String tripId) {
        return state.settleCardPayment(tripId);
    }

    /** The rider cancels the trip; false when it is unknown or already over. */
    public boolean cancelTrip(String tripId) {
        return state.cancelTrip(tripId);
    }

    /** The last code "sent by SMS" to this phone, as the driver would read it. */
    public String sentCode(String phone) {
        return state.sentCode(phone);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] body = readAll(exchange.getRequestBody());
        if (path.equals(DIRECTIONS_PATH)) {
            sendJson(exchange, directions(query(exchange.getRequestURI().getRawQuery())));
            return;
        }
        if (path.startsWith("uploads/")) {
            byte[] file;
            synchronized (state) {
                file = state.uploads.get(path);
            }
            if (file == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "image/jpeg", file);
            }
            return;
        }
        JsonObject request = new JsonObject();
        Map<String, byte[]> files = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("boundary=")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""),
                    request, files);
        } else if (contentType != null && contentType.startsWith("application/json") && body.length > 0) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                request = json.getAsJsonObject();
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonObject answer = state.handle(path, request, files, "http://" + host + "/");
        if (answer == null) {
            send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            sendJson(exchange, answer);
        }
    }

    /** Text parts become request fields; parts with a file name are kept as files by part name. */
    private static void parseMultipart(byte[] body, String boundary, JsonObject fields, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 2 > body.length || (body[headersStart] == '-' && body[headersStart + 1] == '-')) {
                break;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            String name = headerParam(headers, "name");
            if (name != null) {
                if (headerParam(headers, "filename") != null) {
                    files.put(name, content);
                } else {
                    fields.addProperty(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase(Locale.US).startsWith("content-disposition")) {
                for (String item : line.split(";")) {
                    String[] kv = item.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(param)) {
                        return kv[1].replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- directions

    /** A straight route from origin to destination in the Directions web service's JSON shape. */
    private JsonObject directions(Map<String, String> query) {
        JsonObject r = new JsonObject();
        JsonArray routes = new JsonArray();
        r.add("routes", routes);
        if (!state.googleKey().equals(query.get("key"))) {
            r.addProperty("status", "REQUEST_DENIED");
            return r;
        }
        double[] from = latLng(query.get("origin"));
        double[] to = latLng(query.get("destination"));
        if (from == null || to == null) {
            r.addProperty("status", "INVALID_REQUEST");
            return r;
        }
        int steps = 10;
        StringBuilder points = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int k = 0; k <= steps; k++) {
            long lat = Math.round((from[0] + (to[0] - from[0]) * k / steps) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * k / steps) * 1e5);
            encode(lat - lastLat, points);
            encode(lng - lastLng, points);
            lastLat = lat;
            lastLng = lng;
        }
        double meters = haversineMeters(from, to);
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", points.toString());
        JsonObject step = new JsonObject();
        step.add("polyline", polyline);
        step.add("start_location", location(from));
        step.add("end_location", location(to));
        JsonArray stepList = new JsonArray();
        stepList.add(step);
        JsonObject leg = new JsonObject();
        leg.add("distance", textValue(String.format(Locale.US, "%.1f km", meters / 1000), Math.round(meters)));
        // Duration at an average of 40 km/h.
        long seconds = Math.round(meters / (40 / 3.6));
        leg.add("duration", textValue((seconds / 60) + " mins", seconds));
        leg.add("start_location", location(from));
        leg.add("end_location", location(to));
        leg.add("steps", stepList);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", polyline.deepCopy());
        routes.add(route);
        r.addProperty("status", "OK");
        return r;
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double haversineMeters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static JsonObject location(double[] point) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", point[0]);
        o.addProperty("lng", point[1]);
        return o;
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    // ---------------------------------------------------------------- plumbing

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    private void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // ---------------------------------------------------------------- admin side and push messages

    /** The admin approves or declines the driver, who is sent a push; false for an unknown driver. */
    public boolean approveProvider(String providerId, boolean approved) {
        return state.approve(providerId, approved);
    }

    /**
     * The push messages sent to this driver (approval, a rider's cancel) since the last call, in
     * order: each the data a push carries, for the app's messaging service.
     */
    public java.util.List<Map<String, String>> takePushes(String providerId) {
        return state.takePushes(providerId);
    }

    /** A copy of the driver's record (its last reported location included), or null. */
    public JsonObject provider(String providerId) {
        return state.provider(providerId);
    }

    /** The admin changes a setting (e.g. android_provider_app_version_code). */
    public void setSetting(String key, String value) {
        state.setSetting(key, value);
    }

    /** The trip as the backend keeps it (its status, payment and rating fields), for a run to look at. */
    public Map<String, Object> trip(String tripId) {
        return gson.fromJson(state.trip(tripId), Map.class);
    }
}
