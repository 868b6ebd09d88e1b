/*
 * Robolectric tests for both config entry points against a local help server. Each test calls
 * init, waits for its Result, then checks which activity the next start call launches, or that
 * none launches and a dialog shows the server's error. started() takes the next launched intent
 * from the shadow application, so every screen call is checked before the next one. Push-token and
 * custom-field calls are asynchronous, so the tests poll with await until the server or callback
 * shows the effect.
 */
package com.cyvelix.init;

import android.content.Intent;
import android.util.Base64;

import com.cyvelix.api.FieldCallBack;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.TicketField;
import com.cyvelix.utils.SDKPreference;
import com.valvavia.cyvelix.FeedBackActivity;
import com.valvavia.cyvelix.HelpCenterActivity;
import com.valvavia.cyvelix.HelpCenterTypeActivity;
import com.valvavia.cyvelix.HelpCenterTypeChildActivity;
import com.valvavia.cyvelix.LookFeedBackActivity;
import com.valvavia.cyvelix.ZaldaRixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.ExampleHost.Result;

import static host.ExampleHost.APP_ID;
import static host.ExampleHost.EMAIL;
import static host.ExampleHost.app;
import static host.ExampleHost.await;
import static host.ExampleHost.dialogText;
import static host.ExampleHost.help;
import static host.ExampleHost.initModel;
import static host.ExampleHost.initUser;
import static host.ExampleHost.opened;
import static host.ExampleHost.texts;
import static host.ExampleHost.user;
import static host.ExampleHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both entry points log in against the help-desk stand-in and gate their screens on it. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    /**
     * Both configs share the simple name CYVELIXConfig: this one is written in full from the model
     * package, while the next one resolves to the class in this test's own package.
     */
    private static final com.cyvelix.model.CYVELIXConfig MODEL = com.cyvelix.model.CYVELIXConfig.INSTANCE;
    private static final CYVELIXConfig USER = CYVELIXConfig.INSTANCE;

    private static String started() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // This returns null when nothing was started, which the gating tests assert.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void modelInitLogsInAndOpensEveryScreen() {
        Result r = initModel(APP_ID);
        assertEquals("登录成功", r.success);
        // The stored base string decodes to text that must begin with the app id followed by
        // "/jwttoken:".
        String token = new String(Base64.decode(KF5Application.getInstance().getBaseString(), Base64.NO_WRAP));
        assertTrue(token, token.startsWith(APP_ID + "/jwttoken:"));

        // Indexes 0 and 1 both open HelpCenterActivity; 2 and 3 open the type and child screens.
        Class<?>[] help = {HelpCenterActivity.class, HelpCenterActivity.class, HelpCenterTypeActivity.class, HelpCenterTypeChildActivity.class};
        for (int i = 0; i < help.length; i++) {
            MODEL.startHelpCenterActivity(app(), i);
            assertEquals(help[i].getName(), started());
        }
        MODEL.startFeedBackActivity(app());
        assertEquals(FeedBackActivity.class.getName(), started());
        MODEL.startFeedBackListActivity(app());
        assertEquals(LookFeedBackActivity.class.getName(), started());
    }

    @Test
    public void modelInitWithWrongAppIdFailsWithTheServersMessageAndGates() {
        // After a failed init, a screen request launches nothing and a dialog shows the server's
        // message instead.
        assertEquals("appid 无效", initModel("no-such-app").failure);
        MODEL.startFeedBackListActivity(app());
        assertNull(started());
        assertTrue(dialogText(), dialogText().contains("appid 无效"));
    }

    /** A password with "&" and "=" reaches the server as typed. */
    @Test
    public void modelInitSendsThePasswordAsTyped() {
        Result r = new Result();
        // This five-argument overload takes the password, unlike the four-argument call further
        // down.
        MODEL.init(app(), help().address(), "bob@example.com", "bob&co=1", APP_ID, r);
        await(r::done);
        assertEquals("登录成功", r.success);
    }

    @Test
    public void screenStartedFromTheSuccessCallbackOpens() {
        // Starting a screen inside onSuccess must already open it, so init has to lift the gate
        // before it calls back.
        final Result r = new Result() {
            public void onSuccess(String result) {
                super.onSuccess(result);
                MODEL.startFeedBackListActivity(app());
            }
        };
        MODEL.init(app(), help().address(), EMAIL, APP_ID, r);
        await(r::done);
        assertEquals(LookFeedBackActivity.class.getName(), started());
    }

    @Test
    public void userInitVerifiesAndOpensEveryScreen() {
        // The user entry point reports success as the server's raw reply, which holds "error":0.
        assertTrue(initUser(APP_ID).success.contains("\"error\":0"));
        USER.startHelpCenterActivity(app(), 3);
        assertEquals(HelpCenterTypeChildActivity.class.getName(), started());
        USER.startFeedBackActivity(app());
        assertEquals(FeedBackActivity.class.getName(), started());
        USER.startFeedBackListActivity(app());
        assertEquals(LookFeedBackActivity.class.getName(), started());
        USER.startZaldaRixActivity(app());
        assertEquals(ZaldaRixActivity.class.getName(), started());
    }

    @Test
    public void userInitWithWrongAppIdStoresTheFailureAndGates() {
        assertTrue(initUser("no-such-app").failure.contains("appid 无效"));
        USER.startZaldaRixActivity(app());
        assertNull(started());
        assertTrue(dialogText(), dialogText().contains("appid 无效"));
    }

    @Test
    public void userInitThatCannotReachTheServerFails() {
        UserInfo unreachable = user(APP_ID);
        // Port 1 on the loopback address accepts no connection; await returning true shows the
        // callback still ran, with no success text.
        unreachable.setHelpAddress("127.0.0.1:1");
        Result r = new Result();
        USER.init(app(), unreachable, r);
        assertTrue(await(r::done));
        assertNull(r.success);
    }

    @Test
    public void pushTokenIsSavedAndDeleted() {
        initUser(APP_ID);
        USER.savePushToken(app(), "token-42");
        // The server stores the token under the app id and user email joined by "/".
        assertTrue(await(() -> "token-42".equals(help().pushTokens().get(APP_ID + "/" + EMAIL))));
        USER.deletePushToken(app(), "token-42");
        assertTrue(await(() -> !help().pushTokens().containsValue("token-42")));
    }

    @Test
    public void customFieldsAreHandedToTheCallBack() {
        initUser(APP_ID);
        final List<String> titles = new ArrayList<>();
        USER.getCustomField(app(), new FieldCallBack() {
            public void success(List<TicketField> list) {
                for (TicketField f : list) titles.add(f.getTitle());
            }

            public void failure(String message) {
                // A failure is added with a prefix so the final assertion shows its message
                // instead of an empty list.
                titles.add("failure " + message);
            }
        });
        await(() -> !titles.isEmpty());
        // The three field titles are expected in the server's order.
        assertEquals("[订单号, 问题描述, 问题类型]", titles.toString());
    }
}
