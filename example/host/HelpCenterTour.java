package host;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvelix.utils.SDKPreference;
import com.valvavia.cyvelix.HelpCenterActivity;
import com.valvavia.cyvelix.HelpCenterTypeActivity;
import com.valvavia.cyvelix.HelpCenterTypeChildActivity;
import com.valvavia.cyvelix.HelpCenterTypeDetailsActivity;
import com.valvavia.cyvelix.LinkUrlActivity;

import org.robolectric.shadows.ShadowWebView;

import static host.ExampleHost.app;
import static host.ExampleHost.await;
import static host.ExampleHost.click;
import static host.ExampleHost.next;
import static host.ExampleHost.opened;
import static host.ExampleHost.show;
import static host.ExampleHost.view;
import static org.robolectric.Shadows.shadowOf;

/**
 * The help center as a user walks it, after an init of either entry point: categories, the forums of one,
 * the posts of a forum, one post, the page its link opens, and a search.
 */
public class HelpCenterTour {

    /** The screen's list (categories, forums, posts or search results), once it shows rows. */
    private static ListView list(Activity a, String id) {
        ListView list = (ListView) view(a, id);
        await(() -> list.isShown() && list.getChildCount() > 0);
        return list;
    }

    public static void run() throws Exception {
        if (SDKPreference.isLoginSuccess(app())) {
            com.cyvelix.init.CYVELIXConfig.INSTANCE.startHelpCenterActivity(app(), 0);
        } else {
            com.cyvelix.model.CYVELIXConfig.INSTANCE.startHelpCenterActivity(app(), 0);
        }
        HelpCenterActivity center = opened(HelpCenterActivity.class);
        ListView categories = list(center, "help_center_listview");
        show(center, "help-categories");

        click(categories, 0);
        HelpCenterTypeActivity forums = next(center, HelpCenterTypeActivity.class);
        ListView forumList = list(forums, "help_center_listview");
        show(forums, "help-forums");

        click(forumList, 0);
        HelpCenterTypeChildActivity posts = next(forums, HelpCenterTypeChildActivity.class);
        ListView postList = list(posts, "help_center_listview");
        show(posts, "help-posts");

        click(postList, 0);
        HelpCenterTypeDetailsActivity details = next(posts, HelpCenterTypeDetailsActivity.class);
        WebView web = (WebView) view(details, "help_center_details_webview");
        ShadowWebView page = shadowOf(web);
        await(() -> page.getLastLoadDataWithBaseURL() != null);
        show(details, "help-post");
        String html = page.getLastLoadDataWithBaseURL().data;
        System.out.println("[help-post] web view: " + html);

        // The user taps the post's link: the WebView hands it to the screen's WebViewClient.
        page.getWebViewClient().shouldOverrideUrlLoading(web, html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));
        LinkUrlActivity link = next(details, LinkUrlActivity.class);
        show(link, "help-link");
        System.out.println("[help-link] web view: " + shadowOf((WebView) view(link, "webview")).getLastLoadedUrl());

        view(center, "serch_reminder_layout").performClick();
        EditText box = (EditText) view(center, "search_content_edittext");
        box.setText("退款");
        await(() -> box.getWidth() > 0);
        show(center, "help-search-box");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        list(center, "help_center_search_listview");
        show(center, "help-search");
    }
}
