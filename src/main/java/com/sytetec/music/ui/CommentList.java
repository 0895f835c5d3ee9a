/*
 * Shows the comments on a topic, lets the user reply to them, and offers a menu on long press. On
 * the first resume it accepts one of two intent actions. One carries a "line" JSON whose "topic"
 * object holds the id, and the other carries the "topic" JSON directly. Both paths load the first
 * page, set the topic as CommentInput's reply target, and pass the topic data to PreTabBar before
 * it requests gift data. Later pages are asked for by the id of the last loaded comment rather
 * than by page number. The send button goes through CommentInput, which checks the text and posts
 * it under the topic, optionally as a reply to a chosen comment.
 */
package com.sytetec.music.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.adapter.CommentAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.widget.simplepullview.SimplePullView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullListSource,
		SimplePullView.OnRefreshListioner {

	SimplePullView pullView;

	ListView listView;

	View emptyView;

	Button sendButton;

	PreTabBar preTab;

	CommentInput commentInput;

	CommentAdapter adapter;

	JSONArray comments;

	@Override
	public SimplePullView getPullView() {
		return pullView;
	}

	/**
	 * Shows a loading dialog before the cancel request, and passes the comment id on to the
	 * callback.
	 */
	void deleteLine(String id){
		LoadingDialog.show(this,R.string.do_line_cancel_task);
		ApiClient.getInstance().cancelLine(id, new CommentDeleteCallback(this, id));
	}
	
	int page = 1;

	int pageSize = 20;

	/**
	 * Only the lastId cursor and pageSize go to the server. The page number reaches the callback
	 * alone; refresh, for example, sends "" with page 1.
	 */
	void loadComments(String topicId, int page, String lastId) {
		ApiClient.getInstance().getLine(topicId, lastId, pageSize,
				new CommentListCallback(this, this, page, pageSize, page));
	}

	@Override
	public void setPageIndex(int i) {
		this.page = i;
	}

	@Override
	public int getPageIndex() {
		return page;
	}

	void reportLine(String lindId){
		LoadingDialog.show(this,R.string.do_line_report_task);
		ApiClient.getInstance().reportLine(lindId, new CommentReportCallback(this));
	}
	
	void showLineMenu(int position){
		// Returns quietly when nothing is loaded or the position is out of range, for example
		// position 20 with 20 comments.
		if(comments==null||position>=comments.length())return;
        try {
        	JSONObject comment = comments.getJSONObject(position);
        	String cId = comment.getString("id");
        	String userId = comment.getJSONObject("user").getString("id");
			// The topic owner's id. It comes from replyTopic.user.id on the topic path, or from
			// lineData.topic.user_id on the message-center path, and stays "" when neither is
			// present.
			String anchorId = "";
			if(replyTopic!=null&&replyTopic.has("user")){
				anchorId = replyTopic.getJSONObject("user").getString("id");
			}else if(lineData!=null&&lineData.has("topic")){
				JSONObject topic = lineData.getJSONObject("topic");
				if(topic.has("user_id")){
					anchorId = topic.getString("user_id");
				}
			}
			// Either the topic owner or the comment's author gets the self menu. Everyone else
			// gets the other menu, which has its own item array and listener.
			if(UserManager.getInstance().isCurrentUser(anchorId)||UserManager.getInstance().isCurrentUser(userId)){
				showSelfMenu(cId);
			}else{
				showOtherMenu(cId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	void showSelfMenu(String cid){
		String[] items = getResources().getStringArray(R.array.line_opt_self);
		Dialog dialog = new AlertDialog.Builder(this).setItems(items, new CommentOptionClickListener(this,cid)).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		registerDialog(dialog);
	}
	
	void showOtherMenu(String cid){
		String[] items = getResources().getStringArray(R.array.line_opt_other);
		Dialog dialog = new AlertDialog.Builder(this).setItems(items, new CommentDeleteOptionListener(this,cid)).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		registerDialog(dialog);
	}
	
	/**
	 * Holds the strip views and topic data for a topic. loadPreTabs asks for the topic's gift data
	 * and passes this bar to CommentTipsCallback.
	 */
	class PreTabBar implements View.OnClickListener {

		public PreTabBar(Context context) {
			super();
			this.context = context;
		}

		/**
		 * Uses the activity's findViewById, so it must run after setContentView, as onCreate does.
		 */
		void bindViews() {
			layout = findViewById(R.id.layout_pre_tab);
			presView = (TextView) layout.findViewById(R.id.tv_pres);
		}

		Context context;
		final CommentList commentList = CommentList.this;

		void loadPreTabs(String topic_id) {
			ApiClient.getInstance().getGift(topic_id,
					new CommentTipsCallback(this));
		}

		View layout;

		TextView presView;

		JSONArray presList;
		JSONObject topicData;
		List<TabRange> preItems, tabItems;

		void setTopicData(JSONObject topic) {
			topicData = topic;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			
		}

		/**
		 * Holds a start and an end value.
		 */
		class TabRange {
			int start, end;

			public TabRange(int start, int end) {
				super();
				this.start = start;
				this.end = end;
			}
		}
	}

	/**
	 * Wraps the comment field. replyTarget is the topic a post goes under, and replyUser is the
	 * comment being answered, or null for a top-level comment.
	 */
	class CommentInput {
		Context context;

		View commentLayout;

		EditText inputField;
		
		JSONObject replyUser;
		String draft;
		final CommentList list = CommentList.this;

		public CommentInput(Context context) {
			this.context = context;
		}

		/**
		 * replyUser is stored before the hint is built. If the comment has no user.first_name, the
		 * reply target is still set, but the hint and keyboard are skipped.
		 */
		void startReply(JSONObject user){
			replyUser = user;
			try {
				inputField.setHint(getString(R.string.comment_reply_hint,user.getJSONObject("user").getString("first_name")));
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Sets the IME send action and attaches editor-action, key and text-change listeners that
		 * each get this input.
		 */
		void bindViews() {
			commentLayout = findViewById(R.id.layout_comment);
			inputField = (EditText) commentLayout.findViewById(R.id.ed_input);
			inputField.setImeOptions(EditorInfo.IME_ACTION_SEND);
			inputField.setOnEditorActionListener(new CommentEditorActionListener(this));
			inputField.setOnKeyListener(new CommentKeyListener(this));
			inputField.addTextChangedListener(new CommentTextWatcher(this));
		}

		/**
		 * Sends nothing until setReplyTarget has run, which happens only when onResume found valid
		 * extras.
		 */
		void sendComment(String comment) {
			if(replyTarget!=null){
				try {
					String uid = replyTarget.getString("id");
					// rid is the id of the comment picked in startReply. It is null when no
					// comment was picked, which sends a top-level comment.
					String rid = replyUser!=null?replyUser.getString("id"):null;
					ApiClient.getInstance().sendLineMessage(uid, comment, rid,
							new CommentSendCallback(this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		void setReplyTarget(JSONObject topic) {
			replyTarget = topic;
		}

		JSONObject replyTarget;

		boolean checkInput() {
			boolean result = false;
			// TextUtils.isEmpty only tests for length 0, so text made only of spaces passes the
			// check.
			if (TextUtils.isEmpty(inputField.getText().toString())) {
				CustomToast.createToast(context, R.string.comment_empty_tips,
						Toast.LENGTH_SHORT).show();
				inputField.requestFocus();
			} else {
				result = true;
			}
			return result;
		}

		void submit() {
			if (checkInput()) {
				sendComment(inputField.getText().toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			commentInput.submit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlist);
		pullView = (SimplePullView) findViewById(R.id.simplepullview);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.layout_empty);
		sendButton = (Button) findViewById(R.id.btn_send);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(this.getResources().getDrawable(R.color.divider_second));
        listView.setDividerHeight(1);
		adapter = new CommentAdapter(this);
		listView.setAdapter(adapter);
		sendButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		pullView.setRefreshListioner(this);
		// Both helpers are built after setContentView because their bindViews look up views in
		// this layout.
		preTab = new PreTabBar(this);
		preTab.bindViews();
		commentInput = new CommentInput(this);
		commentInput.bindViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (comments != null) {
			try {
				JSONObject comment = comments.getJSONObject(position);
				// Tapping your own comment does nothing, while tapping anyone else's starts a
				// reply to it.
				if(!UserManager.getInstance().isCurrentUser(comment.getJSONObject("user").getString("id")))commentInput.startReply(comment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showLineMenu(position);
		// Returns false, so the long press is reported as not consumed.
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytetec.widget.simplepullview.SimplePullView.OnRefreshListioner
	 * #onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// The cursor is the id of the last loaded comment. It stays "" when nothing is loaded or
		// that id cannot be read, while the page still goes up by one.
		String last = "";
		if (comments != null && comments.length() > 0) {
			try {
				last = comments.getJSONObject(comments.length() - 1).getString(
						"id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(topicId))loadComments(topicId, page + 1, last);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytetec.widget.simplepullview.SimplePullView.OnRefreshListioner
	 * #onRefresh()
	 */
	@Override
	public void onRefresh() {
		if(!TextUtils.isEmpty(topicId))loadComments(topicId, 1, "");
	}

	String topicId;
	
	JSONObject replyTopic;
	
	JSONObject lineData;

	boolean loaded;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag limits entry handling to the first resume.
		if (!loaded) {
			loaded = true;
			setBackEnabled(true);
			setTitleText(getString(R.string.tile_line));
			Intent intent = getIntent();
			String action = intent.getAction();
			// Any other action leaves topicId null, so nothing loads, and refresh and load-more do
			// nothing.
			if ("com.sytetec.music.action.commentfrommessagecenter"
					.equals(action)) {
				setBlockAction(BlockAction.TOPIC);
				String line = intent.getStringExtra("line");
				if (!TextUtils.isEmpty(line)) {
					try {
						lineData = new JSONObject(line);
						// A line without a "topic" object throws here, before anything is loaded.
						JSONObject topic = lineData.getJSONObject("topic");
						topicId = topic.getString("id");
						showLoading();
						loadComments(topicId, 1, "");
						// The topic object becomes the reply target, and its "id" is the uid that
						// sendComment posts under.
						commentInput.setReplyTarget(topic);
						preTab.setTopicData(lineData);
						preTab.loadPreTabs(topicId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if ("com.sytetec.music.action.linefromtopic"
					.equals(action)) {
				String topic = intent.getStringExtra("topic");
				if (!TextUtils.isEmpty(topic)) {
					try {
						replyTopic = new JSONObject(topic);
						topicId = replyTopic.getString("id");
						showLoading();
						loadComments(topicId, 1, "");
						commentInput.setReplyTarget(replyTopic);
						preTab.setTopicData(replyTopic);
						preTab.loadPreTabs(topicId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Prefers the topic from the topic path. Otherwise it passes lineData's "topic" value as a
	 * string, which for a nested object is its JSON text.
	 */
	@Override
	void openTopic() {
		if(replyTopic!=null){
			Intent intent = new Intent(this, Topic.class);
			intent.setAction("com.sytetec.music.action.topicfrommessagecenter");
			intent.putExtra("topic", replyTopic.toString());
			UriRouter.getInstance().startActivity(this, intent);
		}else if(lineData!=null){
			try {
				Intent intent = new Intent(this, Topic.class);
				intent.setAction("com.sytetec.music.action.topicfrommessagecenter");
				intent.putExtra("topic", lineData.getString("topic"));
				UriRouter.getInstance().startActivity(this, intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
