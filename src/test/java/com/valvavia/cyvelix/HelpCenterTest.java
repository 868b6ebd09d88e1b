/*
 * Drives the help-center screens under Robolectric against a local help-desk server, covering
 * categories, forums, posts, a post page, search, the contact button and error dialogs. Each test
 * first runs the init helper matching its config singleton, then opens the first screen with
 * startHelpCenterActivity. It waits for list rows with await, taps a row and checks the intent
 * that screen started. It then builds the target activity from that intent itself, because
 * Robolectric only records started activities and does not launch them. In these tests the int
 * argument picks the first screen: 0 and 1 open the category list, 2 all forums and 3 all posts.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvelix.app.KF5Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static host.ExampleHost.APP_ID;
import static host.ExampleHost.app;
import static host.ExampleHost.await;
import static host.ExampleHost.click;
import static host.ExampleHost.dialogText;
import static host.ExampleHost.initModel;
import static host.ExampleHost.initUser;
import static host.ExampleHost.loading;
import static host.ExampleHost.opened;
import static host.ExampleHost.texts;
import static host.ExampleHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help center's screens against the help-desk stand-in, reached from both entry points. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

    /**
     * Two entry points from different packages. The tests pair MODEL with initModel and USER with
     * initUser before calling startHelpCenterActivity.
     */
    private static final com.cyvelix.model.CYVELIXConfig MODEL = com.cyvelix.model.CYVELIXConfig.INSTANCE;
    private static final com.cyvelix.init.CYVELIXConfig USER = com.cyvelix.init.CYVELIXConfig.INSTANCE;

    /** The list of a screen once it shows rows, as its visible texts. */
    private static String rows(Activity a, String id) {
        // A view with this id that is not a ListView makes the cast throw. A list that never turns
        // visible with children fails the assertion, naming the id.
        ListView list = (ListView) view(a, id);
        // getChildCount counts only laid-out rows, so the result holds what is on screen. The
        // assertions compare it as the row texts joined by " | ".
        assertTrue(id + " shows nothing", await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0));
        return texts(list);
    }

    /** The intent a screen started last, checked to name type. */
    private static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity takes the next recorded intent off Robolectric's queue, so each
        // call sees a different start. If nothing was started the intent is null, and getComponent
        // throws and fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible, so its lists start loading as on a device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void enter(Activity a, String text) {
        // The search box is hidden until the reminder row is tapped. The next assertion fails
        // early if tapping no longer reveals it.
        view(a, "serch_reminder_layout").performClick();
        assertEquals(View.VISIBLE, view(a, "search_layout_content").getVisibility());
        EditText box = (EditText) view(a, "search_content_edittext");
        box.setText(text);
        // Both halves of a real ENTER press are sent. oneEnterSearchesTheForumsOnce checks that
        // this pair starts just one search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static void assertDialog(String message) {
        // String.valueOf turns a missing dialog into "null", so the check keeps failing until a
        // dialog appears. The assertion message shows whatever text is up. The expected form is
        // the dialog title, " | ", then the message.
        assertTrue(String.valueOf(dialogText()), await(() -> String.valueOf(dialogText()).contains("温馨提示 | " + message)));
    }

    @Test
    public void categoriesOpenTheForumsOfTheTappedOne() {
        initModel(APP_ID);
        MODEL.startHelpCenterActivity(app(), 0);
        HelpCenterActivity center = opened(HelpCenterActivity.class);
        assertEquals("新手入门 | 订单与支付", rows(center, "help_center_listview"));

        // Row 0 is the first category, so the started intent must carry its id "1" and its title.
        click((ListView) view(center, "help_center_listview"), 0);
        Intent intent = started(center, HelpCenterTypeActivity.class);
        assertEquals("1", intent.getStringExtra("id"));
        assertEquals("新手入门", intent.getStringExtra("title"));
        // The forums screen titles itself from the intent's "title" extra and lists only that
        // category's forums.
        HelpCenterTypeActivity forums = show(HelpCenterTypeActivity.class, intent);
        assertEquals("新手入门", texts(view(forums, "title")));
        assertEquals("账号与登录 | 基本设置", rows(forums, "help_center_listview"));
    }

    @Test
    public void allForumsOpenThePostsOfTheTappedOne() {
        initUser(APP_ID);
        // Mode 2 lists forums from every category, so the third row comes from the second
        // category.
        USER.startHelpCenterActivity(app(), 2);
        HelpCenterTypeActivity forums = opened(HelpCenterTypeActivity.class);
        assertEquals("文档分类", texts(view(forums, "title")));
        assertEquals("账号与登录 | 基本设置 | 退款", rows(forums, "help_center_listview"));

        // Tapping row 2 (the third forum) passes that forum's id "21" to the posts screen.
        click((ListView) view(forums, "help_center_listview"), 2);
        Intent intent = started(forums, HelpCenterTypeChildActivity.class);
        assertEquals("21", intent.getStringExtra("id"));
        HelpCenterTypeChildActivity posts = show(HelpCenterTypeChildActivity.class, intent);
        assertEquals("退款", texts(view(posts, "title")));
        assertEquals("如何申请退款 | 退款多久到账", rows(posts, "help_center_listview"));
    }

    @Test
    public void aPostShowsItsContentAndItsLinkOpensThePage() {
        initUser(APP_ID);
        USER.startHelpCenterActivity(app(), 3);
        HelpCenterTypeChildActivity posts = opened(HelpCenterTypeChildActivity.class);
        // Mode 3 lists every post of every forum in one list.
        assertEquals("如何注册账号 | 忘记密码怎么办 | 如何开启消息通知 | 修改个人资料 | 如何申请退款 | 退款多久到账",
                rows(posts, "help_center_listview"));

        click((ListView) view(posts, "help_center_listview"), 1);
        Intent intent = started(posts, HelpCenterTypeDetailsActivity.class);
        assertEquals("112", intent.getStringExtra("id"));
        HelpCenterTypeDetailsActivity details = show(HelpCenterTypeDetailsActivity.class, intent);
        WebView web = (WebView) view(details, "help_center_details_webview");
        ShadowWebView page = shadowOf(web);
        // The page content is loaded asynchronously, so the test waits until the WebView has
        // received data before reading it.
        assertTrue(await(() -> page.getLastLoadDataWithBaseURL() != null));
        // All visible texts of the window are read: the screen title, then the post title.
        assertEquals("文档详情 | 忘记密码怎么办", texts(details.getWindow().getDecorView()));
        String html = page.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("按邮件中的链接重设密码") && html.contains("如何注册账号</a>"));

        // The leading (?s).* is greedy, so it consumes as much as it can. The capture is therefore
        // the last href in the page, and a page with no href leaves the whole html unchanged.
        String link = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // Calling shouldOverrideUrlLoading directly acts like a tap on the link. True means the
        // client took the URL itself and started LinkUrlActivity instead of loading it in place.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent open = started(details, LinkUrlActivity.class);
        assertEquals(link, open.getStringExtra("url"));
        LinkUrlActivity linked = show(LinkUrlActivity.class, open);
        assertEquals(link, shadowOf((WebView) view(linked, "webview")).getLastLoadedUrl());
        view(linked, "return_img").performClick();
        // The back arrow finishes the link screen rather than navigating inside the WebView.
        assertTrue(linked.isFinishing());
    }

    @Test
    public void searchResultsReplaceTheCategoriesAndOpenAPost() {
        initUser(APP_ID);
        USER.startHelpCenterActivity(app(), 1);
        HelpCenterActivity center = opened(HelpCenterActivity.class);
        rows(center, "help_center_listview");

        // The padded query still finds the two refund posts, so the text is trimmed before the
        // search is sent.
        enter(center, " 退款 ");
        assertEquals("如何申请退款 | 退款多久到账", rows(center, "help_center_search_listview"));
        // Results replace the categories: the search list shows and the category list goes GONE.
        // The field is emptied after the search is sent.
        assertEquals(View.GONE, view(center, "help_center_listview").getVisibility());
        assertEquals("", ((EditText) view(center, "search_content_edittext")).getText().toString());

        click((ListView) view(center, "help_center_search_listview"), 1);
        Intent intent = started(center, HelpCenterTypeDetailsActivity.class);
        // Search row 1 is the second matching post, id "212", and its title travels with it.
        assertEquals("212", intent.getStringExtra("id"));
        assertEquals("退款多久到账", intent.getStringExtra("title"));
    }

    @Test
    public void oneEnterSearchesTheForumsOnce() {
        initUser(APP_ID);
        USER.startHelpCenterActivity(app(), 2);
        HelpCenterTypeActivity forums = opened(HelpCenterTypeActivity.class);
        rows(forums, "help_center_listview");
        enter(forums, "退款");
        assertEquals("如何申请退款 | 退款多久到账", rows(forums, "help_center_search_listview"));
        // A search clears the field, and an empty search shows a toast. No toast therefore means
        // the ENTER up event did not start a second search on the emptied field.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptySearchWarnsAndClearsTheField() {
        initModel(APP_ID);
        MODEL.startHelpCenterActivity(app(), 0);
        HelpCenterActivity center = opened(HelpCenterActivity.class);
        rows(center, "help_center_listview");

        enter(center, "   ");
        // Blanks only count as empty: a warning toast shows, no search runs, and the categories
        // stay visible.
        assertEquals("请输入搜索内容...", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) view(center, "search_content_edittext")).getText().toString());
        assertEquals(View.VISIBLE, view(center, "help_center_listview").getVisibility());
    }

    @Test
    public void contactUsOpensFeedbackAndBackCloses() {
        initModel(APP_ID);
        MODEL.startHelpCenterActivity(app(), 0);
        HelpCenterActivity center = opened(HelpCenterActivity.class);
        view(center, "help_center_connect_us").performClick();
        // Contact us must start the feedback screen, and the started helper fails otherwise. Back
        // then finishes the center itself.
        started(center, FeedBackActivity.class);
        view(center, "return_img").performClick();
        assertTrue(center.isFinishing());
    }

    @Test
    public void serverErrorsShowTheServersMessage() {
        initModel(APP_ID);
        // The activity is built directly with an unknown category id, so its first request is
        // refused. The server's refusal text must reach the dialog.
        Intent unknown = new Intent(app(), HelpCenterTypeActivity.class).putExtra("id", "99").putExtra("title", "旧分类");
        show(HelpCenterTypeActivity.class, unknown);
        assertDialog("分类不存在");
        // The loading indicator must be gone once the error dialog shows.
        assertFalse(loading());

        // With this base string set, the next request is answered with the login-expired message,
        // which the dialog must show.
        KF5Application.getInstance().setBaseString("c3RhbGUvand0dG9rZW46bm9uZQ==");
        MODEL.startHelpCenterActivity(app(), 0);
        opened(HelpCenterActivity.class);
        assertDialog("登录已失效，请重新登录");

        // Loopback port 1 gets no help-desk answer, so the dialog shows the generic server-error
        // text instead of a server message.
        KF5Application.getInstance().setHelpAddress("127.0.0.1:1");
        MODEL.startHelpCenterActivity(app(), 0);
        opened(HelpCenterActivity.class);
        assertDialog("服务器异常，请稍后再试");
    }
}
