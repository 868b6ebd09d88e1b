/*
 * Shows a help-center screen that lists article categories, lets the user search posts, and opens
 * a chosen category or post in another activity. onCreate inflates a layout found by name through
 * ResourceIDFinder, then initWidgets binds each view and starts loading categories, logging in
 * first to obtain a token whenever the application holds no base string. initData then shows a
 * progress dialog and creates the category list and adapter that the network callbacks fill. A
 * search swaps the category list for a post list, and one ItemClick class serves both lists,
 * choosing the target activity by the list's view ID.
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.cyvelix.adapter.HelpCenterAdapter;
import com.cyvelix.adapter.PostAdapter;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.Category;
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

public class HelpCenterActivity extends Activity implements OnClickListener{
	private TextView tvConnectUs;
	private ImageView imgBack;
	private LinearLayout reminderLayout;
	private RelativeLayout searchContentLayout;
	private ImageView imgDeleteContent;
	private EditText etSearchContent;
	private ProgressDialogView dialog;
	/**
	 * Used both to look up the layout resource and to name the layout in the missing-ID toasts.
	 */
	private static final String layoutName = "activity_help_center";
	private ListView listview;
	private HelpCenterAdapter adapter;
	/**
	 * Created in initData and appended to by the category callbacks; the category list view reads
	 * it through adapter.
	 */
	private List<Category> list;
	/**
	 * Handed to postAdapter at construction; each search clears and refills this same instance and
	 * then notifies postAdapter.
	 */
	private List<Post> postsList = new ArrayList<Post>();
	private ListView searchListView;
	private PostAdapter postAdapter;
	/**
	 * Set from the stored UserInfo just before the login request, then read in its callback to
	 * build the token string.
	 */
	private String  app_id;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before any getRes... lookup below, since those resolve names through it.
		ResourceIDFinder.init(this);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// A result of zero or less means the layout name was not found; only a toast is shown and
		// no widgets or data are set up.
		if( layoutID > 0 ) {
			setContentView( layoutID );
			initWidgets();
			initData();
			// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the search box and
			// lists are laid out above it.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}else {
			Toast.makeText(this, "名为："+layoutName+"的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}
	private void initWidgets(){
		postAdapter = new PostAdapter(postsList,this);
		int etSearchContentID = ResourceIDFinder.getResIdID("search_content_edittext");
		// Each lookup in this method follows one pattern: an ID of 0 shows a toast naming the
		// missing view and returns, so every view bound after it and the category request at the
		// end are skipped.
		if(etSearchContentID==0){
			Utils.showIDToast(this, layoutName, "search_content_edittext", "EditText");
			return;
		}else{
			etSearchContent = (EditText)findViewById(etSearchContentID);
			etSearchContent.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Runs once per ENTER press (on key down). Returning false lets the EditText
					// handle the key as well.
					if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
						// Input that is blank after trimming is wiped from the box and a toast
						// asks for text; only non-blank input hides the keyboard and starts a
						// search.
						if(TextUtils.equals(etSearchContent.getText().toString(), null)||TextUtils.equals(etSearchContent.getText().toString().trim(), "")){
							etSearchContent.setText("");
							Toast.makeText(HelpCenterActivity.this, "请输入搜索内容...", Toast.LENGTH_LONG).show();
						}else{
							Utils.hideSoftInput(HelpCenterActivity.this, etSearchContent);
							searchContent();
						}
					}
					return false;
				}
			});
		}
		int searchListViewID = ResourceIDFinder.getResIdID("help_center_search_listview");
		if(searchListViewID==0){
			Utils.showIDToast(this, layoutName, "help_center_search_listview", "ListView");
			return;
		}else{
			searchListView =(ListView)findViewById(searchListViewID);
			searchListView.setAdapter(postAdapter);
			// The list's own view ID is passed so ItemClick can tell which list fired the click.
			searchListView.setOnItemClickListener(new ItemClick(searchListView.getId()));
			searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any scroll state change, whether starting or stopping, hides the keyboard
					// for the search box.
					Utils.hideSoftInput(HelpCenterActivity.this, etSearchContent);
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
		}
		int listViewID = ResourceIDFinder.getResIdID("help_center_listview");
		if(listViewID == 0){
			Utils.showIDToast(this, layoutName, "help_center_listview", "ListView");
			return;
		}else{
			listview = (ListView)findViewById(listViewID);
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Same keyboard hiding as the search list, for the category list.
					Utils.hideSoftInput(HelpCenterActivity.this, etSearchContent);
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
		}
		int tvConnectUsID = ResourceIDFinder.getResIdID("help_center_connect_us");
		if(tvConnectUsID == 0){
			Utils.showIDToast(this, layoutName, "help_center_connect_us", "TextView");
			return;
		}else{
			tvConnectUs = (TextView)findViewById(tvConnectUsID);
			tvConnectUs.setOnClickListener(this);
		}
		int imgBackID = ResourceIDFinder.getResIdID("return_img");
		if(imgBackID == 0){
			Utils.showIDToast(this, layoutName, "return_img", "ImageView");
			return;
		}else{
			imgBack = (ImageView)findViewById(imgBackID);
			imgBack.setOnClickListener(this);
		}
		int reminderLayoutID = ResourceIDFinder.getResIdID("serch_reminder_layout");
		if(reminderLayoutID == 0){
			Utils.showIDToast(this, layoutName, "serch_reminder_layout", "LinearLayout");
			return;
		}else{
			reminderLayout = (LinearLayout)findViewById(reminderLayoutID);
			reminderLayout.setOnClickListener(this);
		}
		int searchContentLayoutID = ResourceIDFinder.getResIdID("search_layout_content");
		if(searchContentLayoutID == 0){
			Utils.showIDToast(this, layoutName, "search_layout_content", "RelativeLayout");
			return;
		}else{
			searchContentLayout =(RelativeLayout) findViewById(searchContentLayoutID);
		}
		int imgDeleteContentID = ResourceIDFinder.getResIdID("img_delete_content");
		if(imgDeleteContentID == 0){
			Utils.showIDToast(this, layoutName, "img_delete_content", "ImageView");
			return;
		}else{
			imgDeleteContent = (ImageView)findViewById(imgDeleteContentID);
			imgDeleteContent.setOnClickListener(this);
		}
		int titleID = ResourceIDFinder.getResIdID("title");
		if(titleID == 0){
			Utils.showIDToast(this, layoutName, "title", "TextView");
			return;
		}else{
			title = (TextView)findViewById(titleID);
			// The title text comes from the string resource named "area_list", resolved by name at
			// runtime.
			title.setText(getString(ResourceIDFinder.getResStringID("area_list")));
		}
		// With no stored base string the user is logged in first and categories load afterwards;
		// otherwise categories are requested directly at 269.
		if(TextUtils.equals(KF5Application.getInstance().getBaseString(), null)||TextUtils.equals(KF5Application.getInstance().getBaseString(), "")){
			UserInfo userInfo = KF5Application.getInstance().getPerson();
			if(userInfo!=null){
				app_id = userInfo.getApp_id();
			// A TreeMap keeps the parameters sorted by key, so they reach HttpParamsUtils in the
			// order appid, email, password.
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
			treeMap.put("email",userInfo.getEmail());
			treeMap.put("password", userInfo.getPassword());
			treeMap.put("appid", userInfo.getApp_id());
             	// The login endpoint depends on the stored password: a null password selects
             	// getUserWithOutPW, anything else selects getUser.
             	NetCloud.INSTANCE.sendPostRequest(this,userInfo.getPassword() == null ? SDKInterface.getUserWithOutPW() : SDKInterface.getUser(), HttpParamsUtils.getParams(treeMap), new DataLoadListener() {
				
				@Override
				public void onLoadData(MessageStatus messageStatus) {
					if(messageStatus.getErrorStatus()==StatusCode.SUCCESS){
						try {
							JSONObject jsonParams = messageStatus.getJsonObject();
							if(jsonParams!=null){
								JSONObject jsonObject = jsonParams.getJSONObject("user");
								if(jsonObject!=null){
									User user = EntityBuilder.buildUser(jsonObject);
									String jwt_token = user.getJwtToken();
									// Example: app_id "A" and token "T" give "A/jwttoken:T", which
									// is Base64-encoded with NO_WRAP so the result has no line
									// breaks.
									jwt_token = app_id+"/jwttoken:"+jwt_token;
									String base64Str = Base64.encodeToString(jwt_token.getBytes(), Base64.NO_WRAP);
									// The base string and user are stored on the application
									// singleton, so later screens and the check at 203 see them.
									KF5Application.getInstance().setBaseString(base64Str);
									KF5Application.getInstance().setUser(user);
									// Nested inside the login callback so the category request
									// only starts after the base string and user have been stored.
									NetCloud.INSTANCE.sendGetRequest(HelpCenterActivity.this, SDKInterface.getCategories(), new DataLoadListener() {
										
										@Override
										public void onLoadData(MessageStatus messageStatus) {
												// The dialog closes on success and on an error
												// status alike.
												closeDialog();
												if(messageStatus.getErrorStatus()==StatusCode.SUCCESS){
												try{
													JSONObject jsonParams = messageStatus.getJsonObject();
													if(jsonParams!=null){
														JSONArray categoriesArray = jsonParams.getJSONArray("categories");
														if(categoriesArray!=null){
															Category category = null;
															// Categories are appended without clearing list, so
															// each entry in the reply adds one row after any
															// already present.
															for(int i = 0;i<categoriesArray.size();i++){
																JSONObject jsonObject = categoriesArray.getJSONObject(i);
																category = EntityBuilder.buildCategory(jsonObject);
																list.add(category);
															}
															// Tells the category list view to redraw from list
															// after the whole batch is added.
															adapter.notifyDataSetChanged();
														}
													}
												}catch(JSONException e){
													
												}
											}else{
												// On an error status the server's message is shown
												// in a dialog with a single confirm button.
												new MessageBox(HelpCenterActivity.this).setTitle("温馨提示").setMessage(messageStatus.getMessage()).setButton1("确定", null).show();
											}
										}
									});
								}	
							}
						} catch (JSONException e) {
						}
					}else{
						// Only the failure branch closes the dialog here; on success it stays open
						// until the nested category callback closes it.
						closeDialog();
						new MessageBox(HelpCenterActivity.this).setTitle("温馨提示").setMessage(messageStatus.getMessage()).setButton1("确定", null).show();
					}
				}
			});
		}
		}else{
			// A base string already exists, so the login step is skipped and the same category
			// parsing runs directly.
			NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getCategories(), new DataLoadListener() {
				
				@Override
				public void onLoadData(MessageStatus messageStatus) {
						closeDialog();
						if(messageStatus.getErrorStatus()==StatusCode.SUCCESS){
						JSONObject jsonParams = messageStatus.getJsonObject();
						if(jsonParams!=null){
							try{
								JSONArray categoriesArray = jsonParams.getJSONArray("categories");
								if(categoriesArray!=null){
									Category category = null;
									for(int i = 0;i<categoriesArray.size();i++){
										JSONObject jsonObject = categoriesArray.getJSONObject(i);
										category = EntityBuilder.buildCategory(jsonObject);
										list.add(category);
									}
									adapter.notifyDataSetChanged();
								}
							}catch (JSONException e) {
							}
						}
					}else{
						new MessageBox(HelpCenterActivity.this).setTitle("温馨提示").setMessage(messageStatus.getMessage()).setButton1("确定", null).show();
					}		
				}
			});
		}
	}
	/**
	 * The tip is applied only when the dialog is not already showing; a second call while it is
	 * visible leaves the earlier text in place.
	 */
	public void showDialog(String tip) {
		  if(dialog == null) dialog = new ProgressDialogView(this);
	    	if(!dialog.isShowing()){   	
	    		dialog.show();
	    		dialog.setText(tip);
	    	}
	}
	 /**
     * 关闭正在等待的ProgressDialog
     */
	 public void closeDialog(){
		 // Guards calls made before showDialog has ever created the dialog.
		 if(dialog == null) return;
	    	dialog.dismiss();
	}
	 private Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				JSONArray categoriesArray ;
				
				switch (msg.what) {
				case 1:
					closeDialog();
					try{
						JSONObject jsonParams = JSONObject.parseObject((String)msg.obj);
						 categoriesArray = jsonParams.getJSONArray("categories");
						if(categoriesArray!=null){
							Category category = null;
							for(int i = 0;i<categoriesArray.size();i++){
								JSONObject jsonObject = categoriesArray.getJSONObject(i);
								category = EntityBuilder.buildCategory(jsonObject);
								list.add(category);
							}
							adapter.notifyDataSetChanged();
						}
					}catch (JSONException e) {
					}
					// continues into the post list handling below
					case 2:
						closeDialog();
						JSONObject postsReply = JSONObject.parseObject((String)msg.obj);
						if(postsReply==null){
							return;
						}
						JSONArray jsonArray = postsReply.getJSONArray("posts");
						if(jsonArray!=null){
							listview.setVisibility(View.GONE);
							searchListView.setVisibility(View.VISIBLE);
							postsList.clear();
							for(int i=0;i<jsonArray.size();i++){
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								Post post = EntityBuilder.buildPost(jsonObject);
								postsList.add(post);
							}
							postAdapter.notifyDataSetChanged();
						}
						break;
						case 10000:
							try {
								JSONObject userReply = JSONObject.parseObject(msg.obj.toString());
								if(userReply!=null){
									JSONObject jsonObject = userReply.getJSONObject("user");
									if(jsonObject!=null){
										User user = EntityBuilder.buildUser(jsonObject);
										String jwt_token = user.getJwtToken();
										jwt_token = app_id+"/jwttoken:"+jwt_token;
										String base64Str = Base64.encodeToString(jwt_token.getBytes(), Base64.NO_WRAP);
										KF5Application.getInstance().setBaseString(base64Str);
										KF5Application.getInstance().setUser(user);
									}
									else{
										closeDialog();
										new MessageBox(HelpCenterActivity.this).setTitle("温馨提示").setMessage(userReply.getString("message")).setButton1("确定", null).show();
									}
								}
						
							} catch (JSONException e) {
							}
							break;	
				default:
					break;
				}
			};
		};
		/**
		 * Runs after initWidgets, so the requests started there rely on their callbacks arriving
		 * after list and adapter exist.
		 */
		private void initData() {
			showDialog("正在加载...");
			list = new ArrayList<Category>();
			adapter = new HelpCenterAdapter(list,this);
			listview.setAdapter(adapter);
			// The category list is keyed by its own view ID, matching the first branch in
			// ItemClick.
			listview.setOnItemClickListener(new ItemClick(listview.getId()));
		}
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields bound in initWidgets.
		if(v == imgBack){
			finish();
		}else if(v == tvConnectUs){
			startActivity(new Intent(HelpCenterActivity.this,FeedBackActivity.class));
		}else if(v == reminderLayout){
			// Tapping the reminder bar swaps it for the search box, focuses the box and opens the
			// keyboard.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(HelpCenterActivity.this, etSearchContent);
		}else if(v == imgDeleteContent){
			// Only clears the text; the search box stays open.
			etSearchContent.setText("");
		}
	}
	private void searchContent() {
		// The search box collapses back to the reminder bar as soon as a search starts.
		reminderLayout.setVisibility(View.VISIBLE);
		searchContentLayout.setVisibility(View.GONE);
		// The trimmed text is URL-encoded and appended as a query parameter, e.g. "reset password"
		// becomes "query=reset+password" after the search URL.
		String url = SDKInterface.getSearchPostsList()+"query"+"="+URLEncoder.encode(etSearchContent.getText().toString().trim());
		NetCloud.INSTANCE.sendGetRequest(HelpCenterActivity.this, url, new DataLoadListener() {
			
			@Override
			public void onLoadData(MessageStatus messageStatus) {
					// Closes the dialog shown at 435 whatever the result.
					closeDialog();
					if(messageStatus.getErrorStatus()==StatusCode.SUCCESS){
					JSONObject jsonParams = messageStatus.getJsonObject();
					if(jsonParams==null){
						return;
					}
					JSONArray jsonArray = jsonParams.getJSONArray("posts");
					if(jsonArray!=null){
						// A reply with a posts array hides the category list and shows the search
						// results in its place.
						listview.setVisibility(View.GONE);
						searchListView.setVisibility(View.VISIBLE);
						// Earlier results are cleared so the list shows only the latest search.
						postsList.clear();
						for(int i=0;i<jsonArray.size();i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Post post = EntityBuilder.buildPost(jsonObject);
							postsList.add(post);
						}
						postAdapter.notifyDataSetChanged();
					}
				}else{
					new MessageBox(HelpCenterActivity.this).setTitle("温馨提示").setMessage(messageStatus.getMessage()).setButton1("确定", null).show();
				}
				
			}
		});
		// The box is cleared only after the URL has been built from its text.
		etSearchContent.setText("");
		// The dialog is shown after the request is sent; the callback at 410 closes it.
		showDialog("正在加载...");
	}
	/**
	 * One listener type serves both lists; view_id records which list it was attached to.
	 */
	private class ItemClick implements OnItemClickListener{
		private int  view_id;
		public ItemClick(int view_id){
			this.view_id = view_id;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A category click opens HelpCenterTypeActivity, a search-result click opens
			// HelpCenterTypeDetailsActivity, each with the item's id and title as extras.
			if(view_id==listview.getId()){
				Intent intent = new Intent();
				// position indexes the adapter that backs the clicked list, so categories come
				// from adapter and posts from postAdapter.
				Category category = adapter.getItem(position);
				intent.putExtra("id", category.getId());
				intent.putExtra("title", category.getTitle());
				intent.setClass(HelpCenterActivity.this, HelpCenterTypeActivity.class);
				startActivity(intent);
			}else if(view_id==searchListView.getId()){
				Intent intent = new Intent();
				Post post = postAdapter.getItem(position);
				intent.putExtra("id", post.getId());
				intent.putExtra("title", post.getTitle());
				intent.setClass(HelpCenterActivity.this, HelpCenterTypeDetailsActivity.class);
				startActivity(intent);
			}
		}	
	}
}
