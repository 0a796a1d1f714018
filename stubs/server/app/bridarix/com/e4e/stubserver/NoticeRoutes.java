/*
 * Registers notification, attachment-file, report and comment routes into the shared route map.
 * Every route except the per-file attachment paths first checks the bearer token through the
 * Store. Handlers read and change the Store's JSON lists in place, so a seen mark from markSeen
 * and a comment from saveComment show up in later requests. Report lookups parse "dd-MM-yyyy"
 * dates in the default time zone to find the report whose span of days holds a date, while dates()
 * returns GMT midnight milliseconds. Attachment routes are built from the "files" list when add
 * runs, so a file added to that list afterwards gets no route.
 */
package app.bridarix.com.e4e.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * The stand-in's notifications, their attachment files, and the daily and custom reports with
 * their comments. Dates are "dd-MM-yyyy"; a custom report covers `period` days from its date.
 */
class NoticeRoutes {
    private static final String FILES = "/files.ent/o/attachments/";

    private final Store store;
    private final Supplier<String> baseUrl;

    private NoticeRoutes(Store store, Supplier<String> baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    static void add(Map<String, StubServer.Handler> routes, Store store, Supplier<String> baseUrl) {
        NoticeRoutes notices = new NoticeRoutes(store, baseUrl);
        routes.put("GET /authentication/notification.ent", notices.authorized(notices::notifications));
        routes.put("POST /authentication/notification.ent/receiver.ent", notices.authorized(notices::markSeen));
        routes.put("GET /authentication/uploadDownload.ent", notices.authorized(notices::downloadUrl));
        for (JsonElement file : store.list("files")) {
            String name = file.getAsJsonObject().get("name").getAsString();
            routes.put("GET " + FILES + name, r -> notices.file(name));
        }
        routes.put("GET /authentication/dailyReport.ent/dailyReportFinalized.ent",
                notices.authorized(r -> notices.dates(notices.ofStudent("dailyReports", r))));
        routes.put("GET /authentication/dailyReport.ent", notices.authorized(r -> notices.questions(
                notices.reportOf(notices.ofStudent("dailyReports", r), r.params.get("date"), 1))));
        routes.put("GET /authentication/customReport.ent/dates.ent",
                notices.authorized(r -> notices.dates(notices.customReports(r))));
        routes.put("GET /authentication/customReport.ent", notices.authorized(r -> notices.questions(
                notices.reportOf(notices.customReports(r), r.params.get("date"), notices.period(r)))));
        routes.put("GET /authentication/comments.ent/dailyReport.ent", notices.authorized(r -> notices.comments(
                notices.ofStudent("dailyReportComments", r), "dailyReportDate", notices.ofStudent("dailyReports", r), r, 1)));
        routes.put("GET /authentication/comments.ent/customReport.ent", notices.authorized(r -> notices.comments(
                notices.customComments(r), "reportDate", notices.customReports(r), r, notices.period(r))));
        routes.put("POST /authentication/comments.ent/dailyReport.ent",
                notices.authorized(r -> notices.saveComment("dailyReportComments", r)));
        routes.put("POST /authentication/comments.ent/customReport.ent",
                notices.authorized(r -> notices.saveComment("customReportComments", r)));
    }

    private StubServer.Handler authorized(StubServer.Handler handler) {
        return request -> store.usernameOfBearer(request.authorization) == null
                ? StubServer.Reply.error(401, "invalid_token", "Invalid access token") : handler.handle(request);
    }

    // The student's notifications, newest first, with a tag filter and the student's seen marks.
    private StubServer.Reply notifications(StubServer.Request request) {
        String studentId = request.params.get("studentId");
        String tagId = request.params.get("tagId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.list("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            if (holds(notification, "studentIds", studentId) && (tagId == null || holds(notification, "tagIds", tagId))) {
                found.add(notification);
            }
        }
        found.sort((a, b) -> b.get("dateTime").getAsString().compareTo(a.get("dateTime").getAsString()));
        JsonArray result = new JsonArray();
        for (JsonObject notification : found) {
            JsonObject copy = notification.deepCopy();
            JsonObject seen = new JsonObject();
            seen.addProperty("seenByStudent", holds(notification, "seenByStudent", studentId));
            seen.addProperty("seenByParent", holds(notification, "seenByParent", studentId));
            copy.add("seenStatus", seen);
            // Images come with their link; other files are fetched through uploadDownload.ent.
            for (JsonElement attachment : copy.getAsJsonArray("attachmentsList")) {
                JsonObject item = attachment.getAsJsonObject();
                if (item.has("type") && "IMAGE".equals(item.get("type").getAsString())) {
                    item.addProperty("url", fileUrl(item.get("name").getAsString()));
                }
            }
            result.add(copy);
        }
        return StubServer.Reply.ok(result);
    }

    // Marks the notification seen by the student, or by the student's parent.
    private StubServer.Reply markSeen(StubServer.Request request) {
        JsonObject notification = store.find("notifications", "id", request.params.get("notificationId"));
        String studentId = request.params.get("studentId");
        if (notification == null || !holds(notification, "studentIds", studentId)) {
            return StubServer.Reply.error(404, "not_found", "No such notification");
        }
        JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
        String seenBy = "Parent".equals(body.get("type").getAsString()) ? "seenByParent" : "seenByStudent";
        if (!holds(notification, seenBy, studentId)) {
            notification.getAsJsonArray(seenBy).add(Integer.valueOf(studentId));
        }
        body.addProperty("notificationId", notification.get("id").getAsInt());
        return StubServer.Reply.ok(body);
    }

    // A download link for a stored file, as plain text.
    private StubServer.Reply downloadUrl(StubServer.Request request) {
        String name = request.params.get("fileName");
        return store.find("files", "name", name) == null ? StubServer.Reply.error(404, "not_found", "No such file")
                : StubServer.Reply.file(fileUrl(name).getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private StubServer.Reply file(String name) {
        JsonObject file = store.find("files", "name", name);
        byte[] bytes = file.has("base64") ? Base64.getDecoder().decode(file.get("base64").getAsString())
                : file.get("content").getAsString().getBytes(StandardCharsets.ISO_8859_1);
        return StubServer.Reply.file(bytes, file.get("type").getAsString());
    }

    private String fileUrl(String name) {
        return baseUrl.get() + FILES.replace("attachments/", "attachments%2F") + name + "?alt=media";
    }

    /** Entries of list `name` for the request's student. */
    private List<JsonObject> ofStudent(String name, StubServer.Request request) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.list(name)) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("studentId").getAsString().equals(request.params.get("studentId"))) {
                found.add(entry);
            }
        }
        return found;
    }

    private List<JsonObject> customReports(StubServer.Request request) {
        return ofReport(ofStudent("customReports", request), request);
    }

    private List<JsonObject> customComments(StubServer.Request request) {
        return ofReport(ofStudent("customReportComments", request), request);
    }

    private static List<JsonObject> ofReport(List<JsonObject> entries, StubServer.Request request) {
        entries.removeIf(entry -> !entry.get("reportId").getAsString().equals(request.params.get("reportId")));
        return entries;
    }

    /** The days one custom report covers: its subscription's period. */
    private int period(StubServer.Request request) {
        for (JsonElement account : store.list("accounts")) {
            for (JsonElement report : account.getAsJsonObject().getAsJsonArray("reports")) {
                if (report.getAsJsonObject().get("id").getAsString().equals(request.params.get("reportId"))) {
                    return report.getAsJsonObject().get("period").getAsInt();
                }
            }
        }
        return 1;
    }

    /** The report whose `days` from its date hold the given date, or null. */
    private static JsonObject reportOf(List<JsonObject> reports, String date, int days) {
        long day = millis(date, TimeZone.getDefault());
        for (JsonObject report : reports) {
            long start = millis(report.get("date").getAsString(), TimeZone.getDefault());
            if (day >= start && day < start + days * 86400000L) {
                return report;
            }
        }
        return null;
    }

    private StubServer.Reply dates(List<JsonObject> reports) {
        JsonArray dates = new JsonArray();
        for (JsonObject report : reports) {
            dates.add(millis(report.get("date").getAsString(), TimeZone.getTimeZone("GMT")));
        }
        return StubServer.Reply.ok(dates);
    }

    private StubServer.Reply questions(JsonObject report) {
        return StubServer.Reply.ok(report == null ? new JsonArray() : report.get("questions"));
    }

    /** The comments on the report that holds the requested date, oldest first. */
    private StubServer.Reply comments(List<JsonObject> comments, String dateKey, List<JsonObject> reports,
                                      StubServer.Request request, int days) {
        JsonObject report = reportOf(reports, request.params.get("date"), days);
        JsonArray result = new JsonArray();
        for (JsonObject comment : comments) {
            if (report != null && reportOf(reports, comment.get(dateKey).getAsString(), days) == report) {
                result.add(comment);
            }
        }
        return StubServer.Reply.ok(result);
    }

    private StubServer.Reply saveComment(String list, StubServer.Request request) {
        JsonObject comment = new JsonParser().parse(request.body).getAsJsonObject();
        comment.addProperty("postDate", System.currentTimeMillis());
        store.list(list).add(comment);
        return StubServer.Reply.ok(comment);
    }

    private static boolean holds(JsonObject object, String key, String value) {
        return value != null && object.has(key) && object.getAsJsonArray(key).contains(new JsonPrimitive(Integer.valueOf(value)));
    }

    private static long millis(String date, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        format.setTimeZone(zone);
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a dd-MM-yyyy date: " + date);
        }
    }
}
