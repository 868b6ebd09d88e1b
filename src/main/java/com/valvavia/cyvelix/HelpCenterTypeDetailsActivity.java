/*
 * Shows one help-center post. onCreate binds the back button, both titles and a WebView by
 * resource name, and initData runs only when all of them are found. The request uses the "id"
 * extra; on success the server's title replaces the one passed as the "title" extra and the HTML
 * content goes into the WebView, while an error reply is shown in a message box. Any link the page
 * tries to follow is handed to LinkUrlActivity instead of loading in place.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.Post;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.StatusCode;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.MessageBox;

/**
 * 查看帮助中心文档详情: one post (extra "id"), its HTML content in a WebView; links open LinkUrlActivity.
 */
public class HelpCenterTypeDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView imgBack;
	/**
	 * 标题栏和文档标题控件
	 */
	private TextView tvTitle, tvPostTitle;
	private WebView webView;

	/**
	 * Used both to find the layout and to name it in the error toasts.
	 */
	private static final String layoutName = "activity_help_center_details";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// An id of 0 or less means the layout is missing; only a toast is shown.
		if (layoutID > 0) {
			setContentView(layoutID);
			if (initWidgets())
				initData();
		} else
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化各控件; false when an id is missing (a toast names it).
	 */
	private boolean initWidgets() {
		// A zero id stops setup at that view with a toast naming it, so initData is not run.
		int imgBackID = ResourceIDFinder.getResIdID("return_img");
		if (imgBackID == 0) {
			Utils.showIDToast(this, layoutName, "return_img", "ImageView");
			return false;
		}
		imgBack = (ImageView) findViewById(imgBackID);
		imgBack.setOnClickListener(this);

		int tvTitleId = ResourceIDFinder.getResIdID("title");
		if (tvTitleId == 0) {
			Utils.showIDToast(this, layoutName, "title", "TextView");
			return false;
		}
		tvTitle = (TextView) findViewById(tvTitleId);
		tvTitle.setText("文档详情");

		int tvPostTitleId = ResourceIDFinder.getResIdID("help_center_details_title");
		if (tvPostTitleId == 0) {
			Utils.showIDToast(this, layoutName, "help_center_details_title", "TextView");
			return false;
		}
		tvPostTitle = (TextView) findViewById(tvPostTitleId);
		// The title from the intent shows at once, before the request returns, and is replaced by
		// the server's title on success.
		tvPostTitle.setText(getIntent().getStringExtra("title"));

		int webViewID = ResourceIDFinder.getResIdID("help_center_details_webview");
		if (webViewID == 0) {
			Utils.showIDToast(this, layoutName, "help_center_details_webview", "WebView");
			return false;
		}
		webView = (WebView) findViewById(webViewID);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 文档中的链接在LinkUrlActivity中打开
				Intent it = new Intent(HelpCenterTypeDetailsActivity.this, LinkUrlActivity.class);
				it.putExtra("url", url);
				startActivity(it);
				// Returning true stops the WebView from navigating, so the post stays loaded
				// behind the new screen.
				return true;
			}
		});
		return true;
	}

	/**
	 * 请求文档详情, reply {"post":Post}
	 */
	private void initData() {
		showDialog("正在加载...");
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getDocumentDetail(getIntent()
				.getStringExtra("id")), new DataLoadListener() {
			@Override
			public void onLoadData(MessageStatus messageStatus) {
				// The dialog is closed on every reply, before the status is checked.
				closeDialog();
				if (messageStatus.getErrorStatus() == StatusCode.SUCCESS) {
					try {
						JSONObject jsonObject = messageStatus.getJsonObject();
						// A reply with no post object leaves the screen as it was: the intent's
						// title and an empty page.
						if (jsonObject == null || jsonObject.getJSONObject("post") == null)
							return;
						Post post = EntityBuilder.buildPost(jsonObject.getJSONObject("post"));
						tvPostTitle.setText(post.getTitle());
						// Relative links and images in the content resolve against the help address.
						webView.loadDataWithBaseURL("https://" + KF5Application.getInstance().getHelpAddress(),
								post.getContent(), "text/html", "utf-8", null);
					} catch (JSONException e) {
					}
				} else {
					new MessageBox(HelpCenterTypeDetailsActivity.this).setTitle("温馨提示")
							.setMessage(messageStatus.getMessage())
							.setButton1("确定", null).show();
				}
			}
		});
	}

	public void onClick(View v) {
		// Only the back image is registered with this listener, so no other view reaches it.
		if (v == imgBack)
			finish();
	}
}
