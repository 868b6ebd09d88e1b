/*
 * Checks three request rules in a Robolectric application. The common query string and the post
 * map are both built from the user saved through SDKPreference. A file name and agent ids keep
 * their characters when put into a URL or into JSON. Two network tasks report an empty 200 reply
 * to their listener as an error and do not throw. The last test serves the empty reply from a JDK
 * HttpServer on a loopback port and polls with await until both listener calls have arrived.
 */
package com.cyvelix.internet;

import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.init.UserInfo;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.utils.SDKPreference;
import com.sun.net.httpserver.HttpServer;
import com.zaldarix.internet.SocketRequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static host.ExampleHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the requests rest on, and how the network tasks report a reply they cannot use. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    @Test
    public void commonParamsCarryTheStoredUser() {
        UserInfo user = new UserInfo();
        user.setAppId("7");
        user.setEmail("a+b@c.d");
        user.setPhone("123");
        user.setName("张 三");
        // The user must be saved before the checks, because getCommunalParams and getPostParams
        // read it back from preferences and never see this object.
        SDKPreference.saveUserInfo(user, RuntimeEnvironment.getApplication());

        // The query string is URL-encoded: '+' becomes %2B, '@' becomes %40, the space becomes
        // '+', and each Chinese character becomes its UTF-8 percent bytes; version=2 appears
        // although the user never set it.
        assertEquals("appid=7&email=a%2Bb%40c.d&phone=123&version=2&name=%E5%BC%A0+%E4%B8%89",
                HttpRequestParams.getCommunalParams(RuntimeEnvironment.getApplication()));
        Map<String, String> post = HttpRequestParams.getPostParams(RuntimeEnvironment.getApplication());
        // The post map holds the raw, unencoded values, and phone is not among its keys.
        assertEquals("{appid=7, email=a+b@c.d, name=张 三, version=2}", post.toString());
    }

    @Test
    public void namesAndIdsKeepTheirCharacters() throws Exception {
        KF5Application.getInstance().setHelpAddress("help.example");
        // The '%' in the name must become %25, and the space must become '+', so the name cannot
        // be read back as an escape sequence.
        assertEquals("https://help.example/apiv2/attachments.json?filename=50%25+off.png", SDKInterface.uploadFile("50% off.png"));
        // The ids go into the JSON array as numbers, in the order they were given.
        assertEquals("[3,5]", SocketRequestParams.getAgentsAssignParams(new int[]{3, 5}, true)
                .getJSONObject("params").getJSONArray("agent_ids").toString());
    }

    /** A server that answers 200 with an empty body is a failure, not a crash. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes for real: no image in an empty body
    public void anEmptyReplyIsReportedAsAnError() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A response length of -1 makes HttpServer send the 200 headers with no body at all.
            ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/empty";
            final List<MessageStatus> got = new ArrayList<>();
            // A single listener collects the results of both tasks, so got ends up holding one
            // status per task.
            DataLoadListener listener = got::add;
            NetCloud.INSTANCE.sendPutRequest(RuntimeEnvironment.getApplication(), url, "a=1", listener);
            new DownExpressionAsyncTask(RuntimeEnvironment.getApplication(), listener).execute(url);
            // The two replies may arrive in either order, so the loop below checks each status the
            // same way instead of by index.
            assertTrue(await(() -> got.size() == 2));
            for (MessageStatus status : got) {
                assertEquals(1, status.getErrorStatus());
                assertEquals("服务器异常，请稍后再试", status.getMessage());
            }
        } finally {
            // The server is stopped with no delay, and in finally, so the port is freed even when
            // an assertion fails.
            server.stop(0);
        }
    }
}
