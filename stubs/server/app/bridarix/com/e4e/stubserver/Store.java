package app.bridarix.com.e4e.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's data, loaded from stub-data.json and held in memory as a JSON tree: handlers
 * read it and change it in place, so what the app writes is in the next answers.
 */
class Store {
    private final JsonObject data;
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    Store() {
        data = new JsonParser().parse(new InputStreamReader(
                Store.class.getResourceAsStream("stub-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object in list `name` whose `key` equals `value`, or null. */
    JsonObject find(String name, String key, String value) {
        for (JsonElement element : list(name)) {
            JsonObject object = element.getAsJsonObject();
            if (value != null && object.has(key) && object.get(key).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    /** The login with this username and password, or null. */
    JsonObject login(String username, String password) {
        JsonObject login = find("logins", "username", username);
        return login != null && login.get("password").getAsString().equals(password) ? login : null;
    }

    /** A new access token for the login, with its refresh token: {value, refreshToken:{value}}. */
    JsonObject issueTokens(String username, String refreshToken) {
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, username);
        if (refreshToken == null) {
            refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, username);
        }
        JsonObject refresh = new JsonObject();
        refresh.addProperty("value", refreshToken);
        JsonObject token = new JsonObject();
        token.addProperty("value", access);
        token.add("refreshToken", refresh);
        return token;
    }

    String usernameOfRefreshToken(String refreshToken) {
        return refreshToken == null ? null : refreshTokens.get(refreshToken);
    }

    /** The username an "Authorization: bearer <token>" header was issued to, or null. */
    String usernameOfBearer(String authorization) {
        if (authorization == null || !authorization.toLowerCase().startsWith("bearer ")) {
            return null;
        }
        return accessTokens.get(authorization.substring("bearer ".length()).trim());
    }

    /** A parent login gets its student group with studentsList, a student login its student. */
    JsonObject userData(JsonObject login) {
        if (login.has("parentId")) {
            JsonObject group = find("parents", "id", login.get("parentId").getAsString()).deepCopy();
            JsonArray students = new JsonArray();
            for (JsonElement id : group.remove("studentIds").getAsJsonArray()) {
                students.add(find("students", "id", id.getAsString()));
            }
            group.add("studentsList", students);
            return group;
        }
        return find("students", "id", login.get("studentId").getAsString());
    }
}
