/*
 * Base screen for the app's activities. On creation it hides the title bar, sets up the resource
 * lookup and applies the "activity_base" layout only when the lookup returns a positive ID.
 * Subclasses share one lazily built progress dialog through showDialog and closeDialog, and show
 * short toasts.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.view.ChatProgressDialogView;

public class BaseActivity extends FragmentActivity {

	protected static final String TAG = "KF5";

	private ChatProgressDialogView dialogView;

	protected Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(BaseActivity.this);
		int resId=ResourceIDFinder.getResLayoutID("activity_base");
		if(resId>0){
			setContentView(resId);
		}
		
	}
	@Override
	protected void onDestroy() {
		// A dialog still showing would leak its window with the destroyed activity.
		closeDialog();
		super.onDestroy();
	}

	/**
	 * 显示消息内容
	 * @param str
	 */
	public void showMessage(String str){
		// Appending "" turns a null message into the text "null".
		Toast.makeText(BaseActivity.this, str+"", Toast.LENGTH_SHORT).show();
	}


	/**
	 * 显示用于加载或请求网络的dialog
	 * 
	 * @param content
	 */
	protected void showDialog(String content) {
		if (dialogView == null) {
			dialogView = new ChatProgressDialogView(activity);
		}
		// If the dialog is already showing, it keeps its current text and the new content is
		// ignored.
		if (!dialogView.isShowing()) {
			dialogView.setText(content);
			dialogView.show();
		}
	}

	/**
	 * 关闭加载或请求网络的dialog
	 */
	protected void closeDialog() {
		if (dialogView == null)
			return;
		// The dialog object is kept, so the next showDialog reuses it.
		dialogView.dismiss();
	}

	/**
	 * 显示toast提示消息
	 * 
	 * @param content
	 */
	protected void showToast(String content) {
		Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
	}
}
