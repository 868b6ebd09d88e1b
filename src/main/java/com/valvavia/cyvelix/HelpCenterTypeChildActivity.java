/*
 * Lists help-center posts, either one forum's when the intent has an "id" extra or all of them,
 * with a search box whose results replace the list. onCreate binds every view by resource name,
 * and initData runs only if all are found: it wires both adapters, then either logs in first to
 * build and store the base string or requests the posts directly. The list load and the search
 * both pass their reply through readPosts, which closes the loading dialog and refills the target
 * list. A tap on a row of either list opens HelpCenterTypeDetailsActivity with that post's id and
 * title.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.adapter.PostAdapter;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.init.UserInfo;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.Post;
import com.cyvelix.model.User;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.StatusCode;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.MessageBox;
import com.loopj.android.http.Base64;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 查看帮助中心某一分类(forum)下的文档列表; without an "id" extra, all documents.
 */
public class HelpCenterTypeChildActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 文档和搜索结果的Listview
	 */
	private ListView listview, searchListView;
	/**
	 * reminderLayout is the tappable search hint and searchContentLayout the real input row;
	 * onClick and searchContent swap which of the two is visible.
	 */
	private LinearLayout reminderLayout;
	private RelativeLayout searchContentLayout;
	/**
	 * 文档集合和搜索结果集合
	 */
	private List<Post> list = new ArrayList<Post>();
	private List<Post> postList = new ArrayList<Post>();
	private TextView tvTitle, tvConnectUs;
	private EditText etSearchContent;
	private PostAdapter adapter, postAdapter;
	private ImageView imgBack, imgDeleteContent;
	/**
	 * Copied from the stored person before the login request so the callback can put it in front
	 * of the JWT token when building the base string.
	 */
	private String app_id;

	/**
	 * Used both to find the layout and to name it in the error toasts.
	 */
	private static final String layoutName = "activity_help_center";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A result of 0 or less means no layout has that name; only a toast is shown and the
		// screen stays empty.
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		if (layoutID > 0) {
			setContentView(layoutID);
			// initData runs only when every widget was found.
			if (initWidgets())
				initData();
			// ADJUST_RESIZE makes the window shrink when the keyboard opens, so the layout is
			// fitted into the space above it.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化各控件; false when an id is missing (a toast names it).
	 */
	private boolean initWidgets() {
		// Each view is looked up by resource name; a zero id stops setup right there, a toast
		// names the missing id and type, and the views after it stay unset.
		int etSearchContentID = ResourceIDFinder
				.getResIdID("search_content_edittext");
		if (etSearchContentID == 0) {
			Utils.showIDToast(this, layoutName, "search_content_edittext", "EditText");
			return false;
		}
		etSearchContent = (EditText) findViewById(etSearchContentID);// 搜索的输入框
		// Enter on key-down starts a search; a blank or whitespace-only query clears the box and
		// asks for text instead.
		etSearchContent.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (TextUtils.equals(etSearchContent.getText().toString().trim(), "")) {
						etSearchContent.setText("");
						Toast.makeText(HelpCenterTypeChildActivity.this,
								"请输入搜索内容...", Toast.LENGTH_LONG).show();
					} else {
						Utils.hideSoftInput(HelpCenterTypeChildActivity.this, etSearchContent);
						searchContent();
					}
				}
				// Returning false leaves the key unconsumed, so the EditText still handles it.
				return false;
			}
		});
		// One listener is shared by both lists, so any scroll state change on either hides the
		// keyboard.
		AbsListView.OnScrollListener hideInput = new AbsListView.OnScrollListener() {//滚动时收起输入法
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideSoftInput(HelpCenterTypeChildActivity.this, etSearchContent);
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		};

		int searchListViewID = ResourceIDFinder
				.getResIdID("help_center_search_listview");
		if (searchListViewID == 0) {
			Utils.showIDToast(this, layoutName, "help_center_search_listview", "ListView");
			return false;
		}
		searchListView = (ListView) findViewById(searchListViewID);// 显示搜索结果的listivew
		searchListView.setOnScrollListener(hideInput);

		int listViewID = ResourceIDFinder.getResIdID("help_center_listview");
		if (listViewID == 0) {
			Utils.showIDToast(this, layoutName, "help_center_listview", "ListView");
			return false;
		}
		listview = (ListView) findViewById(listViewID);
		listview.setOnScrollListener(hideInput);

		int tvConnectUsID = ResourceIDFinder
				.getResIdID("help_center_connect_us");
		if (tvConnectUsID == 0) {
			Utils.showIDToast(this, layoutName, "help_center_connect_us", "TextView");
			return false;
		}
		tvConnectUs = (TextView) findViewById(tvConnectUsID);// 联系我们
		tvConnectUs.setOnClickListener(this);

		int imgBackID = ResourceIDFinder.getResIdID("return_img");
		if (imgBackID == 0) {
			Utils.showIDToast(this, layoutName, "return_img", "ImageView");
			return false;
		}
		imgBack = (ImageView) findViewById(imgBackID);
		imgBack.setOnClickListener(this);

		int reminderLayoutID = ResourceIDFinder.getResIdID("serch_reminder_layout");
		if (reminderLayoutID == 0) {
			Utils.showIDToast(this, layoutName, "serch_reminder_layout", "LinearLayout");
			return false;
		}
		reminderLayout = (LinearLayout) findViewById(reminderLayoutID);
		reminderLayout.setOnClickListener(this);

		int searchContentLayoutID = ResourceIDFinder.getResIdID("search_layout_content");
		if (searchContentLayoutID == 0) {
			Utils.showIDToast(this, layoutName, "search_layout_content", "RelativeLayout");
			return false;
		}
		searchContentLayout = (RelativeLayout) findViewById(searchContentLayoutID);

		int imgDeleteContentID = ResourceIDFinder.getResIdID("img_delete_content");
		if (imgDeleteContentID == 0) {
			Utils.showIDToast(this, layoutName, "img_delete_content", "ImageView");
			return false;
		}
		imgDeleteContent = (ImageView) findViewById(imgDeleteContentID);
		imgDeleteContent.setOnClickListener(this);

		int tvTitleId = ResourceIDFinder.getResIdID("title");
		if (tvTitleId == 0) {
			Utils.showIDToast(this, layoutName, "title", "TextView");
			return false;
		}
		tvTitle = (TextView) findViewById(tvTitleId);
		// The caller's title extra is used when present; otherwise a fixed heading is shown.
		if (getIntent().getStringExtra("title") != null)
			tvTitle.setText(getIntent().getStringExtra("title"));
		else
			tvTitle.setText("文档列表");
		return true;
	}

	/**
	 * 初始化数据 访问网络; logs in first when no base string is stored yet.
	 */
	private void initData() {
		showDialog("正在加载...");
		// Each adapter wraps the very list object that readPosts later clears and refills, so
		// notifyDataSetChanged is enough to show new data.
		adapter = new PostAdapter(list, this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemClick(adapter));
		postAdapter = new PostAdapter(postList, this);
		searchListView.setAdapter(postAdapter);
		searchListView.setOnItemClickListener(new ItemClick(postAdapter));
		// An empty base string means no token is stored yet: the login reply supplies it, and only
		// then are the posts requested. Otherwise the posts are requested at once.
		if (TextUtils.isEmpty(KF5Application.getInstance().getBaseString())) {
			UserInfo person = KF5Application.getInstance().getPerson();
			// Without a stored person nothing is sent and the loading dialog is closed.
			if (person == null) {
				closeDialog();
				return;
			}
			app_id = person.getApp_id();
			// A TreeMap keeps the parameters sorted by key (appid, email, password) when they are
			// handed to HttpParamsUtils.getParams.
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("email", person.getEmail());
			map.put("password", person.getPassword());
			map.put("appid", person.getApp_id());
			// A null password picks the endpoint that needs no password; the password key is still
			// in the map, holding null.
			NetCloud.INSTANCE.sendPostRequest(this, person.getPassword() == null ? SDKInterface.getUserWithOutPW() : SDKInterface.getUser(),
					HttpParamsUtils.getParams(map), new DataLoadListener() {
						@Override
						public void onLoadData(MessageStatus messageStatus) {
							if (messageStatus.getErrorStatus() == StatusCode.SUCCESS) {
								try {
									JSONObject jsonObject = messageStatus.getJsonObject();
									if (jsonObject == null)
										return;
									JSONObject json = jsonObject.getJSONObject("user");
									if (json == null)
										return;
									User user = EntityBuilder.buildUser(json);
									// Example: app id "a1" and token "t" give "a1/jwttoken:t",
									// which is stored Base64-encoded without line breaks as the
									// base string.
									String joiner = app_id + "/jwttoken:" + user.getJwtToken();
									KF5Application.getInstance().setBaseString(
											Base64.encodeToString(joiner.getBytes(), Base64.NO_WRAP));
									KF5Application.getInstance().setUser(user);
									sendRequest();
								} catch (JSONException e) {
								}
							} else {
								closeDialog();
								new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示")
										.setMessage(messageStatus.getMessage())
										.setButton1("确定", null).show();
							}
						}
					});
		} else
			sendRequest();
	}

	/**
	 * 请求文档列表: the forum's posts with an "id" extra, else all posts.
	 */
	private void sendRequest() {
		String id = getIntent().getStringExtra("id");
		String url = id != null ? SDKInterface.getDocumentList(id) : SDKInterface.getPostsList();
		NetCloud.INSTANCE.sendGetRequest(this, url, new DataLoadListener() {
			@Override
			public void onLoadData(MessageStatus messageStatus) {
				// readPosts has already closed the dialog; only when it returns true has the list
				// been replaced, so only then is the adapter refreshed.
				if (readPosts(messageStatus, list))
					adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Closes the dialog and puts the reply's "posts" into target; false (target kept) on an error
	 * reply, shown in a message box, or a reply without "posts".
	 */
	private boolean readPosts(MessageStatus messageStatus, List<Post> target) {
		closeDialog();
		if (messageStatus.getErrorStatus() != StatusCode.SUCCESS) {
			new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示")
					.setMessage(messageStatus.getMessage()).setButton1("确定", null).show();
			return false;
		}
		try {
			JSONObject jsonObject = messageStatus.getJsonObject();
			// A reply without a "posts" array returns false before clear, so the screen keeps the
			// rows it had.
			JSONArray array = jsonObject == null ? null : jsonObject.getJSONArray("posts");
			if (array == null)
				return false;
			target.clear();
			// Posts are added in reply order; an empty array leaves the target empty and still
			// returns true.
			for (int i = 0; i < array.size(); i++)
				target.add(EntityBuilder.buildPost(array.getJSONObject(i)));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Views are told apart by identity with the stored fields; a tap on the hint swaps in the
	 * search row, focuses the input and opens the keyboard.
	 */
	public void onClick(View v) {
		if (v == imgBack)
			finish();
		else if (v == tvConnectUs) {
			startActivity(new Intent(this, FeedBackActivity.class));
		} else if (v == reminderLayout) {
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(this, etSearchContent);
		} else if (v == imgDeleteContent)
			etSearchContent.setText("");
	}

	/**
	 * 搜索文档; results replace the document list on screen.
	 */
	private void searchContent() {
		// The hint is shown again before sending; the query is read from the box here, and the box
		// is cleared only at the end of this method.
		reminderLayout.setVisibility(View.VISIBLE);
		searchContentLayout.setVisibility(View.GONE);
		// Example: the query "a b" is form-encoded to "a+b", so "query=a+b" is appended to the
		// search endpoint.
		String url = SDKInterface.getSearchPostsList() + "query" + "="
				+ URLEncoder.encode(etSearchContent.getText().toString().trim());
		NetCloud.INSTANCE.sendGetRequest(this, url, new DataLoadListener() {
			@Override
			public void onLoadData(MessageStatus messageStatus) {
				// On success the document list is hidden and the search list shown; later searches
				// reuse the search list, and nothing here shows the document list again.
				if (readPosts(messageStatus, postList)) {
					listview.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					postAdapter.notifyDataSetChanged();
				}
			}
		});
		etSearchContent.setText("");
		// The dialog is shown after the request is queued; readPosts closes it when the reply
		// comes.
		showDialog("正在加载...");
	}

	/**
	 * Both lists hold posts: a tap opens the post's details.
	 */
	private class ItemClick implements AdapterView.OnItemClickListener {
		/**
		 * Each listener keeps the adapter of its own list, so the tapped position is looked up in
		 * the right collection.
		 */
		private PostAdapter postsAdapter;

		public ItemClick(PostAdapter postsAdapter) {
			this.postsAdapter = postsAdapter;
		}

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The tapped post's id and title become the extras that the details screen reads.
			Post post = postsAdapter.getItem(position);
			Intent it = new Intent(HelpCenterTypeChildActivity.this,
					HelpCenterTypeDetailsActivity.class);
			it.putExtra("id", post.getId());
			it.putExtra("title", post.getTitle());
			startActivity(it);
		}
	}
}
