/*
 * Runs an Android bound service that keeps one socket.io connection for a chat session and keeps a
 * local message store in step with it through IMSQLManager. Socket lifecycle events and incoming
 * "message" payloads become SocketConnectMessage posts on EventBus, each tagged with an integer
 * status the UI reacts to. Outgoing messages are stored locally, emitted, and guarded by a
 * 60-second Timer kept per message tag. A successful ack cancels that timer and overwrites the
 * stored row. If the timer fires first, the row's send status is set to -1 and status 500 is
 * posted. onBind must run before any send, connect or query method, because only onBind creates
 * the socket.
 */
package com.zaldarix.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zaldarix.internet.HttpAPI;
import com.zaldarix.internet.SocketRequestParams;
import com.zaldarix.model.Agent;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.SocketConnectMessage;
import com.zaldarix.model.Upload;
import com.cyvelix.db.IMSQLManager;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Clients reach this instance through MyBinder.getService(). The socket field stays null until
 * onBind has run.
 */
public class MessageService extends BaseService {
	private static final String TAG = "KF5";

	/**
	 * The binding intent's "url" extra, passed unchanged as the socket's handshake query string.
	 */
	private String url;
	private Socket socket;
	//消息发送失败的集合
	private List<String> listFailureTag;
	/**
	 * One pending Timer per message tag. A tag present here means a send is still waiting for its
	 * ack. Only the three synchronized timer methods touch this map, since Timer threads and
	 * socket callback threads both reach it.
	 */
	private TreeMap<String, Timer> timerMap=new TreeMap<>();
	/**
	 * Every UI notification goes out as a SocketConnectMessage on this bus. A few callbacks call
	 * EventBus.getDefault() directly, which returns the same default instance.
	 */
	private EventBus eventBus=EventBus.getDefault();
	/**
	 * Set by reconnectListener. connectListener clears it after posting status 11, and so does
	 * messageListener on any incoming message. Status 11 therefore appears only when a connect
	 * event follows a reconnect before any message arrives.
	 */
	private boolean isReconnect = false;
	public MessageService() {
		// Timer threads and socket threads both change the list.
		listFailureTag = Collections.synchronizedList(new ArrayList<String>());
	}

	/**
	 * The same binder instance is returned from every onBind.
	 */
	private IBinder mBinder = new MyBinder();

	public class MyBinder extends Binder {
		public MessageService getService() {
			return MessageService.this;
		}
	}

	/**
	 * Builds and connects a fresh socket on each onBind. Any exception is printed and the binder
	 * is still returned, so socket can remain null after a failed setup.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		Log.i(TAG, "service onbind");

		try {
			this.url = intent.getStringExtra("url");


				// forceNew makes the client open a new Manager instead of reusing a cached
				// connection to the same host.
				IO.Options options=new IO.Options();
				options.forceNew=true;
				options.query=url;
				socket = IO.socket(HttpAPI.CHAT_API,options);
			socket.on("connect", connectListener);
			socket.on("connect_error",
					connectErrorListener);
			socket.on("connect_timeout",
					timeoutListener);
			socket.on("disconnect",
					disconnectListener);
			socket.on("error", errorListener);
			socket.on("message",
					messageListener);
			socket.on("reconnect",
					reconnectListener);
			socket.on("reconnect_attempt",
					reconnectAttemptListener);
			socket.on("reconnect_error",
					reconnectErrorListener);
			socket.on("reconnect_failed",
					reconnectFailedListener);
			socket.on("reconnecting",
					reconnectingListener);
			// Connecting only after every listener is registered ensures the first connect or
			// connect_error event reaches a handler.
			socket.connect();

			eventBus=EventBus.getDefault();
			// 初始化最后一条消息的id
			IMSQLManager.getLastMessageId(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);

		Log.i(TAG, "service onRebind");
	}

	/**
	 * Returning true makes Android call onRebind, not onBind, for later clients. The existing
	 * socket is then reused rather than rebuilt.
	 */
	@Override
	public boolean onUnbind(Intent intent) {

		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i(TAG, "service create");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i(TAG, "serivice start command");

		// START_STICKY asks the system to recreate the service after it is killed; the restart
		// intent may be null.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "service destroy");
		// The offline notice is emitted while listeners and the connection are still in place, and
		// only then is the socket detached. Timers are cancelled before the store is reset, so no
		// pending timeout writes into it afterwards.
		if (socket != null) {
			sendMessage(SocketRequestParams.getOffLineMessageParams());
			offConnect();
		}
		removeAllTask();
		IMSQLManager.reset(getApplicationContext());
	}

	// 发送消息
	public void sendMessage(Object... object) {
		// A null first ack argument is treated as success, and args[1] then holds the server's
		// JSON copy of the message. That copy's getValue() is the tag the send used. Any non-null
		// first argument is ignored here, so such a message is finally resolved only by its
		// 60-second timer.
		socket.emit("message", object, new Ack() {
			@Override
			public void call(Object... args) {
				if (args[0] == null) {
					// 发送成功
					try {
						Log.i(TAG, args[1].toString());
						JSONObject jsonObject = new JSONObject(
								args[1].toString());
						// 存数据库

						IMMessage message = KFSDKEntityBuilder
								.buildMessage(EntityBuilder.safeObject(jsonObject,
										"message"));
						if (listFailureTag.contains(message.getValue())) {
							listFailureTag.remove(message.getValue());
						}
						// Cancelling here is what stops the pending 60-second task from later
						// marking this message failed.
						removeTimerTask(message.getValue());
						// The stored row with this tag is replaced by the server's version of the
						// message.
						IMSQLManager.updateMessageByTag(getApplicationContext(),
								message.getValue(), message);

						SocketConnectMessage socketConnectMessage=new
								SocketConnectMessage();
						socketConnectMessage.setStatus(1400);
						socketConnectMessage.setObject(message);
						eventBus.post(socketConnectMessage);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

		});
	}

	// 发送消息
		public void sendRequest(Object object, Ack callback) {
			// A plain emit: no timer and no database work. The caller's Ack does all result
			// handling.
			socket.emit("message", object, callback);
		}

	// 更新serviceNotification
	public void updateServiceNotification(String notifiString) {

	};

	/**
	 * Delegates to clearNotification, inherited from BaseService.
	 */
	public void clearNotifications(String tag) {
		clearNotification(tag);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param imMessage
	 * 
	 */
	public void sendTextMessage(IMMessage imMessage) {
		// If the emit came first, a fast ack could try to cancel a timer not yet added
		// (removeTimerTask ignores unknown tags). That timer would then fire and mark a delivered
		// message failed.
		if (imMessage == null) {
			Log.e(TAG, "IMMessage can not be null");
			return;
		}
    //先开启计时器、存到本地，然后发送信息
		//当收到返回消息后移除计时器
		addTimerTask(imMessage.getValue());
		// 存到本地
		IMSQLManager.insertMessage(getApplicationContext(), imMessage);
		sendMessage(SocketRequestParams.getSendMessagesParams(
				imMessage.getMessage(), imMessage.getValue()));
	}
	/**
	 * 消息重发
	 * 
	 * @param imMessage
	 * 
	 */
	public void resendTextMessage(IMMessage imMessage) {
		// Stores nothing and emits before starting the timer. Because addTimerTask skips tags
		// already in timerMap, resending while the first timer is pending keeps the original
		// deadline.
		if (imMessage == null) {
			Log.e(TAG, "IMMessage can not be null");
			return;
		}
    Log.e("KF5", "\u91cd\u53d1\u5904\u4e8e\u53d1\u9001\u72b6\u6001\u7684\u6d88\u606f");
		sendMessage(SocketRequestParams.getSendMessagesParams(
				imMessage.getMessage(), imMessage.getValue()));
    addTimerTask(imMessage.getValue());
	}
	/**
	 * 保存本地图片消息到数据库
	 * 
	 * @param imMessage
	 * 
	 */
	public void saveImageMessageToDB(IMMessage imMessage) {
			IMSQLManager.insertMessage(getApplicationContext(), imMessage);
	}
  public void saveVoiceMessageToDB(IMMessage imMessage) {
		IMSQLManager.insertMessage(getApplicationContext(), imMessage);
	}
	/**
	 * oldMessage must be non-null, since it is dereferenced in the check. The row under voiceTag
	 * is deleted, and oldMessage is re-inserted and timed under its own value. voiceTag itself is
	 * not checked.
	 */
	public void resendVoiceMessage(IMMessage oldMessage,String token,String voiceTag) {
		if (TextUtils.isEmpty(token)|| TextUtils.isEmpty(oldMessage.getValue())) {
			Log.e(TAG, "token or tag can not be null");
			return;
		}
	  IMSQLManager.deleteMessageByTag(getApplicationContext(), voiceTag);
		sendMessage(SocketRequestParams.getSendVoiceUploadParams(
				token, oldMessage.getValue()));
    IMSQLManager.insertMessage(getApplicationContext(), oldMessage);
    addTimerTask(oldMessage.getValue());
	}
	/**
	 * 发送图片消息
	 * 
	 * @param token
	 * @param tag
	 */
	public void sendImageMessage(String token, String tag) {
		// The timer starts before the emit, as in sendTextMessage. The token is then written
		// through updateUploadTokenByTag, which finds the row by tag; this method inserts no row
		// itself.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(tag)) {
			Log.e(TAG, "token or tag can not be null");
			return;
		}
    addTimerTask(tag);
		sendMessage(SocketRequestParams.getSendImageUploadParams(
				token, tag));
    //先发送、再存数据库
		updateUploadTokenByTag(token, tag);
	}

	/**
	 * Unlike sendImageMessage, the timer here starts only after the emit and the token update.
	 */
	public void sendVoiceMessage(String token, String tag) {
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(tag)) {
			Log.e(TAG, "token or tag can not be null");
			return;
		}
		sendMessage(SocketRequestParams.getSendVoiceUploadParams(
				token, tag));
    //先发送、再存数据库
		updateUploadTokenByTag(token, tag);
    addTimerTask(tag);
	}
	/**
	 * The upload is emitted and timed under newMessageTag, and the row under oldMessageTag is
	 * deleted. Only token and oldMessageTag are checked for emptiness.
	 */
	public void resendImageMessage(String token, String oldMessageTag,String newMessageTag) {
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(oldMessageTag)) {
			Log.e(TAG, "token or tag can not be null");
			return;
		}
		addTimerTask(newMessageTag);
		sendMessage(SocketRequestParams.getSendImageUploadParams(
				token, newMessageTag));
    IMSQLManager.deleteMessageByTag(getApplicationContext(), oldMessageTag);
	}
	/**
	 * 发送评价消息
	 * @param rating
	 */
	public void sendRatingRequest(int rating) {
		String ratingParams = SocketRequestParams
				.getRatingParams(rating);
		socket.emit("message", ratingParams, new Ack() {
			@Override
			public void call(Object... args) {
				if (args[0] == null) {
					SocketConnectMessage socketConnectMessage = new
							SocketConnectMessage();
					socketConnectMessage.setStatus(2500);
					EventBus.getDefault().post(socketConnectMessage);
				}
			}
		});
	}

	//删除消息
	public void deleteMessageByTag(String tag){
			IMSQLManager.deleteMessageByTag(getApplicationContext(),tag);
	}
	// 消息重发
	public void resendTextMessage(IMMessage imMessage, String oldMessageTag) {
		if (imMessage == null) {
			Log.e(TAG, "IMMessage can not be null");
			return;
		}
		IMSQLManager.deleteMessageByMarkAndContent(getApplicationContext(),imMessage.getMessage(),oldMessageTag);
    addTimerTask(imMessage.getValue());
		// 存到本地
		IMSQLManager.insertMessage(getApplicationContext(), imMessage);
		sendMessage(SocketRequestParams.getSendMessagesParams(
				imMessage.getMessage(), imMessage.getValue()));
	}

	/**
	 * This and the wrappers below only supply the application context to IMSQLManager; results and
	 * side effects are entirely its own.
	 */
	public long getLastMessageTime() {
		return IMSQLManager.getLastMessageTime(getApplicationContext());
	}

	public void insertMessageToDataBase(IMMessage message) {
		IMSQLManager.insertMessage(getApplicationContext(), message);
	}
  //删除指定的时间
	public void deleteRecentDateByTagAndCreated(String type, long created) {
		IMSQLManager.deleteDateByTypeAndCreated(getApplicationContext(), type, created);
	}

	public List<IMMessage> getLastPagesMessage() {
		return IMSQLManager.getPageMessages(getApplicationContext());
	}

	// 更新消息的发送状态
	public void updateSendStatusByTag(String tag, int sendStatu) {
		IMSQLManager.updateMessageSendStatu(getApplicationContext(), tag,
				sendStatu);
	}

	// 更新
	public void updateUploadTokenByTag(String token, String tag) {
		IMSQLManager.updateUploadTokenByTag(getApplicationContext(), tag, token);
	}
  //添加消息超时的定时器
	private synchronized void addTimerTask(final String tag){
		//如果包含说明是离线的消息或者正在等待消息要返回。
		if (!timerMap.containsKey(tag)){
			// Each pending tag gets its own Timer, and so its own thread. Example: a tag sent at
			// t=0 with no ack by t=60000 ms posts status 500 with the tag, is added to
			// listFailureTag, gets send status -1 and drops its timer. An ack at 30 s would
			// instead cancel it through removeTimerTask.
			final Timer timer=new Timer();
			timerMap.put(tag,timer);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					SocketConnectMessage socketConnectMessage=new
							SocketConnectMessage();
					socketConnectMessage.setStatus(500);
					socketConnectMessage.setObject(tag);
					eventBus.post(socketConnectMessage);
					listFailureTag.add(tag);
					IMSQLManager.updateMessageSendStatu(getApplicationContext(),
							tag, -1);
					// The fired timer is ended and dropped, so a resend under the same tag gets a
					// new one.
					removeTimerTask(tag);

					Log.i("KF5","\u901a\u77e5\u53d1\u9001\u5931\u8d25");
				}
			};
			// One-shot delay in milliseconds; nothing repeats.
			timer.schedule(task,60000);
		}

	}
   //移除消息超时定时器
	private synchronized void removeTimerTask(String tag){
		Log.i("KF5","\u79fb\u9664\u8ba1\u65f6\u5668");
		// Unknown tags are a no-op, so the ack path can call this unconditionally.
		if (timerMap.containsKey(tag)){
			Timer timer=timerMap.get(tag);
			timer.cancel();
			timerMap.remove(tag);
		}

	}
	/**
	 * Cancels every Timer while iterating, then clears the map once. Removing entries inside the
	 * loop would change the key set during iteration.
	 */
	private synchronized void removeAllTask(){
		Iterator iterator=timerMap.keySet().iterator();
		while (iterator.hasNext()){
			String tag= (String) iterator.next();
			Timer timer=timerMap.get(tag);
			timer.cancel();
			Log.i("KF5","\u79fb\u9664\u6240\u6709\u8ba1\u65f6\u5668"+tag);
		}
		timerMap.clear();
	}
	/**
	 * The lifecycle listeners share one pattern: when the event carries an argument, post
	 * SocketConnectMessage(code, first argument). The codes are reconnecting 10, reconnect_failed
	 * 9, reconnect_error 8, reconnect_attempt 7, reconnect 6, error 5, disconnect 4,
	 * connect_timeout 3, connect_error 2 and connect 1.
	 */
	private Emitter.Listener reconnectingListener = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			Log.i("KF5","10");
			if (args!=null&&args.length>0){
				eventBus.post(new SocketConnectMessage(10, args[0]));
			}
		}
	};
	private Emitter.Listener reconnectFailedListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.i("KF5","9");
			if (args!=null&&args.length>0){
				eventBus.post(new SocketConnectMessage(9, args[0]));
			}
		}
	};
	private Emitter.Listener reconnectErrorListener = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			Log.i("KF5","8");
			if (args!=null&&args.length>0){
				eventBus.post(new SocketConnectMessage(8, args[0]));
			}
		}
	};
	
	private Emitter.Listener reconnectAttemptListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.i("KF5","7");
			if (args!=null&&args.length>0){
				eventBus.post(new SocketConnectMessage(7, args[0]));
			}
		}
	};
	
	/**
	 * Posts code 6 before raising isReconnect. connectListener uses the flag to add its extra
	 * status 11 post.
	 */
	private Emitter.Listener reconnectListener = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			Log.i("KF5","6"+"+"+socket.connected());
			if (args!=null&&args.length>0){
				eventBus.post(new SocketConnectMessage(6, args[0]));
			}
			isReconnect = true;
		}
	};
	/**
	 * Parses args[0] as JSON and dispatches on its "value" object. The keys are tested in order
	 * agents, messages, has_online_agent, agent, rating, and only the first match runs. Parse or
	 * field errors are swallowed by the empty catch, so a malformed payload posts nothing.
	 */
	private Emitter.Listener messageListener = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			Log.i("KF5","0");
			if (isReconnect){
			    isReconnect = false;
			}
			//processing the messages from the server.
			if (args!=null&&args.length>0) {
				try {
					JSONObject jsonObject = new JSONObject(args[0].toString());
					JSONObject valueObject=EntityBuilder.safeObject(jsonObject, "value");
					if (valueObject==null){
						return;
					}

					if (valueObject.has("agents")) {
						//客服上下线
						List<Agent> agents= KFSDKEntityBuilder.buildAgents(valueObject);
						SocketConnectMessage socketConnectMessage=new
								SocketConnectMessage();
						socketConnectMessage.setStatus(200);
						socketConnectMessage.setObject(agents);
						eventBus.post(socketConnectMessage);

					} else if (valueObject.has("messages")) {
						//客服消息
						List<IMMessage> messages = KFSDKEntityBuilder
								.buildMessages(valueObject);
						int len = messages.size();
						if (len < 1) {// 容错处理
							return;
						}
						// Each message in the batch is routed by type. Types other than chat.msg,
						// chat.upload and chat.system are neither stored nor posted.
						for (int i = 0; i < len; i++) {
							IMMessage message=messages.get(i);
							if (TextUtils.equals("chat.msg", message.getType())) {
								IMSQLManager.insertMessage(getApplicationContext(), message);

								SocketConnectMessage socketConnectMessage = new
										SocketConnectMessage();
								socketConnectMessage.setStatus(300);
								socketConnectMessage.setObject(message);
								eventBus.post(socketConnectMessage);
							} else if (TextUtils.equals("chat.upload", message.getType())){
                Upload upload=message.getUpload();
                // An upload entry without upload data is skipped; the rest of the batch is handled.
                if (upload == null) {
                  continue;
                }
                String type= upload.getType();
								//图片或则语音消息的处理
								if (Utils.isImage(type)) {
									SocketConnectMessage socketConnectMessage =
											new SocketConnectMessage();
									IMSQLManager.insertMessage(getApplicationContext(), message);
									socketConnectMessage.setStatus(400);
									socketConnectMessage.setObject(message);
									eventBus.post(socketConnectMessage);
								}else {
									message.setMessageType(MessageType.FILE);
									message.setMessage(upload.getName());
									IMSQLManager.insertMessage(getApplicationContext(), message);

									SocketConnectMessage socketConnectMessage = new
											SocketConnectMessage();
									socketConnectMessage.setStatus(300);
									socketConnectMessage.setObject(message);
									eventBus.post(socketConnectMessage);
								}

							} else if (TextUtils.equals("chat.system", message.getType())
									) {//自动回复
								// Unlike the other branches, this posts the whole outer JSON
								// payload rather than the built message, and posts it before the
								// row is stored.
								SocketConnectMessage socketConnectMessage=new SocketConnectMessage();
								socketConnectMessage.setStatus(1700);
								socketConnectMessage.setObject(jsonObject);
								EventBus.getDefault().post(socketConnectMessage);
								IMSQLManager.insertMessage(getApplicationContext(), message);
							}
						}

					} else if (valueObject.has("has_online_agent")) {
						//有无在线客服
						SocketConnectMessage socketConnectMessage=new
								SocketConnectMessage();
						socketConnectMessage.setStatus(800);
						boolean isOnline=EntityBuilder.safeBoolean(valueObject, "has_online_agent");
						socketConnectMessage.setObject(isOnline);
						eventBus.post(socketConnectMessage);
					} else if (valueObject.has("agent")) {
						//返回单个的Agent
						Agent agent = KFSDKEntityBuilder.buildAgent(EntityBuilder.safeObject
                (valueObject, "agent"));
						// An agent with id above 0 posts 900 with the agent. Id 0 or below posts
						// 2200 with no object, and a null agent posts nothing.
						if (agent==null){
							return;
						}else if (agent.getId()>0){
							//客服受理
							SocketConnectMessage socketConnectMessage=new
									SocketConnectMessage();
							socketConnectMessage.setStatus(900);
							socketConnectMessage.setObject(agent);
							eventBus.post(socketConnectMessage);
						}else {
							//客服不受理
							SocketConnectMessage socketConnectMessage=new
									SocketConnectMessage();
							socketConnectMessage.setStatus(2200);
							eventBus.post(socketConnectMessage);
						}

					} else if (valueObject.has("rating")) {
						// The top-level "path" must equal "sdk.push". getString throws when the
						// key is missing, and the outer catch then drops the event silently.
						String path = jsonObject.getString("path");
						if (!TextUtils.isEmpty(path)
								&& TextUtils.equals("sdk.push", path)) {// 客户评价
							SocketConnectMessage socketConnectMessage=new
									SocketConnectMessage();
							socketConnectMessage.setStatus(2400);
							eventBus.post(socketConnectMessage);
						}
					}



				} catch (Exception e) {
				}
			}
			Log.i("KF5", args[0].toString());

		}
	};
	private Emitter.Listener errorListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			// Posts a fixed string as the object, not the error argument the event carried.
			Log.i("KF5",5+args[0].toString());
			if (args!=null&&args.length>0){
				eventBus.post(new SocketConnectMessage(5, "\u672a\u8fde\u63a5"));
			}
		}

	};

	private Emitter.Listener disconnectListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.i("KF5","4");
			if (args!=null&&args.length>0){
				eventBus.post(new SocketConnectMessage(4, args[0]));
			}
		}
	};

	private Emitter.Listener timeoutListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.i("KF5","3");
			if (args!=null&&args.length>0){
				eventBus.post(new SocketConnectMessage(3, args[0]));
			}
		}
	};

	/**
	 * Posts up to three events in order: code 1 with the event argument when one exists, code 11
	 * if a reconnect was flagged, then code 1 again with a fixed string.
	 */
	private Emitter.Listener connectListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.i("KF5","1");
			if (args!=null&&args.length>0){
				eventBus.post(new SocketConnectMessage(1, args[0]));
			}
			if (isReconnect){
				SocketConnectMessage connectMessage=new SocketConnectMessage();
				connectMessage.setStatus(11);
				connectMessage.setObject("\u91cd\u8fde\u6210\u529f");
				eventBus.post(connectMessage);
				isReconnect=false;
			}
			eventBus.post(new SocketConnectMessage(1,"\u8fde\u63a5\u6210\u529f"));
		}
	};

	private Emitter.Listener connectErrorListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.i("KF5","2");
			if (args!=null&&args.length>0) {
				eventBus.post(new SocketConnectMessage(2, args[0]));
			}
		}
	};

  /**
   * Removes exactly the listener instances registered in onBind, then disconnects. off(event, fn)
   * detaches only that function, so these fields must stay the same objects for the whole life of
   * the service.
   */
  public void offConnect() {
    socket.off("connect", connectListener);
    socket.off("connect_error",
        connectErrorListener);
    socket.off("connect_timeout",
        timeoutListener);
    socket.off("disconnect",
        disconnectListener);
    socket.off("error", errorListener);
    socket.off("message",
        messageListener);
    socket.off("reconnect",
        reconnectListener);
    socket.off("reconnect_attempt",
        reconnectAttemptListener);
    socket.off("reconnect_error",
        reconnectErrorListener);
    socket.off("reconnect_failed",
        reconnectFailedListener);
    socket.off("reconnecting",
        reconnectingListener);
    socket.disconnect();
  }



  public boolean isConnected(){
    return socket.connected();
  }
  /**
   * Reconnects the existing socket, reusing its registered listeners; the service builds a new
   * socket only in onBind.
   */
  public void reConnect(){
		socket.connect();
  }

  /**
   * On a successful ack, an agent with id above 0 yields status 700, while a null agent or id 0 or
   * below yields 1000 with a fixed string. A failed ack or a parse error posts nothing.
   */
  public void sendGetAgentsRequest(){
		JSONObject jsonObject=SocketRequestParams.getAgentsAssignParams(null,
				false);
		Ack ack=new Ack() {
			@Override
			public void call(Object... args) {
				if (args!=null&&args.length>0){
					try {
						if (args[0]==null){
							// A reply without an agent object counts as no agent online.
							JSONObject jsonObject=EntityBuilder.safeObject(new JSONObject(args[1].toString()),
									"agent");
							Agent anAgent=KFSDKEntityBuilder.buildAgent(jsonObject);
							if (anAgent==null){
								SocketConnectMessage socketConnectMessage=new
										SocketConnectMessage();
								socketConnectMessage.setStatus(1000);
								socketConnectMessage.setObject("\u6ca1\u6709\u5ba2\u670d\u5728\u7ebf");
								EventBus.getDefault().post(socketConnectMessage);
							}else if (anAgent.getId()>0){
								SocketConnectMessage socketConnectMessage=new
										SocketConnectMessage();
								socketConnectMessage.setStatus(700);
								socketConnectMessage.setObject(anAgent);
								final SocketConnectMessage finalSocketConnectMessage = socketConnectMessage;
								// Status 700 is posted about 200 ms later on a separate Timer
								// thread. The welcome text below is posted at once, so it normally
								// arrives first.
								new Timer().schedule(new TimerTask() {
									@Override
									public void run() {
										EventBus.getDefault().post(finalSocketConnectMessage);
									}
								},200);
								// The welcome text is posted as an incoming TEXT message (status
								// 300) but is never written to the database.
								if (jsonObject.has("welcome_msg")){
									String welcome=jsonObject.getString("welcome_msg");
									IMMessage welcomeMessage = new IMMessage();
									welcomeMessage.setCom(true);
									welcomeMessage.setMessageType(MessageType.TEXT);
									welcomeMessage.setMessage(welcome);
									socketConnectMessage=new
											SocketConnectMessage();
									socketConnectMessage.setStatus(300);
									socketConnectMessage.setObject(welcomeMessage);
									EventBus.getDefault().post(socketConnectMessage);
								}
							}else {
								SocketConnectMessage socketConnectMessage=new
										SocketConnectMessage();
								socketConnectMessage.setStatus(1000);
								socketConnectMessage.setObject("\u6ca1\u6709\u5ba2\u670d\u5728\u7ebf");
								EventBus.getDefault().post(socketConnectMessage);
							}



						}
					} catch (Exception e) {
					}
				}
			}
		};
		sendRequest(jsonObject, ack);
  }

	/**
	 * Asks for the latest messages and writes every non-null one whose id is not already stored.
	 * Upload entries are skipped when they lack upload data or have type "amr". Nothing is posted
	 * on EventBus, so results reach only the database.
	 */
	public void sendSynchronizationMessagesRequest() {
		Ack callback = new Ack() {

			@Override
			public void call(Object... args) {
				if (args != null && args.length > 0) {
					try {
						if (args[0] == null) {
							JSONObject jsonObject = new JSONObject(
									args[1].toString());
							List<IMMessage> imMessages = KFSDKEntityBuilder
									.buildHistoryMessages(jsonObject);
							if (imMessages == null) {
								return;
							}
							int len = imMessages.size();
							for (int i = 0; i < len; i++) {
								IMMessage imMessage = imMessages.get(i);
							if (imMessage == null) {
								continue;
							}
						if (TextUtils.equals("chat.upload", imMessage.getType())) {
							Upload upload = imMessage.getUpload();
							// An upload entry with no upload data is skipped; the rest of the batch
							// is still stored.
							if (upload == null) {
								continue;
							}
							// 丢弃语音文件
							if (TextUtils.equals("amr", upload.getType())) {
								continue;
							}

							boolean isContain = IMSQLManager
									.isContainThisMessage(
											getApplicationContext(),
											imMessage.getId());
							if (isContain) {
								continue;
							}
							IMSQLManager.insertMessage(
									getApplicationContext(), imMessage);

						} else {
							boolean isContain = IMSQLManager
									.isContainThisMessage(
											getApplicationContext(),
											imMessage.getId());
							if (isContain) {
								continue;
							}
							IMSQLManager.insertMessage(
									getApplicationContext(), imMessage);
						}

					}

				}
			} catch (Exception e) {

			}

		}

		}
	};
		sendRequest(SocketRequestParams.getLatestMessagesParams(), callback);
}

	// 获取历史消息记录
	public void sendGetHistoryMessageRequest() {
		Ack callback = new Ack() {

			@Override
			public void call(Object... args) {
				if (args != null && args.length > 0) {
					try {
						if (args[0] != null) {
							return;
						}
						JSONObject jsonObject = new JSONObject(
								args[1].toString());
						List<IMMessage> imMessages = KFSDKEntityBuilder
								.buildHistoryMessages(jsonObject);
						if (imMessages == null) {
							return;
						}
						int len = imMessages.size();
						for (int i = 0; i < len; i++) {
							IMMessage imMessage = imMessages.get(i);
							if (imMessage == null) {
								continue;
							}
							boolean isContain = IMSQLManager
									.isContainThisMessage(
											getApplicationContext(),
											imMessage.getId());
							if (isContain) {
								continue;
							}
							IMSQLManager.insertMessage(
									getApplicationContext(), imMessage);
						}

					} catch (Exception e) {

					}

				}

			}

		};

		sendRequest(SocketRequestParams.getHistoryMessagesParams(-1,
				"desc", 30), callback);
	};


}
