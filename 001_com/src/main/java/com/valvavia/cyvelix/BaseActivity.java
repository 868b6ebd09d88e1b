package com.valvavia.cyvelix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.view.ProgressDialogView;

public class BaseActivity extends FragmentActivity {

	private ProgressDialogView dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; the framework rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(BaseActivity.this);
		int resId=ResourceIDFinder.getResLayoutID("activity_base");
		if(resId>0){
			setContentView(resId);
		}
		
	}
	/**
	 * 初始化进度条
	 *
	 */
	public void initDialog(){
		// Until this is called, showDialog and closeDialog do nothing.
		dialog=new ProgressDialogView(this);
	}
	/**
	 * 显示进度条
	 * @param content
	 */
	public void showDialog(String content){
		if(dialog==null){
			return;
		}
		if(!dialog.isShowing()){
			dialog.show();
			// Text is applied only when the dialog was not already showing, so a second call while
			// visible keeps the old text.
			dialog.setText(content);
		}
	}
	/**
	 * 取消进度条显示
	 */
	public void closeDialog(){
		if(dialog==null){
			return;
		}
		dialog.dismiss();
		
	}
	/**
	 * 显示消息内容
	 * @param str
	 */
	public void showMessage(String str){
		Toast.makeText(BaseActivity.this, str+"", Toast.LENGTH_SHORT).show();
	}

}
