/*
 * Lists the user's feedback requests from the server and opens either a detail screen or a
 * new-feedback screen from them. initWidgets ties the ListView to a FeedBackAdapter that is backed
 * by the lists field. onResume calls initDatas every time, so the list reloads whenever the screen
 * comes back to the front. If no base string is stored yet, initDatas first posts the stored
 * user's credentials, builds that string from the returned JWT token and caches it in
 * KF5Application, then calls sendRequest. sendRequest fetches the order list and refills the list
 * in place, and a progress dialog covers the whole load.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.adapter.FeedBackAdapter;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.Request;
import com.cyvelix.model.User;
import com.cyvelix.init.UserInfo;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.StatusCode;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;
import com.loopj.android.http.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 查看全部反馈意见的类
 */
public class LookFeedBackActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ImageView               imgBack;
	private TextView                tvConnectUs;
	private ListView                listview;
	private FeedBackAdapter         adapter;
	/**
	 * Shared with the adapter and refilled in place, so notifyDataSetChanged is enough to show new
	 * data.
	 */
	private List<Request>           lists;
	/**
	 * Kept in a field so the login callback can build the key from it.
	 */
	private String                  app_id;
	private ProgressDialogView      dialog;
	private String                  layoutName = "activity_look_feed_back";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(LookFeedBackActivity.this);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		if(layoutID>0){
			setContentView(layoutID);
			initWidgets();
		}else{
			Toast.makeText(LookFeedBackActivity.this, "名为："+layoutName+"的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on each return, for example after FeedBackActivity
		// finishes, so the list stays current.
		initDatas();
	}


	/**
	 * 加载数据
	 */
	private void initDatas() {
		showDialog("正在加载...");
		// TextUtils.equals(x, null) is true only when x is null, so this branch runs only when the
		// stored base string is neither null nor empty.
		if(!TextUtils.equals(KF5Application.getInstance().getBaseString(), null) && !TextUtils.equals(KF5Application.getInstance().getBaseString(), "")){
			sendRequest();
		}else{
			UserInfo userInfo = KF5Application.getInstance().getPerson();
			// With no stored person no request is sent and the loading dialog is closed.
			if(userInfo!=null){
				app_id = userInfo.getApp_id();
				TreeMap<String,String> treeMap = new TreeMap<>();
				treeMap.put("email", userInfo.getEmail());
				treeMap.put("password", userInfo.getPassword());
				treeMap.put("appid", userInfo.getApp_id());
				// A null password selects the endpoint without a password; the TreeMap keeps the
				// keys in alphabetical order: appid, email, password.
				String userUrl = userInfo.getPassword() == null ? SDKInterface.getUserWithOutPW() : SDKInterface.getUser();
				NetCloud.INSTANCE.sendPostRequest(this, userUrl, HttpParamsUtils.getParams(treeMap), new DataLoadListener() {
					
					@Override
					public void onLoadData(MessageStatus status) {
						if(status.getErrorStatus() == StatusCode.SUCCESS){
							try {
								JSONObject jsonObject = status.getJsonObject();
								if(jsonObject != null){
									JSONObject object = jsonObject.getJSONObject("user");
									if(object != null){
										User user = EntityBuilder.buildUser(object);
										String token = user.getJwtToken();
										// For example app_id "12" and token "abc" give
										// "12/jwttoken:abc", which is Base64-encoded with NO_WRAP
										// so the result has no line breaks.
										String key = new StringBuilder(String.valueOf(app_id)).append("/jwttoken:").append(token).toString();
										String base64String = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
										// Once cached, later calls to initDatas take the first
										// branch and skip the login post.
										KF5Application.getInstance().setBaseString(base64String);
										KF5Application.getInstance().setUser(user);
										sendRequest();
										// On success the dialog is closed by sendRequest.
										return;
									}
								}
							} catch (JSONException e) {
							}
							// A reply without a readable "user" ends the loading with an error.
							closeDialog();
							new MessageBox(LookFeedBackActivity.this).setTitle("温馨提示").setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL, LookFeedBackActivity.this)).setButton1("确定", null).show();
						}else{
							closeDialog();
							new MessageBox(LookFeedBackActivity.this).setTitle("温馨提示").setMessage(status.getMessage()).setButton1("确定", null).show();
						}
					}
				});
			} else
				closeDialog();
		}
	}


	private void sendRequest() {
		String requestsURL = SDKInterface.getOrderList();
		NetCloud.INSTANCE.sendGetRequest(this, requestsURL, new DataLoadListener() {
			
			@Override
			public void onLoadData(MessageStatus status) {
				// The dialog is closed on success and on error alike.
				closeDialog();
				// The list changes only on success; on any error the previous rows stay visible.
				if(status.getErrorStatus()==StatusCode.SUCCESS){
					try {
						JSONObject jsonObject = status.getJsonObject();
						if(jsonObject != null){
							JSONArray jsonArray = jsonObject.getJSONArray("requests");
							if(jsonArray != null){
								// Clearing first makes a reload replace the rows instead of
								// appending; if "requests" is absent, the old rows are kept.
								lists.clear();
								for(int i=0;i<jsonArray.size();i++){
									JSONObject object = jsonArray.getJSONObject(i);
									Request request = EntityBuilder.buildRequest(object);
									lists.add(request);
								}
								// Notified once, after every row has been built.
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						new MessageBox(LookFeedBackActivity.this).setTitle("温馨提示").setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL, LookFeedBackActivity.this)).setButton1("确定", null).show();
					}
				}else{
					new MessageBox(LookFeedBackActivity.this).setTitle("温馨提示").setMessage(status.getMessage()).setButton1("确定", null).show();
				}
			}
		});
		
	}
	
	/**
	 * 显示加载数据的图标
	 */
	public void showDialog(String text) {
		// The text is set only when the dialog is newly shown; if it is already visible, its text
		// stays as it was.
		if(dialog==null){
			dialog = new ProgressDialogView(this);
		}
		if(!dialog.isShowing()){
			dialog.show();
			dialog.setText(text);
		}
	}
	/**
	 * 关闭加载数据的图标
	 */
	public void closeDialog(){
		if(dialog==null){
			return;
		}
		dialog.dismiss();
	}
	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		// Each missing ID ends setup early with a toast; lists and the adapter are created only
		// when all three views are found.
		int listViewID = ResourceIDFinder.getResIdID("look_feed_back_listview");
		if(listViewID==0){
			Utils.showIDToast(LookFeedBackActivity.this,layoutName,"look_feed_back_listview","ListView");
			return;
		}
		listview = (ListView) findViewById(listViewID);
		int imgBackID = ResourceIDFinder.getResIdID("return_img");
		if(imgBackID==0){
			Utils.showIDToast(LookFeedBackActivity.this,layoutName,"return_img","ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackID);
		imgBack.setOnClickListener(this);
		int tvConnectUSID = ResourceIDFinder.getResIdID("look_feed_back_connect_us");
		if(tvConnectUSID==0){
			Utils.showIDToast(LookFeedBackActivity.this,layoutName,"look_feed_back_connect_us","TextView");
			return;
		}
		tvConnectUs = (TextView) findViewById(tvConnectUSID);
		tvConnectUs.setOnClickListener(this);
		lists = new ArrayList<Request>();
		adapter = new FeedBackAdapter(lists, this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==imgBack){
			finish();
		}else if(v==tvConnectUs){
			startActivity(new Intent(LookFeedBackActivity.this, FeedBackActivity.class));
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The position indexes the adapter, which reads from lists.
		Request request = adapter.getItem(position);
		// The request's id and title travel to FeedBackDetailsActivity as the extras "id" and
		// "title".
		intent.putExtra("id", request.getId());
		intent.putExtra("title", request.getTitle());
		intent.setClass(this, FeedBackDetailsActivity.class);
		startActivity(intent);
	}
	
}
