package com.cyvelix.internet;

import com.cyvelix.init.UserInfo;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.utils.SDKPreference;
import com.zaldarix.internet.SocketRequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the requests rest on, with no server. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    @Test
    public void loginBodyGoesOutSortedByKey() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("password", "p");
        map.put("email", "a@b.c");
        map.put("appid", "7");
        assertEquals("appid=7&email=a@b.c&password=p", HttpParamsUtils.getParams(map));
    }

    @Test
    public void commonParamsCarryTheStoredUser() {
        UserInfo user = new UserInfo();
        user.setAppId("7");
        user.setEmail("a@b.c");
        user.setPhone("123");
        user.setName("张 三");
        SDKPreference.saveUserInfo(user, RuntimeEnvironment.getApplication());

        assertEquals("appid=7&email=a@b.c&phone=123&version=2&name=%E5%BC%A0+%E4%B8%89",
                HttpRequestParams.getCommunalParams(RuntimeEnvironment.getApplication()));
        Map<String, String> post = HttpRequestParams.getPostParams(RuntimeEnvironment.getApplication());
        assertEquals("{appid=7, email=a@b.c, name=张 三, version=2}", post.toString());
    }

    @Test
    public void socketPayloadsNameTheirAction() throws Exception {
        JSONObject send = SocketRequestParams.getSendMessagesParams("hi", "tag-1");
        assertEquals("send_message", send.getString("action"));
        assertEquals("hi", send.getJSONObject("params").getString("msg"));
        assertEquals("tag-1", send.getJSONObject("params").getString("v"));
        assertEquals(4, new JSONObject(SocketRequestParams.getRatingParams(4)).getJSONObject("params").getInt("rating"));
    }

    @Test
    public void missingOrNullPageCountsAsNoMorePages() throws Exception {
        assertEquals(-100, EntityBuilder.safeInt(new JSONObject("{\"next_page\":null}"), "next_page"));
        assertEquals(-100, EntityBuilder.safeInt(new JSONObject("{}"), "next_page"));
        assertEquals(2, EntityBuilder.safeInt(new JSONObject("{\"next_page\":2}"), "next_page"));
    }

    @Test
    public void replySpinnerFollowsTheSendState() {
        Comment comment = new Comment();
        comment.setMessageStatu(MessageStatu.SENDING);
        assertFalse(comment.isSuccess());
        comment.setMessageStatu(MessageStatu.SUCCESS);
        assertTrue(comment.isSuccess());
        comment.setMessageStatu(MessageStatu.FAILED);
        assertFalse(comment.isSuccess());
    }
}
