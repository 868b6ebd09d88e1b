/*
 * Shows a web page, taken from the intent's "url" extra, in a WebView on a screen with no title
 * bar, with a back image that closes the activity. onCreate resolves the layout by name and shows
 * a progress dialog. initWidgets then finds the views, configures the WebView and starts the load.
 * The chrome client closes the dialog once progress reaches 100. Links tapped inside the page are
 * not followed.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ProgressDialogView;

/**
 * 显示超链接的活动类
 */
public class LinkUrlActivity extends Activity implements View.OnClickListener{
	private static final String LAYOUT_NAME = "activity_link_url";
	private String                 url;
	private ImageView              imgBack;
	private WebView                webview;
	private ProgressDialogView     dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(LinkUrlActivity.this);
		int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
		if (layoutID > 0) {
			setContentView(layoutID);
			url = getIntent().getStringExtra("url");
			// The dialog is created and shown before initWidgets starts loading, so it covers the
			// whole load.
			dialog = new ProgressDialogView(this);
			showDialog();
			initWidgets();
		}else{
			Toast.makeText(LinkUrlActivity.this, "名为："+LAYOUT_NAME+"的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Creates the dialog on demand and skips show() when it is already visible.
	 */
	private void showDialog() {
		if (dialog == null) {
			dialog = new ProgressDialogView(this);
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		int imgID = ResourceIDFinder.getResIdID("return_img");
		// A missing ID stops setup here with a toast, so loadUrl is not reached and the dialog
		// stays open.
		if(imgID==0){
			Utils.showIDToast(LinkUrlActivity.this,LAYOUT_NAME,"return_img","ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgID);
		imgBack.setOnClickListener(LinkUrlActivity.this);
		int webviewID = ResourceIDFinder.getResIdID("webview");
		if(webviewID==0){
			Utils.showIDToast(LinkUrlActivity.this,LAYOUT_NAME,"webview","WebView");
			return;
		}
		// 配置WebView
		webview = (WebView) findViewById(webviewID);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(false);
		// DOM storage and the database API are enabled so that pages using web storage work.
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.loadUrl(url);
	}
	
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// 100 is the WebView's value for a finished load; smaller progress values leave the
			// dialog up.
			if(newProgress==100){
				closeDialog();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Compared by identity with the back image, the only view given this listener.
		if(v==imgBack){
			finish();
		}
	}
	
}
