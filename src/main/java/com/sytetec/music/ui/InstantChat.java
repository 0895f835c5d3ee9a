/*
 * Runs a chat screen with one contact. It shows the message list, sends text, image and gift
 * messages through InstantMessageManager, and updates their delivery state as broadcasts arrive.
 * The messages list is the one MessageAdapter was built with, and rows are found again through
 * view tags equal to message ids. onCreate builds the views and adapter. The first onResume reads
 * the conversation extra, and each onResume with a contact registers ChatReceiver and
 * ReconnectReceiver and reloads history, which onPause undoes. sessionStatus and sessionStartTime
 * drive a ConversationTimer cached per contact, and pendingImageMsgId ties a pressed image to its
 * preview and ImageCountdown.
 */
package com.sytetec.music.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.adapter.MessageAdapter;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.instant.callback.ChannelCache;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.instant.callback.InstantSessionCache;
import com.sytetec.music.instant.callback.MessageCache;
import com.sytetec.music.instant.callback.NetworkUtil;
import com.sytetec.music.instant.timer.ConversationTimer;
import com.sytetec.music.instant.timer.ImageCountdown;
import com.sytetec.music.instant.widget.InstantChatListView;
import com.sytetec.music.model.MContact;
import com.sytetec.music.model.MConversation;
import com.sytetec.music.model.MMessage;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.popup.PresentPopupWindow;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.roundprogressbar.RoundProgressBar;
import com.sytetec.widget.scollviewpager.CustomScrollDownLoadLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantChat extends BaseActivity implements TextWatcher, View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		MessageAdapter.MessageActionListener, MessageAdapter.HoldCallback, ConversationTimer.TimerListener,
		ImageCountdown.ImageCountdownListener, InstantChatListView.OnInstantChatTouchListener,
		PresentPopupWindow.OnGiftSentDetailListener, CustomScrollDownLoadLayout.OnLoadMoreListioner {
	private static final String logTag = InstantChat.class.getSimpleName();
	private View loadMoreView;
	CustomScrollDownLoadLayout loadMoreLayout;
	TextView waitingText;
	private LinearLayout chatListLayout;
	private EditText contentEdit;
	private Button sendButton;
	ProgressBar timeProgress;
	InstantChatListView messageList;
	private ImageButton imageButton;
	private ImageButton giftButton;
	List<MMessage> messages;
	MessageAdapter adapter;
	private MConversation conversation;
	private RoundProgressBar imageProgress;
	private View imagePreviewWrap;
	ImageView imagePreview;
	private TextView prohibitedTips;
	/**
	 * Guards onLoadMore against re-entry; it is set and cleared within the same synchronous call.
	 */
	private boolean loadingMore = false;
	private ConversationTimer chatSession;
	/**
	 * Id of the image message whose preview is armed. onAction sets it; onEffectiveTouchUp and
	 * onExpire reset it to "". startImageCountDown uses it as the ChannelCache key.
	 */
	private String pendingImageMsgId;
	/**
	 * URL or absolute file path of the armed preview, as given to onAction; onEffectiveTouchDown
	 * needs it non-empty before it shows the preview.
	 */
	private String previewImageUrl;
	/**
	 * True when onAction was given a local image; onEffectiveTouchDown then hides the countdown
	 * ring.
	 */
	private boolean previewLocal;
	private InputMethodManager inputMethodManager;
	/**
	 * Makes the adapter attach in onWindowFocusChanged happen once per activity instance.
	 */
	private boolean windowFocusHandled = false;
	MContact contact;
	/**
	 * Starts from the conversation extra and is overwritten by session broadcasts. It is passed to
	 * createTextMessage and createImageMessage, and updateChatSession hands it to the timer as its
	 * duration.
	 */
	private int sessionStatus;
	PresentPopupWindow sessionHelper;
	/**
	 * Stays zero until a session broadcast supplies a start time; updateChatSession copies it into
	 * the timer.
	 */
	private long sessionStartTime;
	ChatReceiver chatReceiver;
	ReconnectReceiver reconnectReceiver;
	String unusedText;
	/**
	 * Makes the intent-reading setup in onResume run only on the first resume.
	 */
	private boolean initialized;
	/**
	 * Time of the last send attempt in milliseconds; zero means no attempt yet, which trySendText
	 * always lets through.
	 */
	long lastSendTime = 0;
	/**
	 * Set before the expired dialog is built, so showExpiredDialog acts at most once per activity
	 * instance.
	 */
	boolean expiredDialogShown = false;
	int requestCode = 1001;
	Handler handler = new InstantChatHandler(this);
	static final int MSG_HISTORY = 1;

	/**
	 * The list stays without an adapter until the window first gains focus; only then is it
	 * hidden, given the adapter, and a scroll to the newest row posted to its message queue.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !this.windowFocusHandled) {
			this.windowFocusHandled = true;
			this.messageList.setVisibility(View.INVISIBLE);
			this.messageList.setAdapter(this.adapter);
			// post defers the runnable to a later turn of the UI thread, after this callback has
			// returned.
			this.messageList.post(new ScrollToLatestRunnable(this));
		}
	}

	/**
	 * History is loaded on a new LoadHistoryThread, off the UI thread. Callers clear messages
	 * first, so the load refills the list instead of appending to it.
	 */
	private void startLoadMessages() {
		new LoadHistoryThread(this).start();
	}

	/**
	 * Runs when ChatReceiver gets the message-list-done broadcast; the reload happens on a new
	 * ReloadMessagesThread.
	 */
	private void onMessageListLoaded() {
		new ReloadMessagesThread(this).start();
	}

	/**
	 * The manager builds the message from the contact id, the current sessionStatus and the raw,
	 * untrimmed text. On a null result nothing is added and the text stays in the box. Otherwise
	 * the message is appended and selected, the box is cleared, and the network check runs last so
	 * a message added without a connection is caught at once.
	 */
	private void sendTypedText() {
		String textValue = contentEdit.getText().toString();
		MMessage message = InstantMessageManager.getInstance().createTextMessage(contact.getUserId(), sessionStatus,
				textValue);
		if (message != null) {
			message.setContact(contact);
			messages.add(message);
			messageList.setSelection(messages.size() - 1);
			contentEdit.setText("");
			adapter.notifyDataSetChanged();
			markUnsentMessagesFailed();
		}
	}

	/**
	 * Does nothing while a network is connected. Otherwise it shows a toast and walks every
	 * message with status 2. Each gets the fail icon if its row is on screen and is deleted from
	 * MessageCache. It stays in messages with its status unchanged.
	 */
	private void markUnsentMessagesFailed() {
		if (!NetworkUtil.hasConnectedNetwork(this)) {
			CustomToast.createToast(this, R.string.instant_not_network_tosend, Toast.LENGTH_SHORT).show();
			if (this.messages != null) {
				for (MMessage message : this.messages) {
					// messages still in the sending state are marked as failed
					if (message.getStatus() == 2) {
						// The id tag sits on a child view inside the row, so its parent is the row
						// view the adapter expects.
						View view = messageList.findViewWithTag(message.getMsgId());
						if (view != null) {
							View itemView = (View) view.getParent();
							adapter.showFailIcon(itemView);
						}
						MessageCache.getInstance().deleteMessage(message);
					}
				}
			}
		}
	}

	/**
	 * A draft that is null, empty or only whitespace leaves the box untouched; any other draft is
	 * restored exactly as stored, untrimmed.
	 */
	private void restoreDraft() {
		String draft = InstantMessageManager.getInstance().getUnsentRecord(contact.getUserId());
		if (draft != null && !TextUtils.isEmpty(draft.trim())) {
			contentEdit.setText(draft);
		}
	}

	/**
	 * An already blocked contact gets the UNBLOCK action offered and any other contact gets BLOCK.
	 * ChatReceiver flips it again when a block or unblock finishes.
	 */
	private void updateBlockState() {
		if (InstantMessageManager.getInstance().isBlocked(this.contact.getUserId())) {
			this.setBlockAction(BaseActivity.BlockAction.UNBLOCK);
		} else {
			this.setBlockAction(BaseActivity.BlockAction.BLOCK);
		}
	}

	/**
	 * A dismiss is handled by ChatDismissListener. The dialog cannot be closed by touching
	 * outside, so it ends only through its button or back.
	 */
	private void showExpiredDialog() {
		if (!this.expiredDialogShown) {
			this.expiredDialogShown = true;
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.instant_expired))
					.setPositiveButton(getResources().getString(R.string.instant_close), null).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setOnDismissListener(new ChatDismissListener(this));
			// When the activity is finishing the dialog is never shown, but the flag is already
			// set, so later expiries will not try again.
			if (!this.isFinishing()) {
				alertDialog.show();
				this.registerDialog(alertDialog);
			}
		}
	}

	/**
	 * Does nothing while pendingImageMsgId is empty. If ChannelCache already holds a countdown for
	 * that id, only its listener is pointed at this activity, so a running countdown keeps its
	 * progress. Otherwise a new one is built from the stored message, cached under the id and
	 * started. If the message is not found, no countdown is created.
	 */
	final void startImageCountDown() {
		if (!TextUtils.isEmpty(this.pendingImageMsgId)) {
			if (ChannelCache.getInstance().containsChannel(this.pendingImageMsgId)) {
				ImageCountdown countdown = ChannelCache.getInstance().getChannel(this.pendingImageMsgId);
				if (countdown != null) {
					Logger.logDebug(this.logTag, "ImageCountDownTimer had exist!!!!!!");
					countdown.setListener(this);
				}
			} else {
				MMessage messageObj = InstantMessageManager.getInstance().getMessage(this.pendingImageMsgId);
				if (messageObj != null) {
					ImageCountdown countdown = new ImageCountdown(messageObj);
					countdown.setListener(this);
					ChannelCache.getInstance().putChannel(this.pendingImageMsgId, countdown);
					countdown.start();
					Logger.logDebug(this.logTag, "ImageCountDownTimer no exist!!!!!!");
				}
			}
		}
	}

	/**
	 * Listens for the reconnect message-list action and for the expired-session action suffixed
	 * with the contact id. With no contact the filter is empty and nothing is received.
	 */
	private void registerReconnectReceiver() {
		this.reconnectReceiver = new ReconnectReceiver();
		IntentFilter intentFilter = new IntentFilter();
		if (this.contact != null) {
			intentFilter.addAction("com.sytetec.music.instant.br.websocketreconnectexpiredsession"
					+ this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.websocketreconnectmessagelist");
		}
		this.registerAppReceiver(this.reconnectReceiver, intentFilter);
	}

	/**
	 * From API 33 the three-argument form is used with RECEIVER_NOT_EXPORTED, so only broadcasts
	 * sent from within this app reach the receiver.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Does nothing without a contact. When this activity holds no timer yet, it takes the one
	 * cached under the contact id or creates, configures and caches a new one. Either way the
	 * timer gets sessionStatus as its duration, this activity as listener, and sessionStartTime.
	 * When a timer is already held, only duration and start time are refreshed; its listener is
	 * left as it is.
	 */
	private void updateChatSession() {
		if (this.contact != null) {
			if (this.chatSession == null) {
				if (InstantSessionCache.getInstance().containsSession(this.contact.getUserId())) {
					this.chatSession = InstantSessionCache.getInstance().getSession(this.contact.getUserId());
					if (this.chatSession != null) {
						this.chatSession.setDuration(this.sessionStatus);
						this.chatSession.setListener(this);
						this.chatSession.setStartTime(this.sessionStartTime);
					}
				} else {
					this.chatSession = new ConversationTimer(this.conversation);
					if (this.chatSession != null) {
						this.chatSession.setDuration(this.sessionStatus);
						this.chatSession.setListener(this);
						this.chatSession.setStartTime(this.sessionStartTime);
						InstantSessionCache.getInstance().putSession(this.contact.getUserId(), this.chatSession);
					}
				}
			} else {
				this.chatSession.setDuration(this.sessionStatus);
				this.chatSession.setStartTime(this.sessionStartTime);
			}
		}
	}

	/**
	 * An empty or null URL is ignored. Otherwise this follows the text path with
	 * createImageMessage, except that the adapter is notified before the new last row is selected.
	 */
	void sendMessage(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			MMessage message = InstantMessageManager.getInstance().createImageMessage(this.contact.getUserId(),
					this.sessionStatus, imageUrl);
			if (message != null) {
				message.setContact(this.contact);
				this.messages.add(message);
				this.adapter.notifyDataSetChanged();
				this.messageList.setSelection(this.messages.size() - 1);
				this.markUnsentMessagesFailed();
			}
		}
	}

	/**
	 * Both directions act only while isActive reports true. SHOW_FORCED opens the keyboard on the
	 * content box, and HIDE_NOT_ALWAYS hides it using the box's window token.
	 */
	private void toggleKeyboard(boolean show) {
		boolean active = inputMethodManager.isActive();
		if (show) {
			if (active) {
				inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
			}
		} else if (active) {
			inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void registerChatReceiver() {
		this.chatReceiver = new ChatReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Every action except the open-chat push, the message list and the session status carries
		// the contact id as a suffix, so each screen only hears its own contact. With no contact
		// the filter stays empty and the receiver gets nothing.
		if (this.contact != null) {
			intentFilter.addAction("com.sytetec.music.instant.br.createsessiondone" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.createsessionerror" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.blockuserdone" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.blockusererror" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.unblockuserdone" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.unblockusererror" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.wspush.newdelivermsg" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.sendmessagedone" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.sendmessagewaiting" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.sendmessageerror" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.wspush.sessionstatus" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.wspush.openchatmessage");
			intentFilter.addAction("com.sytetec.music.instant.br.uploadimagemessageprogress"
					+ this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.reporthadreaddone" + this.contact.getUserId());
			intentFilter.addAction("com.sytetec.music.instant.br.getmessagelistdone");
			intentFilter.addAction("com.sytetec.music.instant.br.sessionstatuschange");
			// Priority orders receivers only for ordered broadcasts. It matters here because
			// ChatReceiver aborts the open-chat push, which then stops receivers registered at
			// lower priority.
			intentFilter.setPriority(200);
		}
		this.registerAppReceiver(this.chatReceiver, intentFilter);
	}

	/**
	 * Any click, including one on the chat list layout, hides the prohibited tips first. Send
	 * trims the text and shows a toast when nothing is left; otherwise it goes through the
	 * throttle in trySendText.
	 */
	@Override
	public void onClick(View clickView) {
		prohibitedTips.setVisibility(View.GONE);
		if (clickView.getId() == R.id.btn_chat_send) {
			EventTracker.getInstance().trackEventInApp("TouchChatSendText");
			String content = contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				CustomToast.createToast(this, R.string.instant_content_null, Toast.LENGTH_SHORT).show();
			} else {
				trySendText();
			}
		} else if (clickView.getId() == R.id.btn_chat_gift) {
			toggleKeyboard(false);
			// The refresh runnable runs 500 ms after the keyboard hide request, on a new Handler
			// bound to the main thread.
			new Handler().postDelayed(new InstantChatRefreshRunnable(this), 500L);
		} else if (clickView.getId() == R.id.ibtn_chat_image) {
			EventTracker.getInstance().trackEventInApp("TouchChatSendImg");
			this.toggleKeyboard(false);
			this.showImageChooser();
		}
	}

	/**
	 * Offers the entries of R.array.image_choose; ImageSourceDialogListener handles the pick.
	 * Touching outside the list cancels it.
	 */
	private void showImageChooser() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setItems(getResources().getStringArray(R.array.image_choose), new ImageSourceDialogListener(this))
				.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		this.registerDialog(alertDialog);
	}

	/**
	 * A touch on the message list hides the tips and the keyboard.
	 */
	@Override
	public void onTouchDown() {
		this.prohibitedTips.setVisibility(View.GONE);
		this.toggleKeyboard(false);
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}

	/**
	 * Only the trimmed length counts, so a box with only spaces still shows the image button and
	 * hides send.
	 */
	@Override
	public void afterTextChanged(Editable text) {
		if (contentEdit.getText().toString().trim().length() > 0) {
			this.imageButton.setVisibility(View.GONE);
			this.sendButton.setVisibility(View.VISIBLE);
		} else {
			this.sendButton.setVisibility(View.GONE);
			this.imageButton.setVisibility(View.VISIBLE);
		}
	}

	// ignores repeated sends within one second of the last attempt
	public synchronized void trySendText() {
		// lastSendTime is updated even on a skipped attempt, so steady tapping keeps being
		// blocked. Taps at 0 ms, 800, 1700 and 2800: the first sends, 800 and 1700 are each within
		// 1000 ms of the previous attempt and are skipped, and 2800 sends.
		if (this.lastSendTime == 0 || (System.currentTimeMillis() - this.lastSendTime) > 1000) {
			this.sendTypedText();
		}
		this.lastSendTime = System.currentTimeMillis();
	}

	/**
	 * resultCode is not checked. Request 1 hands the result intent to ChatImageIntentTask and
	 * request 2 runs ChatImageFileTask without it, both 500 ms later. Other request codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			new Handler().postDelayed(new ChatImageIntentTask(this, data), 500L);
		} else if (requestCode == 2) {
			new Handler().postDelayed(new ChatImageFileTask(this), 500L);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instantchat);

		loadMoreLayout = (CustomScrollDownLoadLayout) findViewById(R.id.layout_chat_message);
		giftButton = (ImageButton) findViewById(R.id.btn_chat_gift);
		sendButton = (Button) findViewById(R.id.btn_chat_send);
		timeProgress = (ProgressBar) findViewById(R.id.pb_chat_time);
		imageButton = (ImageButton) findViewById(R.id.ibtn_chat_image);
		contentEdit = (EditText) findViewById(R.id.et_chat_content);
		waitingText = (TextView) findViewById(R.id.tv_chat_waiting);
		messageList = (InstantChatListView) findViewById(R.id.lv_chat_message);
		loadMoreView = findViewById(R.id.layout_loadmore);
		imagePreview = (ImageView) findViewById(R.id.iv_chat_imagepre);
		imagePreviewWrap = findViewById(R.id.layout_imagepre_wrap);
		imageProgress = (RoundProgressBar) imagePreviewWrap.findViewById(R.id.rpb_chat_time);
		prohibitedTips = (TextView) findViewById(R.id.layout_prohibited_tips);
		chatListLayout = (LinearLayout) findViewById(R.id.layout_chat_list);

		giftButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		contentEdit.addTextChangedListener(this);
		loadMoreLayout.setOnLoadMoreListioner(this);
		chatListLayout.setOnClickListener(this);

		messages = new ArrayList<MMessage>();
		// The adapter keeps this same list, so later adds, removes and clears on messages show up
		// at the next notifyDataSetChanged.
		adapter = new MessageAdapter(this, messages, this, messageList, this);

		messageList.setOnItemClickListener(this);
		messageList.setOnItemLongClickListener(this);
		// The list starts in normal transcript mode; onScrollStateChanged switches to
		// always-scroll when the user settles at the bottom.
		messageList.setStackFromBottom(false);
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		sessionHelper = new PresentPopupWindow(this);
		sessionHelper.setDetailListener(this);
		messageList.setOnInstantChatTouchListener(this);

		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Paired with setEnabled(false) in onDestroy.
		InstantMessageManager.getInstance().setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		// A non-empty trimmed draft is saved as the contact's unsent record; otherwise the stored
		// one is deleted.
		String draft = this.contentEdit.getText().toString().trim();
		if (this.contact != null) {
			if (!TextUtils.isEmpty(draft)) {
				InstantMessageManager.getInstance().saveUnsentRecord(this.contact.getUserId(), draft);
			} else {
				InstantMessageManager.getInstance().deleteUnsentRecord(this.contact.getUserId());
			}
			// Marks the contact's messages as read by the sender whenever a contact exists,
			// whether or not a draft was saved.
			InstantMessageManager.getInstance().markSenderRead(this.contact.getUserId());
		}
		InstantMessageManager.getInstance().setEnabled(false);
		super.onDestroy();
	}

	/**
	 * Taps on rows are ignored here.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Returning true consumes the long press, so the list fires no item click after it.
		return true;
	}

	/**
	 * The loading dialog stays up until ChatReceiver gets the block done or error broadcast for
	 * this contact and dismisses it.
	 */
	@Override
	public void onBlockUser() {
		LoadingDialog.show(this, this.getResources().getString(R.string.instant_block_waitting));
		InstantMessageManager.getInstance().blockUser(this.contact.getUserId());
	}

	@Override
	public void onUnblockUser() {
		// Same pattern as blocking; the unblock done or error broadcast dismisses the dialog.
		LoadingDialog.show(this, this.getResources().getString(R.string.instant_block_waitting));
		InstantMessageManager.getInstance().unblockUser(this.contact.getUserId());
	}

	/**
	 * Fetches messages older than the first one in the list, using its createdTs, or 0 when the
	 * list is empty. Twenty or more results mark more as available; fewer mark the end. For
	 * example, 20 returned gives setHasMore(true) and 7 gives false. Each result is inserted at
	 * index 0 in turn, so a returned [a, b, c] ends up as c, b, a ahead of the existing rows.
	 */
	@Override
	public void onLoadMore() {
		if (!this.loadingMore) {
			this.loadingMore = true;
			long fromTime = 0;
			if (this.messages.size() > 0) {
				fromTime = this.messages.get(0).getCreatedTs();
			}

			List<MMessage> olderMessages = InstantMessageManager.getInstance().listMessages(contact.getUserId(),
					fromTime);
			if (olderMessages.size() >= 20) {
				this.loadMoreLayout.setHasMore(true);
			} else {
				this.loadMoreLayout.setHasMore(false);
			}

			if (olderMessages.size() > 0) {
				for (MMessage msg : olderMessages) {
					this.messages.add(0, msg);
				}
				adapter.notifyDataSetChanged();
			} else {
				// Completion is signalled to the layout only when nothing came back.
				this.loadMoreLayout.setLoadMoreComplete();
			}
			this.loadingMore = false;
		}
	}

	/**
	 * Undoes the registrations from onResume. The catch swallows the exception unregisterReceiver
	 * throws for a receiver that is not registered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (this.contact != null) {
			try {
				this.unregisterReceiver(this.chatReceiver);
				this.unregisterReceiver(this.reconnectReceiver);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!this.initialized) {
			this.initialized = true;
			this.setBackEnabled(true);
			// The intent must carry the "conversation" extra; everything below reads it.
			conversation = getIntent().getParcelableExtra("conversation");
			sessionStatus = conversation.getSessionStatus();
			// A status of 2 is treated as 0 while the user's VIP is active.
			if (sessionStatus == 2 && UserManager.getInstance().isVipActive()) {
				sessionStatus = 0;
			}
			Logger.logError(logTag, "sessionStatus:" + sessionStatus);
			contact = conversation.getContact();
			if (contact != null) {
				// The gift popup's owner is a JSON object holding only the contact id.
				JSONObject userInfo = new JSONObject();
				try {
					userInfo.put("id", contact.getUserId());
					sessionHelper.setOwner(userInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (!TextUtils.isEmpty(contact.getFirstName())) {
					this.setTitleText(contact.getFirstName());
				} else {
					this.setTitleText(contact.getUsername());
				}
				this.restoreDraft();
				this.updateBlockState();
				// The session timer is set up here only for status 1; other statuses wait for a
				// session broadcast.
				if (sessionStatus == 1) {
					this.updateChatSession();
				}
			}
		}

		// Runs on every resume, not just the first. It re-registers both receivers, clears and
		// reloads history, and broadcasts a conversation change.
		if (this.contact != null) {
			try {
				this.registerChatReceiver();
				this.registerReconnectReceiver();
			} catch (Exception e) {
			}

			if (this.messages != null) {
				this.messages.clear();
				this.startLoadMessages();
			}

			InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange", null);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// keep following new messages only while the list sits at its bottom
			if (this.messageList.getLastVisiblePosition() == this.messageList.getCount() - 1) {
				this.messageList.setStackFromBottom(true);
				this.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				break;
			}
			this.messageList.setStackFromBottom(false);
			this.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			break;
		default:
			break;
		}
	}

	/**
	 * owner must contain "name", or getString throws a JSONException, which is caught and printed
	 * before anything is added. A non-null promoter object becomes an MMessage that is appended
	 * and selected like a sent text.
	 */
	@Override
	public void onGiftSentDetail(JSONObject owner, JSONObject promoter, JSONObject recevier) {
		Logger.logDebug(logTag, "onSendPresentFinish:" + owner.toString());
		try {
			EventTracker.getInstance().trackSendPresent(owner.getString("name"), "chat");
			if (promoter != null) {
				MMessage msg = new MMessage(promoter);
				if (msg != null) {
					msg.setContact(contact);
					messages.add(msg);
					adapter.notifyDataSetChanged();
					messageList.setSelection(messages.size() - 1);

					markUnsentMessagesFailed();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onComplete() {
		// A completion from a listener reruns the network check on pending messages.
		markUnsentMessagesFailed();
	}

	@Override
	public void onTick3(int timerId, String timeFormat) {
		Logger.logError(this.logTag, "onConversationTiming: " + timerId + " timeFormat:" + timeFormat);
		// The progress update runs on the UI thread through runOnUiThread, since views may only be
		// changed there.
		this.runOnUiThread(new InstantChatProgressRunnable(this, timerId, timeFormat));
	}

	@Override
	public void onClosed(MConversation converation) {
		Logger.logError(this.logTag, "onConversationWaiting!!!!!!!!!!");
		this.runOnUiThread(new InstantChatWaitingRunnable(this));
	}

	/**
	 * Resets the waiting label and the time bar to 0 and drops the cached timer for this contact.
	 * The held chatSession field is not cleared. Then it shows the expired dialog, which appears
	 * at most once.
	 */
	@Override
	public void onExpired(MConversation converation) {
		Logger.logError(this.logTag, "onConversationTimeEnd!!!!!!!!!!");
		waitingText.setText(getString(R.string.instant_waitting));
		waitingText.setTextColor(this.getResources().getColor(R.color.text_black_second));
		this.timeProgress.setProgress(0);
		if (this.contact != null) {
			InstantSessionCache.getInstance().removeSession(this.contact.getUserId());
		}
		this.showExpiredDialog();
	}

	@Override
	public void onTick2(long duration) {
		Logger.logDebug(this.logTag, "!!!!!!--->OnImageTimerListener onTiming:" + duration);
		// The remaining duration is truncated to an int for the ring's progress.
		this.imageProgress.setProgress(Long.valueOf(duration).intValue());
	}

	@Override
	public void onExpire(MMessage message) {
		Logger.logDebug(this.logTag, "!!!!!!--->OnImageTimerListener onTimeEnd!!!");
		// The ring goes back to 10, the same value onEffectiveTouchDown and onEffectiveTouchUp
		// use.
		this.imageProgress.setProgress(10);
		this.imagePreviewWrap.setVisibility(View.GONE);
		this.imagePreview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.pic_task_default));
		ChannelCache.getInstance().removeChannel(this.pendingImageMsgId);
		// When the message's isSend is 2 and its row is on screen, the adapter animates the row
		// with animateReceive.
		if (message != null && message.getIsSend() == 2) {
			View view = this.messageList.findViewWithTag(this.pendingImageMsgId);
			if (view != null) {
				View parent = (View) view.getParent();
				this.adapter.animateReceive(parent, message);
			}
		}
		// Clearing the id keeps onEffectiveTouchDown from reopening the preview for this message.
		this.pendingImageMsgId = "";
		this.adapter.setCountdownVisible(true);
		// The countdown is dropped from ChannelCache under both the armed id, above, and the
		// message's own id.
		ChannelCache.getInstance().removeChannel(message.getMsgId());
	}

	@Override
	public void onAction(String messageId, String preview_imgUrl, boolean preview_local) {
		this.messageList.setIsEffective(true);
		this.pendingImageMsgId = messageId;
		this.previewImageUrl = preview_imgUrl;
		this.previewLocal = preview_local;
		Logger.logError(this.logTag, "----++++++++++++-------->preview_imgUrl:" + this.previewImageUrl);
		if (!TextUtils.isEmpty(this.previewImageUrl)) {
			if (this.previewImageUrl.startsWith("http://")) {
				ImageUtil.get(this).getImageLargeBitmap(this.previewImageUrl,
						new InstantChatImageListener(this, preview_local));
			} else if (this.previewImageUrl.startsWith("/")) {
				try {
					// A failure while decoding the local file is swallowed, and the preview keeps
					// whatever image it had.
					this.imagePreview.setImageURI(Uri.fromFile(new File(this.previewImageUrl)));
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onEffectiveTouchDown() {
		// The preview shows only after onAction has set both the id and the URL. Local files
		// get no countdown ring.
		if (!TextUtils.isEmpty(this.pendingImageMsgId) && !TextUtils.isEmpty(this.previewImageUrl)) {
			this.imagePreviewWrap.setVisibility(View.VISIBLE);
			if (this.previewLocal) {
				this.imageProgress.setVisibility(View.GONE);
			} else {
				this.imageProgress.setVisibility(View.VISIBLE);
				// The remote preview's ring starts at 10.
				this.imageProgress.setProgress(10);
			}
		}
	}

	@Override
	public void onEffectiveTouchUp() {
		// Disarms everything onAction and onEffectiveTouchDown set up: it hides the preview,
		// restores the placeholder bitmap, resets the ring and clears the armed id so a new
		// touch-down shows nothing.
		this.messageList.setIsEffective(false);
		this.imagePreviewWrap.setVisibility(View.GONE);
		this.imageProgress.setProgress(10);
		this.imagePreview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.pic_task_default));
		this.pendingImageMsgId = "";
		this.adapter.setCountdownVisible(true);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Handles every chat broadcast registered in registerChatReceiver for this contact. A first
	 * if-chain handles the three unsuffixed actions. Then the contact id is removed from the
	 * action and a second chain handles the suffixed ones. Both chains run for each accepted
	 * broadcast.
	 */
	public class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.logDebug(logTag, "ChatReceiver action:" + action);
			// actions are suffixed with the contact id, except the open-chat push, list and status
			if (contact != null && contact.getUserId() != null && action != null
					&& (action.endsWith(contact.getUserId())
							|| action.equals("com.sytetec.music.instant.br.wspush.openchatmessage")
							|| action.equals("com.sytetec.music.instant.br.getmessagelistdone")
							|| action.equals("com.sytetec.music.instant.br.sessionstatuschange"))) {
				if ("com.sytetec.music.instant.br.wspush.openchatmessage".equals(action)) {
					// The open-chat push is consumed here so lower-priority receivers of the
					// ordered broadcast do not get it.
					this.abortBroadcast();
					String message_id = intent.getStringExtra("msgId");
					MMessage message = InstantMessageManager.getInstance().getMessage(message_id);
					// Only for an isSend of 1: a visible row is animated through animateSend.
					// Otherwise the message is removed from the list by id and deleted through the
					// manager, and any exception there is swallowed.
					if (message != null && message.getIsSend() == 1) {
						View view = messageList.findViewWithTag(message_id);
						Logger.logError(logTag, "------show deleteSenderImageMessage-----------");
						if (view != null) {
							View parent2 = (View) view.getParent();
							adapter.animateSend(parent2, message);
						} else {
							try {
								for (int i = 0; i < messages.size(); i++) {
									MMessage cMessage = messages.get(i);
									if (cMessage.getMsgId().equals(message.getMsgId())) {
										messages.remove(cMessage);
										break;
									}
								}
								InstantMessageManager.getInstance().deleteMessage(message);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
					}
				} else if ("com.sytetec.music.instant.br.getmessagelistdone".equals(action)) {
					onMessageListLoaded();
				} else if ("com.sytetec.music.instant.br.sessionstatuschange".equals(action)) {
					// Applies only when the "opposite" extra equals this contact's id. A start
					// time of zero or less keeps the previous sessionStartTime.
					if (intent.getStringExtra("opposite").equals(contact.getUserId())) {
						sessionStatus = intent.getIntExtra("sessionStatus", -1);
						long startTime = intent.getLongExtra("startTime", 0);
						if (startTime > 0) {
							sessionStartTime = startTime;
						}
						updateChatSession();
					}
				}

				// For contact id "42", "com.sytetec.music.instant.br.blockuserdone42" becomes
				// "com.sytetec.music.instant.br.blockuserdone" and matches below; the unsuffixed
				// actions match none of these branches.
				String chatAction = action.replace(contact.getUserId(), "");
				Logger.logDebug(logTag, "ChatReceiver chatAction:" + chatAction);
				if ("com.sytetec.music.instant.br.createsessiondone".equals(chatAction)) {
					sessionStatus = 0;
				} else if ("com.sytetec.music.instant.br.createsessionerror".equals(chatAction)) {
					CustomToast.createToast(InstantChat.this, "创建会话失败", Toast.LENGTH_SHORT).show();
				} else if ("com.sytetec.music.instant.br.blockuserdone".equals(chatAction)) {
					setBlockAction(BaseActivity.BlockAction.UNBLOCK);
					LoadingDialog.dismiss();
					CustomToast.createToast(
							InstantChat.this,
							InstantChat.this.getResources().getString(R.string.instant_block_user_success),
							Toast.LENGTH_SHORT).show();
				} else if ("com.sytetec.music.instant.br.blockusererror".equals(chatAction)) {
					LoadingDialog.dismiss();
					CustomToast.createToast(
							InstantChat.this,
							InstantChat.this.getResources().getString(R.string.instant_block_error),
							Toast.LENGTH_SHORT).show();
				} else if ("com.sytetec.music.instant.br.unblockuserdone".equals(chatAction)) {
					setBlockAction(BaseActivity.BlockAction.BLOCK);
					LoadingDialog.dismiss();
					CustomToast.createToast(
							InstantChat.this,
							InstantChat.this.getResources().getString(R.string.instant_unblock_user_success),
							Toast.LENGTH_SHORT).show();
				} else if ("com.sytetec.music.instant.br.unblockusererror".equals(chatAction)) {
					LoadingDialog.dismiss();
					CustomToast.createToast(InstantChat.this,
							InstantChat.this.getResources().getString(R.string.instant_unblock_error),
							Toast.LENGTH_SHORT).show();
				} else if ("com.sytetec.music.instant.br.wspush.sessionstatus".equals(chatAction)) {
					// Unlike the status-change branch above, the start time is overwritten even
					// when the extra is missing and reads 0.
					sessionStatus = intent.getIntExtra("sessionStatus", -1);
					sessionStartTime = intent.getLongExtra("startTime", 0);
					Logger.logError(logTag, "--------------->>>sessionStatus:" + sessionStatus);
					Logger.logError(logTag, "--------------->>>startTime:" + sessionStartTime);
					updateChatSession();
				} else if ("com.sytetec.music.instant.br.wspush.newdelivermsg".equals(chatAction)) {
					// A pushed message is appended only if no message in the list has its id. Read
					// reporting and the conversation-change broadcast happen even for a duplicate.
					boolean complete = false;
					MMessage message = intent.getParcelableExtra("message");
					if (messages != null && message != null) {
						for (MMessage cMessage : messages) {
							if (cMessage.getMsgId().equals(message.getMsgId())) {
								complete = true;
								break;
							}
						}
						if (!complete) {
							messages.add(message);
							adapter.notifyDataSetChanged();
						}
						InstantMessageManager.getInstance().reportHadRead(contact.getUserId());
						InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange",
								null);
					}

				} else if ("com.sytetec.music.instant.br.sendmessagedone".equals(chatAction)) {
					// The list entry is found by either the pushed message's id or the "msgId"
					// extra, so a locally created message also matches under its old id. The row
					// is looked up by the extra first, then by the pushed id.
					MMessage message = intent.getParcelableExtra("message");
					String message_id = intent.getStringExtra("msgId");
					if (messages != null && message != null) {
						View view = messageList.findViewWithTag(message_id);
						if (view == null) {
							view = messageList.findViewWithTag(message.getMsgId());
						}
						for (MMessage cMessage : messages) {
							if (cMessage.getMsgId().equals(message.getMsgId()) || cMessage.getMsgId().equals(message_id)) {
								// local message takes the server id and the sent state
								cMessage.setMsgId(message.getMsgId());
								cMessage.setStatus(1);
								if (view != null) {
									// Retagging the row with the new id lets later lookups by that
									// id, such as the open-chat push, find it.
									view.setTag(message.getMsgId());
									View parent = (View) view.getParent();
									adapter.bindMessageState(parent, message);
								}
								// Only for type 2 with an image on both sides: the local copy
								// takes the image URL and thumbnail from the pushed message.
								if (message.getType() == 2 && message.getImage() != null
										&& cMessage.getImage() != null) {
									cMessage.getImage().setUrl(message.getImage().getUrl());
									cMessage.getImage().setThumbnail(message.getImage().getThumbnail());
								}
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
				} else if ("com.sytetec.music.instant.br.sendmessageerror".equals(chatAction)) {
					String message_id = intent.getStringExtra("msgId");
					MMessage message = intent.getParcelableExtra("message");
					if (messages != null && message != null) {
						for (MMessage cMessage : messages) {
							// Only the entry whose id equals the "msgId" extra is marked status 3,
							// and it gets the fail icon when its row is on screen.
							if (cMessage.getMsgId().equals(message_id)) {
								View view = messageList.findViewWithTag(message_id);
								if (view != null) {
									view.setTag(message_id);
									View parent = (View) view.getParent();
									adapter.showFailIcon(parent);
								}
								cMessage.setStatus(3);
								break;
							}
						}
					}
				} else if ("com.sytetec.music.instant.br.uploadimagemessageprogress".equals(chatAction)) {
					String message_id = intent.getStringExtra("msgId");
					// A missing percent reads as 0. Only a row that is currently on screen gets
					// the hold progress.
					int percent = intent.getIntExtra("percent", 0);
					if (messages != null) {
						for (MMessage cMessage : messages) {
							if (cMessage.getMsgId().equals(message_id)) {
								View view = messageList.findViewWithTag(message_id);
								if (view != null) {
									View parent = (View) view.getParent();
									adapter.setHoldProgress(parent, percent);
								}
								break;
							}
						}
					}
				} else if ("com.sytetec.music.instant.br.reporthadreaddone".equals(chatAction)) {
					InstantMessageManager.getInstance().markSenderRead(contact.getUserId());
				} else if ("com.sytetec.music.instant.br.sendmessagewaiting".equals(chatAction)) {
					Logger.logError(logTag, "------------->>>>>>>>>INSTANT_ACTION_SEND_MESSAGE_WAITINT");
					boolean complete = false;
					MMessage message = intent.getParcelableExtra("message");
					if (messages != null && message != null) {
						for (MMessage cMessage : messages) {
							if (cMessage.getMsgId().equals(message.getMsgId())) {
								complete = true;
								break;
							}
						}
						if (!complete) {
							messages.add(message);
							adapter.notifyDataSetChanged();
						}
						markUnsentMessagesFailed();
					}
				}
			}
		}
	}

	/**
	 * Handles the reconnect actions. On a message-list reconnect it clears messages, reloads
	 * history and broadcasts a conversation change. On an expired-session reconnect it copies the
	 * stored conversation's session status, and a positive start time, into this activity and
	 * broadcasts a conversation change without calling updateChatSession.
	 */
	public class ReconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.logDebug(logTag, "ReconnectReceiver action:" + action);
			if (contact != null && contact.getUserId() != null) {
				if ("com.sytetec.music.instant.br.websocketreconnectmessagelist".equals(action)) {
					if (messages != null) {
						messages.clear();
						startLoadMessages();
						InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange",
								null);
					}
				} else if (("com.sytetec.music.instant.br.websocketreconnectexpiredsession" + contact.getUserId())
						.equals(action)) {
					MConversation conversation = InstantMessageManager.getInstance().getConversation(
							contact.getUserId());
					if (conversation != null) {
						sessionStatus = conversation.getSessionStatus();
						long startTiem = conversation.getStartTime();
						if (startTiem > 0) {
							sessionStartTime = startTiem;
						}
						InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange",
								null);
					}
				}
			}
		}
	}
}
