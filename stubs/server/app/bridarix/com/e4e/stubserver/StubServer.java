package app.bridarix.com.e4e.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the school's backend server: serves the paths of E4EService and of AppConfig's
 * URLs from a {@link Store}. It checks logins and bearer tokens like the real server would.
 * Run alone with main(port); tests use start(0), url() and stop().
 */
public class StubServer {

    interface Handler {
        Reply handle(Request request);
    }

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    /** Chat sessions (by bearer token): the user whose conversation was opened last, the last message id delivered. */
    private final Map<String, String> chatUsers = new HashMap<>();
    private final Map<String, Integer> chatDelivered = new HashMap<>();
    /** Answers wait while a test holds it (see hold()); the requests that come in meanwhile are counted. */
    private volatile CountDownLatch held = new CountDownLatch(0);
    private final AtomicInteger heldRequests = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        System.out.println("Stub server at " + start(Integer.parseInt(args[0])).url());
    }

    /** Starts on the port given; 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        routes.put("POST /oauth/token", this::token);
        routes.put("POST /authentication/student.ent/mobileApp.ent", authorized(this::userData));
        routes.put("GET /authentication/student.ent/validity.ent", authorized(r -> validity(r, "students")));
        routes.put("GET /authentication/parent.ent/validity.ent", authorized(r -> validity(r, "parents")));
        routes.put("GET /account.ent/Branch.ent", r -> ofAccount(r, "branches"));
        routes.put("GET /subscription.ent", r -> ofAccount(r, "reports"));
        routes.put("GET /authentication/tag.ent", authorized(r -> found(field(
                store.find("schools", "id", r.params.get("schoolId")), "tags"))));
        routes.put("GET /authentication/bus.ent/studentSettings.ent", authorized(this::studentBusSettings));
        routes.put("GET /authentication/bus.ent/location.ent/*", authorized(this::busLocation));
        routes.put("POST /authentication/bus.ent/homeLocation.ent", authorized(this::homeLocation));
        routes.put("GET /authentication/bus.ent/rideChange.ent", authorized(this::rideChanges));
        routes.put("POST /authentication/bus.ent/rideChange.ent", authorized(this::requestRideChange));
        routes.put("DELETE /authentication/bus.ent/rideChange.ent", authorized(this::cancelRideChange));
        // class cameras, food menu, permission notes, chat
        routes.put("GET /camera.ent", r -> Reply.ok(ofUser("cameras", r.params.get("id"))));
        routes.put("GET /authentication/foodMenu.ent", authorized(this::foodMenu));
        routes.put("GET /authentication/permissionNote.ent", authorized(this::permissionNotes));
        routes.put("PUT /authentication/permissionNote.ent/receiver.ent", authorized(this::answerPermissionNote));
        routes.put("GET /authentication/chat.ent", authorized(this::chatMessages));
        routes.put("POST /authentication/chat.ent", authorized(this::sendChatMessage));
        routes.put("GET /authentication/medicalRecord.ent/list.ent", authorized(r -> Reply.ok(
                store.medicalRecordsOf(store.find("students", "id", r.params.get("studentId"))))));
        routes.put("GET /authentication/medicalRecord.ent", authorized(r -> found(
                store.medicalRecord(Integer.parseInt(r.params.get("id"))))));
        routes.put("POST /authentication/medication.ent", authorized(r -> Reply.ok(store.addMedication(
                store.find("students", "userId", r.params.get("userId")), parse(r.body)))));
        routes.put("PUT /authentication/medication.ent", authorized(r -> found(store.updateMedication(
                Integer.parseInt(r.params.get("medicalRecordId")), parse(r.body)))));
        routes.put("DELETE /authentication/medication.ent", authorized(r -> found(store.deleteMedication(
                Integer.parseInt(r.params.get("medicalRecordId")), Integer.parseInt(r.params.get("id"))))));
        routes.put("GET /authentication/medicine.ent", authorized(r -> Reply.ok(store.list("medicines"))));
        routes.put("GET /authentication/lookup.ent/instructions.ent", authorized(r -> Reply.ok(store.list("instructions"))));
        routes.put("GET /authentication/lookup.ent/dosageTypes.ent", authorized(r -> Reply.ok(store.list("dosageTypes"))));
        routes.put("POST /authentication/checkup.ent", authorized(r -> {
            store.list("checkupRequests").add(parse(r.body));
            return Reply.ok(parse(r.body));
        }));
        routes.put("GET /files/health_policy.pdf", r -> new Reply(200, "%PDF-1.4 E4E School health policy"));
        NoticeRoutes.add(routes, store, this::url);
        ProfileRoutes.add(routes, store, this::url);
        routes.put("POST /authentication/authenticator.ent", authorized(this::authenticator));
        // the main screen: the account's health policy, pointing at its file on this server
        routes.put("GET /authentication/account.ent/healthPolicy.ent", authorized(this::healthPolicy));

        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Holds every answer back until the latch returned is counted down: a late answer. */
    public CountDownLatch hold() {
        heldRequests.set(0);
        held = new CountDownLatch(1);
        return held;
    }

    /** How many requests came in since hold(), each waiting for its latch. */
    public int heldRequests() {
        return heldRequests.get();
    }

    /** The named list of the data, for tests to read and change. */
    public JsonArray list(String name) {
        return store.list(name);
    }

    // OAuth token endpoint: password and refresh_token grants, parameters in the query or form.
    private Reply token(Request request) {
        String grant = request.params.get("grant_type");
        if ("password".equals(grant)) {
            JsonObject login = store.login(request.params.get("username"), request.params.get("password"));
            return login == null ? Reply.error(400, "invalid_grant", "Bad credentials")
                    : Reply.ok(store.issueTokens(login.get("username").getAsString(), null));
        }
        if ("refresh_token".equals(grant)) {
            String refreshToken = request.params.get("refresh_token");
            String username = store.usernameOfRefreshToken(refreshToken);
            return username == null ? Reply.error(400, "invalid_grant", "Invalid refresh token")
                    : Reply.ok(store.issueTokens(username, refreshToken));
        }
        return Reply.error(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
    }

    // Access codes: operationId 1 tells whom a code of the account registers ({name, id}, and the
    // relation of a parent); 2 makes that person's login from the registration form and answers with
    // its user data. A refused registration has an empty body and the reason in the "err" header.
    private Reply authenticator(Request request) {
        if ("1".equals(request.params.get("operationId"))) {
            JsonObject code = store.find("accessCodes", "code", request.params.get("accessCode"));
            if (code == null || !code.get("accountId").getAsString().equals(request.params.get("accountId"))) {
                return new Reply(404, "");
            }
            JsonObject person = code.deepCopy();
            person.remove("code");
            person.remove("accountId");
            return Reply.ok(person);
        }
        JsonObject person = store.find("accessCodes", "id", request.params.get("id"));
        boolean parent = "PARENT".equals(request.params.get("type"));
        if (person == null || parent != person.has("relation")) {
            return new Reply(400, "").header("err", "There is no registration for this access code");
        }
        if (store.find("logins", "username", request.params.get("username")) != null) {
            return new Reply(400, "").header("err", "This username is already taken");
        }
        JsonObject login = new JsonObject();
        login.addProperty("username", request.params.get("username"));
        login.addProperty("password", request.params.get("password"));
        login.add(parent ? "parentId" : "studentId", person.get("id"));
        store.list("logins").add(login);
        return Reply.ok(store.userData(login));
    }

    private Reply userData(Request request) {
        JsonObject login = store.login(request.params.get("username"), request.params.get("password"));
        return login == null ? Reply.error(401, "unauthorized", "Bad credentials")
                : Reply.ok(store.userData(login));
    }

    private Reply validity(Request request, String users) {
        return store.find(users, "id", request.params.get("id")) == null
                ? Reply.error(400, "invalid_user", "Invalid or deleted account") : Reply.ok(null);
    }

    private Reply ofAccount(Request request, String name) {
        return found(field(store.find("accounts", "id", request.params.get("accountId")), name));
    }

    // The account's checkup settings; the policy's address is a path on this server.
    private Reply healthPolicy(Request request) {
        JsonElement policy = field(store.find("accounts", "id", request.params.get("accountId")), "healthPolicy");
        if (policy == null) {
            return found(null);
        }
        JsonObject settings = policy.getAsJsonObject().deepCopy();
        settings.addProperty("healthPolicyURL", url() + settings.get("healthPolicyURL").getAsString());
        return Reply.ok(settings);
    }

    // A student's bus settings, with the account's tracking services as location_listenerList.
    private Reply studentBusSettings(Request request) {
        JsonObject settings = store.find("busSettings", "studentId", request.params.get("studentId"));
        if (settings == null || !settings.get("accountId").getAsString().equals(request.params.get("accountId"))) {
            return Reply.error(404, "not_found", "No bus settings");
        }
        settings = settings.deepCopy();
        JsonArray listeners = new JsonArray();
        for (JsonElement tracker : store.list("busTrackers")) {
            JsonObject listener = tracker.getAsJsonObject().deepCopy();
            listener.remove("buses");
            listeners.add(listener);
        }
        settings.add("location_listenerList", listeners);
        return Reply.ok(settings);
    }

    // The tracking service named by the last path segment, entered with its username and password
    // (sent as "latitude" and "longitude"), gives the bus's position; failures answer 308 (service
    // refused), 310 (no such bus) or 311 (the bus sends no position) as the body.
    private Reply busLocation(Request request) {
        JsonObject tracker = store.find("busTrackers", "webServiceName", request.path.substring(request.path.lastIndexOf('/') + 1));
        if (tracker == null || !tracker.get("username").getAsString().equals(request.params.get("latitude"))
                || !tracker.get("password").getAsString().equals(request.params.get("longitude"))) {
            return new Reply(400, "308");
        }
        for (JsonElement element : tracker.getAsJsonArray("buses")) {
            JsonObject bus = element.getAsJsonObject();
            if (bus.get("busNumber").getAsString().equals(request.params.get("busNumber"))) {
                if (!bus.has("latitude") || bus.get("latitude").isJsonNull()) {
                    return new Reply(400, "311");
                }
                JsonObject position = new JsonObject();
                position.add("latitude", bus.get("latitude"));
                position.add("longitude", bus.get("longitude"));
                return Reply.ok(position);
            }
        }
        return new Reply(400, "310");
    }

    private Reply homeLocation(Request request) {
        JsonObject student = store.find("students", "id", request.params.get("studentId"));
        if (student == null) {
            return Reply.error(404, "not_found", "No such student");
        }
        student.addProperty("homeLatitude", Double.valueOf(request.params.get("latitude")));
        student.addProperty("homeLongitude", Double.valueOf(request.params.get("longitude")));
        student.addProperty("address", request.params.get("address"));
        return Reply.ok(null);
    }

    private Reply rideChanges(Request request) {
        JsonArray changes = new JsonArray();
        for (JsonElement change : store.list("rideChanges")) {
            if (change.getAsJsonObject().get("studentId").getAsString().equals(request.params.get("studentId"))) {
                changes.add(change);
            }
        }
        return Reply.ok(changes);
    }

    // A new active request, made now, changing the pickup, the dropoff or both ("all").
    private Reply requestRideChange(Request request) {
        String tour = request.params.get("busTour");
        if (store.find("students", "id", request.params.get("studentId")) == null
                || !Arrays.asList("pickup", "dropoff", "all").contains(tour)
                || !Arrays.asList("day", "tomorrow", "week", "month").contains(request.params.get("period"))) {
            return Reply.error(400, "invalid_request", "Unknown student, tour or period");
        }
        JsonArray changes = store.list("rideChanges");
        int id = 1;
        for (JsonElement change : changes) {
            id = Math.max(id, change.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject history = new JsonObject();
        history.addProperty("changedPickup", !tour.equals("dropoff"));
        history.addProperty("changedDropoff", !tour.equals("pickup"));
        JsonArray histories = new JsonArray();
        histories.add(history);
        JsonObject change = new JsonObject();
        change.addProperty("id", id);
        change.addProperty("studentId", Integer.valueOf(request.params.get("studentId")));
        change.addProperty("period", request.params.get("period"));
        change.addProperty("creationDate", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
        change.addProperty("byParent", true);
        change.addProperty("active", true);
        change.add("studentCommuteHistoryList", histories);
        changes.add(change);
        return Reply.ok(null);
    }

    // Ends the student's active request; it stays in the history with its cancellation time.
    private Reply cancelRideChange(Request request) {
        JsonObject change = store.find("rideChanges", "id", request.params.get("rideId"));
        if (change == null || !change.get("studentId").getAsString().equals(request.params.get("studentId"))
                || !change.get("active").getAsBoolean()) {
            return Reply.error(404, "not_found", "No such active ride change");
        }
        change.addProperty("active", false);
        change.addProperty("cancelledOn", request.params.get("startTime"));
        return Reply.ok(null);
    }

    /** The entries of list `name` whose "userIds" hold the user id. */
    private JsonArray ofUser(String name, String userId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : store.list(name)) {
            if (userId != null && element.getAsJsonObject().getAsJsonArray("userIds").contains(new JsonPrimitive(Integer.valueOf(userId)))) {
                result.add(element);
            }
        }
        return result;
    }

    // The week's menu of the user; a user without one gets a menu with no days.
    private Reply foodMenu(Request request) {
        JsonArray menus = ofUser("foodMenus", request.params.get("userId"));
        return Reply.ok(menus.size() > 0 ? menus.get(0) : new JsonObject());
    }

    // Every note sent to the student, each with that student's receiver entry (answers, read marks).
    private Reply permissionNotes(Request request) {
        JsonArray notes = new JsonArray();
        for (JsonElement element : store.list("permissionNotes")) {
            JsonObject note = element.getAsJsonObject();
            JsonObject receiver = receiver(note, request.params.get("studentId"));
            if (receiver != null) {
                JsonObject copy = note.deepCopy();
                copy.remove("receivers");
                copy.add("permissionNoteReceiver", receiver);
                notes.add(copy);
            }
        }
        return Reply.ok(notes);
    }

    private static JsonObject receiver(JsonObject note, String studentId) {
        for (JsonElement receiver : note.getAsJsonArray("receivers")) {
            if (receiver.getAsJsonObject().get("studentId").getAsString().equals(studentId)) {
                return receiver.getAsJsonObject();
            }
        }
        return null;
    }

    // Status "1" marks the note read, "2" accepts and "3" rejects it, for the parent or the student.
    private Reply answerPermissionNote(Request request) {
        JsonObject note = store.find("permissionNotes", "id", request.params.get("permissionNoteId"));
        JsonObject receiver = note == null ? null : receiver(note, request.params.get("studentId"));
        if (receiver == null) {
            return Reply.error(404, "not_found", "No such permission note");
        }
        JsonObject answer = new JsonParser().parse(request.body).getAsJsonObject();
        String who = "Parent".equals(answer.get("type").getAsString()) ? "parent" : "student";
        String status = answer.get("status").getAsString();
        receiver.addProperty("1".equals(status) ? who + "ReadStatus" : who + "Status", status);
        return Reply.ok(receiver);
    }

    // operationId 4 gives the user's whole conversation, 2 only what this session has not had yet.
    private Reply chatMessages(Request request) {
        String userId = request.params.get("userId");
        chatUsers.put(request.authorization, userId);
        int last = chatDelivered.containsKey(request.authorization + userId) ? chatDelivered.get(request.authorization + userId) : 0;
        boolean all = "4".equals(request.params.get("operationId"));
        JsonArray messages = new JsonArray();
        for (JsonElement element : store.list("chatMessages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("userId").getAsString().equals(userId) && (all || message.get("id").getAsInt() > last)) {
                messages.add(message);
                last = Math.max(last, message.get("id").getAsInt());
            }
        }
        chatDelivered.put(request.authorization + userId, last);
        return Reply.ok(messages);
    }

    // The body is the text; it goes to the conversation this session opened last, from its user.
    private Reply sendChatMessage(Request request) {
        String userId = chatUsers.get(request.authorization);
        if (userId == null || request.body.trim().isEmpty()) {
            return Reply.error(400, "bad_request", "No message or no conversation").header("ERR", "The message was not sent");
        }
        JsonArray messages = store.list("chatMessages");
        JsonObject message = new JsonObject();
        message.addProperty("id", messages.size() + 1);
        message.addProperty("userId", Integer.valueOf(userId));
        message.addProperty("senderId", Integer.valueOf(userId));
        message.addProperty("message", request.body);
        message.addProperty("dateTimeSent", Long.toString(System.currentTimeMillis()));
        message.addProperty("dateTimeRecieved", "");
        message.addProperty("dateTimeRead", "");
        messages.add(message);
        chatDelivered.put(request.authorization + userId, messages.size());
        return Reply.ok(message).header("authToken", request.authorization.substring("bearer ".length()));
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private static JsonElement field(JsonObject object, String name) {
        return object == null ? null : object.get(name);
    }

    private static Reply found(JsonElement json) {
        return json == null ? Reply.error(404, "not_found", "Not found") : Reply.ok(json);
    }

    /** Lets the handler run only for a bearer token this server issued. */
    private Handler authorized(Handler handler) {
        return request -> store.usernameOfBearer(request.authorization) == null
                ? Reply.error(401, "invalid_token", "Invalid access token") : handler.handle(request);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            CountDownLatch latch = held;
            if (latch.getCount() > 0) {
                heldRequests.incrementAndGet();
            }
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Request request = new Request(exchange);
        Handler handler = routes.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        if (handler == null) {
            String path = exchange.getRequestURI().getPath();
            handler = routes.get(exchange.getRequestMethod() + " " + path.substring(0, path.lastIndexOf('/')) + "/*");
        }
        Reply reply;
        try {
            reply = handler == null ? Reply.error(404, "not_found", "No such path") : handler.handle(request);
        } catch (RuntimeException e) {
            reply = Reply.error(500, "server_error", String.valueOf(e));
        }
        byte[] bytes = reply.raw != null ? reply.raw : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.raw != null ? reply.type : "application/json;charset=UTF-8");
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class Request {
        final Map<String, String> params = new HashMap<>();
        final String authorization;
        final String body;
        final byte[] bytes;
        final String path;

        Request(HttpExchange exchange) throws IOException {
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                read.write(buffer, 0, n);
            }
            bytes = read.toByteArray();
            body = new String(bytes, StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static class Reply {
        final int status;
        final String body;
        final Map<String, String> headers = new HashMap<>();
        /** A file's bytes and their content type, sent instead of body when set. */
        byte[] raw;
        String type;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        static Reply file(byte[] raw, String type) {
            Reply reply = new Reply(200, "");
            reply.raw = raw;
            reply.type = type;
            return reply;
        }

        static Reply ok(JsonElement json) {
            return new Reply(200, json == null ? "" : json.toString());
        }

        static Reply error(int status, String error, String description) {
            JsonObject json = new JsonObject();
            json.addProperty("error", error);
            json.addProperty("error_description", description);
            return new Reply(status, json.toString());
        }
    }
}
