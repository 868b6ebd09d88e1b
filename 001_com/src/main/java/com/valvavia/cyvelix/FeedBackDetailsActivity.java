package com.valvavia.cyvelix;

import static com.cyvelix.utils.ResourceIDFinder.getResIdID;
import static com.cyvelix.utils.ResourceIDFinder.getResLayoutID;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.Window;
import android.widget.AbsListView;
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
import com.cyvelix.adapter.FeedBackDetailAdapter;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.modelservice.EntityBuilder;
import com.cyvelix.utils.ByteArrayUtil;
import com.cyvelix.utils.FilePathUtils;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.view.ActionSheetDialog;
import com.cyvelix.view.ActionSheetDialog.OnSheetItemClickListener;
import com.cyvelix.view.ActionSheetDialog.SheetItemColor;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Shows one ticket's reply thread, loaded by the "id" intent extra, and lets the user post a text
 * reply with up to six images; images are uploaded first and their tokens go into the reply.
 */
public class FeedBackDetailsActivity extends Activity implements View.OnClickListener {

	private ImageView imgChiceImg;
	private EditText etContent;
	private TextView tvSubmit;
	private FeedBackDetailAdapter adapter;
	private List<Comment> list;
	private File picFile;
	private final static int CHOICE_FROM_FILE = 100;
	private final static int TAKE_PHOTO = 200;
	private List<File> files = new ArrayList<File>();
	private ProgressDialogView dialog;
	private String layoutName = "activity_feed_back_details";
	private List<Attachment> attachments = new ArrayList<Attachment>();
	private LinearLayout imageContainerLayout,imageLayout;
	private ImageView imgBack,selectImg,backToContentImg;
	private ListView listview;
	private TextView tvTitle;
	private RelativeLayout contentLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ResourceIDFinder.init(this);
	    int layoutID = getResLayoutID("activity_feed_back_details");
	    // getResLayoutID returns 0 for a missing layout; then nothing is inflated and the widget
	    // fields stay null.
	    if(layoutID > 0){
	    	setContentView(layoutID);
	    	initWidgets();
	    }else{
	    	Toast.makeText(this, "名为：activity_feed_back_details的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();;
	    }
	}

	/**
	 * Looks up every view by resource name at run time; a missing id shows a toast naming the
	 * layout, id and expected type and stops setup there, leaving later fields null.
	 */
	private void initWidgets() {
		int etContentID = getResIdID("activity_feed_back_content");
		if(etContentID == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"activity_feed_back_content", "EditText");
			return;
		}
		etContent = (EditText) findViewById(etContentID);
		etContent.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input turns touch focus back on and scrolls the thread to its last
				// comment so the newest reply stays in view above the keyboard.
				if(!etContent.hasFocus()){
					etContent.setFocusableInTouchMode(true);
				}
				// With an empty list this passes -1, the position the listview receives when no
				// comments are loaded yet.
				listview.setSelection(list.size()-1);
				return false;
			}
		}); 
		int imgBackId = getResIdID("return_img");
		if(imgBackId == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackId);
		imgBack.setOnClickListener(this);
		
		int imgChoiceImgID = getResIdID("activity_feed_back_choice_img");
		if(imgChoiceImgID == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"activity_feed_back_choice_img", "ImageView");
			return;
		}
		imgChiceImg = (ImageView) findViewById(imgChoiceImgID);
		imgChiceImg.setOnClickListener(this);
		
		int listviewID = getResIdID("activity_feed_back_details_listview");
		if(listviewID == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"activity_feed_back_details_listview", "ListView");
			return;
		}
		listview = (ListView) findViewById(listviewID);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change hides the keyboard so the thread can be read without it
				// covering the list.
				com.cyvelix.utils.Utils.hideSoftInput(FeedBackDetailsActivity.this, etContent);
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		int tvSubmitID = getResIdID("activity_feed_back_submit");
		if(tvSubmitID == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"activity_feed_back_submit", "TextView");
			return;
		}
		tvSubmit = (TextView) findViewById(tvSubmitID);
		tvSubmit.setOnClickListener(this);
		
		int tvTitleID = getResIdID("title");
		if(tvTitleID == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(tvTitleID);
		tvTitle.setText(getIntent().getStringExtra("title"));
		
		int imageContainerLayoutID = getResIdID("image_container_layout");
		if(imageContainerLayoutID == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"image_container_layout", "LinearLayout");
			return;
		}
		imageContainerLayout = (LinearLayout) findViewById(imageContainerLayoutID);
		imageContainerLayout.setOnClickListener(this);
		
		int imageLayoutID = getResIdID("image_layout");
		if(imageLayoutID == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"image_layout", "LinearLayout");
			return;
		}
		imageLayout = (LinearLayout) findViewById(imageLayoutID);
		imageLayout.setOnClickListener(this);
		
		int selectImgID = getResIdID("activity_feed_back_select_img");
		if(selectImgID == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"activity_feed_back_select_img", "ImageView");
			return;
		}
		selectImg = (ImageView) findViewById(selectImgID);
		selectImg.setOnClickListener(this);
		
		int backToContentImgID = getResIdID("activity_feed_back_back_img");
		if(backToContentImgID == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"activity_feed_back_back_img", "ImageView");
			return;
		}
		backToContentImg = (ImageView) findViewById(backToContentImgID);
		backToContentImg.setOnClickListener(this);
		
		int contenLayoutID = getResIdID("send_content_layout");
		if(contenLayoutID == 0){
			com.cyvelix.utils.Utils.showIDToast(this, layoutName,"send_content_layout", "RelativeLayout");
			return;
		}
		contentLayout = (RelativeLayout) findViewById(contenLayoutID);
		
		list = new ArrayList<Comment>();
		adapter = new FeedBackDetailAdapter(this,list);
		listview.setAdapter(adapter);
		
		// The loading dialog is closed only on success; on an error status only the message toast
		// is shown.
		showDialog("正在加载...");
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getOrderReplyList(getIntent().
				getStringExtra("id")), new DataLoadListener() {
			
			@Override
			public void onLoadData(MessageStatus status) {
				if(status.getErrorStatus() == 0){
					closeDialog();
					JSONObject jsonObject;
					try {
						jsonObject = status.getJsonObject();
						JSONArray jsonArray = jsonObject.getJSONArray("comments");
						// A missing "comments" array leaves the thread empty without updating the
						// adapter.
						if(jsonArray == null) return;
						for(int i=0;i<jsonArray.size();i++){
							JSONObject object = jsonArray.getJSONObject(i);
							Comment comment = EntityBuilder.buildComment(object);
							list.add(comment);
						}
						adapter.notifyDataSetChanged();
						listview.setSelection(list.size()-1);
					} catch (JSONException e) {
					}
				}else{
					Toast.makeText(FeedBackDetailsActivity.this, status.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void showDialog(String content){
		if(dialog == null){
			dialog = new ProgressDialogView(this);
		}
		// Text is set only when the dialog is newly shown, so a call while it is already visible
		// keeps the old text.
		if(!dialog.isShowing()){
			dialog.show();
			dialog.setText(content);
		}
	}
	
	public void closeDialog(){
		if(dialog == null){
			return;
		}
		dialog.dismiss();
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		if(v == imgBack){
			finish();
		}else if(v == tvSubmit){
			// Whitespace-only input counts as empty and is rejected before any upload starts.
			if(TextUtils.equals(etContent.getText().toString(), null) || TextUtils.equals(etContent.getText().toString().trim(), "")){
				Toast.makeText(this, "请输入内容...", Toast.LENGTH_LONG).show();
			}else{
				// With images queued the reply waits for the upload thread; the picker's listener
				// is removed so no file can be added while that thread walks the list.
				if(files.size() >0){
					new UploadImageThread(files).start();
					imgChiceImg.setOnClickListener(null);
				}else{
					dealContent();
				}
			}
			
		}else if(v == imgChiceImg){
			com.cyvelix.utils.Utils.hideSoftInput(this, etContent);
			imageLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}else if(v == selectImg){
			new ActionSheetDialog(this)
			.builder()
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("相机", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The six-file limit is checked when the picker opens, so the count in
						// files decides; the same check guards the gallery choice.
						if(files.size()<6){
							capturePicture();
						}else{
							Toast.makeText(FeedBackDetailsActivity.this, "文件数不能超过6个", Toast.LENGTH_LONG).show();
						}
					}
			}).addSheetItem("相册", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							if(files.size()<6){
								chooseFile();
							}else{
								Toast.makeText(FeedBackDetailsActivity.this, "文件数不能超过6个", Toast.LENGTH_LONG).show();
							}
						}
			}).show();
		}else if(v == backToContentImg){
			imageLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each thumbnail is wrapped in its own inflated layout, and that wrapper is what a delete
	 * removes from the container.
	 */
	private View getItemImageView(String path) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(getResLayoutID("item_imageview"),null,false);
		ImageView imageView = (ImageView) linearLayout.findViewById(getResIdID("item_imageview"));
		ImageLoader.getInstance().displayImage("file://"+path, imageView);
		imageView.setOnClickListener(new ImageClickListener(linearLayout,path));
		return linearLayout;
	}
	
	private class ImageClickListener implements View.OnClickListener{
		private View view;
		private String path;
		
		public ImageClickListener(View view,String path){
			this.view = view;
			this.path = path;
		}
		
		@Override
		public void onClick(View v) {
			final MessageBox msgbox= new MessageBox(FeedBackDetailsActivity.this);
			msgbox.setTitle("温馨提示")
			.setMessage("是否删除当前文件？")
			.setButton1("取消", null)
			.setButton2("确定", new MessageBox.onClickListener() {
				@Override
				public void onClick(MessageBox msgbox) {
					msgbox.dismiss();
					imageContainerLayout.removeView(view);
					// Removal relies on File equality by path, matching the File stored in
					// onActivityResult for the same absolute path.
					files.remove(new File(path));
				}
			})
			.show();
		}
	}
	
	private void dealContent() {
		JSONObject object = new JSONObject();
		JSONObject requestObject = new JSONObject();
		JSONObject commentObject = new JSONObject();
		commentObject.put("content", etContent.getText().toString());
		// Tokens are taken from uploaded attachments and the list is cleared right away, so a
		// later reply without images never resends old tokens.
		if(attachments.size() > 0){
			String[] sts = new String[attachments.size()];
			for(int i=0;i<sts.length;i++){
				sts[i] = attachments.get(i).getToken();
			}
			commentObject.put("uploads", sts);
			attachments.clear();
		}
		requestObject.put("comment", commentObject);
		object.put("request", requestObject);
		Comment comment = new Comment();
		comment.setContent(etContent.getText().toString());
		comment.setAuthor_name(KF5Application.getInstance().getUser().getName());
		comment.setCreated_at(com.cyvelix.utils.Utils.getAllTimeSecond(System.currentTimeMillis()));
		// This local list shadows the field; the on-screen comment shows the local file paths, not
		// the uploaded attachments.
		List<Attachment> attachments = new ArrayList<Attachment>();
		for(int i=0;i<files.size();i++){
			Attachment attachment = new Attachment();
			attachment.setContent_url(files.get(i).getAbsolutePath());
			attachments.add(attachment);
		}
		comment.setList(attachments);
		// The comment is shown before the server answers; the callback marks the last item as
		// sent, which assumes nothing else was appended to the list meanwhile.
		list.add(comment);
		listview.setSelection(list.size()-1);
		etContent.setText("");
		NetCloud.INSTANCE.sendPutRequest(this, SDKInterface.sendOrderReplyInfo(getIntent().
				getStringExtra("id")), object.toJSONString(), new DataLoadListener() {
			
			@Override
			public void onLoadData(MessageStatus status) {
				if(status.getErrorStatus() == 0){
					imageContainerLayout.removeAllViews();
					// Takes the newest item as the one just sent; with two replies in flight both
					// callbacks mark the same last item.
					Comment comment = adapter.getItem(adapter.getCount()-1);
					comment.setSuccess(true);
					adapter.notifyDataSetChanged();
					// Queued files and their thumbnails are kept when the request fails, so a
					// retry sends the images again.
					files.clear();
				}else{
					Toast.makeText(FeedBackDetailsActivity.this, status.getErrorStatus()+"", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture deletes the empty file created before launching the camera
		// so it does not stay on external storage.
		if(resultCode != RESULT_OK){
			if(requestCode == TAKE_PHOTO && picFile != null){
				picFile.delete();
			}
			return;
		}
		
		File fPath = null;
		switch (requestCode) {
		case CHOICE_FROM_FILE:
			if(data != null){
				fPath = ByteArrayUtil.needFile(FilePathUtils.getPath(this, data.getData()));
			}
			break;
		case TAKE_PHOTO:
			// picFile is set by capturePicture before the camera starts; if the activity was
			// recreated meanwhile this field is null.
			fPath = ByteArrayUtil.needFile(picFile.getAbsolutePath());
			break;
		default:
			break;
		}
		if(fPath != null && fPath.exists()){
			files.add(fPath);
			imageContainerLayout.addView(getItemImageView(fPath.getAbsolutePath()));
		}
	}
	
	/**
	 * 图片上传的线程
	 */
	private class UploadImageThread extends Thread {

		private List<File> files;

		public UploadImageThread(List<File> files) {
			this.files = files;
		}

		@Override
		public void run() {
			super.run();
			// Files are sent one at a time in list order; an empty response or unparseable body
			// stops the loop, so later files are never sent and message 3 is never posted.
			for (int i = 0; i < files.size(); i++) {
				Map<String, File> map = new HashMap<String, File>();
				map.put(files.get(i).getName(), files.get(i));
				try {
					String values = HttpUpload.post(SDKInterface.uploadFile(files.get(i).getName()), files.get(i));
					if (values.length() < 1) {
						break;
					}
					try {
						JSONObject object = JSONObject.parseObject(values);
						if (object == null) break;
						JSONObject attachmentObject = object.getJSONObject("attachment");
						if (attachmentObject != null) {
							Attachment attachment = EntityBuilder.buildAttachment(attachmentObject);
							// attachments is the activity's list, filled here off the main thread
							// and read and cleared by dealContent on the main thread after message
							// 3.
							attachments.add(attachment);
							// Message 3 is posted only when the last file's response carries an
							// attachment, so one earlier failure that falls through still lets the
							// reply go out with fewer tokens.
							if (i == files.size() - 1) {
								handler.sendEmptyMessage(3);
							}
						}
					} catch (JSONException e) {
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
     * 开始图片拍摄程序
     */
    public void capturePicture() {
        // A random UUID name keeps repeated captures from overwriting each other; the file is made
        // up front so the camera writes into a known path.
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg";
        picFile = new File(fileName);
        try {
            if (!picFile.exists()) {
                picFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
        startActivityForResult(intent,TAKE_PHOTO);
    }

    /**
     * 选择本地图库的图片
     */
    public void chooseFile() {
        Intent intent3 = new Intent();
        intent3.setType("image/*");
        intent3.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(intent3, CHOICE_FROM_FILE);
    }
	
	/**
	 * Runs on the main thread so the upload thread can post back; message 3 sends the reply only
	 * after the last file produced an attachment, and re-enables the image picker that was
	 * detached when the upload started.
	 */
	private Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				imgChiceImg.setOnClickListener(FeedBackDetailsActivity.this);
				Toast.makeText(FeedBackDetailsActivity.this, getString(ResourceIDFinder.getResStringID("upload_success")), Toast.LENGTH_SHORT).show();
				break;
				
			case 3:
				dealContent();
				imgChiceImg.setOnClickListener(FeedBackDetailsActivity.this);
				break;

			default:
				break;
			}
		};
	};
	
}
