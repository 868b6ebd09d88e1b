/*
 * Runs MessageService under Robolectric against a fresh ChatServer for each test. It checks the
 * service's sends, acks, timeouts, agent pushes, agent assignment and history sync through the
 * SocketConnectMessage events the service posts on EventBus, and through the rows it stores
 * locally. setUp starts the server, points HttpAPI.CHAT_API at it and registers the collector, so
 * every event from the bound service is kept. bind() fetches an IM query over HTTP, binds the
 * service with it and waits for status 1 before any test step. Statuses used: 1400 acked send, 500
 * failed send, 300 and 400 agent text and image, 200 agent list, 700 assigned agent.
 */
package com.zaldarix.service;

import android.content.Context;
import android.content.Intent;

import com.android.volley.toolbox.Volley;
import com.cyvelix.db.IMSQLManager;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.utils.SDKPreference;
import com.zaldarix.internet.HttpAPI;
import com.zaldarix.model.Agent;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.SocketConnectMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ChatServer;

import static host.ExampleHost.APP_ID;
import static host.ExampleHost.await;
import static host.ExampleHost.help;
import static host.ExampleHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** MessageService bound under Robolectric against the socket.io chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    /** Collects what the service posts on the EventBus (main thread, so await() delivers it). */
    public static class Events {
        /**
         * A copy-on-write list lets the helpers iterate while more events are added, without
         * ConcurrentModificationException.
         */
        final List<SocketConnectMessage> got = new CopyOnWriteArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(SocketConnectMessage m) {
            got.add(m);
        }

        /**
         * Gives the earliest event with this status, or null if none has come.
         */
        SocketConnectMessage first(int status) {
            for (SocketConnectMessage m : got) if (m.getStatus() == status) return m;
            return null;
        }

        /**
         * Position of the earliest event with this status, or -1. Comparing two positions shows
         * which status was posted first.
         */
        int index(int status) {
            for (int i = 0; i < got.size(); i++) if (got.get(i).getStatus() == status) return i;
            return -1;
        }
    }

    private final Events events = new Events();
    private ChatServer chat;
    private ServiceController<MessageService> controller;
    private MessageService service;

    @Before
    public void setUp() throws Exception {
        // Only tokens issued by the help desk's ImUser call pass the socket authorization. Upload
        // tokens are resolved through the help desk too.
        chat = ChatServer.start(help()::isImToken, help()::chatUpload);
        // CHAT_API must be set before bind(), so the service connects to this test's server.
        HttpAPI.CHAT_API = chat.address();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before bind(), so there is then no service to
        // destroy.
        if (controller != null) controller.destroy();
        EventBus.getDefault().unregister(events);
        // ChatServer picks a free port on each start, so the next test's server can start while
        // this one is still stopping.
        new Thread(chat::stop).start(); // netty takes seconds to shut down
    }

    /** Binds the service with the query /sdkmobile/init/ImUser hands out, as the chat screen does. */
    private void bind() throws Exception {
        // The user is saved before the init request, which passes an empty parameter map of its
        // own.
        SDKPreference.saveUserInfo(user(APP_ID), RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous callback hand its result out to this method.
        final String[] reply = new String[1];
        HttpRequest.getInstance().sendInitIMUserRequest(RuntimeEnvironment.getApplication(), new HashMap<String, String>(),
                Volley.newRequestQueue(RuntimeEnvironment.getApplication()),
                new HttpRequestCallBack() {
                    public void onSuccess(String result) {
                        reply[0] = result;
                    }

                    public void onFailure(String result) {
                        reply[0] = "failed: " + result;
                    }
                });
        // A failure reply starts with "failed: ". Parsing it as JSON below then throws and fails
        // the test.
        assertTrue(await(() -> reply[0] != null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageService.class)
                .putExtra("url", new JSONObject(reply[0]).getString("query"));
        controller = Robolectric.buildService(MessageService.class, intent).create().bind();
        service = controller.get();
        assertTrue(await(() -> events.first(1) != null));
    }

    private SocketConnectMessage awaitStatus(int status) {
        assertTrue("status " + status, await(() -> events.first(status) != null));
        return events.first(status);
    }

    /** Every stored row, oldest first. */
    private List<IMMessage> rows() {
        Context context = service.getApplicationContext();
        IMSQLManager.reset(context);
        return IMSQLManager.getPageMessages(context);
    }

    /**
     * Builds a pending outgoing text. The random value is the tag that acks and failures are
     * matched by. Status 1 becomes 0 on ack and -1 on failure, as the tests assert.
     */
    private static IMMessage text(String content) {
        IMMessage m = new IMMessage();
        m.setType("chat.msg");
        m.setMessageType(MessageType.TEXT);
        m.setMessage(content);
        m.setValue(UUID.randomUUID().toString());
        m.setSendStatus(1);
        m.setCreated(System.currentTimeMillis() / 1000);
        return m;
    }

    @Test
    public void sentTextIsStoredAckedAndUpdatedLocally() throws Exception {
        bind();
        IMMessage m = text("hello");
        service.sendTextMessage(m);
        IMMessage sent = (IMMessage) awaitStatus(1400).getObject();
        // The ack is matched to the sent message by its tag, and it carries the id the server
        // assigned.
        assertEquals(m.getValue(), sent.getValue());
        Map<String, Object> stored = chat.messages().get(0);
        assertEquals("hello", stored.get("msg"));
        assertEquals("visitor", stored.get("from"));
        // The server's stored id equals the local one, so the local copy was updated from the ack.
        assertEquals(stored.get("id"), sent.getId());
        List<IMMessage> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(sent.getId(), rows.get(0).getId());
        // One row with status 0: the ack updated the stored row and did not add a second one.
        assertEquals(0, rows.get(0).getSendStatus());
    }

    /**
     * Offline, the send gets no ack: after the service's 60 s timer it fails; resent once online, it is confirmed.
     * (The socket buffers the first send too, so the server gets both.)
     */
    @Test
    public void unackedSendFailsAndIsResent() throws Exception {
        bind();
        service.offConnect();
        IMMessage m = text("lost");
        String oldTag = m.getValue();
        service.sendTextMessage(m);
        awaitFailures(1);
        // A failure event carries only the tag string, not the message.
        assertEquals(oldTag, awaitStatus(500).getObject());
        assertEquals(-1, rows().get(0).getSendStatus());
        service.resendTextMessage(m); // the same tag times out again
        awaitFailures(2);

        // A new tag with the old one passed along lets the service replace the failed row, so one
        // row holding the new tag remains.
        m.setValue(UUID.randomUUID().toString());
        m.setSendStatus(1);
        service.resendTextMessage(m, oldTag);
        // Reconnecting flushes the buffered sends, and only the ack for the new tag counts as
        // confirmation.
        service.reConnect();
        assertTrue(await(() -> confirmed(m.getValue())));
        List<IMMessage> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(m.getValue(), rows.get(0).getValue());
        assertEquals(0, rows.get(0).getSendStatus());
        assertTrue(rows.get(0).getId() > 0);
    }

    /** Waits for the count-th send failure; the service's timer waits 60 s (java.util.Timer, real time). */
    private void awaitFailures(int count) {
        // 65000 ms is the service's 60 s timer plus 5 s of slack. await is retried in a loop until
        // that deadline.
        long end = System.currentTimeMillis() + 65000;
        while (failures() < count && System.currentTimeMillis() < end) await(() -> failures() >= count);
        // Exact equality also fails when more failures came than expected.
        assertEquals(count, failures());
    }

    private int failures() {
        int n = 0;
        for (SocketConnectMessage e : events.got) if (e.getStatus() == 500) n++;
        return n;
    }

    private boolean confirmed(String tag) {
        for (SocketConnectMessage e : events.got) {
            // Both status and tag must match, so an ack for another send does not confirm this
            // one.
            if (e.getStatus() == 1400 && tag.equals(((IMMessage) e.getObject()).getValue())) return true;
        }
        return false;
    }

    @Test
    public void agentPushesAreStoredAndPosted() throws Exception {
        bind();
        // The pushed text reaches the visitor as status 300 and is marked as coming from the agent
        // side.
        chat.pushText("agent says hi");
        IMMessage t = (IMMessage) awaitStatus(300).getObject();
        assertEquals("agent says hi", t.getMessage());
        assertTrue(t.isCom());
        // A "png" extension becomes an image message keeping the file's name.
        chat.pushUpload("photo.png", "png", "https://127.0.0.1/photo.png");
        IMMessage image = (IMMessage) awaitStatus(400).getObject();
        assertEquals(MessageType.IMAGE, image.getMessageType());
        assertEquals("photo.png", image.getUpload().getName());
        List<IMMessage> rows = rows();
        // Both pushes are stored locally in arrival order.
        assertEquals(2, rows.size());
        assertEquals("agent says hi", rows.get(0).getMessage());
        assertEquals("png", rows.get(1).getUpload().getType());
    }

    @Test
    public void agentsGoingOfflineArePosted() throws Exception {
        bind();
        // Switching agents off broadcasts an empty agent list, which the service posts as status
        // 200 holding "[]".
        chat.setAgentsOnline(false);
        assertEquals("[]", awaitStatus(200).getObject().toString());
    }

    @Test
    public void agentAssignedAfterWelcomeText() throws Exception {
        bind();
        service.sendGetAgentsRequest();
        Agent agent = (Agent) awaitStatus(700).getObject();
        assertEquals(1, agent.getId());
        // The welcome text comes as a 300 event before the 700 assignment. It is not stored: rows
        // stays empty.
        IMMessage welcome = (IMMessage) events.first(300).getObject();
        assertTrue(welcome.isCom());
        assertTrue(welcome.getMessage().startsWith("您好，我是客服小林"));
        assertTrue(events.index(300) < events.index(700));
        assertTrue(rows().isEmpty());
    }

    /** Two syncs and a history request store each message once; the sync drops voice (amr). */
    @Test
    public void historyStoredWithoutDuplicates() throws Exception {
        // Pushed before any visitor connects, so these exist only in the server's message list
        // until a sync fetches them.
        chat.pushText("earlier text"); // before the visitor connects: only in the server's history
        chat.pushUpload("earlier.png", "png", "https://127.0.0.1/earlier.png");
        chat.pushUpload("earlier.amr", "amr", "https://127.0.0.1/earlier.amr");
        bind();
        service.sendSynchronizationMessagesRequest();
        // The first sync stores two rows: the text and the png.
        assertTrue(await(() -> rows().size() == 2));
        // A repeated sync and a history request must not add rows that are already stored.
        service.sendSynchronizationMessagesRequest();
        service.sendGetHistoryMessageRequest();
        // Acks come back in order, so once the following request's answer is in, both history acks were handled.
        chat.setAgentsOnline(false);
        service.sendGetAgentsRequest();
        awaitStatus(1000);
        List<IMMessage> rows = rows();
        Set<Integer> ids = new HashSet<>();
        // A set of ids equal in size to the rows shows that no message was stored twice.
        for (IMMessage r : rows) ids.add(r.getId());
        assertEquals(3, rows.size()); // the history request keeps the voice message
        assertEquals(3, ids.size());
        assertEquals("earlier text", rows.get(0).getMessage());
        assertNull(rows.get(0).getUpload());
        // Rows are oldest first, so the voice message pushed last is the third row.
        assertEquals("amr", rows.get(2).getUpload().getType());
    }
}
