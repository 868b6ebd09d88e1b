/*
 * Exercises the feedback-ticket screens against a HelpDeskServer reached through help(): a new
 * ticket, the ticket list, ticket details with replies and images, the attribute view and the
 * image viewer. form and submit open the new-ticket screen and send a ticket. details and comments
 * open the details screen and wait until its comments are loaded and no dialog shows. pick and
 * takePhoto return an image through the activity-result path, and status reads a comment's send
 * state while checking its spinner. Assertions compare texts joined by " | " and counts kept by
 * the server, with DATE matching the timestamp after a row's text; native graphics lets bitmaps be
 * really encoded and decoded.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.cyvelix.app.KF5Application;
import com.cyvelix.config.CYVELIXActivityParamsConfig;
import com.cyvelix.config.FeedBackActivityParamsConfig;
import com.cyvelix.init.UserInfo;
import com.cyvelix.model.Comment;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.utils.SDKPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import standin.HelpDeskServer;

import static host.ExampleHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The feedback tickets' screens against the help-desk stand-in: new ticket, list, details, attributes, attachments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {

    /**
     * MODEL is the model-package config, used by the tests that start screens through it; form()
     * uses the init-package config instead.
     */
    private static final com.cyvelix.model.CYVELIXConfig MODEL = com.cyvelix.model.CYVELIXConfig.INSTANCE;
    private static final String TITLE = "来自Alice的工单请求";
    /**
     * DATE matches " | yyyy-MM-dd HH:mm:ss" as it follows a name or title in texts(); the pipe is
     * escaped because in a regex it means alternation.
     */
    private static final String DATE = " \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    /** A small PNG in the app's cache, as the album hands it back. */
    private static File png(String name) throws IOException {
        // The nanoTime suffix gives each call its own file, even when the same name is passed
        // twice.
        File file = new File(app().getCacheDir(), name + System.nanoTime() + ".png");
        // The bitmap is 60 pixels wide, and the viewer test later checks for that width to tell
        // the decoded picture from a placeholder.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff1e8cc8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The view under root whose text is text, or null. */
    private static View find(View root, String text) {
        // The search is depth first from root, and the first TextView whose text equals text wins;
        // Buttons match too, since they are TextViews. When none matches it returns null, and a
        // caller that clicks the result throws.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the button labelled text in the dialog shown last. */
    private static void tap(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        // Idling runs the work the click posted, so a dialog closes or a request starts before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses 相册 in the image sheet and hands file back as the album does. */
    private static void pick(Activity a, File file) {
        // The sheet must offer exactly these three options, in this order.
        assertEquals("相机 | 相册 | 取消", dialogText());
        tap("相册");
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", ask.getAction() + " " + ask.getType());
        // receiveResult hands the file's Uri to the activity's onActivityResult, as the album
        // would.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Chooses 相机 in the image sheet, lets the screen be recreated while the camera is open, then hands back a photo. */
    private static File takePhoto(ActivityController<? extends Activity> screen) throws IOException {
        tap("相机");
        Intent ask = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask.getAction());
        // The photo's path comes from the EXTRA_OUTPUT Uri the screen put in its camera request,
        // and the PNG is copied there before the result returns.
        File photo = new File(((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.copy(png("photo").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Recreating the screen before the result mimics the activity being destroyed while the
        // camera is open, so the new instance must still know where the photo was written.
        screen.recreate();
        // The result is delivered to the recreated instance with request code 200 and no data
        // intent, so the screen can only find the photo through the path it kept.
        shadowOf(screen.get()).callOnActivityResult(200, Activity.RESULT_OK, null);
        return photo;
    }

    /** Points the stored user at a port where no server listens. */
    private static void unreachable() {
        UserInfo cut = user(APP_ID);
        // Nothing listens on loopback port 1, so each request from then on fails to connect.
        cut.setHelpAddress("127.0.0.1:1");
        SDKPreference.saveUserInfo(cut, app());
    }

    private static boolean toasted(String text) {
        // toasted polls until the newest toast has exactly this text.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The new-ticket screen of the user entry point. */
    private static FeedBackActivity form() {
        com.cyvelix.init.CYVELIXConfig.INSTANCE.startFeedBackActivity(app());
        return opened(FeedBackActivity.class);
    }

    /** Sends a ticket from the new-ticket screen; returns its id. */
    private static String submit(FeedBackActivity form, String text, File... images) {
        type(form, "kf5_feed_back_content_et", text);
        for (File image : images) {
            press(form, "kf5_feed_back_choice_img");
            pick(form, image);
        }
        press(form, "kf5_feed_back_submit");
        // The screen finishes only after a successful submit; otherwise the current dialog text
        // becomes the failure message.
        assertTrue(String.valueOf(dialogText()), await(form::isFinishing));
        List<String> ids = help().ticketIds(APP_ID, EMAIL);
        // The newest ticket for this app and EMAIL is the last id in the server's list.
        return ids.get(ids.size() - 1);
    }

    /** The details screen of ticket id (as the list opens it), once its comments are in. */
    private static ListView details(String id) {
        // The intent carries the same id and title extras that the list passes when a row is
        // tapped.
        Intent intent = new Intent(app(), FeedBackDetailsActivity.class).putExtra("id", id).putExtra("title", TITLE);
        return comments(Robolectric.buildActivity(FeedBackDetailsActivity.class, intent).setup().get());
    }

    private static ListView comments(Activity d) {
        ListView list = (ListView) view(d, "kf5_activity_feed_back_details_listview");
        // The wait ends when the adapter holds more than one item and dialogText() is null, which
        // means the loading dialog is gone.
        assertTrue(await(() -> list.getAdapter().getCount() > 1 && dialogText() == null));
        return list;
    }

    /** The activity of type started last, created and shown. */
    private static <T extends Activity> ActivityController<T> start(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The last started intent must name type, so a wrong screen fails here instead of being
        // built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private static void press(Activity a, String id) {
        view(a, id).performClick();
    }

    private static Activity screen(View v) {
        return (Activity) v.getContext();
    }

    private static String row(AdapterView<?> list, int position) {
        // A fresh row view is built for position, whether or not it is on screen, and its texts
        // are joined.
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static View inRow(ListView list, int position, String id) {
        // The id is found in a freshly built row, so the check does not depend on scrolling.
        return list.getAdapter().getView(position, null, list).findViewById(list.getResources().getIdentifier(id, "id", app().getPackageName()));
    }

    private static void reply(ListView list, String text) {
        type(screen(list), "kf5_activity_feed_back_content", text);
        press(screen(list), "kf5_activity_feed_back_submit");
    }

    /** The send state of a comment, null while it is not in the list; its spinner shows unless SUCCESS. */
    private static MessageStatu status(ListView list, int position) {
        Comment comment = (Comment) list.getAdapter().getItem(position);
        if (comment == null) return null;
        // Each status read also checks the spinner: INVISIBLE for SUCCESS and VISIBLE otherwise,
        // so polling with status keeps checking the row's look.
        assertEquals(comment.getMessageStatu() == MessageStatu.SUCCESS ? View.INVISIBLE : View.VISIBLE,
                inRow(list, position, "progressBar").getVisibility());
        return comment.getMessageStatu();
    }

    @Test
    public void submitWaitsForTextAndAChosenImageRowDeletes() throws IOException {
        initModel(APP_ID);
        MODEL.startFeedBackActivity(app());
        FeedBackActivity form = opened(FeedBackActivity.class);
        View submit = view(form, "kf5_feed_back_submit");
        StringBuilder states = new StringBuilder().append(submit.isEnabled());
        // Each text is typed in turn, and the button's state is recorded after it.
        for (String s : new String[]{"   ", "打印机无法连接", ""}) {
            type(form, "kf5_feed_back_content_et", s);
            shadowOf(Looper.getMainLooper()).idle();
            states.append(' ').append(submit.isEnabled());
        }
        // Submit starts disabled, stays disabled for whitespace, enables for real text and
        // disables again once the field is empty.
        assertEquals("false false true false", states.toString());

        ViewGroup rows = (ViewGroup) view(form, "kf5_feed_back_image_layout");
        File image = png("screen");
        press(form, "kf5_feed_back_choice_img");
        pick(form, image);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // The chosen image becomes a row showing its file name and a delete label.
        assertEquals(image.getName() + " | 删除", texts(rows));
        find(rows, "删除").performClick();
        assertEquals(0, rows.getChildCount());
        // Deleting the only image empties the layout and also hides it.
        assertEquals(View.GONE, rows.getVisibility());
        press(form, "kf5_feed_back_cancel");
        assertTrue(form.isFinishing());
    }

    @Test
    public void serverErrorsShowTheServersMessage() throws IOException {
        initUser(APP_ID);
        FeedBackActivity form = form();
        // The user is changed after the form is open, to an email the server does not know, so the
        // submit is rejected with the server's own message.
        UserInfo stranger = user(APP_ID);
        stranger.setEmail("nobody@example.com");
        SDKPreference.saveUserInfo(stranger, app());
        type(form, "kf5_feed_back_content_et", "你好");
        press(form, "kf5_feed_back_submit");
        assertTrue(await(() -> "温馨提示 | 用户不存在 | 确定".equals(dialogText())));
        tap("确定");
        // The same rejection must show through the image path, which sends the ticket differently.
        press(form, "kf5_feed_back_choice_img");
        pick(form, png("photo"));
        press(form, "kf5_feed_back_submit");
        assertTrue(await(() -> "温馨提示 | 用户不存在 | 确定".equals(dialogText())));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aTicketThatCannotReachTheServerSaysSo() throws IOException {
        initUser(APP_ID);
        FeedBackActivity form = form();
        // Breaking the address after the form has opened shows that the submit reads the stored
        // address when it sends.
        unreachable();
        type(form, "kf5_feed_back_content_et", "你好");
        press(form, "kf5_feed_back_submit");
        assertTrue(toasted("服务器异常，请稍后再试"));
        // The loading dialog must be closed after the failure.
        assertFalse(loading());
        // The toast is reset so that the second toasted check cannot pass on the first toast.
        ShadowToast.reset();
        press(form, "kf5_feed_back_choice_img");
        pick(form, png("photo"));
        press(form, "kf5_feed_back_submit");
        assertTrue(toasted("服务器异常，请稍后再试"));
        // With an image, the loading dialog closes asynchronously, so its state is polled.
        assertTrue(await(() -> !loading()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsAttached() throws IOException {
        initUser(APP_ID);
        com.cyvelix.init.CYVELIXConfig.INSTANCE.startFeedBackActivity(app());
        // start returns the controller, which takePhoto needs in order to recreate the screen.
        ActivityController<FeedBackActivity> form = start(FeedBackActivity.class);
        press(form.get(), "kf5_feed_back_choice_img");
        File photo = takePhoto(form);
        // The photo taken across the recreation shows as a chosen-image row.
        assertEquals(photo.getName() + " | 删除", texts(view(form.get(), "kf5_feed_back_image_layout")));

        // A separate form submits a ticket, so the details screen has a real id to open.
        Intent intent = new Intent(app(), FeedBackDetailsActivity.class).putExtra("id", submit(form(), "见照片")).putExtra("title", TITLE);
        ActivityController<FeedBackDetailsActivity> d = Robolectric.buildActivity(FeedBackDetailsActivity.class, intent).setup();
        comments(d.get());
        press(d.get(), "kf5_activity_feed_back_choice_img");
        // The first press shows the image bar, and the second opens the sheet in which takePhoto
        // chooses the camera.
        press(d.get(), "kf5_activity_feed_back_select_img");
        takePhoto(d);
        // After recreation, the details screen holds exactly one chosen image.
        assertEquals(1, ((ViewGroup) view(d.get(), "kf5_image_container_layout")).getChildCount());
    }

    @Test
    public void theListClosesItsLoadingDialogOnErrors() {
        // initModel fails for an unknown app and gives this message, which the list screen then
        // shows in a dialog.
        assertEquals("appid 无效", initModel("no-such-app").failure);
        Robolectric.buildActivity(LookFeedBackActivity.class).setup();
        assertTrue(await(() -> String.valueOf(dialogText()).contains("appid 无效")));
        // The loading dialog must close even though the request failed.
        assertFalse(loading());

        initModel(APP_ID);
        // With a base string the server rejects, the list fails with the login-expired message and
        // again closes its loading dialog.
        KF5Application.getInstance().setBaseString("c3RhbGUvand0dG9rZW46bm9uZQ==");
        Robolectric.buildActivity(LookFeedBackActivity.class).setup();
        assertTrue(await(() -> String.valueOf(dialogText()).contains("登录已失效")));
        assertFalse(loading());
    }

    @Test
    public void aTicketSentFromContactUsWithAnImageTopsTheListOnResume() throws IOException {
        initModel(APP_ID);
        MODEL.startFeedBackListActivity(app());
        ActivityController<LookFeedBackActivity> screen = start(LookFeedBackActivity.class);
        LookFeedBackActivity look = screen.get();
        ListView list = (ListView) view(look, "look_feed_back_listview");
        assertTrue(await(() -> list.getAdapter().getCount() > 0));
        int count = list.getAdapter().getCount();
        // Before any new ticket is sent, the last row is an existing ticket in the 处理中 state.
        assertTrue(row(list, count - 1).matches("退款还没到账 \\| 处理中" + DATE));

        press(look, "look_feed_back_connect_us");
        // The list is paused while the contact screen is used, so that resume() can make it
        // reload.
        screen.pause();
        String id = submit(start(FeedBackActivity.class).get(), "付款后订单仍显示未支付", png("receipt"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The server holds exactly one comment for the new ticket.
        assertEquals(1, help().commentCount(id));
        screen.resume();
        // On resume, the list grows by one and the new ticket is at the top, in the 开启 state.
        assertTrue(await(() -> list.getAdapter().getCount() == count + 1));
        assertTrue(row(list, 0).matches(TITLE + " \\| 开启" + DATE));

        click(list, 0);
        FeedBackDetailsActivity d = start(FeedBackDetailsActivity.class).get();
        // Tapping the row passes the ticket's id and title to the details screen.
        assertEquals(id + " " + TITLE, d.getIntent().getStringExtra("id") + " " + d.getIntent().getStringExtra("title"));
        ListView comments = comments(d);
        assertTrue(row(comments, 0).matches("Alice" + DATE + " \\| 付款后订单仍显示未支付"));
        // The ticket's first comment shows the single attached receipt in its grid.
        assertEquals(1, ((GridView) inRow(comments, 0, "feed_back_detai_grid_view")).getAdapter().getCount());
    }

    @Test
    public void detailsShowTheCommentsAndSendRepliesWithImages() throws IOException {
        initUser(APP_ID);
        String id = submit(form(), "打印机卡纸");
        ListView list = details(id);
        Activity d = screen(list);
        // A fresh ticket's details list holds two items.
        assertEquals(2, list.getAdapter().getCount());
        reply(list, "  ");
        // A blank reply only shows this toast.
        assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());
        reply(list, "重启后仍然卡纸");
        assertTrue(row(list, 1).matches("Alice" + DATE + " \\| 重启后仍然卡纸"));
        // The reply shows at once as SENDING, with its spinner visible, and turns to SUCCESS once
        // the server confirms it.
        assertEquals(MessageStatu.SENDING, status(list, 1));
        assertTrue(await(() -> status(list, 1) == MessageStatu.SUCCESS));

        press(d, "kf5_activity_feed_back_choice_img");
        // The choose-image press shows the image bar before any image is picked.
        assertEquals(View.VISIBLE, view(d, "kf5_image_layout").getVisibility());
        press(d, "kf5_activity_feed_back_select_img");
        pick(d, png("jam"));
        ViewGroup chosen = (ViewGroup) view(d, "kf5_image_container_layout");
        assertEquals(1, chosen.getChildCount());
        reply(list, "卡纸位置见图");
        assertTrue(await(() -> status(list, 2) == MessageStatu.SUCCESS));
        // A successful reply clears the chosen images.
        assertEquals(0, chosen.getChildCount());
        // The server holds three comments: the ticket's own and two replies.
        assertEquals(3, help().commentCount(id));
        ListView again = details(id);
        // Reopening the details shows the image reply's picture on the third row.
        assertEquals(1, ((GridView) inRow(again, 2, "feed_back_detai_grid_view")).getAdapter().getCount());
    }

    @Test
    public void aFailedReplyIsResentOnLongPressAndAClosedTicketTakesNoReply() {
        initUser(APP_ID);
        String id = submit(form(), "账号被锁定");
        ListView list = details(id);
        // Closing the ticket on the server makes the next reply fail, and its row turns FAILED.
        help().setTicketStatus(id, HelpDeskServer.CLOSED);
        reply(list, "请尽快处理");
        assertTrue(await(() -> status(list, 1) == MessageStatu.FAILED));

        // The ticket is reopened before the resend, so the resend can succeed.
        help().setTicketStatus(id, "开启");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("温馨提示 | 是否重新发送? | 取消 | 确定", dialogText());
        tap("确定");
        assertTrue(await(() -> status(list, 1) == MessageStatu.SUCCESS));
        // Only one extra comment reached the server, the resent reply.
        assertEquals(2, help().commentCount(id));

        help().setTicketStatus(id, HelpDeskServer.CLOSED);
        Activity closed = screen(details(id));
        // A closed ticket hides the send area and shows the closed text instead.
        assertEquals(View.GONE, view(closed, "kf5_send_layout").getVisibility());
        assertEquals("工单已关闭", texts(view(closed, "kf5_activity_feed_back_replace_tv")));
    }

    @Test
    public void aReplyThatCannotReachTheServerIsMarkedFailed() throws IOException {
        initUser(APP_ID);
        ListView list = details(submit(form(), "网络断开"));
        Activity d = screen(list);
        // The address is broken after the details have loaded, so only the replies fail.
        unreachable();
        reply(list, "收到了吗");
        assertTrue(await(() -> status(list, 1) == MessageStatu.FAILED));

        press(d, "kf5_activity_feed_back_choice_img");
        press(d, "kf5_activity_feed_back_select_img");
        pick(d, png("cut"));
        reply(list, "附图");
        // A reply with an image fails with the server-error toast.
        assertTrue(toasted("服务器异常，请稍后再试"));
        // The list holds three items after both failed replies.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void commentsPageInAtTheEndOfTheList() {
        initUser(APP_ID);
        String id = submit(form(), "第 1 条");
        ListView first = details(id);
        // One hundred replies plus the ticket's own comment give 101 comments.
        for (int i = 2; i <= 101; i++) reply(first, "第 " + i + " 条");
        assertTrue(await(() -> help().commentCount(id) == 101));
        ListView list = details(id);
        // The reopened details hold 101 items before any scrolling.
        assertEquals(101, list.getAdapter().getCount());
        list.setSelection(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not scroll, so the idle scroll state is reported straight to the
        // listener after the selection moves to the end.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Reaching the end asks for the next page, and the count rises to 102.
        assertTrue(await(() -> list.getAdapter().getCount() == 102));
        assertTrue(row(list, 100).matches("Alice" + DATE + " \\| 第 \\d+ 条"));
    }

    @Test
    public void theDetailLinkOpensTheTicketsAttributes() {
        initUser(APP_ID);
        FeedBackActivityParamsConfig params = new FeedBackActivityParamsConfig();
        // The custom field applies only while this ticket is submitted; finally clears it so that
        // later tests do not inherit it.
        params.setCustomField("{\"field_1\":\"A-1001\"}");
        CYVELIXActivityParamsConfig.setFeedBackActivityParamsConfig(params);
        String id;
        try {
            id = submit(form(), "订单未发货");
        } finally {
            CYVELIXActivityParamsConfig.setFeedBackActivityParamsConfig(null);
        }
        Activity d = screen(details(id));
        press(d, "kf5_message_detail");
        OrderAttributeActivity attrs = start(OrderAttributeActivity.class).get();
        // The details link passes the ticket id as ticket_id.
        assertEquals(id, attrs.getIntent().getStringExtra("ticket_id"));
        ListView list = (ListView) view(attrs, "kf5_activity_order_attr_list_view");
        // Five attributes load: rows 0 to 2 are id, title and status, and row 4 is the custom
        // field sent with the ticket.
        assertTrue(await(() -> list.getAdapter().getCount() == 5));
        assertEquals("工单编号 | " + id + " 标题 | " + TITLE + " 状态 | 开启", row(list, 0) + " " + row(list, 1) + " " + row(list, 2));
        assertEquals("订单号 | A-1001", row(list, 4));
        press(attrs, "kf5_activity_order_attr_return_img");
        assertTrue(attrs.isFinishing());
    }

    @Test
    public void anImageOpensTheViewerAndALongPressDownloadsIt() throws IOException {
        initUser(APP_ID);
        File second = png("two");
        // Two images are attached, and the second file is kept so the download can be compared
        // with it byte for byte.
        GridView grid = (GridView) inRow(details(submit(form(), "两张截图", png("one"), second)), 0, "feed_back_detai_grid_view");
        click(grid, 1);
        ImageActivity viewer = start(ImageActivity.class).get();
        assertEquals(2, viewer.getIntent().getStringArrayListExtra("image_urls").size());
        TextView indicator = (TextView) view(viewer, "indicator");
        // Clicking grid item 1 opens the viewer on the second of two images.
        assertEquals("2/2", indicator.getText().toString());
        ViewPager pager = (ViewPager) view(viewer, "pager");
        pager.setCurrentItem(0, false);
        assertEquals("1/2", indicator.getText().toString());
        // Which child holds page 0 depends on layout, so the child whose left edge is 0 is picked.
        View page = pager.getChildAt(pager.getChildAt(0).getLeft() == 0 ? 0 : 1);
        ImageView image = (ImageView) page.findViewById(viewer.getResources().getIdentifier("image", "id", viewer.getPackageName()));
        assertTrue(await(() -> image.getDrawable().getIntrinsicWidth() == 60)); // the PNG, not the 48-px placeholder
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A tap made of a down and an up 50 ms apart, followed by 500 ms of idling, closes the
        // viewer.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(viewer.isFinishing());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        // Long-pressing item 1 asks for confirmation before downloading.
        assertEquals("温馨提示 | 是否下载当前文件？ | 取消 | 确定", dialogText());
        tap("确定");
        assertTrue(ShadowToast.showedToast("正在下载…"));
        // The download finishes with a toast naming GlobalVariable.SAVE as the folder.
        assertTrue(await(() -> ("文件已保存至：" + GlobalVariable.SAVE).equals(ShadowToast.getTextOfLatestToast())));
        // The saved file keeps the image's name and equals it byte for byte.
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(GlobalVariable.SAVE + second.getName()).toPath()));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        // A second long press shows a toast that the file is already downloaded, and no dialog.
        assertEquals("文件已下载", ShadowToast.getTextOfLatestToast());
    }
}
