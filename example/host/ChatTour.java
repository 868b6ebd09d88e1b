package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.utils.HttpUpload;
import com.valvavia.cyvelix.ZaldaRixActivity;
import com.zaldarix.internet.HttpAPI;
import com.zaldarix.model.IMMessage;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.ChatServer;

import static host.ExampleHost.app;
import static host.ExampleHost.await;
import static host.ExampleHost.help;
import static host.ExampleHost.opened;
import static host.ExampleHost.view;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen's harness, shared by the example host and the tests: a chat stand-in that the
 * screen's MessageService connects to, the screen opened as a user opens it and closed again, and the
 * steps a user takes there.
 */
public class ChatTour {

    /**
     * Starts a chat stand-in that knows the help-desk stand-in's IM tokens and chat uploads, and points the
     * chat address setting at it. Robolectric then binds the screen to a real MessageService, created and
     * bound with the screen's own intent, whose "url" is the query the screen got from /sdkmobile/init/ImUser.
     */
    public static ChatServer startChat() throws Exception {
        ChatServer chat = ChatServer.start(help()::isImToken, help()::chatUpload);
        // Set before open(), so the screen opened afterwards gets this address rather than the
        // built-in one.
        HttpAPI.CHAT_API = chat.address();
        // Without this property Robolectric does not create bound services, and the screen's
        // MessageService would never run or connect. It has to be set before the screen binds.
        System.setProperty("robolectric.bindRealServices", "true");
        return chat;
    }

    /** Opens the chat screen through the entry point (after ExampleHost.initUser). */
    public static ZaldaRixActivity open() {
        com.cyvelix.init.CYVELIXConfig.INSTANCE.startZaldaRixActivity(app());
        // Returns null if the entry point started no activity, for example before a successful
        // initUser. Throws if it started a different one.
        return opened(ZaldaRixActivity.class);
    }

    /** True once the screen shows the assigned agent (or that none is online) in its title. */
    public static boolean agentShown(ZaldaRixActivity chat) {
        TextView title = (TextView) view(chat, "kf5_chat_title");
        // The title starts out as the label string, so any other text means the service has
        // answered. Returns false if that does not happen within 30 s.
        return await(() -> !title.getText().toString().equals(chat.getString(
                chat.getResources().getIdentifier("kf5_chat_label_title", "string", chat.getPackageName()))));
    }

    /** The last row of the message list. */
    public static IMMessage lastRow(ZaldaRixActivity chat) {
        ListView list = (ListView) view(chat, "kf5_chat_listview");
        // Throws if the list is empty, since the index would be -1. Every row is assumed to be an
        // IMMessage.
        return (IMMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    /** Types text and taps send. */
    public static void send(ZaldaRixActivity chat, String text) {
        ((TextView) view(chat, "kf5_chat_content")).setText(text);
        view(chat, "kf5_chat_send").performClick();
    }

    /** Opens the "+" panel, picks the album and answers the pick with the file's Uri. */
    public static void choose(ZaldaRixActivity chat, File image) {
        view(chat, "kf5_chat_more").performClick();
        // Idles the main looper so the "+" panel is actually shown before its album entry is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        view(chat, "kf5_textview_choice_from_image").performClick();
        // Throws a NullPointerException if the click started no activity for result. The result is
        // then delivered as a gallery would deliver it, with the image's file Uri as data.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** A small one-colour PNG in a temp folder. */
    public static File png(String name, int color) throws Exception {
        // 120 × 90 pixels in a single colour, so tests can tell images apart by the colour they
        // pass in. PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // A second call with the same name overwrites the earlier file.
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Puts a file on the help desk the way a chat upload goes there, and returns where it is fetched. */
    public static String hosted(File file) throws Exception {
        Map<String, File> files = new ArrayMap<>();
        files.put(file.getName(), file);
        Map<String, String> params = new ArrayMap<>();
        params.put("appid", ExampleHost.APP_ID);
        params.put("email", ExampleHost.EMAIL);
        // Uses the library's own uploader and upload address, so the file lands where a chat
        // upload would. Throws a JSONException if the reply has no "datas" array or the array is
        // empty.
        JSONObject reply = new JSONObject(HttpUpload.post(HttpAPI.getUploadAttachmentAPI(app()), files, params));
        return reply.getJSONArray("datas").getJSONObject(0).getString("url");
    }

    /** Leaves the screen: it unbinds, and the service tells the stand-in the visitor left and disconnects. */
    public static void close(ZaldaRixActivity chat) {
        // Calling onDestroy directly, not finish(), makes the screen unbind at once. Idling then
        // runs the disconnect work that the service posts.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(chat);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
