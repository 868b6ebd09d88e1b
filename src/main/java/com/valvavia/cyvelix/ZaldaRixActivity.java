/*
 * Runs the customer-service chat screen. The last step of view binding asks the server to set up
 * the IM user, and the reply's query string is handed to MessageService, which is bound here.
 * Socket events arrive as SocketConnectMessage posts on the main thread and change the state line,
 * the title and messages; showMessages then rebuilds rows, with date rows, for the adapter. Texts
 * and images sent from here are added at once under a random tag and later marked sent or failed
 * when the service reports back by that tag.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyvelix.db.IMSQLManager;
import com.cyvelix.fragment.ChatByOtherFragment;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.StatusCode;
import com.cyvelix.utils.FilePathUtils;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ChatDialog;
import com.zaldarix.adapter.ChatAdapter;
import com.zaldarix.api.FileDownLoadCallBack;
import com.zaldarix.emoji.EmojiconGridFragment;
import com.zaldarix.emojicon.emoji.Emojicon;
import com.zaldarix.internet.DownLoadAPI;
import com.zaldarix.internet.HttpAPI;
import com.zaldarix.model.Agent;
import com.zaldarix.model.FilePath;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.SocketConnectMessage;
import com.zaldarix.model.Upload;
import com.zaldarix.service.MessageService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 在线客服聊天界面: initialises the IM user, binds MessageService with the query it gets, shows
 * the socket's events (EventBus) and the stored messages, and sends text and images.
 */
public class ZaldaRixActivity extends BaseActivity implements OnClickListener,
		ChatByOtherFragment.onChoiceListener, EmojiconGridFragment.OnEmojiconClickedListener {

	/**
	 * Request codes told apart in onActivityResult.
	 */
	private static final int CHOICE_FROM_FILE = 100;// 从文件中选择图片
	private static final int TAKE_PHOTO = 200;// 拍照
	/** A date row goes before a message sent more than this many seconds after the one before. */
	private static final long DATE_GAP = 300;

	private String layoutName = "kf5_activity_chat";
	private ImageView imgBack;
	private TextView tvTitle, tvState, tvSend, tvMore, tvEmoji;
	private EditText etContent;
	private ListView listView;
	private FrameLayout panelLayout;
	/**
	 * Container id kept for the fragment transactions in togglePanel.
	 */
	private int panelID;

	/** The messages shown, oldest first; rows adds the date rows between them. */
	private List<IMMessage> messages = new ArrayList<IMMessage>();
	private List<IMMessage> rows = new ArrayList<IMMessage>();
	private ChatAdapter adapter;

	private ChatByOtherFragment chatByOtherFragment;
	private EmojiconGridFragment emojiconGridFragment;
	/**
	 * The fragment last put into the panel; togglePanel compares against it to choose between
	 * hiding and swapping.
	 */
	private Fragment shownPanel;

	private RequestQueue mRequestQueue;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; callers check it first
	 * or run only once it is set.
	 */
	private MessageService messageService;
	/**
	 * Result of bindService; onDestroy unbinds only when it is true.
	 */
	private boolean isBound;
	/** Status 1 came before the service was handed over; the steps of a connect are then run there. */
	private boolean connectedBeforeBound;
	private File picFile;// 拍摄相片地址

	/**
	 * On binding, a connect that has already arrived is handled now through onConnected; otherwise
	 * only the stored messages are shown until status 1 comes.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			messageService = ((MessageService.MyBinder) service).getService();
			if (connectedBeforeBound) {
				onConnected();
			} else {
				reloadMessages();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messageService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the layout the screen stops after a toast: no request queue, no EventBus
		// registration and no IM setup.
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		if (layoutID > 0) {
			setContentView(layoutID);
		} else {
			Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
			return;
		}
		mRequestQueue = Volley.newRequestQueue(activity);
		EventBus.getDefault().register(this);
		initWidgets();
	}

	/**
	 * Each view is found by name; a zero id stops at that point with a toast, so neither the later
	 * views nor the IM user are set up.
	 */
	private void initWidgets() {
		int imgBackId = ResourceIDFinder.getResIdID("kf5_return_img");
		if (imgBackId == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackId);
		imgBack.setOnClickListener(this);

		int tvTitleID = ResourceIDFinder.getResIdID("kf5_chat_title");
		if (tvTitleID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_chat_title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(tvTitleID);

		int tvStateID = ResourceIDFinder.getResIdID("kf5_chat_state");
		if (tvStateID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_chat_state", "TextView");
			return;
		}
		tvState = (TextView) findViewById(tvStateID);

		int listViewID = ResourceIDFinder.getResIdID("kf5_chat_listview");
		if (listViewID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_chat_listview", "ListView");
			return;
		}
		listView = (ListView) findViewById(listViewID);
		adapter = new ChatAdapter(activity, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMessageClick(adapter.getItem(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return onMessageLongClick(adapter.getItem(position));
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// At the top, the next older page is put in front.
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
						&& messageService != null) {
					List<IMMessage> older = messageService.getLastPagesMessage();
					// An empty page means nothing older is left, and the list is left as it is.
					if (older.size() > 0) {
						// Example: with 20 rows, an older page that brings the total to 32 is
						// followed by setSelection(32 - 20 = 12), which keeps the view near the
						// row that was on top.
						int count = rows.size();
						messages.addAll(0, older);
						showMessages();
						listView.setSelection(rows.size() - count);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		int etContentID = ResourceIDFinder.getResIdID("kf5_chat_content");
		if (etContentID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_chat_content", "EditText");
			return;
		}
		etContent = (EditText) findViewById(etContentID);

		int tvSendID = ResourceIDFinder.getResIdID("kf5_chat_send");
		if (tvSendID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_chat_send", "TextView");
			return;
		}
		tvSend = (TextView) findViewById(tvSendID);
		tvSend.setOnClickListener(this);

		int tvMoreID = ResourceIDFinder.getResIdID("kf5_chat_more");
		if (tvMoreID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_chat_more", "TextView");
			return;
		}
		tvMore = (TextView) findViewById(tvMoreID);
		tvMore.setOnClickListener(this);

		int tvEmojiID = ResourceIDFinder.getResIdID("kf5_chat_emoji");
		if (tvEmojiID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_chat_emoji", "TextView");
			return;
		}
		tvEmoji = (TextView) findViewById(tvEmojiID);
		tvEmoji.setOnClickListener(this);

		panelID = ResourceIDFinder.getResIdID("kf5_chat_panel");
		if (panelID == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_chat_panel", "FrameLayout");
			return;
		}
		panelLayout = (FrameLayout) findViewById(panelID);
		chatByOtherFragment = ChatByOtherFragment.getInstance();
		emojiconGridFragment = new EmojiconGridFragment();
		// The IM user is set up only after all views are bound, because the events write to them.
		initIMUser();
	}

	/**
	 * 初始化IM用户: the reply's "query" is the socket's query string, passed to MessageService as
	 * the "url" extra.
	 */
	private void initIMUser() {
		showDialog("正在连接...");
		Map<String, String> map = new ArrayMap<String, String>();
		HttpRequest.getInstance().sendInitIMUserRequest(activity, map, mRequestQueue, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (EntityBuilder.safeInt(jsonObject, "error") == StatusCode.SUCCESS) {
						Intent intent = new Intent(activity, MessageService.class);
						intent.putExtra("url", EntityBuilder.safeGet(jsonObject, "query"));
						// BIND_AUTO_CREATE creates the service if it is not running; the result is
						// kept so onDestroy unbinds only after a successful bind.
						isBound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
					} else {
						new ChatDialog(activity).setTitle("温馨提示")
								.setMessage(EntityBuilder.safeGet(jsonObject, "message") + "")
								.setLeftButton("确定", null).show();
					}
				} catch (Exception e) {
					// A malformed reply is only logged, and the screen stays unconnected.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String result) {
				closeDialog();
				// A failed request only shows the failure on the state line; nothing retries it.
				tvState.setText("连接失败");
			}
		});
	}

	/**
	 * ThreadMode.MAIN delivers on the UI thread, so views and lists are changed directly. The
	 * status picks the case, and unknown statuses are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SocketConnectMessage socketConnectMessage) {
		Object object = socketConnectMessage.getObject();
		switch (socketConnectMessage.getStatus()) {
		case 1:// 连接成功
			// object + "" turns the payload into display text.
			tvState.setText(object + "");
			if (messageService != null) {
				onConnected();
			} else {
				connectedBeforeBound = true;
			}
			break;
		case 11:// 重连成功, followed by a status 1 of the same connect
		case 5:
			tvState.setText(object + "");
			break;
		case 2:
		case 3:
		case 8:
		case 9:
			tvState.setText("连接失败");
			break;
		case 4:
			tvState.setText("连接已断开");
			break;
		case 6:
		case 7:
		case 10:
			tvState.setText("正在重连...");
			break;
		case 300:// 文本、文件消息
		case 400:// 图片消息
			IMMessage message = (IMMessage) object;
			// The agent's welcome text is the only message MessageService does not store.
			if (message.getType() == null && messageService != null) {
				// The time is set in seconds, the unit newMessage uses, so showMessages can
				// compare it with the other messages.
				message.setCreated(System.currentTimeMillis() / 1000);
				messageService.insertMessageToDataBase(message);
			}
			// Incoming messages are appended at the end, so messages keeps arrival order.
			messages.add(message);
			showMessages();
			break;
		case 1400:// 发送成功: the server's copy replaces the local one
			IMMessage sent = (IMMessage) object;
			// The tag is the random value given to the local copy in newMessage; a match swaps the
			// server copy in at the same index, and no match appends it.
			int index = indexOfTag(sent.getValue());
			if (index >= 0) {
				messages.set(index, sent);
			} else {
				messages.add(sent);
			}
			showMessages();
			break;
		case 500:// 发送超时
			// The payload is the tag itself; status -1 marks the message failed, which makes a tap
			// on it offer a resend.
			int failed = indexOfTag((String) object);
			if (failed >= 0) {
				messages.get(failed).setSendStatus(-1);
				showMessages();
			}
			break;
		case 1700:// 自动回复: the payload is the whole push, stored after this post
			// Only entries of type chat.system are shown; null entries and every other type are
			// skipped.
			List<IMMessage> list = KFSDKEntityBuilder.buildMessages(
					EntityBuilder.safeObject((JSONObject) object, "value"));
			for (IMMessage systemMessage : list) {
				if (systemMessage != null && TextUtils.equals("chat.system", systemMessage.getType())) {
					messages.add(systemMessage);
				}
			}
			showMessages();
			break;
		case 700:// 分配客服 (after the history ack, so the list is read again)
		case 900:
			Agent agent = (Agent) object;
			// Example: an agent with no name and id 7 is titled 客服7.
			tvTitle.setText(TextUtils.isEmpty(agent.getName()) ? "客服" + agent.getId() : agent.getName());
			if (socketConnectMessage.getStatus() == 700) {
				reloadMessages();
			}
			break;
		case 1000:// 没有客服在线
			tvTitle.setText(object + "");
			reloadMessages();
			break;
		case 2400:// 评价
			// Each button closes the dialog and sends rating 0 or 1; nothing is sent if the
			// service is gone by then.
			new ChatDialog(activity).setTitle("满意度评价").setMessage("请对本次服务做出评价")
					.setLeftButton("不满意", new ChatDialog.onClickListener() {
						@Override
						public void onClick(ChatDialog dialog) {
							dialog.dismiss();
							if (messageService != null) {
								messageService.sendRatingRequest(0);
							}
						}
					}).setRightButton("满意", new ChatDialog.onClickListener() {
						@Override
						public void onClick(ChatDialog dialog) {
							dialog.dismiss();
							if (messageService != null) {
								messageService.sendRatingRequest(1);
							}
						}
					}).show();
			break;
		case 2500:
			Utils.showMessageToast(activity, "评价成功");
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for the history and an agent, and shows the stored messages. The history ack only
	 * writes the database, so the list is read again when the agent's answer (700, 1000) comes.
	 */
	private void onConnected() {
		// Needs messageService to be set; both callers make sure of that first.
		messageService.sendGetHistoryMessageRequest();
		messageService.sendGetAgentsRequest();
		reloadMessages();
	}

	/** Reads the newest page of stored messages again. */
	private void reloadMessages() {
		if (messageService == null) {
			return;
		}
		// reset runs before getLastPagesMessage, unlike the call in the scroll handler, so this
		// read starts again from the newest page.
		IMSQLManager.reset(activity);
		messages.clear();
		messages.addAll(messageService.getLastPagesMessage());
		showMessages();
	}

	/** Rebuilds the rows from the messages, with a date row where the time jumps, and scrolls down. */
	private void showMessages() {
		// Example with DATE_GAP 300: messages created at 1000, 1100 and 1500 get a date row before
		// 1000 (1000 - 0 > 300) and before 1500 (1500 - 1100 = 400), but not before 1100. last
		// keeps the largest time seen, so a message older than an earlier one gets no date row.
		rows.clear();
		long last = 0;
		for (IMMessage message : messages) {
			if (message.getCreated() - last > DATE_GAP) {
				IMMessage date = new IMMessage();
				date.setMessageType(MessageType.DATE);
				date.setCreated(message.getCreated());
				rows.add(date);
			}
			last = Math.max(last, message.getCreated());
			rows.add(message);
		}
		adapter.notifyDataSetChanged();
		// Always scrolls to the last row; the scroll handler calls setSelection again afterwards
		// to replace this position.
		listView.setSelection(rows.size() - 1);
	}

	/**
	 * Returns the index of the first message whose value equals tag; a null tag never matches and
	 * gives -1.
	 */
	private int indexOfTag(String tag) {
		for (int i = 0; i < messages.size(); i++) {
			if (tag != null && TextUtils.equals(tag, messages.get(i).getValue())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A tap on one's own failed message asks whether to resend it; a tap on an image with an
	 * upload opens every such image in messages, starting at the tapped one.
	 */
	private void onMessageClick(final IMMessage message) {
		if (!message.isCom() && message.getSendStatus() == -1) {
			new ChatDialog(activity).setTitle("温馨提示").setMessage("是否重新发送?").setLeftButton("取消", null)
					.setRightButton("确定", new ChatDialog.onClickListener() {
						@Override
						public void onClick(ChatDialog dialog) {
							dialog.dismiss();
							resendMessage(message);
						}
					}).show();
		} else if (message.getMessageType() == MessageType.IMAGE && message.getUpload() != null) {
			ArrayList<String> urls = new ArrayList<String>();
			int index = 0;
			for (IMMessage imMessage : messages) {
				if (imMessage.getMessageType() == MessageType.IMAGE && imMessage.getUpload() != null) {
					if (imMessage == message) {
						// Compared by reference, so only the tapped object matches; urls.size()
						// before the add is its position in urls, for example 2 for the third
						// image.
						index = urls.size();
					}
					urls.add(imMessage.getUpload().getUrl());
				}
			}
			Intent intent = new Intent(activity, ImageActivity.class);
			intent.putStringArrayListExtra("image_urls", urls);
			intent.putExtra("image_index", index);
			startActivity(intent);
		}
	}

	/** 长按下载 the agent's image or file. */
	private boolean onMessageLongClick(IMMessage message) {
		// Returns true only when a download starts; false tells the list the long press was not
		// consumed.
		final Upload upload = message.getUpload();
		if (!message.isCom() || upload == null) {
			return false;
		}
		if (message.getMessageType() == MessageType.IMAGE) {
			DownLoadAPI.INSTANCE.startImageDownLoad(activity, upload.getUrl(), upload.getName());
		} else if (message.getMessageType() == MessageType.FILE) {
			DownLoadAPI.INSTANCE.startFileDownLoadWithNoToast(activity, upload.getUrl(), upload.getName(),
					new FileDownLoadCallBack() {
						@Override
						public void onResult(String result) {
							// The result is "error" when offline, null on failure, and otherwise a
							// file name shown after FilePath.IMAGES_PATH.
							if (TextUtils.equals("error", result)) {
								Utils.showMessageToast(activity, "网络未连接，请检查网络");
							} else if (result == null) {
								Utils.showMessageToast(activity, "下载失败");
							} else {
								Utils.showMessageToast(activity, "文件保存在:\n" + FilePath.IMAGES_PATH + result);
							}
						}
					});
		} else {
			return false;
		}
		return true;
	}

	/** Sends a failed text or image again under a new tag. */
	private void resendMessage(IMMessage message) {
		if (messageService == null) {
			return;
		}
		// The old tag lets the service replace or drop the stored row; the message gets a new tag
		// and status 1, the status new messages start with.
		String oldTag = message.getValue();
		message.setValue(UUID.randomUUID().toString());
		message.setSendStatus(1);
		if (message.getMessageType() == MessageType.IMAGE) {
			// The new tag's row is stored first; an image whose upload failed is uploaded again.
			messageService.saveImageMessageToDB(message);
			// A token means the earlier upload succeeded, so only the message is sent again;
			// without one the old row is deleted and the file, rebuilt from the stored file URI,
			// is uploaded again.
			String token = message.getUpload().getToken();
			if (!TextUtils.isEmpty(token)) {
				messageService.resendImageMessage(token, oldTag, message.getValue());
			} else {
				messageService.deleteMessageByTag(oldTag);
				uploadImage(message, new File(Uri.parse(message.getUpload().getUrl()).getPath()));
			}
		} else {
			messageService.resendTextMessage(message, oldTag);
		}
		showMessages();
	}

	private void sendTextMessage() {
		// Whitespace-only text is ignored, but text that passes is sent as typed, untrimmed.
		String content = etContent.getText().toString();
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		if (messageService == null) {
			Utils.showMessageToast(activity, "未连接");
			return;
		}
		IMMessage message = newMessage("chat.msg", MessageType.TEXT);
		message.setMessage(content);
		// The message shows before it is sent, so it appears at once as sending until a 1400 or
		// 500 event matches its tag.
		messages.add(message);
		showMessages();
		messageService.sendTextMessage(message);
		etContent.setText("");
	}

	/** Stores the image as a sending message, then uploads it and sends its token. */
	private void sendImageMessage(File file) {
		if (messageService == null) {
			Utils.showMessageToast(activity, "未连接");
			return;
		}
		IMMessage message = newMessage("chat.upload", MessageType.IMAGE);
		Upload upload = new Upload();
		upload.setName(file.getName());
		// Example: "photo.jpg" gives "jpg"; a name with no dot gives the whole name, since
		// lastIndexOf returns -1 and substring(0) is used.
		upload.setType(file.getName().substring(file.getName().lastIndexOf('.') + 1));
		upload.setUrl(Uri.fromFile(file).toString());
		message.setUpload(upload);
		messages.add(message);
		showMessages();
		// The row is stored before the upload starts, so it exists when uploadImage later updates
		// its status by tag.
		messageService.saveImageMessageToDB(message);
		uploadImage(message, file);
	}

	/**
	 * The random UUID in value is the tag that 1400 and 500 events are matched against; the time
	 * is in seconds and status 1 marks it as sending.
	 */
	private IMMessage newMessage(String type, MessageType messageType) {
		IMMessage message = new IMMessage();
		message.setType(type);
		message.setMessageType(messageType);
		message.setValue(UUID.randomUUID().toString());
		message.setCreated(System.currentTimeMillis() / 1000);
		message.setSendStatus(1);
		return message;
	}

	/** Uploads on a worker thread; the token is sent from the UI thread, a failure marks the message failed. */
	private void uploadImage(final IMMessage message, final File file) {
		// HttpUpload.post returns the reply directly, so the upload runs on its own thread and the
		// result is handed back through runOnUiThread, where the views and the service are used.
		new Thread() {
			@Override
			public void run() {
				String token = null;
				Map<String, File> fileMap = new ArrayMap<String, File>();
				fileMap.put(file.getName(), file);
				Map<String, String> map = new ArrayMap<String, String>();
				map.put("appid", SDKPreference.getUserInfo(activity).getAppId());
				map.put("email", SDKPreference.getUserInfo(activity).getEmail());
				try {
					JSONObject object = new JSONObject(HttpUpload.post(HttpAPI.getUploadAttachmentAPI(activity), fileMap, map));
					if (EntityBuilder.safeInt(object, "error") == StatusCode.SUCCESS) {
						// The token comes from the first entry of the reply's datas array; any
						// error leaves it null, which counts as a failed upload.
						token = EntityBuilder.safeGet(object.getJSONArray("datas").getJSONObject(0), "token");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String uploadToken = token;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the service went away during the upload, nothing is sent and the
						// message is not marked.
						if (messageService == null) {
							return;
						}
						if (!TextUtils.isEmpty(uploadToken)) {
							message.getUpload().setToken(uploadToken);
							messageService.sendImageMessage(uploadToken, message.getValue());
						} else {
							message.setSendStatus(-1);
							messageService.updateSendStatusByTag(message.getValue(), -1);
							showMessages();
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvSend) {
			sendTextMessage();
		} else if (v == tvMore) {
			togglePanel(chatByOtherFragment);
		} else if (v == tvEmoji) {
			togglePanel(emojiconGridFragment);
		}
	}

	/** Shows the panel in the container, or hides it when it is the one showing. */
	private void togglePanel(Fragment panel) {
		// A tap on the button of the panel already showing closes it; the other button swaps its
		// fragment into the same container.
		if (panelLayout.getVisibility() == View.VISIBLE && shownPanel == panel) {
			panelLayout.setVisibility(View.GONE);
			return;
		}
		Utils.hideSoftInput(activity, etContent);
		getSupportFragmentManager().beginTransaction().replace(panelID, panel).commit();
		shownPanel = panel;
		panelLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onChoice(int choice) {
		panelLayout.setVisibility(View.GONE);
		if (choice == 1) {
			capturePicture();
		} else if (choice == 2) {
			chooseFile();
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// With no cursor the selection ends can be -1, so they are clamped to 0; min and max order
		// them for a backward selection, and the emoji replaces the selected text or goes in at
		// the cursor.
		int start = Math.max(etContent.getSelectionStart(), 0);
		int end = Math.max(etContent.getSelectionEnd(), 0);
		etContent.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
	}

	public void capturePicture() {
		// The file is created up front under a random name in external storage so the camera
		// writes into it; a failure to create it is only logged.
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

	public void chooseFile() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, CHOICE_FROM_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture deletes the empty file made in capturePicture.
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == TAKE_PHOTO && picFile != null) {
				picFile.delete();
			}
			return;
		}
		File file = null;
		// A picked image's URI is turned into a path; when no path is found, nothing is sent.
		if (requestCode == CHOICE_FROM_FILE && data != null) {
			String path = FilePathUtils.getPath(activity, data.getData());
			if (path != null) {
				file = new File(path);
			}
		} else if (requestCode == TAKE_PHOTO) {
			file = picFile;
		}
		if (file != null && file.exists()) {
			sendImageMessage(file);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only after a successful bind, stops the request queue, and drops the EventBus
		// registration so later events no longer reach this activity.
		if (isBound) {
			unbindService(connection);
		}
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		EventBus.getDefault().unregister(this);
	}
}
