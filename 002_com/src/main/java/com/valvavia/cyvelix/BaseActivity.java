package com.valvavia.cyvelix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.kf5.support.v4.app.FragmentActivity;
import com.cyvelix.view.ChatProgressDialogView;

/**
 * Base for SDK screens: keeps one lazily created progress dialog and a self reference for toasts
 * and dialogs.
 */
public class BaseActivity extends FragmentActivity {

	protected static final String TAG = "KF5";

	private ChatProgressDialogView dialogView;

	protected Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}
	
	/**
	 * 显示用于加载或请求网络的dialog
	 * 
	 * @param content
	 */
	protected void showDialog(String content) {
		// The dialog is built once and reused; a call while it is showing keeps the old text.
		if (dialogView == null) {
			dialogView = new ChatProgressDialogView(activity);
		}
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
		dialogView.dismiss();
	}

	/**
	 * 显示toast提示消息
	 * 
	 * @param contet
	 */
	protected void showToast(String contet) {
		Toast.makeText(activity, contet, Toast.LENGTH_SHORT).show();
	}
}
