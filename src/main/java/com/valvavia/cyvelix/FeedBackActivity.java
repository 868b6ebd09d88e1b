/*
 * Runs a feedback screen where the user writes text, optionally attaches up to six images from the
 * camera or gallery, and submits them as a ticket. onCreate inflates a layout and binds each
 * widget by resource-name lookup, then applies an optional UI config. A text watcher enables or
 * disables the submit button through handler messages 7 and 8. On submit with attachments, a
 * worker thread uploads each file (reusing tokens cached by file name) and posts message 3, which
 * makes dealContent send the ticket with the tokens; failures post 5 or 6 instead. The camera
 * output path survives activity recreation through the saved instance state.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.util.ArrayMap;
import com.cyvelix.config.FeedBackActivityParamsConfig;
import com.cyvelix.config.FeedBackActivityUIConfig;
import com.cyvelix.config.CYVELIXActivityParamsConfig;
import com.cyvelix.config.CYVELIXActivityUIConfig;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.StatusCode;
import com.cyvelix.utils.ByteArrayUtil;
import com.cyvelix.utils.FilePathUtils;
import com.cyvelix.utils.FileSizeUtil;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ActionSheetDialog;
import com.cyvelix.view.ActionSheetDialog.OnSheetItemClickListener;
import com.cyvelix.view.ActionSheetDialog.SheetItemColor;
import com.cyvelix.view.ChatDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class FeedBackActivity extends BaseActivity implements OnClickListener {
	private ImageView imgBack;
	private TextView tvCancel;
	private TextView tvSubmit;
	private EditText etContent;
	private ImageView imgChoiceImg;
	/**
	 * Set by capturePicture before the camera starts, read in onActivityResult, and deleted there
	 * if the camera returns without RESULT_OK.
	 */
	private File picFile;// 拍照得到的文件
	/**
	 * Files attached so far, in the order they were added; onClick offers the camera or gallery
	 * only while fewer than six are present, and OnItemListener removes entries.
	 */
	private List<File> files = new ArrayList<File>();
	private static final int CHOICE_FROM_FILE = 100;
	private static final int TAKE_PHOTO = 200;
	// 附件的token
	private List<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * Maps a local file name to the Attachment its upload returned, so a later submit reuses the
	 * token instead of uploading the same file again; no shown code ever clears it.
	 */
	private TreeMap<String, Attachment> tokens = new TreeMap<String, Attachment>();
	private LinearLayout imgContainerLayout;
	/**
	 * Built at the end of initWidgets and used for every thumbnail row; it stays null if
	 * initWidgets returned early.
	 */
	private LinearLayout.LayoutParams params = null;
	/**
	 * Used both for the layout lookup and in the toasts that name a missing view id.
	 */
	private String layoutName = "kf5_activity_feed_back";
	private RequestQueue mRequestQueue;
	/**
	 * Guards message 7 so it is sent only on the change from blank to non-blank text, while
	 * message 8 is sent on every blank edit.
	 */
	private boolean isSubmitEnabled = false;
	private HttpRequest httpRequest;
	private TextView tvTitle;
	private RelativeLayout topLayout;
	private FeedBackActivityUIConfig feedBackActivityUIConfig;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The photo file is kept across a recreation while the camera app is open.
		if (savedInstanceState != null && savedInstanceState.getString("picFile") != null) {
			picFile = new File(savedInstanceState.getString("picFile"));
		}
		// Runs before every resource lookup below, which all resolve ids by name.
		ResourceIDFinder.init(activity);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// A zero or negative id leaves the activity with no content view and httpRequest, the
		// request queue and all widgets still null.
		if (layoutID > 0) {
			setContentView(layoutID);
		} else {
			Utils.showMessageToast(activity, "名为："+layoutName+"的布局文件不存在!\n亲检查您的代码");
			return;
		}
		
		httpRequest = HttpRequest.getInstance();
		// Owned by this activity and stopped in onDestroy, so ticket requests sent after that are
		// not processed.
		mRequestQueue = Volley.newRequestQueue(activity);
		initWidgets();
		// Must follow initWidgets because it writes tvTitle, tvSubmit and topLayout; if
		// initWidgets stopped early, the resulting exception is swallowed by its catch.
		setViewInitialData();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(this);
			mRequestQueue.stop();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (picFile != null) {
			// Storing the absolute path lets onCreate rebuild picFile if the activity is recreated
			// while the camera app is open.
			outState.putString("picFile", picFile.getAbsolutePath());
		}
	}
	
	
	/**
	 * 给各个view对象赋值初始化样式
	 */
	private void setViewInitialData(){
		try {
		// With no config the layout's own styling stays; titles and button text are only replaced
		// when the config value is non-empty.
		feedBackActivityUIConfig = CYVELIXActivityUIConfig.getFeedBackActivityUIConfig();
		if(feedBackActivityUIConfig == null){
			return;
		}
		tvTitle.setTextColor(feedBackActivityUIConfig.getTvTitleTextColor());
		tvTitle.setTextSize(feedBackActivityUIConfig.getTvTitleTextSize());
		if(!TextUtils.isEmpty(feedBackActivityUIConfig.getTvTitleContent())){
		tvTitle.setText(feedBackActivityUIConfig.getTvTitleContent());
		}
		
		tvSubmit.setTextColor(feedBackActivityUIConfig.getTvCommitTextColor());
		tvSubmit.setTextSize(feedBackActivityUIConfig.getTvCommitTextSize());
		if(!TextUtils.isEmpty(feedBackActivityUIConfig.getTvCommitContent())){
		tvSubmit.setText(feedBackActivityUIConfig.getTvCommitContent());
		}
		topLayout.setBackgroundColor(feedBackActivityUIConfig.getTitleBarBackground());
		
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		// Each view is looked up in turn, and the first zero id shows a toast and returns, so
		// every widget after it stays unset.
		int imgContainerLayoutID = ResourceIDFinder
				.getResIdID("kf5_feed_back_image_layout");
		if (imgContainerLayoutID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_image_layout", "LinearLayout");
			return;
		} else {
			imgContainerLayout = (LinearLayout) findViewById(imgContainerLayoutID);
		}

		int imgBackID = ResourceIDFinder.getResIdID("kf5_return_img");
		if (imgBackID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_return_img", "ImageView");
			return;
		} else {
			imgBack = (ImageView) findViewById(imgBackID);
			imgBack.setOnClickListener(this);
		}

		int tvCancelID = ResourceIDFinder.getResIdID("kf5_feed_back_cancel");
		if (tvCancelID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_cancel", "TextView");
			return;
		} else {
			tvCancel = (TextView) findViewById(tvCancelID);
			tvCancel.setOnClickListener(this);
		}

		int tvSubmitID = ResourceIDFinder.getResIdID("kf5_feed_back_submit");
		if (tvSubmitID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_submit", "TextView");
			return;
		} else {
			tvSubmit = (TextView) findViewById(tvSubmitID);
			tvSubmit.setOnClickListener(this);
			// Starts disabled and is enabled only by handler message 7 once the content is
			// non-blank.
			tvSubmit.setEnabled(false);
			// Only recolors on press and release; returning false lets the click still reach
			// onClick.
			tvSubmit.setOnTouchListener(new OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(feedBackActivityUIConfig!=null){
							tvSubmit.setTextColor(feedBackActivityUIConfig.getTvCommitPressedTextColor());
						}else{
							tvSubmit.setTextColor(Color.parseColor("#a0a0a0"));
						}
						break;
					case MotionEvent.ACTION_UP:
						if(feedBackActivityUIConfig!=null){
							tvSubmit.setTextColor(feedBackActivityUIConfig.getTvCommitNormalTextColor());
						}else{
							tvSubmit.setTextColor(Color.parseColor("#ffffff"));
						}
						
						break;
					}
					return false;
				}
			});
		}
		/**
		 * 输入反馈内容的编辑框
		 */
		int etContentID = ResourceIDFinder
				.getResIdID("kf5_feed_back_content_et");
		if (etContentID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_content_et", "EditText");
			return;
		} else {
			etContent = (EditText) findViewById(etContentID);
			etContent.setOnTouchListener(new OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Focus in touch mode is turned on by the first touch rather than at layout
					// time.
					if (!etContent.hasFocus()) {
						etContent.setFocusableInTouchMode(true);
					}
					return false;
				}
			});
			etContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@SuppressLint("NewApi")
				@Override
				public void afterTextChanged(Editable editable) {
					// Trimming means whitespace-only text counts as empty: typing "  " gives
					// length 0 and sends message 8.
					if (editable.toString().trim().length() > 0) {
						if (!isSubmitEnabled) {
							handler.sendEmptyMessage(7);
							isSubmitEnabled = true;
						}

					} else {
						isSubmitEnabled = false;
						handler.sendEmptyMessage(8);
					}
				}
			});
		}

		/**
		 * 添加图片的按钮
		 */
		int imgChoiceImgID = ResourceIDFinder
				.getResIdID("kf5_feed_back_choice_img");
		if (imgChoiceImgID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_choice_img", "ImageView");
			return;
		} else {
			imgChoiceImg = (ImageView) findViewById(imgChoiceImgID);
			imgChoiceImg.setOnClickListener(this);
		}
		
		int tvTitleID = ResourceIDFinder.getResIdID("kf5_feed_back_title");
		if (tvTitleID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_title", "TextView");
			return;
		} else {
			tvTitle = (TextView)findViewById(tvTitleID);
		}
		int topLayoutID = ResourceIDFinder.getResIdID("kf5_feed_back_top_layout");
		if (topLayoutID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_top_layout", "RelativeLayout");
			return;
		} else {
			topLayout = (RelativeLayout)findViewById(topLayoutID);
		}
			// Both dimensions wrap content with a 1-pixel bottom margin between attachment rows.
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 1;
		}


	@Override
	public void onClick(View v) {
		// Back and cancel both close the screen without confirmation, dropping any text and
		// attachments.
		if (v == imgBack || v == tvCancel) {
			finish();
		} else if (v == tvSubmit) {
			// Checked before both the upload and the plain submit, so no request starts offline.
			if (!Utils.isNetworkAvailable(activity)) {
				handler.sendEmptyMessage(0);
				return;
			}
			if (files.size() > 0) {
				showDialog("正在上传附件，请稍后...");
				// Cleared so the upload thread refills it for this submit only; the tokens cache
				// is kept.
				attachments.clear();
				new UploadImageThread(files).start();
			} else {
				dealContent();
			}
		} else if (v == imgChoiceImg) {
			Utils.hideSoftInput(activity, etContent);
			new ActionSheetDialog(activity).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("相机", SheetItemColor.Blue, new OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							// The check uses size below six, so with five files one more may be
							// added and with six none.
							if(files.size()<6){
								capturePicture();
							}else{
								Utils.showMessageToast(activity, "文件数不能超过6个");
							}
						}
					}).addSheetItem("相册", SheetItemColor.Blue, new OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							if(files.size()<6){
								chooseFile();
							}else{
								Utils.showMessageToast(activity, "文件数不能超过6个");
							}
						}
					}).show();
		}
	}

	/**
	 * 处理要提交的参数
	 */
	private void dealContent() {
		try {
			showDialog("正在提交...");
			// 标题
			Map<String, String> map = new ArrayMap<String, String>();
			// The ticket title is the SDK user's name, not anything the user typed.
			map.put("title", SDKPreference.getUserInfo(activity).getSdkName());
			// 内容
			map.put("content", etContent.getText().toString());
			// 上传img需要的token
			if (attachments.size() > 0) {

				StringBuffer sb = new StringBuffer();
				// The "uploads" value is a JSON array text of the tokens in attachment order, e.g.
				// two attachments give a two-element array.
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < attachments.size(); i++) {
					sb.append(""+attachments.get(i).getToken());
					try {
						jsonArray.put(i,attachments.get(i).getToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				map.put("uploads", jsonArray.toString());
				// Cleared after use so the next submit starts with no tokens until the thread adds
				// them again.
				attachments.clear();
			}
			//判断是否存在自定义参数
			FeedBackActivityParamsConfig feedBackActivityParamsConfig = CYVELIXActivityParamsConfig.getFeedBackActivityParamsConfig();
			// custom_fields is sent only when a params config exists and its field is non-empty.
			if(feedBackActivityParamsConfig!=null && !TextUtils.isEmpty(feedBackActivityParamsConfig.getCustomField())){
				map.put("custom_fields", feedBackActivityParamsConfig.getCustomField());
			}
			
			
			httpRequest.sendCreateTicketRequest(activity, map,
					mRequestQueue, new HttpRequestCallBack() {
						@Override
						public void onSuccess(String result) {
							try {
								closeDialog();
								JSONObject jsonObject = new JSONObject(result);
								// Success is judged by the absence of an "error" key; otherwise
								// the server's "message" is shown in a dialog and the screen stays
								// open.
								if(!jsonObject.has("error")){
		                            Utils.showMessageToast(FeedBackActivity.this.activity, getString(ResourceIDFinder.getResStringID("kf5_submit_success")));
									finish();
								}else{
									String message = jsonObject.getString("message");
									new ChatDialog(activity)
									.setTitle("温馨提示").setMessage(message + "")
									.setLeftButton("确定", null).show();
								}
							} catch (JSONException e) {
								// An unparsable reply shows the server-error toast; the dialog was
								// already closed above.
								e.printStackTrace();
								Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("server_unsul")));
							}
						}

						@Override
						public void onFailure(String result) {
							closeDialog();
							Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("server_unsul")));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera result deletes the empty file capturePicture created; any non-OK
		// result adds nothing.
		if (resultCode != RESULT_OK) {
			if (requestCode == TAKE_PHOTO) {
				if (picFile != null) {
					picFile.delete();
				}
			}
			return;
		}
		File fPath = null;
		switch (requestCode) {
		case CHOICE_FROM_FILE:
			if (data != null) {
				// The content URI is turned into a path, and its size (measured with unit argument
				// 1) is compared against 30 * 1024; at or above that, ByteArrayUtil.needFile
				// supplies the file used instead.
				String path = FilePathUtils.getPath(activity, data.getData());
				double fileSize = FileSizeUtil.getFileOrFilesSize(path, 1);
				if (fileSize < 30 * 1024) {
					fPath = new File(path);
				} else {
					fPath = ByteArrayUtil.needFile(path);
				}
			}
			break;
		case TAKE_PHOTO:
			// Relies on picFile having been set by capturePicture or restored in onCreate.
			double fileSize = FileSizeUtil.getFileOrFilesSize(
					picFile.getAbsolutePath(), 1);
			if (fileSize < 30 * 1024) {
				fPath = picFile;
			} else {
				fPath = ByteArrayUtil.needFile(picFile.getAbsolutePath());
			}
			break;
		default:
			break;
		}
		// A missing or nonexistent file is silently skipped and adds no row.
		if (fPath == null || !fPath.exists())
			return;
		files.add(fPath);

		imgContainerLayout.setVisibility(View.VISIBLE);
		imgContainerLayout.addView(getView(fPath), params);
	}

	/**
	 * 上传图片的线程对象
	 * 
	 */
	private class UploadImageThread extends Thread {
		/**
		 * The activity's own list object, not a copy, since onClick passes its field reference
		 * straight in.
		 */
		private List<File> files;
		public UploadImageThread(List<File> files) {
			this.files = files;
		}
		@Override
		public void run() {
			super.run();
			
			for (int i = 0; i < files.size(); i++) {
				// A file whose name is already cached is not uploaded again; its stored Attachment
				// is reused.
				if(!tokens.containsKey(files.get(i).getName())){
					Map<String, File> fileMap = new ArrayMap<String, File>();
					fileMap.put(files.get(i).getName(), files.get(i));
					Map<String, String> map = new ArrayMap<String, String>();
					map.put("appid",
							SDKPreference.getUserInfo(activity)
									.getAppId());
					map.put("email", SDKPreference.getUserInfo(activity)
							.getEmail());
					try {
						// One multipart post per file, carrying the file under its name plus the
						// user's appid and email.
						String values = HttpUpload.post(
								NewSDKInterface.uploadAttachment(activity),
								fileMap, map);
						// An empty reply stops the whole loop with an error, so message 3 is never
						// sent and the ticket not created.
						if (values == null || values.length() < 1) {
							handler.sendEmptyMessage(6);
							break;
						}
						try {
							JSONObject object = new JSONObject(values);
							if(object!=null){
								// The numeric "error" field is compared to StatusCode.SUCCESS; any
								// other value stops the loop with message 5.
								int resultCode = EntityBuilder.safeInt(object, "error");
								if (resultCode == StatusCode.SUCCESS) {
									JSONArray jsonArray = object.getJSONArray("datas");
									if(jsonArray!=null){
										for(int j = 0;j<jsonArray.length();j++){
											JSONObject obj = jsonArray.getJSONObject(j);
											Attachment attachment = KFSDKEntityBuilder.buildAttachment(obj);
											attachments.add(attachment);
											// The old entry is removed by the attachment's name,
											// but the new one is stored under the local file name;
											// when "datas" holds several items, every item joins
											// attachments but only the last stays cached for that
											// file.
											if (tokens.containsKey(attachment.getName())) {
												tokens.remove(attachment.getName());
											}
											tokens.put(files.get(i).getName(), attachment);
										}
										// Message 3 is sent only when the last index succeeds:
										// with three files, only i == 2 triggers it, and an
										// earlier break means it never fires.
										if (i == files.size() - 1) {
											handler.sendEmptyMessage(3);
										}
									}
								} else {
									// The raw reply travels in obj so the handler can show its
									// "message" field.
									Message message = new Message();
									message.what = 5;
									message.obj = values;
									handler.sendMessage(message);
									break;
								}
							}
						} catch (JSONException e) {
							// 返回内容无法解析时停止上传并提示
							handler.sendEmptyMessage(6);
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(6);
						break;
					}
				}else{
					// Cached path: the stored attachment is reused, and the last index still
					// triggers submission.
					attachments.add(tokens.get(files.get(i).getName()));
					if (i == files.size() - 1) {
						handler.sendEmptyMessage(3);
					}
				}
			}
			// Called from the worker thread whenever the loop ends.
			closeDialog();
		}
	}

	/**
	 * 显示数据的Handler对象
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Utils.showMessageToast(activity, "网络未连接，请检查网络");
				break;
			case 3:
				dealContent();
				break;
			case 6:
				Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("server_unsul")));
				break;
			case 5:
				try {
					// Parses the upload reply passed with message 5; a reply without "message"
					// only logs the exception.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					new ChatDialog(activity)
					.setTitle("温馨提示").setMessage(jsonObject.getString("message"))
					.setLeftButton("确定", null).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				// Case 7 enables submit and case 8 disables it, each using the config colors when
				// present and fixed colors otherwise.
				if(feedBackActivityUIConfig!=null){
					tvSubmit.setTextColor(feedBackActivityUIConfig.getTvCommitPressedTextColor());
				}else{
					tvSubmit.setTextColor(Color.parseColor("#ffffff"));
				}
				tvSubmit.setEnabled(true);
				break;
			case 8:
				if(feedBackActivityUIConfig!=null){
					tvSubmit.setTextColor(feedBackActivityUIConfig.getTvCommitNormalTextColor());
				}else{
					tvSubmit.setTextColor(Color.parseColor("#a0a0a0"));
				}
				tvSubmit.setEnabled(false);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 添加图片或者文件
	 * 
	 * @param file
	 * @return
	 */
	public View getView(File file) {
		// Inflates one attachment row, shows the file name, and wires its scan view to remove the
		// row and the file.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				ResourceIDFinder.getResLayoutID("kf5_upload_attach_item"), null);

		final TextView name = (TextView) view.findViewById(ResourceIDFinder
				.getResIdID("kf5_value"));
		final ImageView type = (ImageView) view
				.findViewById(ResourceIDFinder.getResIdID("kf5_type_icon"));
		final TextView scan = (TextView) view.findViewById(ResourceIDFinder
				.getResIdID("kf5_scan"));

		name.setText(file.getName());
		scan.setOnClickListener(new OnItemListener(file, view));

		return view;
	}

	/**
	 * 列表中item的点击事件
	 */
	public class OnItemListener implements OnClickListener {
		private File file;
		private View view;

		public OnItemListener(File file, View view) {
			this.file = file;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Removes both the row and the file from the list, hiding the container once it is
			// empty; the tokens cache keeps its entry.
			imgContainerLayout.removeView(view);
			files.remove(file);
			if(files.size()==0){
				imgContainerLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 拍照
	 */
	public void capturePicture() {
		// A random UUID name in the external storage root is created empty first, and its file URI
		// is passed as EXTRA_OUTPUT so the camera writes the photo there.
		picFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
		try {
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * 选择文件
	 */
	public void chooseFile() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, CHOICE_FROM_FILE);
	}
}
