/*
 * The constructor loads /data/server.json, copies its volunteers into a list and seeds one search
 * count per AED and hospital place, keyed by type plus POI id, then serves every path through
 * handle. handle joins method and path into a route, parses a JSON body for any method but GET,
 * and asks answer for the reply. A null reply, or a RuntimeException while answering, becomes a
 * 404 with no body; any other reply becomes a 200 with JSON. State lives in two concurrent maps:
 * countFuzzySearch raises the counts that popular ranks, and POST /mayday adds records that the
 * PUT routes and reportRescueDone change in place.
 */
package cn.com.telnolor.mayday.server;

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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's own server (the fixed https hosts under .example, which resolve nowhere).
 * It answers each route the app calls from the places in stubs/data/server.json, computing every
 * answer from the request: distances are great-circle metres from the request's coordinate,
 * around-searches keep what lies within the radius, nearest first; maydays are kept with their
 * position, phone and status. Point the app at url() with the system property mayday.server.
 */
public class MaydayServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /** A mayday's AED places and volunteers are those within these radii of its position. */
    private static final int MAYDAY_AED_RADIUS = 2000;
    private static final int MAYDAY_VOLUNTEER_RADIUS = 1000;
    /** Walking metres per minute, the app's own walking speed. */
    private static final int WALKING_SPEED = 150;

    private final HttpServer http;
    private final JsonNode data;
    private final List<JsonNode> volunteers = new ArrayList<>();
    private final Map<String, Integer> searches = new ConcurrentHashMap<>();
    private final Map<Integer, ObjectNode> maydays = new ConcurrentHashMap<>();
    private final AtomicInteger lastMaydayId = new AtomicInteger();

    private MaydayServer(int port) throws IOException {
        try (InputStream in = MaydayServer.class.getResourceAsStream("/data/server.json")) {
            data = JSON.readTree(in);
        }
        data.get("volunteers").forEach(volunteers::add);
        for (String type : new String[]{"AED", "HOSPITAL"}) {
            for (JsonNode place : places(type)) {
                searches.put(type + place.get("amapPoiId").asText(), place.get("searches").asInt());
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static MaydayServer start(int port) throws IOException {
        return new MaydayServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** What the volunteers' side reports when the rescue is done; the app never sends it. */
    public void reportRescueDone(int maydayId) {
        maydays.get(maydayId).put("status", "WAITING_FOR_CONFIRMATION_TO_COMPLETE");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonNode body = route.startsWith("GET") ? null : JSON.readTree(exchange.getRequestBody());
        JsonNode answer;
        try {
            answer = answer(route, path, body);
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0] : JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one request, or null for an unknown route or record. */
    private JsonNode answer(String route, String[] path, JsonNode body) {
        switch (route) {
            case "POST /aed/location/around":
                return envelope(around(places("AED"), body, "aed"));
            case "POST /hospital/around":
                return envelope(JSON.createObjectNode().set("hospitalLocationResource", around(places("HOSPITAL"), body, "hospital")));
            case "POST /volunteer/location/around":
                return envelope(JSON.createObjectNode().set("volunteerLocationResource", around(volunteers, body, "volunteer")));
            case "POST /aed/getPopularSearch":
            case "POST /hospital/getPopularSearch":
                return envelope(popular(body.get("type").asText(), body.get("topNum").asInt()));
            case "POST /aed/countFuzzySearch":
                for (JsonNode poiId : body.get("poiIds")) {
                    searches.merge(body.get("type").asText() + poiId.asText(), 1, Integer::sum);
                }
                return envelope(null);
            case "POST /mayday":
                return envelope(createMayday(body));
            case "PUT /mayday/continueMayday":
                return setStatus(body, "PROCESSING");
            case "PUT /mayday/complete/confirm":
                return setStatus(body, "COMPLETED");
            case "GET /volunteer/getTrainingType":
                return envelope(data.get("training"));
            default:
                break;
        }
        if (route.startsWith("GET /aed/aMapPoiId/") && path.length == 4) {
            for (JsonNode place : places("AED")) {
                if (place.get("amapPoiId").asText().equals(path[3])) {
                    return envelope(aeds(place));
                }
            }
            return envelope(JSON.createArrayNode());
        }
        if (route.startsWith("GET /aed/") && path.length == 3) {
            for (JsonNode place : places("AED")) {
                for (JsonNode aed : aeds(place)) {
                    if (aed.get("id").asText().equals(path[2])) {
                        return aed;
                    }
                }
            }
            return null;
        }
        if (route.startsWith("GET /mayday/") && path.length == 3) {
            return envelope(maydayStatus(maydays.get(Integer.valueOf(path[2]))));
        }
        return null;
    }

    private static ObjectNode envelope(JsonNode payload) {
        ObjectNode envelope = JSON.createObjectNode().put("code", 0);
        return payload == null ? envelope : envelope.set("data", payload);
    }

    private JsonNode places(String type) {
        return data.get("AED".equals(type) ? "aedPlaces" : "hospitals");
    }

    /**
     * The records of the kind (aed, hospital or volunteer) within the request's radius of its
     * coordinate and, when it names one, of its status.
     */
    private ArrayNode around(Iterable<JsonNode> records, JsonNode body, String kind) {
        JsonNode coordinate = body.get("coordinate");
        return near(records, coordinate.get("latitude").asDouble(), coordinate.get("longitude").asDouble(),
                body.get("radius").asInt(), body.path("status").asText(null), kind);
    }

    /** The records within the radius, nearest first, each with its coordinate and distance. */
    private ArrayNode near(Iterable<JsonNode> records, double latitude, double longitude, int radius,
                           String status, String kind) {
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode record : records) {
            int distance = (int) Math.round(metres(latitude, longitude,
                    record.get("latitude").asDouble(), record.get("longitude").asDouble()));
            if (distance > radius || status != null && !status.equals(record.path("status").asText())) {
                continue;
            }
            ObjectNode item = record.deepCopy();
            item.remove(List.of("latitude", "longitude", "searches", "aeds"));
            item.put("distance", distance).set("coordinate", coordinate(record));
            if (kind.equals("aed")) {
                ArrayNode aeds = aeds(record);
                item.put("aedCount", aeds.size()).put("aedNumbers", aeds.size()).set("aedResources", aeds);
            } else if (kind.equals("hospital")) {
                item.put("distance", String.valueOf(distance)).put("telephone", record.path("telephone").asText(""));
            } else {
                // read both as a volunteer's place (id, name, phone) and as a volunteer
                item.put("id", record.get("volunteerId").asInt()).put("name", record.get("volunteerName").asText())
                        .put("phone", record.get("volunteerPhone").asText())
                        .put("walkTime", String.valueOf(distance / WALKING_SPEED));
            }
            found.add(item);
        }
        found.sort(Comparator.comparingInt(item -> item.get("distance").asInt()));
        return JSON.createArrayNode().addAll(found);
    }

    /** A place's AEDs, each with its place's POI id and its opening hours, one entry a day. */
    private ArrayNode aeds(JsonNode place) {
        ArrayNode aeds = JSON.createArrayNode();
        for (JsonNode source : place.get("aeds")) {
            ObjectNode aed = ((ObjectNode) source.deepCopy()).put("amapPoiId", place.get("amapPoiId").asText())
                    .put("status", place.get("status").asText());
            ArrayNode openTime = aed.putArray("openTime");
            for (int day = 0; day < WEEK.length; day++) {
                String[] hours = source.get("hours").get(day).asText().split("-");
                openTime.addObject().put("id", aed.get("id").asInt() * 10 + day).put("aedId", aed.get("id").asInt())
                        .put("dayOfWeek", WEEK[day]).put("openTime", hours[0]).put("closeTime", hours[1]);
            }
            aed.remove("hours");
            aeds.add(aed);
        }
        return aeds;
    }

    /** The topNum most searched places of the type, most searched first; unsearched ones left out. */
    private ObjectNode popular(String type, int topNum) {
        List<JsonNode> ranked = new ArrayList<>();
        places(type).forEach(ranked::add);
        ranked.removeIf(place -> searches.get(type + place.get("amapPoiId").asText()) == 0);
        ranked.sort(Comparator.comparing(place -> -searches.get(type + place.get("amapPoiId").asText())));
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode poiLocations = answer.putArray("poiLocations");
        for (JsonNode place : ranked.subList(0, Math.min(topNum, ranked.size()))) {
            poiLocations.addObject().put("locationName", place.path("locationName").asText(place.path("name").asText()))
                    .put("locationPoiId", place.get("amapPoiId").asText()).set("coordinate", coordinate(place));
        }
        return answer;
    }

    private ObjectNode createMayday(JsonNode body) {
        int maydayId = lastMaydayId.incrementAndGet();
        JsonNode coordinate = body.get("coordinate");
        ObjectNode mayday = JSON.createObjectNode().put("status", "CREATED")
                .put("requestPhone", body.get("requestorPhone").asText())
                .put("latitude", coordinate.get("latitude").asText())
                .put("longitude", coordinate.get("longitude").asText());
        maydays.put(maydayId, mayday);
        ObjectNode answer = JSON.createObjectNode().put("maydayId", maydayId);
        answer.set("volunteerList", maydayStatus(mayday).get("maydayVolunteers"));
        return answer;
    }

    /** A mayday as it stands, with the AED places and volunteers now near its position. */
    private ObjectNode maydayStatus(ObjectNode mayday) {
        double latitude = mayday.get("latitude").asDouble();
        double longitude = mayday.get("longitude").asDouble();
        ObjectNode status = mayday.deepCopy();
        status.set("maydayAedLocations", near(places("AED"), latitude, longitude, MAYDAY_AED_RADIUS, null, "aed"));
        return status.set("maydayVolunteers", near(volunteers, latitude, longitude, MAYDAY_VOLUNTEER_RADIUS, null, "volunteer"));
    }

    private JsonNode setStatus(JsonNode body, String status) {
        maydays.get(body.get("maydayId").asInt()).put("status", status);
        return JSON.createObjectNode().put("resultCode", 0).put("message", status);
    }

    private static ObjectNode coordinate(JsonNode record) {
        return JSON.createObjectNode().put("latitude", record.get("latitude").asText())
                .put("longitude", record.get("longitude").asText());
    }

    /** Great-circle distance in metres on the mean Earth sphere (haversine). */
    static double metres(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }
}
