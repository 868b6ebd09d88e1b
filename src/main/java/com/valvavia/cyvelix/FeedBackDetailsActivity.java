/*
 * Shows the comment thread of one ticket, whose id arrives as the "id" intent extra, and lets the
 * user post a text reply with up to six images. onCreate inflates the layout, initWidgets binds
 * the views and sendRequest loads comments page by page into list, which the adapter displays.
 * Scrolling to the footer loads the next page. On submit, picked images in files go to a
 * background UploadImageThread, which fills attachments and the tokens cache and then posts
 * message 3 to handler. The handler runs dealContent on the main thread, which sends the reply and
 * appends a local SENDING comment that the reply callbacks later mark SUCCESS or FAILED.
 */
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.util.ArrayMap;
import com.cyvelix.adapter.FeedBackDetailAdapter;
import com.cyvelix.config.FeedBackDetailsActivityUIConfig;
import com.cyvelix.config.CYVELIXActivityUIConfig;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.Requester;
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
import com.cyvelix.view.ChatProgressDialogView;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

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

public class FeedBackDetailsActivity extends BaseActivity implements OnClickListener {
	private ImageView imgBack;
	private ListView listview;
	private ImageView imgChoiceImg;
	private EditText etContent;
	private TextView tvSubmit;
	private FeedBackDetailAdapter adapter;

	private List<Comment> list;

	/**
	 * Target file for the camera app. It is written into the instance state and restored in
	 * onCreate, so onActivityResult can still find it after a recreation.
	 */
	private File picFile;// 拍摄相片地址
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int CHOICE_FROM_FILE = 100;// 从文件中选择图片
	private static final int TAKE_PHOTO = 200;// 拍照

	/**
	 * Local image files picked for the pending reply, each mirrored by one thumbnail in
	 * imageContainerLayout. The list is cleared when a reply callback succeeds.
	 */
	private List<File> files = new ArrayList<File>();
	/**
	 * Server attachments for the reply being sent. onClick clears it, UploadImageThread fills it
	 * on a background thread, and dealContent reads and clears it on the main thread after message
	 * 3.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * Cache from local file name to uploaded Attachment. A file already in it is not uploaded
	 * again. Nothing in this class clears it, so it lasts as long as the activity.
	 */
	private Map<String, Attachment> tokens = new TreeMap<String, Attachment>();

	/**
	 * Resolved at runtime through ResourceIDFinder rather than through a generated R id.
	 */
	private String layoutName = "kf5_activity_feed_back_details";
	/** 图片容器 */
	private LinearLayout imageContainerLayout, imageLayout;
	private ImageView selectImg, backToContentImg;
	private RelativeLayout contentLayout;

	/**
	 * Volley queue owned by this activity and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	private TextView tvReplace;

	private ImageLoader imageLoader;

	/**
	 * next_page starts at 1 and is overwritten from each response. count and previous_page are
	 * also copied from the response.
	 */
	private int next_page = 1, count, previous_page;

	private ProgressBar progressbar;
	private LinearLayout footer;
	private TextView tvDetail;
	private RelativeLayout sendLayout;
	private ChatProgressDialogView dialog;
	private HttpRequest httpRequest;
	private RelativeLayout topLayout;
	private TextView tvTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A camera photo survives only if its path was saved before the activity was destroyed.
		super.onCreate(savedInstanceState);
		// The photo file is kept across a recreation while the camera app is open.
		if (savedInstanceState != null && savedInstanceState.getString("picFile") != null) {
			picFile = new File(savedInstanceState.getString("picFile"));
		}
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before any getRes*ID lookup below.
		ResourceIDFinder.init(activity);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// When the layout cannot be resolved, only a toast is shown and all further setup,
		// including the network queue, is skipped.
		if (layoutID > 0) {
			setContentView(layoutID);
		} else {
			Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
			return;
		}

		mRequestQueue = Volley.newRequestQueue(activity);
		httpRequest = HttpRequest.getInstance();
		imageLoader = ImageLoader.getInstance();
		// initWidgets has to run first because setViewInitialData styles tvTitle, tvDetail and
		// topLayout.
		initWidgets();
		setViewInitialData();
	}
	/**
	 * Applies the optional UI config. A null config leaves the layout defaults. Any exception,
	 * such as a view left null because initWidgets stopped early, is printed and only aborts the
	 * styling.
	 */
	private void setViewInitialData() {
		try {
			FeedBackDetailsActivityUIConfig feedBackDetailsActivityUIConfig=CYVELIXActivityUIConfig.getFeedBackDetailsActivityUIConfig();
			if (feedBackDetailsActivityUIConfig == null) {
				return;
			}
			
			if (feedBackDetailsActivityUIConfig.isTvTitleVisible()) {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setTextSize(feedBackDetailsActivityUIConfig.getTvTitleTextSize());
				tvTitle.setTextColor(feedBackDetailsActivityUIConfig.getTvTitleTextColor());
				// Empty or null config text keeps the text from the layout.
				if (!TextUtils.isEmpty(feedBackDetailsActivityUIConfig.getTvTitleContent())) {
					tvTitle.setText(feedBackDetailsActivityUIConfig.getTvTitleContent());
				}
			} else {
				tvTitle.setVisibility(View.INVISIBLE);
			}
			if (feedBackDetailsActivityUIConfig.isTvTitleVisible()) {
				tvDetail.setVisibility(View.VISIBLE);
				tvDetail.setTextSize(feedBackDetailsActivityUIConfig.getTvAttrTextSize());
				tvDetail.setTextColor(feedBackDetailsActivityUIConfig.getTvAttrTextColor());
				if (!TextUtils.isEmpty(feedBackDetailsActivityUIConfig.getTvAttrContent())) {
					tvDetail.setText(feedBackDetailsActivityUIConfig.getTvAttrContent());
				}
			} else {
				tvDetail.setVisibility(View.INVISIBLE);
			}
			// The title bar colour is applied whenever a config exists, whatever the visibility
			// flags say.
			topLayout.setBackgroundColor(feedBackDetailsActivityUIConfig.getTitleBarBackground());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each view is looked up by resource name. A missing id shows a toast and returns, which
	 * leaves every later field null and skips the first sendRequest at the end.
	 */
	private void initWidgets() {
		int etContentID = ResourceIDFinder.getResIdID("kf5_activity_feed_back_content");
		if (etContentID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_content", "EditText");
			return;
		}
		etContent = (EditText) findViewById(etContentID);
		// On the first touch, the field is made focusable in touch mode. Returning false lets the
		// EditText still handle the touch itself.
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (!etContent.hasFocus()) {
					etContent.setFocusableInTouchMode(true);
				}
				return false;
			}
		});

		int sendLayoutID = ResourceIDFinder.getResIdID("kf5_send_layout");
		if (sendLayoutID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_send_layout", "RelativeLayout");
			return;
		}
		sendLayout = (RelativeLayout) findViewById(sendLayoutID);

		int imgBackId = ResourceIDFinder.getResIdID("kf5_return_img");
		if (imgBackId == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackId);
		imgBack.setOnClickListener(this);

		int imgChoiceImgID = ResourceIDFinder.getResIdID("kf5_activity_feed_back_choice_img");
		if (imgChoiceImgID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_choice_img", "ImageView");
			return;
		}
		imgChoiceImg = (ImageView) findViewById(imgChoiceImgID);
		imgChoiceImg.setOnClickListener(this);

		int listviewID = ResourceIDFinder.getResIdID("kf5_activity_feed_back_details_listview");
		if (listviewID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_details_listview", "ListView");
			return;
		}
		listview = (ListView) findViewById(listviewID);

		// PauseOnScrollListener pauses image loading while the list scrolls or flings and forwards
		// every event to the inner listener.
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideSoftInput(activity, etContent);
				// lastItem is firstVisible + visibleCount - 1 (set in onScroll), so it equals
				// list.size() when the footer row is visible at the bottom. For example, with 10
				// comments and the footer showing, first=3 and visible=8 give 3 + 8 - 1 = 10.
				if (lastItem == list.size() && scrollState == SCROLL_STATE_IDLE) {
					// Values 1 and -100 do not start a load. Only other page numbers taken from
					// the last response do, and the first page is requested by initWidgets
					// instead.
					if (next_page != -100 && next_page != 1)
						sendRequest();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Position of the last visible row, counting the footer, which sits at index
				// list.size().
				lastItem = firstVisibleItem + visibleItemCount - 1;

			}
		}));
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
				final Comment comment = adapter.getItem(position);
				// Only FAILED comments offer a resend. The long press is always consumed.
				if (comment.getMessageStatu() == MessageStatu.FAILED) {
					new ChatDialog(activity).setTitle("温馨提示").setMessage("是否重新发送?").setLeftButton("取消", null)
							.setRightButton("确定", new ChatDialog.onClickListener() {

								@Override
								public void onClick(ChatDialog dialog) {
									dialog.dismiss();
									// The request is rebuilt from the comment's own content and
									// attachment tokens, not from the input box, so the text typed
									// since then is not involved.
									Map<String, String> map = new ArrayMap<>();
									map.put("content", comment.getContent());
									List<Attachment> attachments = comment.getList();
									if (attachments.size() > 0) {
										JSONArray jsonArray = new JSONArray();
										if (attachments != null) {
											for (int i = 0, size = attachments.size(); i < size; ++i)
												try {
													jsonArray.put(i, attachments.get(i).getToken());
												} catch (JSONException e) {
													e.printStackTrace();
												}
										}
										// Tokens are sent as a JSON array string, e.g. two
										// attachments give ["t1","t2"].
										map.put("uploads", jsonArray.toString());
									}
									map.put("ticket_id", getIntent().getStringExtra("id"));
									httpRequest.sendReplyTicketRequest(activity, map, mRequestQueue,
											new HttpRequestCallBack() {

												@Override
												public void onSuccess(String result) {
													// A successful resend also clears the currently
													// picked files and their thumbnails.
													FeedBackDetailsActivity.this.files.clear();
													imageContainerLayout.removeAllViews();
													// Any response text containing "error" anywhere
													// counts as a failed reply.
													if (!result.contains("error")) {
														comment.setMessageStatu(MessageStatu.SUCCESS);
													} else {
														comment.setMessageStatu(MessageStatu.FAILED);
													}
													adapter.notifyDataSetChanged();
												}

												@Override
												public void onFailure(String result) {
													comment.setMessageStatu(MessageStatu.FAILED);
													adapter.notifyDataSetChanged();
												}
											});
									// Set after the request is queued. Volley calls back later on
									// the main thread, so the SENDING state is shown before either
									// callback changes it.
									comment.setMessageStatu(MessageStatu.SENDING);
									adapter.notifyDataSetChanged();
								}
							}).show();
				}
				return true;
			}
		});

		// The adapter shares this list, so appending to it and calling notifyDataSetChanged
		// updates the screen.
		list = new ArrayList<Comment>();
		adapter = new FeedBackDetailAdapter(activity, list, imageLoader);
		// The footer is added before setAdapter, as older ListView versions require. The false
		// argument makes it non-selectable.
		listview.addFooterView(getFooterView(), null, false);
		listview.setAdapter(adapter);

		int tvSubmitID = ResourceIDFinder.getResIdID("kf5_activity_feed_back_submit");
		if (tvSubmitID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_submit", "TextView");
			return;
		}
		tvSubmit = (TextView) findViewById(tvSubmitID);
		tvSubmit.setOnClickListener(this);

		int imageContainerLayoutID = ResourceIDFinder.getResIdID("kf5_image_container_layout");
		if (imageContainerLayoutID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_image_container_layout", "LinearLayout");
			return;
		}
		imageContainerLayout = (LinearLayout) findViewById(imageContainerLayoutID);
		imageContainerLayout.setOnClickListener(this);

		int imageLayoutID = ResourceIDFinder.getResIdID("kf5_image_layout");
		if (imageLayoutID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_image_layout", "LinearLayout");
			return;
		}
		imageLayout = (LinearLayout) findViewById(imageLayoutID);
		imageLayout.setOnClickListener(this);

		int selectImgID = ResourceIDFinder.getResIdID("kf5_activity_feed_back_select_img");
		if (selectImgID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_select_img", "ImageView");
			return;
		}
		selectImg = (ImageView) findViewById(selectImgID);
		selectImg.setOnClickListener(this);

		int backToContentImgID = ResourceIDFinder.getResIdID("kf5_activity_feed_back_back_img");
		if (backToContentImgID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_back_img", "ImageView");
			return;
		}
		backToContentImg = (ImageView) findViewById(backToContentImgID);
		backToContentImg.setOnClickListener(this);

		int contentLayoutID = ResourceIDFinder.getResIdID("kf5_send_content_layout");
		if (contentLayoutID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_send_content_layout", "RelativeLayout");
			return;
		}
		contentLayout = (RelativeLayout) findViewById(contentLayoutID);

		int tvReplaceID = ResourceIDFinder.getResIdID("kf5_activity_feed_back_replace_tv");
		if (tvReplaceID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_replace_tv", "TextView");
			return;
		}
		tvReplace = (TextView) findViewById(tvReplaceID);

		int tvDetailID = ResourceIDFinder.getResIdID("kf5_message_detail");
		if (tvDetailID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_message_detail", "TextView");
			return;
		}
		tvDetail = (TextView) findViewById(tvDetailID);
		// A tap on tvDetail opens OrderAttributeActivity for this ticket.
		if (tvDetail != null) {
			tvDetail.setOnClickListener(this);
		}
		int topLayoutID = ResourceIDFinder.getResIdID("kf5_feed_back_detail_top_layout");
		if (topLayoutID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_detail_top_layout", "RelativeLayout");
			return;
		}
		topLayout = (RelativeLayout) findViewById(topLayoutID);
		int tvTitleID = ResourceIDFinder.getResIdID("kf5_feed_back_detail_title");
		if (tvTitleID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_detail_title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(tvTitleID);
		// The first page loads only after every view above was found.
		sendRequest();
	}

	/**
	 * Inflates the loading footer and keeps it and its progress bar in fields.
	 */
	private View getFooterView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footer = (LinearLayout) inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_listview_footerview_bar"), null);
		progressbar = (ProgressBar) footer.findViewById(ResourceIDFinder.getResIdID("kf5_footer_progressBar"));
		footer.setPadding(0, 0, 0, 0);
		return footer;
	}

	@SuppressWarnings("deprecation")
	private void sendRequest() {
		showDialog("正在加载...");
		httpRequest.sendGetTicketReplyDetailRequest(activity, getIntent().getStringExtra("id"), next_page, 100,
				mRequestQueue, new HttpRequestCallBack() {

					@Override
					public void onSuccess(String result) {
						closeDialog();
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A response without an "error" key is treated as success.
							if (!jsonObject.has("error")) {
								JSONArray jsonArray = jsonObject.getJSONArray("comments");
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = jsonArray.getJSONObject(i);
										Comment comment = KFSDKEntityBuilder.buildComment(object);
										list.add(comment);
									}

									// When the ticket status equals the closed text, the reply bar
									// is hidden and tvReplace is shown in its place, so no reply
									// can be sent.
									Requester requester = KFSDKEntityBuilder.buildRequest(KFSDKEntityBuilder
											.safeObject(jsonObject, "request"));
									if (TextUtils.equals(requester.getStatus(), "已关闭")) {
										tvReplace.setVisibility(View.VISIBLE);
										sendLayout.setVisibility(View.GONE);
									}
									adapter.notifyDataSetChanged();
								}
								// The paging fields are replaced from every successful response.
								// For example, a response with next_page 2 makes the next scroll
								// to the footer request page 2.
								next_page = KFSDKEntityBuilder.safeInt(jsonObject, "next_page");
								count = KFSDKEntityBuilder.safeInt(jsonObject, "count");
								previous_page = KFSDKEntityBuilder.safeInt(jsonObject, "previous_page");
							} else {
								String message = KFSDKEntityBuilder.safeGet(jsonObject, "message");
								// String concatenation turns a missing message into the text
								// "null" rather than failing.
								new ChatDialog(activity).setTitle("温馨提示").setMessage(message + "").setLeftButton("确定", null)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String result) {
						closeDialog();
					}
				});
	}

	/**
	 * Cancels requests tagged with this activity and stops the queue, so callbacks do not reach
	 * destroyed views.
	 */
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
		// Only set while a camera capture was started. onCreate reads the same "picFile" key.
		if (picFile != null) {
			outState.putString("picFile", picFile.getAbsolutePath());
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvSubmit) {
			// Empty or whitespace-only text is rejected before the network check, and nothing is
			// uploaded.
			if (TextUtils.equals(etContent.getText().toString(), null)
					|| TextUtils.equals(etContent.getText().toString().trim(), "")) {
				Utils.showMessageToast(activity, "请输入内容...");
				return;
			}
			if (!Utils.isNetworkAvailable(activity)) {
				// Goes through the handler, which also reattaches the image-picker listener.
				handler.sendEmptyMessage(0);
				return;
			}
			// With images, the upload runs off the main thread and the reply is sent later from
			// message 3. The picker is detached so files is not changed mid-upload. Without
			// images, the reply is sent at once.
			if (files.size() > 0) {
				attachments.clear();
				new UploadImageThread(files).start();
				imgChoiceImg.setOnClickListener(null);
			} else {
				dealContent();
			}
		} else if (v == imgChoiceImg) {
			Utils.hideSoftInput(activity, etContent);
			// Swaps the text input area for the image panel. backToContentImg reverses this.
			imageLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else if (v == selectImg) {
			new ActionSheetDialog(activity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("相机", SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							// The limit is checked before each pick, so files can reach six
							// entries at most.
							if (files.size() < 6)
								capturePicture();
							else
								Utils.showMessageToast(activity, "文件数不能超过6个");
						}
					}).addSheetItem("相册", SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							if (files.size() < 6)
								chooseFile();
							else
								Utils.showMessageToast(activity, "文件数不能超过6个");
						}
					}).show();

		} else if (v == backToContentImg) {
			imageLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}else if (v==tvDetail) {
			Intent intent = new Intent();
			intent.setClass(activity, OrderAttributeActivity.class);
			intent.putExtra("ticket_id", getIntent().getStringExtra("id"));
			startActivity(intent);
			
		}
	}

	private int lastItem;

	private View getItemImageView(String path) {
		LinearLayout imageLayout = (LinearLayout) LayoutInflater.from(activity)
				.inflate(ResourceIDFinder.getResLayoutID("kf5_item_imageview"), null, false);
		ImageView imageView = (ImageView) imageLayout.findViewById(ResourceIDFinder.getResIdID("kf5_imageview"));
		ImageLoader.getInstance().displayImage("file://" + path, imageView);
		imageView.setOnClickListener(new ImageClickListener(imageLayout, path));
		return imageLayout;
	}

	/**
	 * Holds the thumbnail row and its path, so a confirmed delete removes both the view and the
	 * files entry.
	 */
	private class ImageClickListener implements View.OnClickListener {
		private View view;
		private String path;

		public ImageClickListener(View view, String path) {
			this.view = view;
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			new ChatDialog(activity).setTitle("温馨提示").setMessage("是否删除当前文件？").setLeftButton("取消", null)
					.setRightButton("确定", new ChatDialog.onClickListener() {

						@Override
						public void onClick(ChatDialog dialog) {
							dialog.dismiss();
							imageContainerLayout.removeView(view);
							// File equality compares path strings, so this removes the entry whose
							// path equals path.
							files.remove(new File(path));
						}
					}).show();
		}

	};

	/**
	 * Sends the reply with the input text and any attachment tokens, then appends a local SENDING
	 * comment and clears the input. The callbacks run after this method returns and update the
	 * adapter's last item, which is the comment appended below if nothing else was added in
	 * between.
	 */
	private void dealContent() {
		try {
			String content = etContent.getText().toString();
			Map<String, String> map = new ArrayMap<>();
			map.put("content", content);
			if (attachments.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < attachments.size(); i++) {
					try {
						jsonArray.put(i, attachments.get(i).getToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				map.put("uploads", jsonArray.toString());
				// Cleared once the tokens are copied, so the next reply starts with no
				// attachments.
				attachments.clear();
			}
			map.put("ticket_id", getIntent().getStringExtra("id"));
			httpRequest.sendReplyTicketRequest(activity, map, mRequestQueue, new HttpRequestCallBack() {

				@Override
				public void onSuccess(String result) {
					// Both callbacks rely on the newest comment being last in the adapter.
					Comment comment = adapter.getItem(adapter.getCount() - 1);
					imageContainerLayout.removeAllViews();
					FeedBackDetailsActivity.this.files.clear();
					if (!result.contains("error")) {
						comment.setMessageStatu(MessageStatu.SUCCESS);
					} else {
						comment.setMessageStatu(MessageStatu.FAILED);
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String result) {
					// A reply that never reached the server is marked failed, so it can be resent.
					adapter.getItem(adapter.getCount() - 1).setMessageStatu(MessageStatu.FAILED);
					adapter.notifyDataSetChanged();
				}
			});

			Comment comment = new Comment();
			comment.setContent(etContent.getText().toString());
			// The local comment gets the device time until the list is reloaded.
			comment.setCreated_at(Utils.getAllTimeSecond(System.currentTimeMillis()));
			comment.setMessageStatu(MessageStatu.SENDING);
			comment.setAuthor_name(SDKPreference.getUserInfo(activity).name);

			// Attachments of the local comment keep local paths for display, plus cached tokens
			// where known. A long-press resend sends those tokens.
			List<Attachment> attachments = new ArrayList<Attachment>();
			for (int i = 0; i < files.size(); i++) {
				Attachment attachment = new Attachment();
				attachment.setContent_url(files.get(i).getAbsolutePath());
				attachment.setName(files.get(i).getName());
				if (tokens.containsKey(files.get(i).getName()))
					attachment.setToken(tokens.get(files.get(i).getName()).getToken());
				attachments.add(attachment);
			}
			comment.setList(attachments);
			list.add(comment);
			// Scrolls to the comment just appended.
			listview.setSelection(list.size() - 1);
			etContent.setText("");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building or sending the reply shows the generic server error text.
			Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("server_unsul")));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture deletes the empty file that capturePicture created.
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == TAKE_PHOTO && picFile != null) {
				picFile.delete();
			}
			return;
		}

		File file = null;

		switch (requestCode) {
		case CHOICE_FROM_FILE:
			if (data != null) {
				String path = FilePathUtils.getPath(activity, data.getData());
				double size = FileSizeUtil.getFileOrFilesSize(path, 1);
				// Files below the 30 * 1024 threshold are used as they are. Larger ones are
				// replaced by whatever ByteArrayUtil.needFile returns for that path.
				if (size < 30 * 1024) {
					file = new File(path);
				} else {
					file = ByteArrayUtil.needFile(path);
				}
			}
			break;
		case TAKE_PHOTO:
			// picFile is set by capturePicture, or restored in onCreate after a recreation.
			double size = FileSizeUtil.getFileOrFilesSize(picFile.getAbsolutePath(), 1);
			if (size < 30 * 1024) {
				file = picFile;
			} else {
				file = ByteArrayUtil.needFile(picFile.getAbsolutePath());
			}
			break;

		default:
			break;
		}

		// A null or missing file is ignored. Otherwise it is added to files and shown as a
		// thumbnail.
		if (file == null || !file.exists())
			return;
		files.add(file);
		imageContainerLayout.addView(getItemImageView(file.getAbsolutePath()));
	}

	/**
	 * Uploads each file one per request on a background thread and appends the resulting
	 * attachments. It receives the activity's own files list, so it reads the same entries the UI
	 * shows. Results go back to the main thread only as handler messages.
	 */
	private class UploadImageThread extends Thread {
		private List<File> files;

		public UploadImageThread(List<File> files) {
			this.files = files;
		}

		@Override
		@SuppressLint("NewApi")
		public void run() {
			super.run();
			for (int i = 0; i < files.size(); i++) {
				// Files whose name is already cached skip the upload and reuse the cached
				// attachment.
				if (!tokens.containsKey(files.get(i).getName())) {
					Map<String, File> fileMap = new ArrayMap<String, File>();
					fileMap.put(files.get(i).getName(), files.get(i));
					Map<String, String> map = new ArrayMap<String, String>();
					// The app id and email of the stored user go along as form fields.
					map.put("appid", SDKPreference.getUserInfo(activity).getAppId());
					map.put("email", SDKPreference.getUserInfo(activity).getEmail());
					try {
						String values = HttpUpload.post(NewSDKInterface.uploadAttachment(activity), fileMap, map);
						// An empty response ends the whole thread with an error message, so no reply
						// is sent.
						if (values.length() < 1) {
							handler.sendEmptyMessage(6);
							return;
						}
						try {
							JSONObject object = new JSONObject(values);
							if (object != null) {
								// The upload succeeded only when the response's "error" field
								// equals StatusCode.SUCCESS.
								int resultCode = EntityBuilder.safeInt(object, "error");
								if (resultCode == StatusCode.SUCCESS) {
									JSONArray jsonArray = object.getJSONArray("datas");
									if (jsonArray != null) {
										for (int j = 0; j < jsonArray.length(); j++) {
											JSONObject obj = jsonArray.getJSONObject(j);
											Attachment attachment = KFSDKEntityBuilder.buildAttachment(obj);
											attachments.add(attachment);
											// tokens is keyed by the local file name, as the lookup
											// at the top of the loop and dealContent expect.
											if (tokens.containsKey(attachment.getName()))
												tokens.remove(attachment.getName());
											tokens.put(files.get(i).getName(), attachment);
										}
										// Message 3 is posted only when the last file is reached.
										// If an upload for an earlier file fails, the loop returns
										// early and no reply is sent.
										if (i == files.size() - 1)
											handler.sendEmptyMessage(3);
									}

								} else {
									// Message 5 carries the raw response, so the handler can show
									// its message field.
									Message message = new Message();
									message.what = 5;
									message.obj = values;
									handler.sendMessage(message);
									return;
								}
							}
						} catch (JSONException e) {
							// An unparsable response is reported like a network failure, with
							// message 6.
							handler.sendEmptyMessage(6);
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(6);
						return;
					}
				} else {
					// Cached files add their stored attachment. Message 3 is posted here too when
					// the last file is reached.
					attachments.add(tokens.get(files.get(i).getName()));
					if (i == files.size() - 1)
						handler.sendEmptyMessage(3);
				}
			}

		}
	}

	/**
	 * Creates an empty, randomly named jpg in the external storage root and asks the camera to
	 * write into it. The result comes back in onActivityResult under TAKE_PHOTO.
	 */
	public void capturePicture() {
		picFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
		try {
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent openCameraIntent = new Intent();
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		startActivityForResult(openCameraIntent, TAKE_PHOTO);
	}

	/**
	 * Opens any app that can pick an image. The returned content URI is resolved to a path in
	 * onActivityResult.
	 */
	public void chooseFile() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, CHOICE_FROM_FILE);
	}

	/**
	 * Handler messages: 0 means no network, 2 means upload succeeded, 3 means send the reply now,
	 * 5 means show the server error carried in msg.obj, and 6 means an upload failed. Every message
	 * first reattaches the click listener on imgChoiceImg, which onClick detaches while an upload runs.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			imgChoiceImg.setOnClickListener(FeedBackDetailsActivity.this);
			switch (msg.what) {
			case 0:
				Utils.showMessageToast(activity, "网络未连接，请检查网络");
				break;
			case 2:
				Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("kf5_upload_success")));
				break;
			case 3:
				// Runs on the main thread, which dealContent needs because it touches views and
				// the adapter.
				dealContent();
				break;
			case 6:
				Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("server_unsul")));
				break;
			case 5:
				try {
					// msg.obj is the full upload response posted by UploadImageThread.
					final JSONObject jsonObject = new JSONObject((String) msg.obj);
					new ChatDialog(activity).setTitle("温馨提示").setMessage(jsonObject.getString("message"))
							.setLeftButton("确定", null).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
}
