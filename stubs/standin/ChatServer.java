// A stand-in for the chat server MessageService talks to over socket.io, built on
// netty-socketio: it authenticates the connection query (appid, email, IM token), keeps one conversation in
// memory, acks "message" actions (send_message, history_msg, assign_agent, chat_rating, listen_offline_msg)
// and lets the agent side push messages and rating requests. Agents come from stubs/standin/chat.json; TLS
// uses the self-signed stubs/standin.p12. Listens on 127.0.0.1 only.
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class ChatServer {

    private static final String DATA = "stubs/standin/chat.json";
    private static final String KEYSTORE = "stubs/standin.p12";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final SocketIOServer server;
    private final int port;
    private final Function<String, Map<String, Object>> uploads;
    private final List<Map<String, Object>> agents;
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Integer> ratings = new ArrayList<>();
    private boolean agentsOnline = true;
    private int nextId = 1;

    /**
     * imTokenCheck decides the connection's "token"; uploads turns a chat upload token into its
     * {"name","type","url"} (null = the help desk never issued it).
     */
    public static ChatServer start(Predicate<String> imTokenCheck, Function<String, Map<String, Object>> uploads)
            throws Exception {
        return new ChatServer(imTokenCheck, uploads);
    }

    @SuppressWarnings("unchecked")
    private ChatServer(Predicate<String> imTokenCheck, Function<String, Map<String, Object>> uploads) throws Exception {
        this.uploads = uploads;
        agents = (List<Map<String, Object>>) JSON.readValue(new File(DATA), Map.class).get("agents");
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setKeyStore(new ByteArrayInputStream(Files.readAllBytes(Paths.get(KEYSTORE))));
        config.setKeyStorePassword("standin");
        config.setKeyStoreFormat("PKCS12");
        config.setAuthorizationListener(data -> data.getSingleUrlParam("appid") != null
                && data.getSingleUrlParam("email") != null && imTokenCheck.test(data.getSingleUrlParam("token")));
        server = new SocketIOServer(config);
        server.addEventListener("message", Object.class, (client, data, ack) -> onMessage(data, ack));
        server.start();
    }

    /** What MessageService connects to (HttpAPI.CHAT_API): "https://127.0.0.1:<port>". */
    public String address() {
        return "https://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    /** Off: assign_agent answers {"agent":{"id":0}}. Connected visitors are told who is online now. */
    public synchronized void setAgentsOnline(boolean online) {
        agentsOnline = online;
        push(map("agents", online ? agents : Collections.emptyList()));
    }

    /** Every stored message (visitor sends and agent pushes), oldest first. */
    public synchronized List<Map<String, Object>> messages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    public synchronized List<Integer> ratings() {
        return Collections.unmodifiableList(new ArrayList<>(ratings));
    }

    /** The agent writes a text. */
    public void pushText(String text) {
        push(map("messages", Collections.singletonList(store("chat.msg", text, "agent", null))));
    }

    /** The agent sends a file: ext is its type (jpg/png/... = image, amr = voice, else file), url where it is fetched. */
    public void pushUpload(String name, String ext, String url) {
        push(map("messages", Collections.singletonList(store("chat.upload", null, "agent",
                map("name", name, "type", ext, "url", url)))));
    }

    /** The agent asks the visitor for a rating. */
    public void pushRatingRequest() {
        push(map("rating", true));
    }

    private void push(Map<String, Object> value) {
        server.getBroadcastOperations().sendEvent("message", map("path", "sdk.push", "value", value));
    }

    private synchronized Map<String, Object> store(String type, Object msg, String from, Map<String, Object> upload) {
        Map<String, Object> m = map("id", nextId++, "type", type, "msg", msg, "from", from,
                "created", System.currentTimeMillis() / 1000);
        if (upload != null) m.put("upload", upload);
        messages.add(m);
        return m;
    }

    @SuppressWarnings("unchecked")
    private synchronized void onMessage(Object data, AckRequest ack) throws Exception {
        // chat_rating arrives as JSON text, every other action as an object.
        Map<String, Object> request = data instanceof String ? JSON.readValue((String) data, Map.class) : (Map<String, Object>) data;
        Map<String, Object> params = (Map<String, Object>) request.get("params");
        switch (String.valueOf(request.get("action"))) {
            case "send_message": {
                Map<String, Object> upload = null;
                Object token = params.get("upload_token");
                if ("chat.upload".equals(params.get("type"))) {
                    Map<String, Object> found = token == null ? null : uploads.apply((String) token);
                    if (found == null) {
                        ack.sendAckData("上传文件不存在: " + token);
                        break;
                    }
                    upload = new LinkedHashMap<>(found);
                    upload.put("token", token);
                }
                Map<String, Object> m = store((String) params.get("type"), params.get("msg"), "visitor", upload);
                m.put("v", params.get("v"));
                ack.sendAckData(null, map("message", m));
                break;
            }
            case "history_msg": {
                int num = params != null && params.get("num") != null ? ((Number) params.get("num")).intValue() : 30;
                // The latest num messages, oldest first.
                ack.sendAckData(null, map("messages", new ArrayList<>(messages.subList(Math.max(0, messages.size() - num), messages.size()))));
                break;
            }
            case "assign_agent":
                ack.sendAckData(null, map("agent", agentsOnline && !agents.isEmpty() ? agents.get(0) : map("id", 0)));
                break;
            case "chat_rating":
                ratings.add(((Number) params.get("rating")).intValue());
                ack.sendAckData((Object) null);
                break;
            case "listen_offline_msg": // the visitor left
                if (ack.isAckRequested()) ack.sendAckData((Object) null);
                break;
            default:
                if (ack.isAckRequested()) ack.sendAckData("未知操作: " + request.get("action"));
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
