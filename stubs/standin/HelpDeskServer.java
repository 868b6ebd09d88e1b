// A stand-in for the help-desk server the library talks to over HTTPS: the gen-1 API (/api/mobileSdk/*, /apiv2/*)
// and the gen-2 API (/sdkmobile/*). State lives in memory, seeded from
// stubs/standin/helpdesk.json; TLS uses the self-signed stubs/standin.p12. Listens on 127.0.0.1 only.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HelpDeskServer {

    public static final String CLOSED = "已关闭";
    private static final String DATA = "stubs/standin/helpdesk.json";
    private static final String KEYSTORE = "stubs/standin.p12";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Pattern NUMBER = Pattern.compile("/(\\d+)");

    private final HttpsServer server;
    private final ExecutorService pool;
    private final String base;
    private final String appid;
    private final String agent;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>(); // appid/email -> user
    private final Map<String, User> jwts = new HashMap<>();
    private final Map<String, User> imTokens = new HashMap<>();
    private final Map<String, String> pushTokens = new LinkedHashMap<>(); // appid/email -> device token
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>(); // token -> file
    private int nextId = 1000;

    static class User {
        String appid, email, password, name;
        int id;
    }

    static class Upload {
        int id;
        String token, name, type;
        byte[] bytes;
    }

    static class Comment {
        int id;
        User author; // null = agent
        String content, created;
        List<Upload> attachments = new ArrayList<>();
    }

    static class Ticket {
        int id;
        User requester;
        String title, status, created, updated;
        JSONArray fields = new JSONArray();
        List<Comment> comments = new ArrayList<>();
    }

    /** A refused call: answered as {"error":1,"message":...}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    /** One parsed request: query and body parameters (body wins) and the first uploaded file part. */
    static class Req {
        String method, path, auth, fileName, fileType;
        Map<String, String> params = new HashMap<>();
        byte[] file;

        String get(String key) {
            return params.get(key);
        }
    }

    public static HelpDeskServer start(int port) throws Exception {
        return new HelpDeskServer(port);
    }

    private HelpDeskServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        base = "https://" + address();
        data = (JSONObject) JSON.parse(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)
                .replace("{server}", base), Feature.OrderedField);
        appid = data.getString("appid");
        agent = data.getString("agent");
        for (Object o : data.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.appid = appid;
            u.email = j.getString("email");
            u.password = j.getString("password");
            u.name = j.getString("name");
            u.id = users.size() + 1;
            users.put(appid + "/" + u.email, u);
        }
        for (Object o : data.getJSONArray("tickets")) {
            JSONObject j = (JSONObject) o;
            Ticket t = newTicket(users.get(appid + "/" + j.getString("email")), j.getString("title"));
            t.status = j.getString("status");
            for (Object c : j.getJSONArray("comments")) {
                JSONObject jc = (JSONObject) c;
                addComment(t, "agent".equals(jc.getString("from")) ? null : t.requester, jc.getString("content"), new ArrayList<>());
            }
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "helpdesk-standin");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The help address the library's init takes: "127.0.0.1:<port>". */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The chat upload behind a token, as /sdkmobile/kchat/upload answers it (the chat stand-in reads it); null if unknown. */
    public synchronized JSONObject chatUpload(String token) {
        Upload up = uploads.get(token);
        if (up == null) return null;
        String ext = up.name.contains(".") ? up.name.substring(up.name.lastIndexOf('.') + 1).toLowerCase() : "";
        return obj("token", up.token, "name", up.name, "url", url(up), "type", ext);
    }

    /** True when the token was issued by /sdkmobile/init/ImUser (for the chat stand-in). */
    public synchronized boolean isImToken(String token) {
        return imTokens.containsKey(token);
    }

    /** Stored push tokens, keyed "appid/email". */
    public synchronized Map<String, String> pushTokens() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(pushTokens));
    }

    /** Ids of the tickets of appid + email, oldest first. */
    public synchronized List<String> ticketIds(String appid, String email) {
        List<String> ids = new ArrayList<>();
        for (Ticket t : tickets.values()) {
            if (t.requester.appid.equals(appid) && t.requester.email.equals(email)) ids.add(String.valueOf(t.id));
        }
        return ids;
    }

    /** Number of comments on a ticket (its first message included), -1 if there is no such ticket. */
    public synchronized int commentCount(String ticketId) {
        Ticket t = tickets.get(ticketId);
        return t == null ? -1 : t.comments.size();
    }

    /** Sets a ticket's status, e.g. {@link #CLOSED}. */
    public synchronized void setTicketStatus(String ticketId, String status) {
        tickets.get(ticketId).status = status;
    }

    public static void main(String[] args) throws Exception {
        HelpDeskServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println(s.address());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        int code = HttpURLConnection.HTTP_OK;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req req = parse(ex);
            synchronized (this) {
                if (path.startsWith("/files/")) {
                    Upload up = uploads.get(path.split("/")[2]);
                    if (up == null) throw new Fail("文件不存在");
                    type = up.type;
                    out = up.bytes;
                } else if (path.startsWith("/hc/posts/")) {
                    JSONObject post = post(id(path));
                    type = "text/html; charset=utf-8";
                    out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + post.getString("title")
                            + "</title></head><body><h1>" + post.getString("title") + "</h1>"
                            + post.getString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8);
                } else {
                    Object reply = route(req);
                    if (reply == null) {
                        code = HttpURLConnection.HTTP_NOT_FOUND;
                        reply = obj("error", 404, "message", "not found: " + req.method + " " + path);
                    }
                    out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            if (path.startsWith("/files/") || path.startsWith("/hc/")) code = HttpURLConnection.HTTP_NOT_FOUND;
            out = JSON.toJSONString(err(f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            out = JSON.toJSONString(err(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Query values and bodies arrive URL-encoded (k=v&k=v); uploads are multipart.
     */
    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getRawPath();
        req.auth = ex.getRequestHeaders().getFirst("Authorization");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                req.params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/")) {
            multipart(req, body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                req.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return req;
    }

    private static void multipart(Req req, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // skip CRLF (or "--" at the end)
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = header(head, "name");
            String fileName = header(head, "filename");
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (fileName != null || type.find() && !type.group(1).startsWith("text/plain")) {
                if (req.file == null) {
                    req.file = content;
                    req.fileName = fileName != null ? fileName : name;
                    req.fileType = type.reset().find() ? type.group(1).trim() : null;
                }
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String header(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- API ----

    private Object route(Req r) {
        String m = r.method, path = r.path;
        boolean get = m.equals("GET"), post = m.equals("POST");
        // gen 1: logins (they carry an empty "Authorization: Basic ")
        if (post && path.equals("/api/mobileSdk/user")) {
            User u = user(r);
            if (!u.password.equals(r.get("password"))) throw new Fail("密码错误");
            return login(u);
        }
        if (post && path.equals("/api/mobileSdk/UserWithoutPassword")) return login(user(r));
        // gen 1: everything under /apiv2 needs the Basic jwt string
        if (get && path.startsWith("/apiv2/")) {
            User u = auth(r);
            if (path.equals("/apiv2/categories.json")) {
                JSONArray list = new JSONArray();
                for (Object c : data.getJSONArray("categories")) list.add(category((JSONObject) c));
                return obj("categories", list);
            }
            if (path.matches("/apiv2/categories/\\d+/forums\\.json")) {
                String id = id(path);
                for (Object c : data.getJSONArray("categories")) {
                    if (((JSONObject) c).getString("id").equals(id)) return obj("forums", forums(id));
                }
                throw new Fail("分类不存在");
            }
            if (path.equals("/apiv2/forums.json")) return obj("forums", forums(null));
            if (path.matches("/apiv2/forums/\\d+/posts\\.json")) {
                String id = id(path);
                if (forums(null).stream().noneMatch(f -> ((JSONObject) f).getString("id").equals(id))) {
                    throw new Fail("分区不存在");
                }
                return obj("posts", posts(id, null));
            }
            if (path.equals("/apiv2/posts.json")) return obj("posts", posts(null, null));
            if (path.equals("/apiv2/posts/search.json")) return obj("posts", posts(null, r.get("query")));
            if (path.matches("/apiv2/posts/\\d+\\.json")) return obj("post", post(id(path)));
            if (path.equals("/apiv2/requests.json")) {
                JSONArray list = new JSONArray();
                for (Ticket t : tickets.values()) {
                    if (t.requester == u) list.add(0, request(t));
                }
                return obj("requests", list);
            }
            return null;
        }
        // gen 2
        if (post && path.equals("/sdkmobile/init/verify")) {
            user(r);
            return obj("error", 0, "message", "ok");
        }
        if (post && path.equals("/sdkmobile/init/EndUserSaveToken")) {
            User u = user(r);
            pushTokens.put(u.appid + "/" + u.email, need(r, "device_token"));
            return obj("error", 0, "message", "ok");
        }
        if (post && path.equals("/sdkmobile/init/EndUserDelToken")) {
            app(r);
            String token = need(r, "device_token");
            pushTokens.entrySet().removeIf(e -> e.getKey().startsWith(r.get("appid") + "/") && e.getValue().equals(token));
            return obj("error", 0, "message", "ok");
        }
        if (get && path.equals("/sdkmobile/ticketFields/active")) {
            user(r);
            return obj("ticket_fields", data.getJSONArray("ticket_fields"));
        }
        if (post && path.equals("/sdkmobile/requests/create")) {
            User u = user(r);
            List<Upload> files = attachments(r.get("uploads"));
            Ticket t = newTicket(u, need(r, "title"));
            addComment(t, u, need(r, "content"), files);
            if (r.get("custom_fields") != null) t.fields = fields(r.get("custom_fields"));
            return obj("request", request(t));
        }
        if (post && path.equals("/sdkmobile/requests/update")) {
            Ticket t = ticket(r);
            if (CLOSED.equals(t.status)) throw new Fail("工单已关闭");
            Comment c = addComment(t, t.requester, need(r, "content"), attachments(r.get("uploads")));
            return obj("ok", true, "id", c.id);
        }
        if (get && path.equals("/sdkmobile/requests/comments")) {
            Ticket t = ticket(r);
            int page = number(r.get("page"), 1), perPage = number(r.get("per_page"), 100);
            int from = Math.min((page - 1) * perPage, t.comments.size());
            int to = Math.min(from + perPage, t.comments.size());
            JSONArray list = new JSONArray();
            for (Comment c : t.comments.subList(from, to)) list.add(comment(c));
            return obj("comments", list, "request", request(t), "count", t.comments.size(),
                    "next_page", to < t.comments.size() ? page + 1 : null, "previous_page", page > 1 ? page - 1 : null);
        }
        if (get && path.equals("/sdkmobile/requests/view")) {
            Ticket t = ticket(r);
            JSONArray list = new JSONArray();
            list.add(obj("name", "工单编号", "value", String.valueOf(t.id)));
            list.add(obj("name", "标题", "value", t.title));
            list.add(obj("name", "状态", "value", t.status));
            list.add(obj("name", "创建时间", "value", t.created));
            list.addAll(t.fields);
            return obj("ticket_field", list);
        }
        if (post && path.equals("/sdkmobile/attachments/create")) {
            user(r);
            Upload up = upload(r);
            return obj("error", 0, "datas", new JSONArray(Collections.singletonList(attachment(up))));
        }
        if (post && path.equals("/sdkmobile/init/ImUser")) {
            User u = user(r);
            String token = token();
            imTokens.put(token, u);
            return obj("error", 0, "query", "appid=" + encode(u.appid) + "&email=" + encode(u.email) + "&token=" + token);
        }
        if (post && path.equals("/sdkmobile/kchat/upload")) {
            user(r);
            return obj("error", 0, "datas", new JSONArray(Collections.singletonList(chatUpload(upload(r).token))));
        }
        return null;
    }

    private void app(Req r) {
        if (r.get("appid") == null || !r.get("appid").equals(appid)) throw new Fail("appid 无效");
    }

    private User user(Req r) {
        app(r);
        User u = users.get(r.get("appid") + "/" + r.get("email"));
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** Gen 1: "Authorization: Basic base64(appid + "/jwttoken:" + jwt)". */
    private User auth(Req r) {
        String s = "";
        try {
            s = new String(Base64.getDecoder().decode(r.auth.substring("Basic ".length()).trim()), StandardCharsets.UTF_8);
        } catch (RuntimeException ignored) {
        }
        int at = s.indexOf("/jwttoken:");
        User u = at < 0 ? null : jwts.get(s.substring(at + "/jwttoken:".length()));
        if (u == null || !u.appid.equals(s.substring(0, at))) throw new Fail("登录已失效，请重新登录");
        return u;
    }

    private Ticket ticket(Req r) {
        User u = user(r);
        Ticket t = tickets.get(String.valueOf(r.get("ticket_id")));
        if (t == null || t.requester != u) throw new Fail("工单不存在");
        return t;
    }

    private static String need(Req r, String key) {
        String value = r.get(key);
        if (value == null || value.trim().isEmpty()) throw new Fail("缺少参数 " + key);
        return value;
    }

    private static int number(String s, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String id(String path) {
        Matcher m = NUMBER.matcher(path);
        return m.find() ? m.group(1) : "";
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Object login(User u) {
        String jwt = token();
        jwts.put(jwt, u);
        return obj("user", obj("id", u.id, "email", u.email, "name", u.name, "status", 1, "jwttoken", jwt,
                "isJWTOverdue", false));
    }

    private Ticket newTicket(User u, String title) {
        Ticket t = new Ticket();
        t.id = nextId++;
        t.requester = u;
        t.title = title;
        t.status = "开启";
        t.created = t.updated = now();
        tickets.put(String.valueOf(t.id), t);
        return t;
    }

    /** uploads: JSON-array text of upload tokens, e.g. ["tok1","tok2"]; a token never issued fails the request. */
    private List<Upload> attachments(String uploadTokens) {
        List<Upload> files = new ArrayList<>();
        if (uploadTokens != null && !uploadTokens.isEmpty()) {
            for (Object token : JSON.parseArray(uploadTokens)) {
                Upload up = uploads.get(String.valueOf(token));
                if (up == null) throw new Fail("附件不存在: " + token);
                files.add(up);
            }
        }
        return files;
    }

    private Comment addComment(Ticket t, User author, String content, List<Upload> files) {
        Comment c = new Comment();
        c.id = nextId++;
        c.author = author;
        c.content = content;
        c.created = t.updated = now();
        c.attachments.addAll(files);
        t.comments.add(c);
        return c;
    }

    /** custom_fields (host text): a JSON object {name: value} or array of {name|id, value}; names map to field titles. */
    private JSONArray fields(String text) {
        JSONArray out = new JSONArray();
        Object parsed;
        try {
            parsed = JSON.parse(text, Feature.OrderedField);
        } catch (RuntimeException e) {
            parsed = null;
        }
        List<String[]> pairs = new ArrayList<>();
        if (parsed instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) parsed).entrySet()) {
                pairs.add(new String[]{e.getKey(), String.valueOf(e.getValue())});
            }
        } else if (parsed instanceof JSONArray) {
            for (Object o : (JSONArray) parsed) {
                JSONObject j = (JSONObject) o;
                String key = j.containsKey("name") ? j.getString("name") : j.getString("id");
                pairs.add(new String[]{key, j.getString("value")});
            }
        } else {
            pairs.add(new String[]{"custom_fields", text});
        }
        for (String[] pair : pairs) {
            String title = pair[0];
            for (Object o : data.getJSONArray("ticket_fields")) {
                JSONObject f = (JSONObject) o;
                if (pair[0].equals(f.getString("name")) || pair[0].equals(f.getString("id"))) title = f.getString("title");
            }
            out.add(obj("name", title, "value", pair[1]));
        }
        return out;
    }

    private Upload upload(Req r) {
        if (r.file == null) throw new Fail("没有上传文件");
        Upload up = new Upload();
        up.id = nextId++;
        up.token = token();
        up.name = r.fileName;
        up.bytes = r.file;
        up.type = r.fileType != null && !r.fileType.startsWith("application/octet-stream") ? r.fileType
                : URLConnection.guessContentTypeFromName(up.name);
        if (up.type == null) up.type = "application/octet-stream";
        uploads.put(up.token, up);
        return up;
    }

    // ---- JSON shapes (keys as the entity builders read them; null values are left out) ----

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject err(String message) {
        return obj("error", 1, "message", message);
    }

    private String url(Upload up) {
        return base + "/files/" + up.token + "/" + encode(up.name);
    }

    private JSONObject attachment(Upload up) {
        return obj("id", up.id, "url", url(up), "name", up.name, "size", up.bytes.length, "content_url", url(up),
                "token", up.token);
    }

    private JSONObject comment(Comment c) {
        JSONArray atts = new JSONArray();
        for (Upload up : c.attachments) atts.add(attachment(up));
        String html = "<p>" + c.content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>";
        return obj("id", c.id, "content", c.content, "html_content", html, "author_id", c.author == null ? 0 : c.author.id,
                "author_name", c.author == null ? agent : c.author.name, "created_at", c.created, "attachments", atts);
    }

    private JSONObject request(Ticket t) {
        return obj("id", t.id, "title", t.title,
                "description", t.comments.isEmpty() ? null : t.comments.get(0).content, "status", t.status,
                "requester_id", t.requester.id, "created_at", t.created, "updated_at", t.updated);
    }

    private JSONObject category(JSONObject c) {
        return obj("id", c.getInteger("id"), "title", c.getString("title"), "content", c.getString("content"));
    }

    private JSONArray forums(String categoryId) {
        JSONArray list = new JSONArray();
        for (Object c : data.getJSONArray("categories")) {
            JSONObject cat = (JSONObject) c;
            if (categoryId != null && !categoryId.equals(cat.getString("id"))) continue;
            for (Object f : cat.getJSONArray("forums")) {
                JSONObject forum = (JSONObject) f;
                list.add(obj("id", forum.getInteger("id"), "category_id", cat.getInteger("id"), "title",
                        forum.getString("title"), "content", forum.getString("content")));
            }
        }
        return list;
    }

    /** Posts of one forum (or all), optionally only those whose title or text holds the query. */
    private JSONArray posts(String forumId, String query) {
        JSONArray list = new JSONArray();
        String q = query == null ? null : query.trim().toLowerCase();
        for (Object c : data.getJSONArray("categories")) {
            for (Object f : ((JSONObject) c).getJSONArray("forums")) {
                JSONObject forum = (JSONObject) f;
                if (forumId != null && !forumId.equals(forum.getString("id"))) continue;
                for (Object p : forum.getJSONArray("posts")) {
                    JSONObject post = (JSONObject) p;
                    String text = (post.getString("title") + " " + post.getString("content").replaceAll("<[^>]*>", ""))
                            .toLowerCase();
                    if (q != null && !text.contains(q)) continue;
                    list.add(obj("id", post.getInteger("id"), "url", base + "/hc/posts/" + post.getString("id"),
                            "forum_id", forum.getInteger("id"), "title", post.getString("title"), "content",
                            post.getString("content"), "created_at", "2026-01-05 10:00:00", "updated_at", "2026-01-05 10:00:00"));
                }
            }
        }
        return list;
    }

    private JSONObject post(String id) {
        for (Object p : posts(null, null)) {
            if (((JSONObject) p).getString("id").equals(id)) return (JSONObject) p;
        }
        throw new Fail("文章不存在");
    }
}
