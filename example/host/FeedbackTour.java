package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.model.Comment;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.utils.SDKPreference;
import com.valvavia.cyvelix.FeedBackActivity;
import com.valvavia.cyvelix.FeedBackDetailsActivity;
import com.valvavia.cyvelix.ImageActivity;
import com.valvavia.cyvelix.LookFeedBackActivity;
import com.valvavia.cyvelix.OrderAttributeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static host.ExampleHost.app;
import static host.ExampleHost.await;
import static host.ExampleHost.click;
import static host.ExampleHost.dialogText;
import static host.ExampleHost.next;
import static host.ExampleHost.show;
import static host.ExampleHost.view;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback tickets as a user walks them, after an init of either entry point: a new ticket with text and an
 * image, the list that shows it, its details with the image, a reply, its attributes, the image viewer and the
 * attachment's download.
 */
public class FeedbackTour {

    /** The picture the album hands back: a drawn receipt, saved as a small PNG. */
    private static File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xffdfeaf5);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        canvas.drawRect(30, 16, 210, 144, paint);
        paint.setColor(0xff2b6cb0);
        canvas.drawRect(30, 16, 210, 44, paint);
        paint.setColor(0xffffffff);
        paint.setTextSize(16);
        canvas.drawText("订单 A-1001", 44, 36, paint);
        paint.setColor(0xff333333);
        canvas.drawText("应付 ¥128.00", 44, 76, paint);
        paint.setColor(0xffc53030);
        canvas.drawText("状态：未支付", 44, 110, paint);
        File file = new File(app().getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the item labelled text in the dialog shown last. */
    private static void tap(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean tap(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** True once the image view shows a loaded picture rather than the 48-px loading placeholder. */
    private static boolean loaded(ImageView image) {
        Drawable d = image.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() > 48;
    }

    private static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    public static void run() throws Exception {
        if (SDKPreference.isLoginSuccess(app())) {
            com.cyvelix.init.CYVELIXConfig.INSTANCE.startFeedBackListActivity(app());
        } else {
            com.cyvelix.model.CYVELIXConfig.INSTANCE.startFeedBackListActivity(app());
        }
        ActivityController<LookFeedBackActivity> screen = Robolectric.buildActivity(LookFeedBackActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        LookFeedBackActivity look = screen.get();
        ListView tickets = (ListView) view(look, "look_feed_back_listview");
        await(() -> tickets.getChildCount() > 0);
        int before = tickets.getAdapter().getCount();

        // "联系我们": a new ticket with text and one picture from the album.
        view(look, "look_feed_back_connect_us").performClick();
        screen.pause();
        FeedBackActivity form = next(look, FeedBackActivity.class);
        ((EditText) view(form, "kf5_feed_back_content_et")).setText("付款后订单仍显示未支付，截图见附件。");
        view(form, "kf5_feed_back_choice_img").performClick();
        System.out.println("[feedback-new] image sheet: " + dialogText());
        tap("相册");
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        View rows = view(form, "kf5_feed_back_image_layout");
        await(() -> rows.getHeight() > 0);
        show(form, "feedback-new");
        view(form, "kf5_feed_back_submit").performClick();
        await(form::isFinishing);
        System.out.println("[feedback-new] submitted: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

        // Back on the list, which reloads on resume: the new ticket is on top.
        screen.resume();
        await(() -> tickets.getAdapter().getCount() > before && !tickets.isLayoutRequested());
        show(look, "feedback-list");

        click(tickets, 0);
        FeedBackDetailsActivity details = next(look, FeedBackDetailsActivity.class);
        ListView comments = (ListView) view(details, "kf5_activity_feed_back_details_listview");
        await(() -> comments.getChildCount() > 1);
        GridView grid = (GridView) comments.getChildAt(0).findViewById(id("feed_back_detai_grid_view"));
        await(() -> grid.getChildCount() > 0 && loaded((ImageView) grid.getChildAt(0).findViewById(id("image_view"))));
        show(details, "feedback-details");

        ((EditText) view(details, "kf5_activity_feed_back_content")).setText("补充：订单号 A-1001，付款时间今天上午。");
        view(details, "kf5_activity_feed_back_submit").performClick();
        await(() -> comments.getAdapter().getCount() == 3
                && ((Comment) comments.getAdapter().getItem(1)).getMessageStatu() == MessageStatu.SUCCESS);
        await(() -> comments.getChildCount() > 2);
        show(details, "feedback-reply");

        view(details, "kf5_message_detail").performClick();
        OrderAttributeActivity attributes = next(details, OrderAttributeActivity.class);
        ListView fields = (ListView) view(attributes, "kf5_activity_order_attr_list_view");
        await(() -> fields.getChildCount() > 0);
        show(attributes, "feedback-attributes");

        // The picture in the first comment: a tap opens the viewer, a long press downloads it.
        click(grid, 0);
        ImageActivity viewer = next(details, ImageActivity.class);
        ImageView photo = (ImageView) view(viewer, "image");
        await(() -> loaded(photo));
        show(viewer, "feedback-image");

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        System.out.println("[feedback-details] long press: " + dialogText());
        tap("确定");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件已保存至"));
        File saved = new File(GlobalVariable.SAVE + "receipt.png");
        System.out.println("[feedback-details] download: toast \"" + ShadowToast.getTextOfLatestToast() + "\", saved "
                + saved.getAbsolutePath() + " (" + saved.length() + " bytes)");
    }
}
