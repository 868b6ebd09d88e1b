package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.User;
import com.cyvelix.model.UserInfo;
import com.cyvelix.modelservice.EntityBuilder;
import com.cyvelix.utils.ByteArrayUtil;
import com.cyvelix.utils.FilePathUtils;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ActionSheetDialog;
import com.cyvelix.view.ActionSheetDialog.OnSheetItemClickListener;
import com.cyvelix.view.ActionSheetDialog.SheetItemColor;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;
import com.loopj.android.http.Base64;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Feedback form: collects text plus up to 6 image files, uploads the files one by one, then
 * submits a ticket whose comment carries the returned upload tokens.
 */
public class FeedBackActivity extends Activity implements OnClickListener {

	private ImageView imgBack;
	private TextView tvCancel, tvSubmit;
	private EditText etContent;
	private ImageView  imgChoiceImg;
	private File picFile;
	private List<File> files = new ArrayList<File>();
	private static final int CHOICE_FROM_FILE = 100;
	private static final int TAKE_PHOTO = 200;
	private List<Attachment> attatments = new ArrayList<Attachment>();
	private LinearLayout imgContainerLayout;
	private LayoutParams params = null;
	private String  app_id;
	private ProgressDialogView dialog;
	private String layoutName="activity_feed_back";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which the branch below calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(FeedBackActivity.this);
		int layoutId=ResourceIDFinder.getResLayoutID("activity_feed_back");
		if(layoutId>0){
			setContentView(layoutId);
			initWidgets();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}else{
			Toast.makeText(FeedBackActivity.this, "名为："+layoutName+"的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each lookup returns 0 when the id is absent from the layout; setup then stops at that point,
	 * leaving later widgets null and their listeners unset.
	 */
	private void initWidgets() {
		int layoutLinearId=ResourceIDFinder.getResIdID("feed_back_image_layout");
		if(layoutLinearId==0){
			Utils.showIDToast(this, layoutName, "feed_back_image_layout", "LinearLayout");
			return;
		}
		imgContainerLayout = (LinearLayout) findViewById(layoutLinearId);
		int imgBackId=ResourceIDFinder.getResIdID("return_img");
		if(imgBackId==0){
			Utils.showIDToast(this, layoutName, "return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackId);
		imgBack.setOnClickListener(this);
		int tvCancelId=ResourceIDFinder.getResIdID("feed_back_cancel");
		if(tvCancelId==0){
			Utils.showIDToast(this, layoutName, "feed_back_cancel", "TextView");
			return;
		}
		tvCancel = (TextView) findViewById(tvCancelId);
		tvCancel.setOnClickListener(this);
		int tvSubmitId=ResourceIDFinder.getResIdID("feed_back_submit");
		if(tvSubmitId==0){
			Utils.showIDToast(this, layoutName, "feed_back_submit", "TextView");
			return;
		}
		tvSubmit = (TextView) findViewById(tvSubmitId);
		tvSubmit.setOnClickListener(this);
		int etId=ResourceIDFinder.getResIdID("feed_back_content_et");
		if(etId==0){
			Utils.showIDToast(this, layoutName, "feed_back_content_et", "EditText");
			return;
		}
		etContent = (EditText) findViewById(etId);
		// Returning false lets the EditText still handle the touch itself; this only restores
		// touch focusability first.
		etContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!etContent.hasFocus()) {
					etContent.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
		int imgChoiceImgId=ResourceIDFinder.getResIdID("feed_back_choice_img");
		if(imgChoiceImgId==0){
			Utils.showIDToast(this, layoutName, "feed_back_choice_img", "ImageView");
			return;
		}
		imgChoiceImg = (ImageView) findViewById(imgChoiceImgId);
		imgChoiceImg.setOnClickListener(this);

		UserInfo userInfo = KF5Application.getInstance().getPerson();
		// The ticket title in dealContent is built from this value, so it is fetched once when
		// none is cached yet; a submit before the reply arrives still uses the null title.
		if (TextUtils.equals(KF5Application.getInstance().getTitle(), null)) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			if (userInfo != null) {
				map.put("appid", userInfo.getApp_id());
				map.put("email", userInfo.getEmail());
				map.put("password", userInfo.getPassword());
				NetCloud.INSTANCE.sendPostRequest(this, SDKInterface.getUserSetting(),
						HttpParamsUtils.getParams(map), new DataLoadListener() {

							@Override
							public void onLoadData(MessageStatus s) {
								if (s.getErrorStatus() == 0) {
									JSONObject jsonObject = s.getJsonObject();

									JSONObject settingObject = jsonObject
											.getJSONObject("setting");
									String name = settingObject.getString("name");
									KF5Application.getInstance().setTitle(name);
								}
							}
						});
			}

		}
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 1;
		// The encoded credential is requested only when none is cached and a user is configured;
		// app_id is set only on this path.
		if ((TextUtils.equals(KF5Application.getInstance().getBaseString(), null) || TextUtils
				.equals(KF5Application.getInstance().getBaseString(), ""))
				&& userInfo != null) {
			app_id = userInfo.getApp_id();
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
			treeMap.put("email", userInfo.getEmail());
			treeMap.put("password", userInfo.getPassword());
			treeMap.put("appid", userInfo.getApp_id());
			NetCloud.INSTANCE.sendPostRequest(this, SDKInterface.getUser(),
					HttpParamsUtils.getParams(treeMap), new DataLoadListener() {

						@Override
						public void onLoadData(MessageStatus s) {
							if (s.getErrorStatus() == 0) {
								try {
									JSONObject jsonObject = s.getJsonObject();
									if (jsonObject != null) {
										JSONObject userObject = jsonObject.getJSONObject("user");
										if (userObject != null) {
											User user = EntityBuilder.buildUser(userObject);
											String token = user.getJwtToken();
											// 凭据格式：appid/jwttoken:token，Base64 编码后保存
											String base = app_id + "/jwttoken:" + token;
											// NO_WRAP keeps the encoded value on one line, with no
											// line breaks inserted.
											String base64 = Base64.encodeToString(base.getBytes(), Base64.NO_WRAP);
											KF5Application.getInstance().setBaseString(base64);
											KF5Application.getInstance().setUser(user);
										}
									}

								} catch (JSONException e) {
								}

							}else{
								// The dialog shows the server message only on the error-status
								// path; a JSON parse failure on the success path shows nothing.
								new MessageBox(FeedBackActivity.this).setTitle("温馨提示")
										.setMessage(s.getMessage())
										.setButton1("确定", null).show();
							}

						}
					});
		}
	}

	/**
	 * 显示进度条
	 * 
	 * @param content
	 */
	public void showDialog(String content) {
		// Created lazily here, unlike BaseActivity, which needs initDialog first.
		if (dialog == null) {
			dialog = new ProgressDialogView(this);
		}
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setText(content);
		}
	}

	/**
	 * 取消进度条显示
	 */
	public void closeDialog() {
		if (dialog == null) {
			return;
		}
		dialog.dismiss();

	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvSubmit) {
			// Whitespace-only input counts as empty and is cleared from the field.
			if (TextUtils.equals(etContent.getText().toString(), null)
					|| TextUtils.equals(etContent.getText().toString().trim(),
							"")) {
				new MessageBox(this).setTitle("温馨提示")
						.setMessage("反馈内容不能为空").setButton1("确定", null).show();
				etContent.setText("");
			} else {
				// With attachments, the ticket is sent from the handler after the last upload
				// succeeds; without them, it is sent at once.
				if(files.size()>0){
					showDialog("正在上传附件，请稍后...");
					new UploadImageThread(files).start();
				}else{
					dealContent();
				}
				
			}

		} else if (v == imgChoiceImg) {
			Utils.hideSoftInput(this, etContent);
			new ActionSheetDialog(FeedBackActivity.this).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("相机", SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							// The limit of 6 is checked before launching the picker, so one more
							// file is always allowed when 5 are held.
							if (files.size() < 6) {
								capturePicture();
							} else {
								Toast.makeText(FeedBackActivity.this,
										"文件数不能超过6个", Toast.LENGTH_LONG).show();
							}
						}
					}).addSheetItem("相册", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							if (files.size() < 6) {
								chooseFile();
							} else {
								Toast.makeText(FeedBackActivity.this,
										"文件数不能超过6个", Toast.LENGTH_LONG).show();
							}
						}
					}).show();
		}

	}

	/**
	 * Builds {"request":{"title":...,"comment":{"content":...,"uploads":[tokens]}}}. For example,
	 * 2 uploaded files give uploads with 2 tokens.
	 */
	private void dealContent() {
		showDialog("正在提交...");
		JSONObject requestObject = new JSONObject();
		requestObject.put("title", "来自" + KF5Application.getInstance().getTitle()
				+ "的工单请求");
		JSONObject commentObject = new JSONObject();
		commentObject.put("content", etContent.getText().toString());
		if (attatments.size() > 0) {
			String strs[] = new String[attatments.size()];
			for (int i = 0; i < strs.length; i++) {
				strs[i] = attatments.get(i).getToken();
			}
			commentObject.put("uploads", strs);
			// Tokens are cleared once used, so a retry after a failed submit sends no uploads.
			attatments.clear();

		}
		requestObject.put("comment", commentObject);
		JSONObject object = new JSONObject();
		object.put("request", requestObject);
		NetCloud.INSTANCE.sendPostRequest(this, SDKInterface.createOrderRequest(),
				object.toJSONString(), new DataLoadListener() {

					@Override
					public void onLoadData(MessageStatus status) {
						if (status.getErrorStatus() == 0) {
							closeDialog();
							Toast.makeText(
									FeedBackActivity.this,
									getString(ResourceIDFinder.getResStringID("submit_success")), Toast.LENGTH_LONG).show();
							finish();
						} else {
							new MessageBox(FeedBackActivity.this).setTitle("温馨提示")
									.setMessage(status.getMessage())
									.setButton1("确定", null).show();
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			// On cancel, the empty file made in capturePicture is removed; 200 equals TAKE_PHOTO.
			if (requestCode == 200 && picFile != null) {
				picFile.delete();
			}
		} else {
			File fPath = null;
			switch (requestCode) {
			case CHOICE_FROM_FILE:
				if (data != null) {
					fPath = ByteArrayUtil.needFile(FilePathUtils.getPath(
							FeedBackActivity.this, data.getData()));
				}
				break;

			case TAKE_PHOTO:
				// picFile was set in capturePicture before the camera launched.
				fPath = ByteArrayUtil.needFile(picFile.getAbsolutePath());
				break;
			default:
				break;
			}
			// Only files that exist on disk are added, each with its own row in the container.
			if (fPath != null && fPath.exists()) {
				files.add(fPath);
				imgContainerLayout.setVisibility(View.VISIBLE);
				imgContainerLayout.addView(getView(fPath), params);
			}
		}
	}

	/**
	 * Runs off the UI thread; uploads files in order and appends each returned attachment to
	 * attatments.
	 */
	private class UploadImageThread extends Thread {

		private List<File> files;

		public UploadImageThread(List<File> files) {
			this.files = files;
		}

		@Override
		public void run() {
			super.run();
			String responseStr = "";

			for (int i = 0; i < files.size(); i++) {

				Map<String, File> bitmapMap = new HashMap<String, File>();
				bitmapMap.put(files.get(i).getName(), files.get(i));
				try {
					responseStr = HttpUpload.post(
							SDKInterface.uploadFile(files.get(i).getName()), files.get(i));
					// An empty response ends the whole upload at once and skips the closeDialog
					// call at the end of run.
					if (!(responseStr.length() < 1)) {
						try {
							JSONObject object = JSONObject
									.parseObject(responseStr);
							if (object != null) {
								JSONObject attachmentObject = object
										.getJSONObject("attachment");
								if (attachmentObject != null) {
									Attachment attachment = EntityBuilder
											.buildAttachment(attachmentObject);
									attatments.add(attachment);
									// Message 3 is sent only when the last file's attachment was
									// parsed, so a failure on the last file means the ticket is
									// never sent.
									if (i == files.size() - 1) {
										handler.sendEmptyMessage(3);
									}
								}

							}
						} catch (JSONException e) {
						}
					} else {
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// Called from this worker thread, not the UI thread.
			closeDialog();
		}

	}

	/**
	 * Message codes: 0 shows a no-network toast, 2 reports success and closes, 3 submits the
	 * ticket on the UI thread.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(FeedBackActivity.this, "网络未连接", Toast.LENGTH_LONG)
						.show();
				break;
			case 2:// 成功
				closeDialog();
				Toast.makeText(FeedBackActivity.this, getString(ResourceIDFinder.getResStringID("submit_success")),
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 3:
				dealContent();
				break;
			default:
				break;
			}

		}
	};
	public View getView(File file) {
		final File fileInfo=file;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceIDFinder.getResLayoutID("upload_attach_item"), null);
		TextView nametv = (TextView) view.findViewById(ResourceIDFinder.getResIdID("value"));
		ImageView typeiv = (ImageView) view.findViewById(ResourceIDFinder.getResIdID("type_icon"));
		TextView deletetv = (TextView) view.findViewById(ResourceIDFinder
				.getResIdID("scan"));
		nametv.setText(fileInfo.getName());
		// The "scan" view acts as the delete button for this row.
		deletetv.setOnClickListener(new OnItemListener(fileInfo,view));
		return view;
		
	}

	/**
	 * Removes one attachment row and its file; the container is hidden once no files remain.
	 */
	public class OnItemListener implements OnClickListener{
		
		private File file;
		private View view;
		public OnItemListener(File file,View view){
			this.file = file;
			this.view =view;
		}
	
		@Override
		public void onClick(View v) {
			//条目删除
			imgContainerLayout.removeView(view);
			files.remove(file);
			if(files.size()==0){
				imgContainerLayout.setVisibility(View.GONE);
			}
		}
		
	}
	public void capturePicture() {
		// A random UUID name keeps each photo from overwriting an earlier one.
		picFile = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/" + UUID.randomUUID() + ".jpg");// 存储路径，以随机UUID命名图片
		try {
			if (!picFile.exists()) {
				picFile.createNewFile();// 创建该文件
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to picFile instead of returning a thumbnail in the
		// result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	public void chooseFile() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, CHOICE_FROM_FILE);
	}

}
