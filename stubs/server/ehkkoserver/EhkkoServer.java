package ehkkoserver;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the app's server. The app names it at http://203.0.113.10/ehkko/, a documentation
 * address where nothing answers: the real server is not to be had here. This one is written from
 * the app's own calls as shared/server-api.md lists them: the JSON endpoints under /ehkko/api/user/
 * (a JSON body in, a JSON object out; multipart for uploadFile and addPhoto) and the uploaded files
 * served back under /ehkko/assets/upload/. Users, contacts, emergency contacts, settings, files,
 * ehkkos and notifications live in memory (ids in order from 1, as strings); uploads live on disk
 * under the data folder. JSON is org.json (android-all, on the test class path).
 *
 * Run: EhkkoServer PORT DIR  (listens on 127.0.0.1; port 0 picks a free one).
 */
public class EhkkoServer extends NanoHTTPD {

    // Every record carries all its keys (strings, "" when not given); the first key is its id.
    private static final String[] USER = {"userId", "deviceId", "userName", "firstName", "lastName", "emailId",
            "phoneNumber", "password", "profileImage", "createdDate", "updatedDate", "nickName", "address",
            "homeNumber", "comments", "age", "gender"};
    private static final String[] CONTACT = {"contactId", "userId", "nickName", "firstName", "lastName",
            "relationship", "emailId", "mobileNumber", "homeNumber", "city", "state", "zipCode", "comments", "imagePath"};
    private static final String[] EMERGENCY = {"emergencyId", "userId", "firstName", "lastName", "emailId", "comments"};
    private static final String[] EHKKO = {"ehkkoId", "userId", "userName", "imageName", "fullName", "title",
            "message", "recipients", "attachmentNotice", "ehkkoDate", "ehkkotime"};
    private static final String STATES = "Alabama,Alaska,Arizona,Arkansas,California,Colorado,Connecticut,Delaware,"
            + "Florida,Georgia,Hawaii,Idaho,Illinois,Indiana,Iowa,Kansas,Kentucky,Louisiana,Maine,Maryland,"
            + "Massachusetts,Michigan,Minnesota,Mississippi,Missouri,Montana,Nebraska,Nevada,New Hampshire,New Jersey,"
            + "New Mexico,New York,North Carolina,North Dakota,Ohio,Oklahoma,Oregon,Pennsylvania,Rhode Island,"
            + "South Carolina,South Dakota,Tennessee,Texas,Utah,Vermont,Virginia,Washington,West Virginia,Wisconsin,Wyoming";

    private final File dataDir;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    public EhkkoServer(String host, int port, File dataDir) {
        super(host, port);
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        EhkkoServer server = new EhkkoServer("127.0.0.1", Integer.parseInt(args[0]), new File(args[1]));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Server stand-in at http://127.0.0.1:" + server.getListeningPort() + " (data in " + args[1] + ")");
        Thread.currentThread().join();
    }

    /** A failed call: HTTP 200 with status false, this statusCode and message. */
    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (uri.startsWith("/ehkko/assets/upload/")) {
                return asset(uri.substring("/ehkko/assets/upload/".length()).split("/"));
            }
            if (!uri.startsWith("/ehkko/api/user/")) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
            String call = uri.substring("/ehkko/api/user/".length());
            JSONObject reply;
            if (call.equals("uploadFile") || call.equals("addPhoto")) {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                reply = upload(call, files, session.getParms());
            } else {
                String length = session.getHeaders().get("content-length");
                byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
                new DataInputStream(session.getInputStream()).readFully(body);
                reply = call(call, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            }
            return json(reply);
        } catch (Fail f) {
            return json(fail(f.code, f.getMessage()));
        } catch (Exception e) {
            return json(fail(500, "Server error: " + e));
        }
    }

    private Response asset(String[] p) throws Exception {
        File f = null;
        if (p.length == 3 && p[0].equals("files")) {
            f = new File(dataDir, "files/" + p[1] + "/" + p[2]);
        } else if (p.length == 3 && p[0].equals("images") && (p[1].equals("thumbs") || p[1].equals("small"))) {
            f = new File(dataDir, "images/" + p[2]);
        }
        if (f == null || !f.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        return newFixedLengthResponse(Response.Status.OK, mime(f.getName()), new FileInputStream(f), f.length());
    }

    private synchronized JSONObject call(String call, JSONObject req) throws Exception {
        switch (call) {
            case "userLogin": {
                String name = req.optString("userName"), email = req.optString("emailId");
                for (JSONObject u : table("users")) {
                    boolean who = name.length() > 0 ? name.equalsIgnoreCase(u.getString("userName"))
                            : email.length() > 0 && email.equalsIgnoreCase(u.getString("emailId"));
                    if (who && u.getString("password").equals(req.optString("password"))) {
                        setting(u.getString("userId")).put("lastLogin", now());
                        return ok().put("UserData", new JSONArray().put(u));
                    }
                }
                throw new Fail(401, "Invalid user name or password.");
            }
            case "createUser": {
                for (JSONObject u : table("users")) {
                    if (u.getString("userName").equalsIgnoreCase(req.optString("userName"))) {
                        throw new Fail(400, "This user name is already taken.");
                    }
                    if (u.getString("emailId").equalsIgnoreCase(req.optString("emailId"))) {
                        throw new Fail(400, "This email is already registered.");
                    }
                }
                JSONObject u = insert("users", req, USER).put("createdDate", now()).put("updatedDate", now());
                return ok().put("userId", Integer.parseInt(u.getString("userId")));
            }
            case "updateUser":
                update(get("users", "userId", req, "User"), req, USER).put("updatedDate", now());
                return ok();
            case "getContact":
                return ok().put("contactData", rows("contacts", "userId", req.optString("userId")));
            case "createContact":
                insert("contacts", req, CONTACT);
                return ok();
            case "updateContact":
                update(get("contacts", "contactId", req, "Contact"), req, CONTACT);
                return ok();
            case "createContactList": {
                JSONArray list = req.getJSONArray("contactData");
                for (int i = 0; i < list.length(); i++) {
                    insert("contacts", list.getJSONObject(i), CONTACT);
                }
                return ok().put("Counter", list.length());
            }
            case "deleteData":
                switch (req.optString("deleteData")) {
                    case "files": {
                        JSONObject f = get("files", "fileId", req, "File");
                        new File(dataDir, "files/" + f.getString("userId") + "/" + f.getString("fileName")).delete();
                        table("files").remove(f);
                        return ok();
                    }
                    case "ehkko": {
                        JSONObject e = get("ehkkos", "ehkkoId", req, "Ehkko");
                        table("ehkkos").remove(e);
                        table("notifications").removeIf(n -> n.optString("ehkkoId").equals(e.optString("ehkkoId")));
                        return ok();
                    }
                    case "contacts":
                        table("contacts").remove(get("contacts", "contactId", req, "Contact"));
                        return ok();
                    case "notification":
                        table("notifications").remove(get("notifications", "notificationId", req, "Notification"));
                        return ok();
                    default:
                        throw new Fail(400, "Unknown kind of data to delete.");
                }
            case "deleteBulkData": {
                JSONArray ids = req.getJSONArray("contactId");
                for (int i = 0; i < ids.length(); i++) {
                    table("contacts").remove(find("contacts", "contactId", ids.optString(i)));
                }
                return ok();
            }
            case "getFileList":
                return ok().put("contactData", rows("files", "userId", req.optString("userId")));
            case "fileNameChange": {
                JSONObject f = get("files", "fileId", req, "File");
                String old = f.getString("fileName");
                String name = req.optString("fileNewName").trim() + "."
                        + (old.lastIndexOf('.') > 0 ? old.substring(old.lastIndexOf('.') + 1) : "");
                File dir = new File(dataDir, "files/" + f.getString("userId"));
                if (!name.equals(old)) {
                    if (new File(dir, name).exists()) {
                        throw new Fail(400, "A file with this name already exists.");
                    }
                    Files.move(new File(dir, old).toPath(), new File(dir, name).toPath());
                }
                f.put("fileName", name).put("fileType", mime(name));
                return ok();
            }
            case "createEhkko":
            case "updateEhkko": {
                JSONObject e = call.equals("createEhkko") ? insert("ehkkos", req, EHKKO)
                        : update(get("ehkkos", "ehkkoId", req, "Ehkko"), req, EHKKO);
                String ehkkoId = e.getString("ehkkoId");
                table("notifications").removeIf(n -> n.optString("ehkkoId").equals(ehkkoId));
                for (String contactId : e.getString("recipients").split(",")) {
                    JSONObject c = find("contacts", "contactId", contactId.trim());
                    if (c == null || c.getString("emailId").trim().isEmpty()) {
                        continue;
                    }
                    JSONObject n = insert("notifications", e, "notificationId", "ehkkoId", "title", "message",
                            "fullName", "imageName", "ehkkoDate", "ehkkotime", "attachmentNotice");
                    n.put("senderId", e.getString("userId")).put("emailId", c.getString("emailId").trim()).put("isRead", "0");
                }
                return ok().put("ehkkoId", Integer.parseInt(ehkkoId));
            }
            case "getEhkko":
                return ok().put("ehkkoData", rows("ehkkos", "userId", req.optString("userId")));
            case "getUserNotification": {
                JSONArray list = new JSONArray();
                for (JSONObject n : table("notifications")) {
                    if (n.getString("emailId").equalsIgnoreCase(req.optString("emailId").trim())) {
                        list.put(n);
                    }
                }
                return ok().put("ehkkoNotificationData", list);
            }
            case "updatereadStatus":
                get("notifications", "notificationId", req, "Notification").put("isRead", "1");
                return ok();
            case "getStateList": {
                JSONArray list = new JSONArray();
                String[] names = STATES.split(",");
                for (int i = 0; i < names.length; i++) {
                    list.put(new JSONObject().put("stateId", "" + (i + 1)).put("state", names[i]).put("countryId", "1"));
                }
                return ok().put("stateList", list);
            }
            case "getEmergency":
                return ok().put("emergencyData", rows("emergencies", "userId", req.optString("userId")));
            case "createEmergency": {
                // one emergency contact a user: a new one replaces the old
                table("emergencies").removeIf(e -> e.optString("userId").equals(req.optString("userId")));
                return ok().put("emergencyId", insert("emergencies", req, EMERGENCY).getString("emergencyId"));
            }
            case "updateEmergency":
                return ok().put("emergencyId",
                        update(get("emergencies", "emergencyId", req, "Emergency contact"), req, EMERGENCY).getString("emergencyId"));
            case "getAppSetting":
                return ok().put("appData", new JSONArray().put(setting(req.optString("userId"))));
            case "updateAppSetting":
                setting(req.optString("userId")).put("isStartTut", req.optString("isStartTut"))
                        .put("emergencyContact", req.optString("emergencyContact"));
                return ok();
            default:
                throw new Fail(404, "Unknown call: " + call);
        }
    }

    private synchronized JSONObject upload(String call, Map<String, String> files, Map<String, String> parms) throws Exception {
        String part = call.equals("uploadFile") ? "userfile" : "image";
        if (files.get(part) == null) {
            throw new Fail(400, "No file was sent.");
        }
        String original = new File(parms.get(part)).getName();
        int dot = original.lastIndexOf('.');
        String base = dot > 0 ? original.substring(0, dot) : original, ext = dot > 0 ? original.substring(dot) : "";
        File tmp = new File(files.get(part));
        if (call.equals("addPhoto")) {
            File dir = new File(dataDir, "images");
            dir.mkdirs();
            String name = "photo" + nextId("photos") + ext;
            Files.copy(tmp.toPath(), new File(dir, name).toPath());
            return ok().put("imgName", name);
        }
        String userId = parms.get("userId");
        File dir = new File(dataDir, "files/" + userId);
        dir.mkdirs();
        String name = original;
        for (int n = 2; new File(dir, name).exists(); n++) {
            name = base + "_" + n + ext;
        }
        Files.copy(tmp.toPath(), new File(dir, name).toPath());
        JSONObject f = insert("files", new JSONObject().put("userId", userId).put("fileName", name)
                .put("fileType", mime(name)).put("fileSize", "" + tmp.length()), "fileId", "userId", "fileName", "fileType", "fileSize");
        return ok().put("fileId", f.getString("fileId")).put("fileName", name);
    }

    // --- state helpers ---

    private List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private int nextId(String table) {
        return lastIds.merge(table, 1, Integer::sum);
    }

    /** A new row of the given keys taken from `from` ("" when missing); keys[0] gets the next id. */
    private JSONObject insert(String table, JSONObject from, String... keys) throws Exception {
        JSONObject row = new JSONObject();
        for (String k : keys) {
            row.put(k, from.optString(k, ""));
        }
        row.put(keys[0], "" + nextId(table));
        table(table).add(row);
        return row;
    }

    /** Rewrites the keys the request carries, except the id keys[0]. */
    private static JSONObject update(JSONObject row, JSONObject from, String... keys) throws Exception {
        for (int i = 1; i < keys.length; i++) {
            if (from.has(keys[i])) {
                row.put(keys[i], from.optString(keys[i]));
            }
        }
        return row;
    }

    private JSONObject find(String table, String key, String value) {
        for (JSONObject row : table(table)) {
            if (row.optString(key).equals(value.trim())) {
                return row;
            }
        }
        return null;
    }

    private JSONObject get(String table, String key, JSONObject req, String what) throws Fail {
        JSONObject row = find(table, key, req.optString(key));
        if (row == null) {
            throw new Fail(404, what + " not found.");
        }
        return row;
    }

    private JSONArray rows(String table, String key, String value) {
        JSONArray list = new JSONArray();
        for (JSONObject row : table(table)) {
            if (row.optString(key).equals(value.trim())) {
                list.put(row);
            }
        }
        return list;
    }

    /** The user's settings, made on first use (tutorial on, emergency check "0", no login yet). */
    private JSONObject setting(String userId) throws Exception {
        JSONObject s = find("settings", "userId", userId);
        if (s == null) {
            s = new JSONObject().put("userId", userId).put("isStartTut", "1").put("emergencyContact", "0").put("lastLogin", "");
            table("settings").add(s);
        }
        return s;
    }

    // --- replies ---

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String mime(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", true).put("statusCode", 200);
    }

    private static JSONObject fail(int code, String message) {
        try {
            return new JSONObject().put("status", false).put("statusCode", code).put("message", message);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Response json(JSONObject reply) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", reply.toString());
    }
}
