/*
 * Parses stub-data.json once into a single JSON tree. Nothing is ever written back, so changes
 * last only while the process runs. list creates a missing list on first use, and find, login,
 * userData and the medical-record methods all read through it. Access and refresh tokens live in
 * two in-memory maps from token to username. issueTokens reuses a refresh token it is given and
 * makes a new one only when it gets null. New records and medications take ids counted up from
 * 1000, so the first added medication gets record 1001 and id 1002. Schedule times such as 8:30
 * are stored as 08:30:00.
 */
package app.bridarix.com.e4e.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * The stand-in's data, loaded from stub-data.json and held in memory as a JSON tree: handlers
 * read it and change it in place, so what the app writes is in the next answers.
 */
class Store {
    private final JsonObject data;
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private int lastId = 1000;

    Store() {
        Scanner scanner = new Scanner(Store.class.getResourceAsStream("stub-data.json"), "UTF-8").useDelimiter("\\A");
        // "{today}" in the data file stands for the day the server runs, as dd-MM-yyyy.
        data = new JsonParser().parse(scanner.next().replace("{today}",
                new SimpleDateFormat("dd-MM-yyyy").format(new Date()))).getAsJsonObject();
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

    /** The medical records ({medicalRecord, ...QuestionAnswerList}) of a student. */
    JsonArray medicalRecordsOf(JsonObject student) {
        JsonArray records = new JsonArray();
        for (JsonElement record : list("medicalRecords")) {
            if (student != null && record.getAsJsonObject().get("studentId").equals(student.get("id"))) {
                records.add(record);
            }
        }
        return records;
    }

    /** A one-element list with the record of this id, or null. */
    JsonArray medicalRecord(int id) {
        for (JsonElement record : list("medicalRecords")) {
            if (record.getAsJsonObject().getAsJsonObject("medicalRecord").get("id").getAsInt() == id) {
                JsonArray found = new JsonArray();
                found.add(record);
                return found;
            }
        }
        return null;
    }

    /** Saves a parent's new medication as an active one in a new record of the student. */
    JsonObject addMedication(JsonObject student, JsonObject medication) {
        int recordId = nextId();
        medication.addProperty("id", nextId());
        medication.addProperty("medicalRecordId", recordId);
        medication.addProperty("status", true);
        normalizeTimes(medication);
        JsonObject medications = new JsonObject();
        medications.add("items", new JsonArray());
        medications.getAsJsonArray("items").add(medication);
        JsonObject record = new JsonObject();
        record.addProperty("id", recordId);
        record.addProperty("createdFrom", "mob");
        record.add("medications", medications);
        JsonObject details = new JsonObject();
        details.add("studentId", student.get("id"));
        details.add("medicalRecord", record);
        list("medicalRecords").add(details);
        return medication;
    }

    /** Replaces the medication of the same id in the record; null if there is none. */
    JsonObject updateMedication(int recordId, JsonObject medication) {
        JsonArray items = medicationsOf(recordId);
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get("id").equals(medication.get("id"))) {
                medication.addProperty("medicalRecordId", recordId);
                normalizeTimes(medication);
                items.set(i, medication);
                return medication;
            }
        }
        return null;
    }

    /** Removes the medication, and its record once nothing else is in it; null if there is none. */
    JsonObject deleteMedication(int recordId, int medicationId) {
        JsonArray items = medicationsOf(recordId);
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get("id").getAsInt() == medicationId) {
                JsonObject removed = items.remove(i).getAsJsonObject();
                JsonObject record = medicalRecord(recordId).get(0).getAsJsonObject();
                if (items.size() == 0 && !record.getAsJsonObject("medicalRecord").has("checkup")
                        && !record.getAsJsonObject("medicalRecord").has("incident")) {
                    list("medicalRecords").remove(record);
                }
                return removed;
            }
        }
        return null;
    }

    private JsonArray medicationsOf(int recordId) {
        JsonArray found = medicalRecord(recordId);
        JsonObject record = found == null ? null : found.get(0).getAsJsonObject().getAsJsonObject("medicalRecord");
        return record == null || !record.has("medications") ? null
                : record.getAsJsonObject("medications").getAsJsonArray("items");
    }

    /** Schedule times are kept as HH:mm:ss, as a time column would keep "8:30". */
    private static void normalizeTimes(JsonObject medication) {
        for (JsonElement schedule : medication.getAsJsonArray("medicationSchedule")) {
            String[] time = schedule.getAsJsonObject().get("time").getAsString().split(":");
            schedule.getAsJsonObject().addProperty("time",
                    String.format("%02d:%02d:00", Integer.parseInt(time[0]), Integer.parseInt(time[1])));
        }
    }

    private int nextId() {
        return ++lastId;
    }
}
