/*
 * Drives the chat activity opened through ChatTour against a ChatServer that setUp starts fresh
 * for each test and tearDown stops. A test pushes agent messages or agent state into the server,
 * acts on the screen by sending, tapping rows or opening panels, and then polls with await until
 * the list or the messages recorded by the server match. Rows are found through the IMMessage
 * behind each visible child and not by fixed position, because confirmations and agent messages
 * arrive asynchronously. The chat field holds the opened activity so that tearDown can close it;
 * it stays null in tests that never open the screen.
 */
package com.valvavia.cyvelix;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldarix.adapter.listener.VoicePlayClickListener;
import com.zaldarix.emojicon.emoji.Emojicon;
import com.zaldarix.model.FilePath;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.SocketConnectMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import host.ChatTour;
import standin.ChatServer;

import static host.ChatTour.agentShown;
import static host.ChatTour.lastRow;
import static host.ChatTour.send;
import static host.ExampleHost.APP_ID;
import static host.ExampleHost.app;
import static host.ExampleHost.await;
import static host.ExampleHost.click;
import static host.ExampleHost.dialogText;
import static host.ExampleHost.initUser;
import static host.ExampleHost.texts;
import static host.ExampleHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen, opened through the entry point, against the help-desk and chat stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private ChatServer server;
    private ZaldaRixActivity chat;

    @Before
    public void setUp() throws Exception {
        server = ChatTour.startChat();
        initUser(APP_ID);
    }

    @After
    public void tearDown() {
        // chat is still null when a test fails before the screen opens, and then there is nothing
        // to close.
        if (chat != null) ChatTour.close(chat);
        server.stop();
    }

    private void open() {
        chat = ChatTour.open();
        // The on-screen texts are the assertion message, so a failure shows what the screen
        // displayed instead of the agent.
        assertTrue(texts(chat.getWindow().getDecorView()), agentShown(chat));
    }

    private ListView list() {
        return (ListView) view(chat, "kf5_chat_listview");
    }

    private String text(String id) {
        return ((TextView) view(chat, id)).getText().toString();
    }

    /** The on-screen row of the first message that matches, once there is one. */
    private View row(Predicate<IMMessage> which) {
        // found is a one-element array so that the polled lambda can write the match into it.
        View[] found = new View[1];
        // Only visible children are searched: child i maps to adapter position
        // getFirstVisiblePosition() + i, so a message scrolled out of view is never found. When
        // several visible rows match, the later one wins, because found[0] is overwritten.
        assertTrue(texts(list()), await(() -> {
            for (int i = 0; i < list().getChildCount(); i++) {
                IMMessage m = (IMMessage) list().getItemAtPosition(list().getFirstVisiblePosition() + i);
                if (which.test(m)) found[0] = list().getChildAt(i);
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private static boolean shown(View row, String id) {
        // The id is looked up by resource name at run time; a row without that view makes v null,
        // and the call throws instead of returning false.
        View v = row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
        return v.getVisibility() == View.VISIBLE;
    }

    private void tapDialog(String button) {
        // The newest dialog's button is looked up by its resource name and clicked directly.
        ShadowDialog.getLatestDialog().findViewById(chat.getResources().getIdentifier(button, "id", chat.getPackageName())).performClick();
    }

    @Test
    public void openingShowsTheStateTheAgentTheStoredMessagesAndTheWelcome() {
        // The text is pushed before the screen opens, so it must come in with the stored history
        // and not as a live message.
        server.pushText("上次的回复");
        open();
        assertEquals("\u8fde\u63a5\u6210\u529f", text("kf5_chat_state"));
        assertEquals("客服小林", text("kf5_chat_title"));
        // isCom() is true on the pushed reply, which separates it from messages the user sent.
        row(m -> "上次的回复".equals(m.getMessage()) && m.isCom());
        row(m -> "您好，我是客服小林，请问有什么可以帮您？".equals(m.getMessage()));
    }

    @Test
    public void openingShowsThatNoAgentIsOnline() {
        server.setAgentsOnline(false);
        open();
        assertEquals("\u6ca1\u6709\u5ba2\u670d\u5728\u7ebf", text("kf5_chat_title"));
    }

    @Test
    public void sendingTextAddsARowTheServerConfirmsAndEmptyTextIsNotSent() {
        open();
        send(chat, "hello");
        // After sending, the input field is empty.
        assertEquals("", text("kf5_chat_content"));
        // A positive id on the last row means the server accepted the message; until then the id
        // is not above zero.
        assertTrue(await(() -> lastRow(chat).getId() > 0));
        assertEquals("hello", server.messages().get(0).get("msg"));
        View row = row(m -> "hello".equals(m.getMessage()));
        // Once the message is confirmed, its row shows neither the spinner nor the failure mark.
        assertTrue(!shown(row, "kf5_chat_item_progress") && !shown(row, "kf5_chat_item_fail"));

        int rows = list().getCount();
        // Text made only of whitespace must add no row, and it must not reach the server either,
        // since the next send is recorded as message index 1.
        send(chat, "   ");
        assertEquals(rows, list().getCount());
        send(chat, "next");
        assertTrue(await(() -> server.messages().size() == 2));
        assertEquals("next", server.messages().get(1).get("msg"));
    }

    @Test
    public void aFailedMessageIsResentOnTap() {
        open();
        send(chat, "hello");
        assertTrue(await(() -> lastRow(chat).getId() > 0));
        // Posting a 500 SocketConnectMessage that carries the last row's value makes the screen
        // mark that row's message as failed, by way of EventBus.
        EventBus.getDefault().post(new SocketConnectMessage(500, lastRow(chat).getValue()));
        assertTrue(await(() -> shown(row(m -> "hello".equals(m.getMessage())), "kf5_chat_item_fail")));

        // The failed message is the last item, so a click on position getCount() - 1 opens the
        // resend prompt.
        click(list(), list().getCount() - 1);
        assertTrue(String.valueOf(dialogText()).contains("是否重新发送?"));
        tapDialog("kf5_dialog_button2");
        // After the resend, the server holds two messages and the row's id is 2, the id of the
        // second accepted message.
        assertTrue(await(() -> server.messages().size() == 2 && lastRow(chat).getId() == 2));
        assertEquals("hello", server.messages().get(1).get("msg"));
        assertTrue(!shown(row(m -> "hello".equals(m.getMessage())), "kf5_chat_item_fail"));
        // Splitting with limit -1 counts occurrences: one "hello" gives two parts, so exactly one
        // row carries the text and the resend reused the row instead of adding one.
        assertEquals(1, texts(list()).split("hello", -1).length - 1);
    }

    @Test
    public void theAgentsTextAndImageArriveAsRows() throws Exception {
        open();
        server.pushText("请稍等");
        // The PNG is hosted so that the app can fetch it when it builds the agent's image row.
        server.pushUpload("shot.png", "png", ChatTour.hosted(ChatTour.png("shot.png", Color.BLUE)));
        row(m -> m.isCom() && "请稍等".equals(m.getMessage()));
        View image = row(m -> m.isCom() && m.getMessageType() == MessageType.IMAGE && "shot.png".equals(m.getUpload().getName()));
        assertTrue(shown(image, "kf5_chat_item_image"));
    }

    @Test
    public void choosingAnImageUploadsAndSendsIt() throws Exception {
        open();
        // A unique name makes the uploaded name in the server's record identify this particular
        // file.
        File image = ChatTour.png("pick-" + UUID.randomUUID() + ".png", Color.RED);
        ChatTour.choose(chat, image);
        // Choosing an image closes the panel.
        assertEquals(View.GONE, view(chat, "kf5_chat_panel").getVisibility());
        assertTrue(await(() -> lastRow(chat).getId() > 0));
        Map<String, Object> sent = server.messages().get(0);
        // The image goes out as a chat.upload message whose upload map carries the file's name.
        assertEquals("chat.upload", sent.get("type"));
        assertEquals(image.getName(), ((Map<?, ?>) sent.get("upload")).get("name"));
        View row = row(m -> !m.isCom() && m.getMessageType() == MessageType.IMAGE);
        assertTrue(!shown(row, "kf5_chat_item_progress") && !shown(row, "kf5_chat_item_fail"));
    }

    @Test
    public void theOpenImagePanelSurvivesARecreation() {
        // The screen is started through the config entry point and built with its own controller,
        // because recreate() needs the ActivityController.
        com.cyvelix.init.CYVELIXConfig.INSTANCE.startZaldaRixActivity(app());
        ActivityController<ZaldaRixActivity> screen = Robolectric.buildActivity(ZaldaRixActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        chat = screen.get();
        assertTrue(agentShown(chat));
        view(chat, "kf5_chat_more").performClick();
        // Idling the main looper lets the work posted by the click run before recreation, so the
        // panel really is open.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        chat = screen.get();
        // The image-choice view exists in the recreated instance, so the open panel was restored.
        assertNotNull(view(chat, "kf5_textview_choice_from_image"));
    }

    @Test
    public void theEmojiPanelInsertsAnEmoji() {
        open();
        EditText box = (EditText) view(chat, "kf5_chat_content");
        box.setText("hi");
        // The cursor goes at the end of "hi", so the emoji must be appended after it, not inserted
        // before it.
        box.setSelection(2);
        view(chat, "kf5_chat_emoji").performClick();
        ViewGroup panel = (ViewGroup) view(chat, "kf5_chat_panel");
        assertTrue(await(() -> panel.getChildCount() > 0));
        // The panel's first child holds the emoji grid as its own first child.
        GridView grid = (GridView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        assertTrue(await(() -> grid.getChildCount() > 0));
        click(grid, 0);
        // The expected text is "hi" followed by the emoji of grid item 0, read from the same
        // adapter the click used.
        assertEquals("hi" + ((Emojicon) grid.getAdapter().getItem(0)).getEmoji(), box.getText().toString());
    }

    @Test
    public void tappingAVoiceRowDownloadsItThenPlays() throws Exception {
        String name = "voice-" + UUID.randomUUID() + ".amr";
        // A file with a random name under tmpdir, holding only an AMR header, means the first tap
        // has no saved copy and must download it.
        File voice = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write("#!AMR\n".getBytes());
        }
        server.pushUpload(name, "amr", ChatTour.hosted(voice));
        open();
        // The tap is a Runnable because it runs three times: the first downloads, the second
        // plays, and the third stops.
        Runnable tap = () -> row(m -> m.getMessageType() == MessageType.VOICE).findViewById(
                chat.getResources().getIdentifier("kf5_chat_item_voice", "id", chat.getPackageName())).performClick();
        File saved = new File(FilePath.SAVE_RECORDER + name);
        tap.run();
        // The download is complete once the saved file's length equals that of the hosted file.
        assertTrue(await(() -> saved.length() == voice.length()));

        // ShadowMediaPlayer plays only paths registered with a MediaInfo; this one lasts 1000 ms
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap.run();
        // isPlaying is a static flag on the listener, so it reflects the tap just made.
        assertTrue(VoicePlayClickListener.isPlaying);
        tap.run();
        assertTrue(!VoicePlayClickListener.isPlaying);
    }

    @Test
    public void theAgentsRatingRequestSendsTheChosenRating() {
        open();
        server.pushRatingRequest();
        // The rating request arrives as a dialog, so the test waits for its text.
        assertTrue(await(() -> String.valueOf(dialogText()).contains("满意度评价")));
        tapDialog("kf5_dialog_button2");
        assertTrue(await(() -> server.ratings().size() == 1 && ShadowToast.getLatestToast() != null));
        // Tapping kf5_dialog_button2 sends rating 1, and the server records exactly one rating.
        assertEquals(Integer.valueOf(1), server.ratings().get(0));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
    }
}
