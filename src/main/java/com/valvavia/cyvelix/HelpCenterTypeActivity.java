/*
 * An Android screen for a help center: it shows a list of document categories (forums) and lets
 * the user search posts. onCreate binds the widgets and then calls initData, which loads the
 * categories in one of three ways. If the intent carries an "id", it fetches the categories for
 * that id directly. Otherwise, if no base string is stored, it first logs in with the stored
 * person and then calls sendRequest. In any other case it calls sendRequest straight away.
 * Pressing Enter in the search box runs searchContent, which fills postList and swaps the category
 * list for the results list. Tapping an item in either list opens a child or details screen.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.cyvelix.adapter.ForumAdapter;
import com.cyvelix.adapter.PostAdapter;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.Forum;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.Post;
import com.cyvelix.model.User;
import com.cyvelix.init.UserInfo;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.StatusCode;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;
import com.loopj.android.http.Base64;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 查看帮助中心文档分类
 * 
 */
public class HelpCenterTypeActivity extends Activity implements
		View.OnClickListener {
	/**
	 * 分类和搜索结果的Listview
	 */
	private ListView listview, searchListView;
	/**
	 * 搜索提示布局View
	 */
	private LinearLayout reminderLayout;
	/**
	 * 搜索内容布局View
	 */
	private RelativeLayout searchContentLayout;
	/**
	 * 分类集合
	 */
	private List<Forum> list;
	/**
	 * 搜索结果集合
	 */
	private List<Post> postList = new ArrayList<Post>();
	/**
	 * 标题和联系我们控件
	 */
	private TextView tvTitle, tvConnectUs;
	/**
	 * 请求对话框
	 */
	private ProgressDialogView dialog;
	/**
	 * 搜索输入框控件
	 */
	private EditText etSearchContent;

	private ForumAdapter adapter;
	private PostAdapter postAdapter;
	/**
	 * 返回和清空输入的View
	 */
	private ImageView imgBack, imgDeleteContent;
	/**
	 * Set just before the login request so the login callback can put it in front of the returned
	 * JWT token.
	 */
	private String app_id;

	/**
	 * The layout is looked up by name at runtime through ResourceIDFinder, so a missing layout
	 * shows a toast instead of failing when resolved.
	 */
	private static final String layoutName = "activity_help_center";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ResourceIDFinder must be initialised with this context before the getRes...ID lookups
		// here and in initWidgets.
		ResourceIDFinder.init(this);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// A result of zero or less means the layout was not found; then no widgets are bound and
		// no data is requested, and only the toast below is shown.
		if (layoutID > 0) {
			setContentView(layoutID);
			initWidgets();
			initData();
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化各控件
	 */
	private void initWidgets() {
		// Each widget id is resolved by name; an id of 0 shows a toast and returns at once, so
		// every widget after the missing one stays unbound.
		int etSearchContentID = ResourceIDFinder
				.getResIdID("search_content_edittext");
		if (etSearchContentID == 0){
			Utils.showIDToast(this, layoutName, "search_content_edittext", "EditText");
			return;
		}		
		etSearchContent = (EditText) findViewById(etSearchContentID);// 搜索的输入框
		etSearchContent.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// This reacts only to the key-down of Enter. TextUtils.equals(x, null) is true
				// only when x is null, so both null and whitespace-only input are rejected.
				// Returning false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (TextUtils.equals(etSearchContent.getText().toString(),
							null)
							|| TextUtils.equals(etSearchContent.getText()
									.toString().trim(), "")) {
						etSearchContent.setText("");
						Toast.makeText(HelpCenterTypeActivity.this,
								"请输入搜索内容...", Toast.LENGTH_LONG).show();
					} else {
						Utils.hideSoftInput(HelpCenterTypeActivity.this, etSearchContent);
						searchContent();
					}
				}
				return false;
			}
		});

		int searchListViewID = ResourceIDFinder
				.getResIdID("help_center_search_listview");
		if (searchListViewID == 0){
			Utils.showIDToast(this, layoutName, "help_center_search_listview", "ListView");
			return;
		}		
		searchListView = (ListView) findViewById(searchListViewID);// 显示搜索结果的listivew
		// Any change in scroll state hides the keyboard, so scrolling the results gives the list
		// its full height.
		searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {//滚动时收起输入法
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideSoftInput(HelpCenterTypeActivity.this, etSearchContent);
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});

		int listViewID = ResourceIDFinder.getResIdID("help_center_listview");
		if (listViewID == 0){
			Utils.showIDToast(this, layoutName, "help_center_listview", "ListView");
			return;
		}		
		listview = (ListView) findViewById(listViewID);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {//滚动时收起输入法
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideSoftInput(HelpCenterTypeActivity.this, etSearchContent);
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		
		int tvConnectUsID = ResourceIDFinder
				.getResIdID("help_center_connect_us");
		if (tvConnectUsID == 0){
			Utils.showIDToast(this, layoutName, "help_center_connect_us", "TextView");
			return;
		}		
		tvConnectUs = (TextView) findViewById(tvConnectUsID);// 联系我们
		tvConnectUs.setOnClickListener(this);

		int imgBackID = ResourceIDFinder.getResIdID("return_img");
		if (imgBackID == 0){
			Utils.showIDToast(this, layoutName, "return_img", "ImageView");
			return;
		}		
		imgBack = (ImageView) findViewById(imgBackID);
		imgBack.setOnClickListener(this);
		
		int reminderLayoutID = ResourceIDFinder.getResIdID("serch_reminder_layout");
		if(reminderLayoutID == 0){
			Utils.showIDToast(this, layoutName, "serch_reminder_layout", "LinearLayout");
			return;
		}
		reminderLayout = (LinearLayout)findViewById(reminderLayoutID);
		reminderLayout.setOnClickListener(this);
		
		int searchContentLayoutID = ResourceIDFinder.getResIdID("search_layout_content");
		if(searchContentLayoutID == 0){
			Utils.showIDToast(this, layoutName, "search_layout_content", "RelativeLayout");
			return;
		}
		searchContentLayout = (RelativeLayout)findViewById(searchContentLayoutID);
		
        int imgDeleteContentID = ResourceIDFinder.getResIdID("img_delete_content");
        if(imgDeleteContentID == 0){
        	Utils.showIDToast(this, layoutName, "img_delete_content", "ImageView");
        	return;
        }
        imgDeleteContent = (ImageView)findViewById(imgDeleteContentID);
        imgDeleteContent.setOnClickListener(this);

		int tvTitleId = ResourceIDFinder.getResIdID("title");
		if (tvTitleId == 0){
			Utils.showIDToast(this, layoutName, "title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(tvTitleId);
		// The title comes from the "title" extra when it is present; otherwise the default
		// category heading is used.
		if (!TextUtils.equals(getIntent().getStringExtra("title"), null))
			tvTitle.setText(getIntent().getStringExtra("title"));
		else
			tvTitle.setText("文档分类");
	}

	/**
	 * 显示请对话框
	 * 
	 * @param content
	 *            对话框内容
	 */
	public void showDialog(String content) {
		// The dialog is created on first use and then reused; if it is already showing, a new call
		// neither shows it again nor replaces its text.
		if (dialog == null)
			dialog = new ProgressDialogView(this);
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setText(content);
		}
	}

	/**
	 * 关闭请对话框
	 */
	public void closeDialog() {
		// Does nothing if showDialog has never run.
		if (dialog == null)
			return;
		dialog.dismiss();
	}

	/**
	 * 初始化数据 访问网络
	 */
	private void initData() {
		// The dialog opened here is closed inside the request callbacks. With an "id" extra, the
		// categories for that id are fetched. Without it, a null or empty base string sends a
		// login first, and a stored base string goes straight to sendRequest.
		showDialog("正在加载...");
		list = new ArrayList<Forum>();
		adapter = new ForumAdapter(list, HelpCenterTypeActivity.this);
		listview.setAdapter(adapter);
		// The ListView's id is passed in so that one ItemClick class can serve both this list and
		// the search list.
		listview.setOnItemClickListener(new ItemClick(listview
				.getId()));
		// 判断Intent数据是否为空
		if (!TextUtils.equals(getIntent().getStringExtra("id"), null)) {
			// 访问网络
			NetCloud.INSTANCE.sendGetRequest(HelpCenterTypeActivity.this,SDKInterface.getCategoriesType(getIntent()
 					.getStringExtra("id")), new DataLoadListener() {
				@Override
				public void onLoadData(MessageStatus messageStatus) {
					// The dialog is closed on success and on an error status alike.
					closeDialog();
					if (messageStatus.getErrorStatus() == StatusCode.SUCCESS) {
						try{
						JSONObject jsonObject = messageStatus.getJsonObject();
						if(jsonObject == null)
							return;
						JSONArray array = jsonObject.getJSONArray("forums");
						if(array == null)
							return;
						// The list is cleared only after a "forums" array has been parsed, so a
						// reply without one keeps the entries already shown.
						list.clear();
						for (int i = 0; i < array.size(); i++) {
							JSONObject object = array.getJSONObject(i);
							Forum forum = EntityBuilder.buildForum(object);
							list.add(forum);
						}
						adapter.notifyDataSetChanged();
						}catch(JSONException e){
							
						}
					} else {
						new MessageBox(HelpCenterTypeActivity.this).setTitle("温馨提示")
								.setMessage(messageStatus.getMessage())
								.setButton1("确定", null).show();
					}
				}
			});
		} else {
			// A null or empty base string means no token has been built yet, so the user must be
			// fetched with the stored person's credentials before the forums.
			if(TextUtils.equals(KF5Application.getInstance().getBaseString(), null)||TextUtils.equals(KF5Application.getInstance().getBaseString(), "") ){
				UserInfo person = KF5Application.getInstance().getPerson();
				// If there is no stored person, no request is sent and the loading dialog is
				// closed.
				if(person!=null){
				app_id = person.getApp_id();
				// A TreeMap keeps its keys sorted, so the parameters are handed over in the order
				// appid, email, password.
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("email",person.getEmail() );
				map.put("password",person.getPassword());
				map.put("appid", person.getApp_id());
				String postparams = HttpParamsUtils.getParams(map);
				// A stored person without a password is sent to the no-password user endpoint;
				// otherwise the regular user endpoint is used.
				NetCloud.INSTANCE.sendPostRequest(this,
						person.getPassword() == null ? SDKInterface.getUserWithOutPW() : SDKInterface.getUser(), postparams,
						new DataLoadListener() {
							@Override
							public void onLoadData(MessageStatus messageStatus) {
								// The success path does not close the dialog here, because
								// sendRequest's callback closes it once the forums arrive.
								if (messageStatus.getErrorStatus() == StatusCode.SUCCESS) {
									try{
									JSONObject jsonObject = messageStatus.getJsonObject();
									if(jsonObject == null)
										return;
									JSONObject json = jsonObject.getJSONObject("user");
									if(json == null)
										return;
									User user = EntityBuilder
											.buildUser(json);
									String jwt_token = user.getJwtToken();
									// For example, app_id "12" and token "t" give "12/jwttoken:t".
									// That string is Base64-encoded with NO_WRAP, which keeps it
									// free of line breaks, and is stored in the application with
									// the user before the forums are requested.
									String joiner = app_id + "/jwttoken:"
											+ jwt_token;
									String base64String = Base64.encodeToString(joiner.getBytes(), Base64.NO_WRAP);
									KF5Application.getInstance().setBaseString(base64String);
									KF5Application.getInstance().setUser(user);
									sendRequest();
								    }catch(JSONException e){
								    	
								    }
								} else {
									closeDialog();
									new MessageBox(HelpCenterTypeActivity.this)
											.setTitle("温馨提示")
											.setMessage(
													messageStatus.getMessage())
											.setButton1("确定", null).show();
								}
							}
						});
			} else
				closeDialog();
			}else
			sendRequest();
		}
		// The search adapter is bound at the end of every path. Its backing postList is the same
		// list that the searchContent callback refills.
		postAdapter = new PostAdapter(postList, this);
		searchListView.setAdapter(postAdapter);
		searchListView.setOnItemClickListener(new ItemClick(searchListView
				.getId()));
	}

	/*
	 * 请求文档分类列表
	 */
	private void sendRequest() {
		// Fetches the full forum list. It is reached either directly from initData or after a
		// successful login.
		NetCloud.INSTANCE.sendGetRequest(this,SDKInterface.getForumsList(), new DataLoadListener() {
			@Override
			public void onLoadData(MessageStatus messageStatus) {
				closeDialog();
				if (messageStatus.getErrorStatus() == StatusCode.SUCCESS) {
					try{
					JSONObject jsonObject = messageStatus.getJsonObject();
					if(jsonObject == null)
						return;
					JSONArray array = jsonObject.getJSONArray("forums");

					// The list is emptied and rebuilt from the "forums" array, and then the
					// adapter is told to redraw.
					list.clear();
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						Forum forum = EntityBuilder.buildForum(object);
						list.add(forum);
					}
					adapter.notifyDataSetChanged();
					}catch(JSONException e){
						
					}
				} else {
					new MessageBox(HelpCenterTypeActivity.this).setTitle("温馨提示")
							.setMessage(messageStatus.getMessage()).setButton1("确定", null).show();
				}
			}
		});
	}

	/**
	 * 监听各控件的点击事件
	 */
	public void onClick(View v) {
		// Views are matched by reference against the fields bound in initWidgets.
		if (v == imgBack)
			finish();
		else if (v == tvConnectUs) {
			startActivity(new Intent(this, FeedBackActivity.class));
		} else if (v == reminderLayout) {
			// Tapping the reminder bar swaps it for the input row, then focuses the box and opens
			// the keyboard.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(this, etSearchContent);
		} else if (v == imgDeleteContent) 
			etSearchContent.setText("");
	}

	/**
	 * 搜索文档
	 */
	private void searchContent() {
		// The input row collapses back into the reminder bar. The request URL is then the search
		// endpoint string followed by "query=" and the trimmed text, URL-encoded, so "a b" becomes
		// "query=a+b".
		reminderLayout.setVisibility(View.VISIBLE); 
		searchContentLayout.setVisibility(View.GONE);
		//访问网络
		NetCloud.INSTANCE.sendGetRequest(HelpCenterTypeActivity.this,new StringBuilder(String.valueOf(SDKInterface.getSearchPostsList())).append(
		"query").append("=").append(URLEncoder.encode(etSearchContent.getText().toString().trim())).toString(),new DataLoadListener() {
			@Override
			public void onLoadData(MessageStatus messageStatus) {
				closeDialog();
				if (messageStatus.getErrorStatus() == StatusCode.SUCCESS) {
					try{
					JSONObject jsonObject = messageStatus.getJsonObject();
					if(jsonObject == null)
						return;
					JSONArray array = jsonObject.getJSONArray("posts");
					if(array == null)
						return;
					// Results replace the category list on screen only when a "posts" array was
					// parsed.
					listview.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					postList.clear();
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						Post post = EntityBuilder.buildPost(object);
						postList.add(post);
					}
					postAdapter.notifyDataSetChanged();
					}catch(JSONException e){
						
					}
				} else {
					new MessageBox(HelpCenterTypeActivity.this).setTitle("温馨提示")
							.setMessage(messageStatus.getMessage())
							.setButton1("确定", null).show();
				}
			}
		});
        
		// The box is cleared only after its text has been read into the request URL. The loading
		// dialog is opened after the request is issued and closed in the callback.
		etSearchContent.setText("");
		showDialog("正在加载...");
	}

	/**
	 * Items item的点击事件监听类
	 * 
	 */
	private class ItemClick implements AdapterView.OnItemClickListener {
		/**
		 * The id of the ListView this listener was attached to. It decides which adapter the
		 * clicked position is read from.
		 */
		private int view_id;

		public ItemClick(int view_id) {
			this.view_id = view_id;
		}

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A category opens HelpCenterTypeChildActivity and a post opens
			// HelpCenterTypeDetailsActivity. Both receive the item's "id" and "title" as extras,
			// the same keys this screen reads.
			if (view_id == listview.getId()) {
				Intent it = new Intent();
				Forum forum = adapter.getItem(position);
				it.putExtra("id", forum.getId());
				it.putExtra("title", forum.getTitle());
				it.setClass(HelpCenterTypeActivity.this,
						HelpCenterTypeChildActivity.class);
				startActivity(it);
			} else if (view_id == searchListView.getId()) {
				Intent it = new Intent();
				Post post = postAdapter.getItem(position);
				it.putExtra("id", post.getId());
				it.putExtra("title", post.getTitle());
				it.setClass(HelpCenterTypeActivity.this,
						HelpCenterTypeDetailsActivity.class);
				startActivity(it);
			}
		}
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		// msg.what selects how msg.obj is parsed: 1 parses a "forums" array, 2 parses a "posts"
		// array, and 10000 parses a "user" object.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				closeDialog();
				try {
					JSONObject jsonObject = JSONObject
							.parseObject((String) msg.obj);
					JSONArray array = jsonObject.getJSONArray("forums");

					list.clear();
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						Forum forum = EntityBuilder.buildForum(object);
						list.add(forum);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
				// 继续按搜索结果处理
			case 2:
				closeDialog();
				try {
					JSONObject jsonObject = JSONObject
							.parseObject((String) msg.obj);
					if (jsonObject != null) {
						JSONArray array = jsonObject.getJSONArray("posts");
						if (array != null) {
							listview.setVisibility(View.GONE);
							searchListView.setVisibility(View.VISIBLE);
							postList.clear();
							for (int i = 0; i < array.size(); i++) {
								JSONObject object = array.getJSONObject(i);
								Post post = EntityBuilder.buildPost(object);
								postList.add(post);
							}
							postAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
				}
				break;
			case 10000:
				JSONObject jsonObject = JSONObject.parseObject(msg.obj
						.toString());
				if (jsonObject == null)
					return;
				JSONObject json = jsonObject.getJSONObject("user");
				if (json != null) {
					User user = EntityBuilder.buildUser(json);
					String jwt_token = user.getJwtToken();
					// Builds the same "appid/jwttoken:token" string as the login callback and
					// stores its NO_WRAP Base64 form together with the user.
					String joiner = app_id + "/jwttoken:" + jwt_token;
					String base64String = Base64.encodeToString(joiner.getBytes(), Base64.NO_WRAP);
					KF5Application.getInstance().setBaseString(base64String);
					KF5Application.getInstance().setUser(user);
				} else {
					closeDialog();
					new MessageBox(HelpCenterTypeActivity.this)
							.setTitle("温馨提示")
							.setMessage(jsonObject.getString("message"))
							.setButton1("确定", null).show();
				}
				break;
			}
		}
	};
}
