package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import com.cyvelix.adapter.HelpCenterAdapter;
import com.cyvelix.config.HelpCenterTypeActivityUIConfig;
import com.cyvelix.config.CYVELIXActivityUIConfig;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ChatDialog;
import com.cyvelix.view.ChatProgressDialogView;
import com.support.async.http.volley.KF5RequestQueue;
import com.support.async.http.volley.toolbox.KF5Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示帮助中心分类
 * 
 */
@SuppressLint("NewApi")
public class HelpCenterTypeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgBack;
	private TextView tvConnectUs, tvTitle;
	private ListView listview;
	private RelativeLayout topLayout;
	private LinearLayout reminderLayout;
	private RelativeLayout searchContentLayout;
	private ImageView imgDeleteContent;
	private EditText etSearchContent;
	private HelpCenterAdapter adapter;
	private static final String layoutName = "kf5_activity_help_center";
	private KF5RequestQueue mRequestQueue;
	private List<HelpCenterItem> listItem = new ArrayList<HelpCenterItem>();
	private boolean isSearch = false;
	private ChatProgressDialogView dialog;
	private HttpRequest httpRequest;
	private int nextPage = 1;
	private int lastItem;
	private HelpCenterTypeActivityUIConfig uiConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceIDFinder.init(activity);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// A layout ID of 0 means the resource was not found; the screen then stays empty and only
		// shows a toast.
		if (layoutID > 0) {
			setContentView(layoutID);
			httpRequest = HttpRequest.getInstance();
			mRequestQueue = KF5Volley.newRequestQueue(activity);
			initWidgets();
			setViewInitialData();
			sendRequest();
			// ADJUST_RESIZE lets the list shrink while the keyboard is shown for search.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
		}
	}
	
	private void setViewInitialData(){
		try {
			// With no UI config, the layout's own styling is kept. Any exception from the config
			// getters is only printed, so styling stops at the failing step.
			uiConfig = CYVELIXActivityUIConfig.getHelpCenterTypeActivityUIConfig();
			if(uiConfig == null){
				return;
			}
			if(uiConfig.isTvTitleVisible()){
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setTextColor(uiConfig.getTvTitleTextColor());
				tvTitle.setTextSize(uiConfig.getTvTitleTextSize());
			}else{
				// INVISIBLE rather than GONE keeps the view's space in the title bar.
				tvTitle.setVisibility(View.INVISIBLE);
			}
			if(uiConfig.isTvConnectUsVisible()){
				tvConnectUs.setVisibility(View.VISIBLE);
				tvConnectUs.setTextColor(uiConfig.getTvConnectUsTextColor());
				tvConnectUs.setTextSize(uiConfig.getTvConnectUsTextSize());
				if(!TextUtils.isEmpty(uiConfig.getTvConnectUsText())){
					tvConnectUs.setText(uiConfig.getTvConnectUsText());
				}
			}else{
				tvConnectUs.setVisibility(View.INVISIBLE);
			}
			topLayout.setBackgroundColor(uiConfig.getTitleBarBackground());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRequestQueue != null){
			// This cancels queued requests tagged with this activity, so callbacks do not touch
			// views after the activity is destroyed.
			mRequestQueue.cancelAll(this);
		}
	}

	/**
	 * Views are looked up in order, and the method returns at the first missing ID. Later fields
	 * then stay null, and the adapter and item listener are never set.
	 */
	private void initWidgets() {
		int etSearchContentID = ResourceIDFinder.getResIdID("kf5_search_content_edittext");
		if(etSearchContentID == 0){
			Utils.showIDToast(activity, layoutName, "kf5_search_content_edittext", "EditText");
			return;
		}
		etSearchContent = (EditText) findViewById(etSearchContentID);
		etSearchContent.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
    	          // The first check only guards against a null string; the trimmed check rejects
    	          // input that is only spaces and clears it. Returning false lets the key event go
    	          // on to the default handling.
    	          if (!TextUtils.equals(etSearchContent.getText().toString(), null) && !TextUtils.equals(etSearchContent.getText().toString().trim(), "")) {
    	        	Utils.hideSoftInput(activity, etSearchContent);
    	  			searchContent();
    	          } else {
    	        	etSearchContent.setText("");
					Utils.showMessageToast(activity, "请输入搜索内容...");
    	          }
    	        }
				return false;
			}
		});
		int listViewID = ResourceIDFinder.getResIdID("kf5_help_center_listview");
		if(listViewID == 0){
			Utils.showIDToast(activity, layoutName, "kf5_help_center_listview", "ListView");
			return;
		}
		listview = (ListView) findViewById(listViewID);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideSoftInput(activity, etSearchContent);
				// Every scroll-state change hides the keyboard, not just the one that triggers
				// paging.
				if(lastItem == listItem.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// A next_page of 1 would refetch the first page, and -100 is treated as "no
					// more pages"; only other values trigger a load when scrolling stops at the
					// end.
					if (nextPage != -100 && nextPage != 1) {
						sendRequest();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// lastItem is the last visible position minus one; with 20 loaded rows it equals
				// listItem.size() only when position 21 is visible, which assumes one extra row
				// (such as a footer) after the items.
				lastItem = (firstVisibleItem + visibleItemCount - 2);
			}
		});
		int tvConnectUsID = ResourceIDFinder.getResIdID("kf5_help_center_connect_us");
		if(tvConnectUsID == 0){
			Utils.showIDToast(activity, layoutName, "kf5_help_center_connect_us", "TextView");
			return;
		}
		tvConnectUs = (TextView) findViewById(tvConnectUsID);
		// tvConnectUs can be null if the ID resolves but the view is not in this layout; the views
		// after it are dereferenced without such a check.
		if(tvConnectUs != null){
			tvConnectUs.setOnClickListener(this);
		}
		int imgBackID = ResourceIDFinder.getResIdID("kf5_return_img");
		if(imgBackID == 0){
			Utils.showIDToast(activity, layoutName, "kf5_return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackID);
		imgBack.setOnClickListener(this);
		int reminderLayoutID = ResourceIDFinder.getResIdID("kf5_serch_reminder_layout");
		if(reminderLayoutID == 0){
			Utils.showIDToast(activity, layoutName, "kf5_serch_reminder_layout", "LinearLayout");
			return;
		}
		reminderLayout = (LinearLayout) findViewById(reminderLayoutID);
		reminderLayout.setOnClickListener(this);
		int searchContentLayoutID = ResourceIDFinder.getResIdID("kf5_search_layout_content");
		if(searchContentLayoutID == 0){
			Utils.showIDToast(activity, layoutName, "kf5_search_layout_content", "RelativeLayout");
			return;
		}
		searchContentLayout = (RelativeLayout) findViewById(searchContentLayoutID);
		int tvSearchID = ResourceIDFinder.getResIdID("kf5_img_delete_content");
		if(tvSearchID == 0){
			Utils.showIDToast(activity, layoutName, "kf5_img_delete_content", "ImageView");
			return;
		}
		imgDeleteContent = (ImageView) findViewById(tvSearchID);
		imgDeleteContent.setOnClickListener(this);
		int tvTitleId = ResourceIDFinder.getResIdID("kf5_title");
		if(tvTitleId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(tvTitleId);
		int topLayoutID = ResourceIDFinder.getResIdID("kf5_help_center_top_layout");
		if(topLayoutID == 0){
			Utils.showIDToast(activity, layoutName, "kf5_help_center_top_layout", "RelativeLayout");
			return;
		}
		topLayout = (RelativeLayout) findViewById(topLayoutID);
		// A missing "title" extra falls back to the default title; an empty string is still used
		// as the title.
		if (!TextUtils.equals(getIntent().getStringExtra("title"), null)) {
			tvTitle.setText(getIntent().getStringExtra("title"));
		} else {
			tvTitle.setText("文档分类");
		}
		// The loading dialog opens before the first request and is closed only by a request
		// callback.
		showDialog("正在加载...");
		adapter = new HelpCenterAdapter(listItem, activity);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemClick());
	}

	private void searchContent() {
		showDialog("正在加载...");
		reminderLayout.setVisibility(View.VISIBLE);
		searchContentLayout.setVisibility(View.GONE);
		String content = etSearchContent.getText().toString().trim();
		httpRequest.sendSearchDocumentRequest(activity, content, mRequestQueue, new HttpRequestCallBack() {

			@Override
			public void onSuccess(String responseInfo) {
				closeDialog();
				buildContent(responseInfo, "posts");
			}

			@Override
			public void onFailure(String responseInfo) {
				closeDialog();
			}
		});
		// The query has already been read into content, so clearing the box here does not affect
		// the request in flight.
		etSearchContent.setText("");
		isSearch = true;
	}

	private void sendRequest() {
		// With an "id" extra, the forums of that category are fetched; without it, the top-level
		// forum list is fetched. Both ask for 100 items per page.
		if (!TextUtils.equals(getIntent().getStringExtra("id"), null)) {
			httpRequest.sendGetTicketForumByIDRequest(activity, getIntent().getStringExtra("id"), nextPage, 100, mRequestQueue, new HttpRequestCallBack() {

				@Override
				public void onSuccess(String responseInfo) {
					closeDialog();
					buildContent(responseInfo, "forums");
				}

				@Override
				public void onFailure(String responseInfo) {
					closeDialog();
				}

			});
		} else {
			httpRequest.sendGetTicketForumListRequest(activity, nextPage, 100, mRequestQueue, new HttpRequestCallBack() {

				@Override
				public void onSuccess(String responseInfo) {
					closeDialog();
					buildContent(responseInfo, "forums");
				}

				@Override
				public void onFailure(String responseInfo) {
					closeDialog();
				}
			});
		}
	}

	private void buildContent(String content, String key) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			// A response with an "error" key shows its "message" in a dialog and leaves the list
			// and nextPage unchanged. Malformed JSON or a missing array is dropped without any
			// message.
			if (!jsonObject.has("error")) {
				JSONArray jsonArray = jsonObject.getJSONArray(key);
				// Each response replaces the whole list instead of appending, so loading a later
				// page shows only that page's rows.
				listItem.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					HelpCenterItem helpCenterItem = new HelpCenterItem();
					helpCenterItem.setKey(KFSDKEntityBuilder.safeGet(object, "id"));
					helpCenterItem.setValue(KFSDKEntityBuilder.safeGet(object, "title"));
					listItem.add(helpCenterItem);
				}
				// nextPage comes from the response's next_page field and drives the next scroll
				// load; a search response also overwrites it.
				nextPage = KFSDKEntityBuilder.safeInt(jsonObject, "next_page");
				adapter.notifyDataSetChanged();
			} else {
				String message = jsonObject.getString("message");
				new ChatDialog(activity).setTitle("温馨提示").setMessage("" + message).setLeftButton("确定", null).show();
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvConnectUs) {
			Intent intent = new Intent();
			// Intent code 1 opens the feedback list and 2 opens a new feedback form; other codes
			// are only logged. With no config, the feedback list opens.
			if(uiConfig != null){
				int intentCode = uiConfig.getTvConnectUsClickIntent();
				if(intentCode == 1){
					intent.setClass(activity, LookFeedBackActivity.class);
					startActivity(intent);
				}else if(intentCode == 2){
					intent.setClass(activity, FeedBackActivity.class);
					startActivity(intent);
				}else{
					Log.e("KF5", "this intent code "+ intentCode +" can not be processed");
				}
			}else{
				intent.setClass(activity, LookFeedBackActivity.class);
				startActivity(intent);
			}
		} else if (v == reminderLayout) {
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(activity, etSearchContent);
		} else if (v == imgDeleteContent) {
			etSearchContent.setText("");
		}
	}

	private class ItemClick implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			HelpCenterItem item = adapter.getItem(position);
			intent.putExtra("id", item.getKey());
			intent.putExtra("title", item.getValue());
			// After a search, the rows are posts and open the details screen; otherwise they are
			// forums and open the child category screen. isSearch is never reset, so the list
			// stays in post mode for the rest of this activity.
			if (!isSearch) {
				intent.setClass(activity, HelpCenterTypeChildActivity.class);
			} else {
				intent.setClass(activity, HelpCenterTypeDetailsActivity.class);
			}
			startActivity(intent);

		}
	}
}
