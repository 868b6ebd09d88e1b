/*
 * Drives the library inside Robolectric the way a host app would, and supplies the helpers that
 * ChatTour and the tests reuse. run() starts the local help-desk server, tries each init with a
 * wrong app id and then with APP_ID, opens each screen through its entry point, and for each
 * screen prints its visible texts and saves a PNG via show(). Two pieces of static state are
 * shared: help lives for the whole JVM, while host is rebuilt whenever Robolectric swaps the
 * application. The order matters: initModel must succeed before the help-center and ticket-list
 * screens, and initUser before feedback and chat.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvelix.api.CallBack;
import com.cyvelix.init.UserInfo;
import com.cyvelix.view.ProgressDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.HelpDeskServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: plays an app that embeds the library, with Robolectric as its device. It starts the
 * stand-in servers, calls each entry point's init, opens each screen, prints what the screen shows and
 * saves a screenshot of it under target/screens/. The tests use its helpers too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

    /**
     * run() uses APP_ID for the logins it expects to succeed and "no-such-app" for the ones it
     * expects to fail.
     */
    public static final String APP_ID = "cyvelix-demo-app";
    /**
     * initModel sends EMAIL and PASSWORD. user() and ChatTour.hosted also send EMAIL.
     */
    public static final String EMAIL = "alice@example.com";
    public static final String PASSWORD = "alice123";

    /**
     * help() creates this on first use. Nothing clears it, so every later test in the same JVM
     * talks to the same server.
     */
    private static HelpDeskServer help;

    /** The help-desk stand-in, started once. */
    public static HelpDeskServer help() {
        // The checked exception from start is rethrown as IllegalStateException. That lets help()
        // be used inside lambdas and method references with no throws clause, as in ChatTour's
        // help()::isImToken.
        try {
            if (help == null) help = HelpDeskServer.start(0);
            return help;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * app() caches this and rebuilds it on demand.
     */
    private static Activity host;

    /** The host app's own screen, the context it hands to the library (a new one for each test's application). */
    public static Activity app() {
        // Robolectric gives each test a new application. An activity built under the previous one
        // would hand the library a context from a dead application, so a new one is built whenever
        // the two differ.
        if (host == null || host.getApplication() != RuntimeEnvironment.getApplication()) {
            host = Robolectric.buildActivity(Activity.class).setup().get();
        }
        return host;
    }

    /** Runs the main looper until done holds; false after 30 s. */
    public static boolean await(BooleanSupplier done) {
        // The deadline is 30000 ms from now. done is tested before any idling, so a condition that
        // already holds returns true at once.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            // idle() runs the tasks posted to the main looper, which is where callbacks can set
            // the awaited state. The 20 ms sleep gives other threads time to make progress between
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** A CallBack that keeps what it was told. */
    public static class Result implements CallBack {
        /**
         * These are volatile so that a write from another thread is seen by the thread polling
         * done() in await.
         */
        public volatile String success, failure;

        public void onSuccess(String result) {
            success = result;
        }

        public void onFailure(String result) {
            failure = result;
        }

        /**
         * Neither field is ever cleared, so each Result reports one outcome. initModel and
         * initUser therefore create a fresh one per call.
         */
        public boolean done() {
            return success != null || failure != null;
        }
    }

    /** Logs in through com.cyvelix.model.CYVELIXConfig with the given app id. */
    public static Result initModel(String appId) {
        // The result of await is not checked. On timeout both fields stay null, and run() then
        // prints null.
        Result r = new Result();
        com.cyvelix.model.CYVELIXConfig.INSTANCE.init(app(), help().address(), EMAIL, PASSWORD, appId, r);
        await(r::done);
        return r;
    }

    /**
     * Builds the UserInfo that initUser logs in with, pointed at the local help desk's address.
     */
    public static UserInfo user(String appId) {
        UserInfo u = new UserInfo();
        u.setHelpAddress(help().address());
        u.setAppId(appId);
        u.setEmail(EMAIL);
        u.setName("Alice");
        u.setSdkName("来自Alice的工单请求");
        return u;
    }

    /** Initialises com.cyvelix.init.CYVELIXConfig with the given app id. */
    public static Result initUser(String appId) {
        Result r = new Result();
        com.cyvelix.init.CYVELIXConfig.INSTANCE.init(app(), user(appId), r);
        await(r::done);
        return r;
    }

    /** Creates and shows the activity the last start call asked for, or null if none was started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T opened(Class<T> type) {
        // getNextStartedActivity removes the recorded intent, so each started screen can be opened
        // only once. It is null when the library started nothing, for example when it showed a
        // dialog instead.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) return null;
        // Throws AssertionError, naming the class that was started, if a different activity than
        // expected was started.
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // setup() runs create, start and resume, so the layout exists and can be found with
        // view().
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static View view(Activity a, String id) {
        // Finds the view by resource name, because the library's ids are looked up by name rather
        // than through R fields.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    public static void click(AdapterView<?> list, int position) {
        // performItemClick needs a row view. Asking the adapter for one makes the click work even
        // for a position that has not been laid out on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The text of the dialog shown last, or null. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null both when there is no dialog and when the latest one has been dismissed.
        return d == null || !d.isShowing() ? null : texts(d.getWindow().getDecorView());
    }

    /** True while one of the library's loading dialogs shows. */
    public static boolean loading() {
        // Checks every shown dialog, not only the latest, so a loading dialog behind another one
        // still counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialogView && d.isShowing()) return true;
        }
        return false;
    }

    /** The visible texts of a view tree, joined by " | ". */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Skips the whole subtree of an invisible or gone view, including any visible children.
        // For example, a visible title "Help" followed by a button "Send" gives "Help | Send" in
        // depth-first order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Prints what the activity shows and saves a screenshot of it as target/screens/name.png. */
    public static void show(Activity a, String name) throws Exception {
        // Waits until the activity is not finishing and its window has been laid out with a
        // nonzero width, because the bitmap is sized from that layout.
        await(() -> false == a.isFinishing() && a.getWindow().getDecorView().getWidth() > 0);
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE, drawing the decor view produces real pixels for the
        // screenshot.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The folder is relative to the working directory, and mkdirs does nothing if it already
        // exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] " + texts(root));
    }

    @Test
    public void run() throws Exception {
        System.out.println("help-desk stand-in at " + help().address());
        // initialize runs before any init call, because each init below uses the same app()
        // context.
        com.cyvelix.init.CYVELIXInitializer.initialize(app());

        // A wrong app id is tried first, so the following start call shows what the library does
        // without a login: run() prints the dialog text instead of opening a screen.
        Result wrong = initModel("no-such-app");
        System.out.println("model init, wrong app id: onFailure(" + wrong.failure + ")");
        com.cyvelix.model.CYVELIXConfig.INSTANCE.startHelpCenterActivity(app(), 0);
        System.out.println("help center before login: dialog [" + dialogText() + "]");

        Result ok = initModel(APP_ID);
        System.out.println("model init: onSuccess(" + ok.success + ")");
        com.cyvelix.model.CYVELIXConfig.INSTANCE.startHelpCenterActivity(app(), 0);
        Activity center = opened(com.valvavia.cyvelix.HelpCenterActivity.class);
        AdapterView<?> categories = (AdapterView<?>) view(center, "help_center_listview");
        // Row children appear only after the adapter has been filled from the server's answer and
        // laid out, so this waits for the first row.
        await(() -> categories.getChildCount() > 0);
        show(center, "help-center");
        com.cyvelix.model.CYVELIXConfig.INSTANCE.startFeedBackListActivity(app());
        Activity tickets = opened(com.valvavia.cyvelix.LookFeedBackActivity.class);
        AdapterView<?> ticketList = (AdapterView<?>) view(tickets, "look_feed_back_listview");
        await(() -> ticketList.getChildCount() > 0);
        show(tickets, "feedback-list");

        Result userWrong = initUser("no-such-app");
        System.out.println("user init, wrong app id: onFailure(" + userWrong.failure + ")");
        com.cyvelix.init.CYVELIXConfig.INSTANCE.startFeedBackActivity(app());
        System.out.println("feedback before login: dialog [" + dialogText() + "]");
        Result userOk = initUser(APP_ID);
        System.out.println("user init: onSuccess(" + userOk.success + ")");
        com.cyvelix.init.CYVELIXConfig.INSTANCE.savePushToken(app(), "device-token-1");
        // The push-token calls are checked on the server side: run() waits until the help desk's
        // map contains the token, and after deletion until it no longer does.
        await(() -> help().pushTokens().containsValue("device-token-1"));
        System.out.println("push token saved: " + help().pushTokens());
        com.cyvelix.init.CYVELIXConfig.INSTANCE.deletePushToken(app(), "device-token-1");
        await(() -> !help().pushTokens().containsValue("device-token-1"));
        System.out.println("push token deleted: " + help().pushTokens());
        // The list collects either the returned TicketFields or a single failure message. The wait
        // ends as soon as either arrives.
        final java.util.List<Object> fields = new java.util.ArrayList<>();
        com.cyvelix.init.CYVELIXConfig.INSTANCE.getCustomField(app(), new com.cyvelix.api.FieldCallBack() {
            public void success(java.util.List<com.cyvelix.model.TicketField> list) {
                fields.addAll(list);
            }

            public void failure(String message) {
                fields.add(message);
            }
        });
        await(() -> !fields.isEmpty());
        for (Object f : fields) {
            System.out.println("ticket field: " + (f instanceof com.cyvelix.model.TicketField ? ((com.cyvelix.model.TicketField) f).getTitle() : f));
        }
        com.cyvelix.init.CYVELIXConfig.INSTANCE.startFeedBackActivity(app());
        show(opened(com.valvavia.cyvelix.FeedBackActivity.class), "feedback");

        // The chat server is stopped in finally, so it is released even if opening or closing the
        // chat screen throws.
        standin.ChatServer chatServer = ChatTour.startChat();
        try {
            com.valvavia.cyvelix.ZaldaRixActivity chat = ChatTour.open();
            // The result is ignored. The screenshot is taken whether the agent title appeared or
            // the 30 s wait ran out.
            ChatTour.agentShown(chat);
            show(chat, "chat");
            ChatTour.close(chat);
        } finally {
            chatServer.stop();
        }
    }
}
