package com.cyvelix.internet;

import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.SDKPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The rules the requests rest on, with no server. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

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
}
