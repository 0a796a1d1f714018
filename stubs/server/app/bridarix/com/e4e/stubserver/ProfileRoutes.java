/*
 * Adds profile handlers to the route map. It must run after the login route on the POST student
 * path has been registered, because it wraps that handler: a request with a username parameter
 * goes on to it, and any other is handled as an authorized password change. Saving a student
 * merges the sent fields into the stored student object. An uploaded photo is cut from the
 * multipart body at its boundary, stored base64 in the files list and served by name from the
 * profile path without a token.
 */
package app.bridarix.com.e4e.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * The stand-in's profile paths: a student's details saved, the signed-in user's password changed,
 * and a student's photo uploaded (multipart part "file") and served.
 */
class ProfileRoutes {
    private static final String STUDENT = "/authentication/student.ent/mobileApp.ent";
    private static final String PHOTOS = "/files.ent/profile/";

    private final Store store;
    private final Supplier<String> baseUrl;

    private ProfileRoutes(Store store, Supplier<String> baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    static void add(Map<String, StubServer.Handler> routes, Store store, Supplier<String> baseUrl) {
        ProfileRoutes profile = new ProfileRoutes(store, baseUrl);
        // the user data login posts a form (username, password); the password change posts JSON
        StubServer.Handler userData = routes.get("POST " + STUDENT);
        routes.put("POST " + STUDENT, r -> r.params.containsKey("username") ? userData.handle(r)
                : profile.authorized(profile::changePassword).handle(r));
        routes.put("PUT " + STUDENT, profile.authorized(profile::saveStudent));
        routes.put("POST /authentication/uploadDownload.ent/mobileApp.ent", profile.authorized(profile::uploadPhoto));
        routes.put("GET " + PHOTOS + "*", profile::photo);
    }

    private StubServer.Handler authorized(StubServer.Handler handler) {
        return request -> store.usernameOfBearer(request.authorization) == null
                ? StubServer.Reply.error(401, "invalid_token", "Invalid access token") : handler.handle(request);
    }

    // The fields sent replace the student's; an unknown student gets no body and the "err" header.
    private StubServer.Reply saveStudent(StubServer.Request request) {
        JsonObject changes = new JsonParser().parse(request.body).getAsJsonObject();
        JsonObject student = store.find("students", "id", changes.get("id").getAsString());
        if (student == null) {
            return new StubServer.Reply(404, "").header("err", "No such student");
        }
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            student.add(change.getKey(), change.getValue());
        }
        return StubServer.Reply.ok(student);
    }

    // The new password is the signed-in login's from now on; success carries a sessionId header.
    private StubServer.Reply changePassword(StubServer.Request request) {
        JsonObject change = new JsonParser().parse(request.body).getAsJsonObject();
        String password = change.has("password") ? change.get("password").getAsString() : "";
        if (store.find("students", "id", change.get("id").getAsString()) == null || password.isEmpty()) {
            return new StubServer.Reply(400, "").header("ERR", "The password was not changed");
        }
        store.find("logins", "username", store.usernameOfBearer(request.authorization)).addProperty("password", password);
        return new StubServer.Reply(200, "").header("sessionId", UUID.randomUUID().toString());
    }

    // Keeps the image as the student's photo: {"profileImg": its URL}.
    private StubServer.Reply uploadPhoto(StubServer.Request request) {
        JsonObject student = store.find("students", "id", request.params.get("studentId"));
        byte[] image = part(request.bytes, "file");
        if (student == null || image == null) {
            return StubServer.Reply.error(400, "bad_request", "No student or no file");
        }
        String name = "student-" + student.get("id").getAsString() + "-" + UUID.randomUUID() + ".png";
        JsonObject file = new JsonObject();
        file.addProperty("name", name);
        file.addProperty("type", "image/png");
        file.addProperty("base64", Base64.getEncoder().encodeToString(image));
        store.list("files").add(file);
        student.addProperty("imageUrl", baseUrl.get() + PHOTOS + name);
        JsonObject reply = new JsonObject();
        reply.add("profileImg", student.get("imageUrl"));
        return StubServer.Reply.ok(reply);
    }

    private StubServer.Reply photo(StubServer.Request request) {
        JsonObject file = store.find("files", "name", request.path.substring(PHOTOS.length()));
        return file == null ? StubServer.Reply.error(404, "not_found", "No such file")
                : StubServer.Reply.file(Base64.getDecoder().decode(file.get("base64").getAsString()), "image/png");
    }

    /** The content of the named part of a multipart body (its first line is the boundary), or null. */
    private static byte[] part(byte[] body, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "\r\n" + text.substring(0, Math.max(0, text.indexOf("\r\n")));
        int header = text.indexOf("name=\"" + name + "\"");
        int start = header < 0 ? -1 : text.indexOf("\r\n\r\n", header);
        int end = start < 0 ? -1 : text.indexOf(boundary, start);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }
}
