/*
 * Shows one topic as a screen: a pull-to-refresh list whose header holds a player panel and a seat
 * strip, plus tab areas in the activity layout. onCreate builds one holder per area and registers
 * a PlayerReceiver that forwards each playback event to TopicPlayerHolder. That holder changes the
 * control button, seek bar and time text only when the event's id equals its bound topic's id.
 * onResume runs its setup once: it gets the topic either by id through the API or from a JSON
 * array plus a position, and loadTopic binds it. The inner holders share the activity's
 * currentTopic, topics, position and isPlaying; sharing and reporting act on currentTopic.
 */
package com.sytetec.music.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.music.adapter.TopicAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.RestRequests;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.UrlConfig;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MConversation;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.popup.PresentPopupWindow;
import com.sytetec.music.ui.popup.SharePopup;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.playerservice.PlayEntry;
import com.sytetec.playerservice.PlayList;
import com.sytetec.playerservice.PlayerManager;
import com.sytetec.playerservice.receiver.PlayerserviceReceiver;
import com.sytetec.utils.format.TimeUtil;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.simplepullview.SimplePullView;
import com.sytetec.widget.viptextview.VipTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic extends BaseActivity implements SharePopup.OnShareListener, SimplePullView.OnRefreshListioner{
	
	/**
	 * One holder per screen area, created and bound in onCreate; every holder method assumes its
	 * bind call has already run.
	 */
	TopicPlayerHolder playerHolder;
	SeatListHolder seatHolder;
	TopicTabHolder tabHolder;
	PresTabHolder preTabHolder;
	/**
	 * The topic now shown; shareTopic and onReportSelected read it and do nothing while it is
	 * null.
	 */
	JSONObject currentTopic;
	/**
	 * Only set on the intent path that passes a "topics" array; hasNext and playNext read its
	 * length without a null check.
	 */
	JSONArray topics;
	Handler handler = new Handler();
	/**
	 * Posted by loadTopic one second after a topic is bound, and removed again in onDestroy.
	 */
	Runnable autoPlayTask = new TopicRefreshTask(this);
	PlayerReceiver playerReceiver;
	/**
	 * Written by the player callbacks in TopicPlayerHolder and read by the control button to
	 * choose between pause and play.
	 */
	boolean isPlaying = false;
	/**
	 * Index into topics of the topic shown; it starts from the intent's "position" extra and grows
	 * by one in playNext.
	 */
	int position = 0;
	
	ListView listView;
	View headerView;
	View rootLayout;
	SimplePullView pullView;
	/**
	 * Keeps the setup in onResume from running again on later resumes.
	 */
	boolean initialized;
	
	/**
	 * Fills the "url" template of the online share config with the id through String.format. An
	 * empty result falls back to siteBaseUrl + "topic/" + id, so id 42 gives ".../topic/42". When
	 * there is no config, it returns the empty string.
	 */
	String getTopicUrl(long id) throws JSONException{
		JSONObject shareConfig = getShareConfig();
		String url = "";
		if (shareConfig != null) {
			url = String.format(shareConfig.getString("url"), id);
			if (TextUtils.isEmpty(url)) {
				url = UrlConfig.siteBaseUrl+"topic/"+id;
			}
		}
		return url;
	}
	
	/**
	 * Fills the "weibo_content" template with the title. An empty result falls back to "《title》 --
	 * uname", and with no config at all only the bare title is returned. shareTopic uses this text
	 * for both Weibo and Qzone.
	 */
	private String buildWeiboContent(String title,String uname) throws JSONException{
		JSONObject shareConfig = getShareConfig();
		if (shareConfig != null) {
			String weiboContent = String.format(shareConfig.getString("weibo_content"), title);
			if (TextUtils.isEmpty(weiboContent)) {
				weiboContent = "《"+title+"》"+" -- "+uname;
			}
			return weiboContent;
		}
		return title;
	}

	/**
	 * The playlist is fetched first so that the share can carry its "sound_share_url"; an empty
	 * playlist shares nothing. The share happens in the asynchronous callback, not before this
	 * method returns.
	 */
	private void shareToWeixin(final boolean isFriendMoments,final String title, final String uname,
			final long id, final String cover) {
		try {
			ApiClient.getInstance().getPlaylist(currentTopic.getString("id"), new ShareSoundCallback(this, isFriendMoments, title, uname, id, cover));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as buildWeiboContent, but the "weixin_content" template is filled with the user
	 * name, not the title.
	 */
	String buildWeixinContent(String title,String uname) throws JSONException{
		JSONObject shareConfig = getShareConfig();
		if (shareConfig != null) {
			String weixinContent = String.format(shareConfig.getString("weixin_content"), uname);
			if (TextUtils.isEmpty(weixinContent)) {
				weixinContent = "《"+title+"》"+" -- "+uname;
			}
			return weixinContent;
		}
		return title;
	}
	
	/**
	 * Shown when a chat is tapped without an active session or VIP status. Its buttons offer
	 * sending a gift or buying VIP for the anchor aid; the dialog is passed to registerDialog
	 * after it is shown.
	 */
	private void showStartTalkDialog(String aid){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setMessage(R.string.instant_tipstostarttalk)
		.setPositiveButton(R.string.instant_sendgift, new PresentClickListener(this))
		.setNeutralButton(R.string.instant_buyvip, new TopicVipClick(this,aid))
		.setNegativeButton(R.string.instant_no,null).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		registerDialog(dialog);
	}
	
	/**
	 * Forwards each player-service callback unchanged to playerHolder. The holder does the id
	 * matching, so events for other entries reach it too.
	 */
	public class PlayerReceiver extends PlayerserviceReceiver{

		@Override
		public void onPlay(Context context, JSONObject playing) {
			playerHolder.onPlay2(playing);
		}

		@Override
		public void onStop(Context context, JSONObject playing) {
			playerHolder.onStop2(playing);
		}
		
		@Override
		public void onPause(Context context, JSONObject playing) {
			playerHolder.onPause2(playing);
		}

		@Override
		public void onProgress(Context context, JSONObject playing,final int duration,final int totalDuration) {
			playerHolder.onPlayProgress(playing, duration, totalDuration);
		}

		@Override
		public void onBuffer(Context context, JSONObject playing) {
			playerHolder.onBuffer2(playing);
		}

		@Override
		public void onComplete(Context context, JSONObject playing) {
			playerHolder.onComplete3(playing);
		}
		
	}
	
	private void registerPlayerReceiver() {
		PlayerManager.get().registerReceiver(this, playerReceiver);
	}
	
	/**
	 * Reads the online parameter "key_topic_share_item" as JSON. If the text does not parse as a
	 * JSON object, the exception is printed and null is returned, and each share-text builder then
	 * uses its null branch.
	 */
	private JSONObject getShareConfig(){
		JSONObject shareConfig = null;
		try {
			String shareString = OnlineParamsManager.getInstance().getParam("key_topic_share_item", "%@");
			shareConfig = new JSONObject(shareString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shareConfig;
	}
	
	/**
	 * Moves on when position is below topics.length(). At the last index, position still grows
	 * past the end, and loadTopic then ignores it because pos is not below the length.
	 */
	void playNext(){
		if(position < topics.length()){
			position = position + 1;
			loadTopic(position);
		}
	}
	
	/**
	 * Owns the player panel in the list header: cover and slideshow, owner info, follow/chat and
	 * favourite buttons, play control and seek bar. It turns player events into UI state, using
	 * the topic field as the reference id.
	 */
	class TopicPlayerHolder implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
		View infoView;
		View chatLayout;
		ImageView coverImage;
		ImageView albumSign;
		NetworkImageView charmImage;
		ImageView controlButton;
		ImageView favorButton;
		ImageView nextButton;
		Button followButton;
		TextView timeText;
		VipTextView nameText;
		JSONObject topic;
		View controlLayout;
		SeekBar seekBar;
		ProgressBar bufferBar;
		AlbumSlideshow slideshow;
		/**
		 * Set while the user drags the seek bar so that onPlayProgress stops moving the thumb
		 * under the finger.
		 */
		boolean isSeeking;
		
		/**
		 * Makes reportProgress run only for the first topic bound to this holder, not for later
		 * topics reached through playNext.
		 */
		boolean hasLoadedUser = false;
		
		JSONArray sounds;
		ImageView albumImage;
		ImageView animImage;
		Context context;
		Handler handler;
		
		/**
		 * Passed as the dimension and limit arguments of the getUserAlbum request made in
		 * reportProgress.
		 */
		int charmType = 1;
		int charmPageSize = 9;
		final Topic owner = Topic.this;
		
		public TopicPlayerHolder(Context context){
			this.context = context;
			this.handler = new Handler();
		}
		
		/**
		 * Must be called before any bind or player callback, because every view field is null
		 * until then.
		 */
		void bindViews(View v){
			infoView = v.findViewById(R.id.layout_topic_info);
			// cover
			albumImage = (ImageView)infoView.findViewById(R.id.iv_album);
			animImage = (ImageView)infoView.findViewById(R.id.iv_anim);
			albumSign = (ImageView)infoView.findViewById(R.id.iv_album_sign);
			coverImage = (ImageView) infoView.findViewById(R.id.iv_cover);
			// charm
			charmImage = (NetworkImageView)infoView.findViewById(R.id.iv_charm);
			nameText = (VipTextView) infoView.findViewById(R.id.tv_name);
			timeText = (TextView) infoView.findViewById(R.id.tv_time);
			followButton = (Button) infoView.findViewById(R.id.btn_follow);
			chatLayout = infoView.findViewById(R.id.layout_chat);
			favorButton = (ImageView) infoView.findViewById(R.id.iv_btn_favor);
			controlButton = (ImageView) infoView.findViewById(R.id.iv_btn_control);
			nextButton = (ImageView) infoView.findViewById(R.id.iv_btn_playnext);
			controlLayout = infoView.findViewById(R.id.layout_control);
			seekBar = (SeekBar) infoView.findViewById(R.id.sb_control);
			bufferBar = (ProgressBar)infoView.findViewById(R.id.pb_buffer);
			// Both album images are made square with the screen's width as side length.
			ScreenAdapter.getInstance().setRawSquareSize(albumImage, ScreenAdapter.getInstance().getScreenWidth());
			ScreenAdapter.getInstance().setRawSquareSize(animImage, ScreenAdapter.getInstance().getScreenWidth());
			ScreenAdapter.getInstance().setViewSize(coverImage, 120);
			ScreenAdapter.getInstance().setScaledSize(charmImage, 72, 36);
			// Measuring with UNSPECIFIED specs gives the seek bar's natural height before layout.
			// The bar is then moved so its vertical centre sits at screenWidth, the side of the
			// square album images. For example, width 1080 and height 40 give a top margin of
			// 1060.
			int wspec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int hspec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			seekBar.measure(wspec, hspec);
			int h = seekBar.getMeasuredHeight();
			ScreenAdapter.getInstance().setRawTopLeftMargin(seekBar, 0, ScreenAdapter.getInstance().getScreenWidth()-h/2);
			followButton.setOnClickListener(this);
			favorButton.setOnClickListener(this);
			controlButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			albumSign.setOnClickListener(this);
			albumImage.setOnClickListener(this);
			seekBar.setOnSeekBarChangeListener(this);
		}
		
		@SuppressLint("NewApi")
		void setFavorDimmed(){
			if(Build.VERSION.SDK_INT < 16){
				nextButton.setAlpha((int)(255 * 0.39f));
			}else{
				nextButton.setImageAlpha((int)(255 * 0.39f));
			}
		}
		
		@SuppressLint("NewApi") 
		void setFavorOpaque(){
			if(Build.VERSION.SDK_INT < 16){
				nextButton.setAlpha(255);
			}else{
				nextButton.setImageAlpha(255);
			}
		}
		
		/**
		 * Used when the topic belongs to the logged-in user. It also removes the click listeners,
		 * so the invisible views cannot be tapped.
		 */
		void hideFollow(){
			followButton.setVisibility(View.INVISIBLE);
			chatLayout.setVisibility(View.INVISIBLE);
			followButton.setOnClickListener(null);
			chatLayout.setOnClickListener(null);
		}
		
		/**
		 * In both this method and showChatButton, followButton stays invisible and chatLayout is
		 * shown. Only the selected state differs: false here and true in showChatButton, so the
		 * same layout draws as follow or chat.
		 */
		void showFollowButton(){
			followButton.setVisibility(View.INVISIBLE);
			chatLayout.setVisibility(View.VISIBLE);
			chatLayout.setOnClickListener(this);
			chatLayout.setSelected(false);
		}
		
		void showChatButton(){
			followButton.setVisibility(View.INVISIBLE);
			chatLayout.setVisibility(View.VISIBLE);
			chatLayout.setOnClickListener(this);
			chatLayout.setSelected(true);
		}
		
		/**
		 * Requests the user's album (uid, dimension, limit) and hands the result to
		 * SlideStartCallback.
		 */
		void reportProgress(String uid,int dimension,int limit){
			ApiClient.getInstance().getUserAlbum(uid, dimension, limit, new SlideStartCallback(TopicPlayerHolder.this));
		}
		
		/**
		 * Uses the topic cover, or the user's avatar when the cover is empty. URLs on that image
		 * host without a "!" get "!l" appended, the same rule AlbumSlideshow.run applies. The
		 * owner avatar is loaded separately with corner radius 10. Any failure, including a
		 * missing key, is only printed.
		 */
		void loadCover(JSONObject topic){
			try {
				String cover = topic.getString("cover");
				if(TextUtils.isEmpty(cover)){
					JSONObject user = topic.getJSONObject("user");
					cover = user.getString("avatar");
				}
				if(cover.startsWith("http://img.diange.fm") && !cover.contains("!"))
				{
					cover += "!l";
				}
				
				ImageUtil.get(context).getImageBitmap(cover, new AlbumImageListener(TopicPlayerHolder.this));
				
				JSONObject user = topic.getJSONObject("user");
				ImageUtil.get(context).getCornersImageBitmap(user.getString("avatar"), 10, new AvatarLoadListener(TopicPlayerHolder.this));
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Tracks the event and then calls onBuffer2 with the topic itself, which always matches
		 * its own id. This swaps the control button for the buffer bar while the playlist request
		 * is outstanding; the request goes to TopicListRefreshCallback.
		 */
		void playTopic(){
			if(topic != null){
				EventTracker.getInstance().trackEventInApp("PlayTopic");
				
				String tid = null;
				try {
					tid = topic.getString("id");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				onBuffer2(topic);
				
				ApiClient.getInstance().getPlaylist(tid, new TopicListRefreshCallback(TopicPlayerHolder.this));
			}
		}

		/**
		 * Stores the topic that every later id comparison uses. It also fills the name with a VIP
		 * mark, the time as 0 against the duration, favourite state, anchor click and charm grade
		 * icon. The follow/chat area is hidden for the user's own topic; otherwise it shows chat
		 * when the viewer is VIP or has an active session with the owner.
		 */
		void bindTopic(JSONObject topic){
			this.topic = topic;
			try {
				JSONObject user = topic.getJSONObject("user");
				String uid = user.getString("id");
				if(!hasLoadedUser){
					hasLoadedUser = true;
					reportProgress(uid, charmType, charmPageSize);
				}
				nameText.setVip(UserManager.getInstance().isNotExpired(user));
				nameText.setText(user.getString("first_name"));
				// The duration is read as a double and truncated to whole seconds, so 185.9 is
				// shown as 185 seconds.
				int count = (int)topic.getDouble("duration");
				timeText.setText(TimeUtil.parseSec2Min(0)+"/"+TimeUtil.parseSec2Min(count));
				if(topic.has("favorite")){
					favorButton.setSelected(topic.getBoolean("favorite"));
				}else{
					favorButton.setSelected(false);
				}
				coverImage.setOnClickListener(new AnchorClickListener(TopicPlayerHolder.this, topic, user));
				if(user.has("charm_value")){
					long charm = user.getLong("charm_value");
					JSONObject cgrade = GiftGradeCache.getInstance().getCharmGrade(charm);
					if(cgrade != null){
						charmImage.setImageUrl(cgrade.getString("icon"), ImageUtil.get(context).getImageLoader());
					}
				}
				
				if(!UserManager.getInstance().isLoggedIn() || !UserManager.getInstance().isCurrentUser(user.getString("id"))){
					boolean checked = UserManager.getInstance().isVipActive() || InstantMessageManager.getInstance().isSessionActive(user.getString("id"));
					if(!checked){
						showFollowButton();
					}else{
						showChatButton();
					}
				}else{
					hideFollow();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_follow:
				if(!UserManager.getInstance().isLoggedIn()){
					UriRouter.getInstance().startActivity(context, new Intent(context,Login.class));
					return;
				}
				// The layout is redrawn before followUser(1) sends its request. This check passes
				// the viewer's own id to isSessionActive, where bindTopic passes the topic owner's
				// id.
				boolean checked = UserManager.getInstance().isVipActive() || InstantMessageManager.getInstance().isSessionActive(UserManager.getInstance().getUserId());
				if(!checked){
					showFollowButton();
				}else{
					showChatButton();
				}
				followUser(1);
				break;
			case R.id.iv_btn_favor:
				if(!UserManager.getInstance().isLoggedIn()){
					UriRouter.getInstance().startActivity(context, new Intent(context,Login.class));
					return;
				}
				// A favourite is one-way here. The button is selected before the request is sent,
				// so a second tap only shows a toast, and the share prompt follows the first
				// favourite.
				if(v.isSelected()){
					CustomToast.createToast(context, R.string.topic_already_favor, Toast.LENGTH_SHORT).show();
				}else{
					v.setSelected(true);
					favorTopic(1);
					showShareDialog();
				}
				break;
			case R.id.iv_btn_control:
				if(isPlaying){
					pausePlayback();
				}else{
					playTopic();
				}
				break;
			case R.id.iv_btn_playnext:
				playNext();
				break;
			case R.id.iv_album_sign:
				if(!UserManager.getInstance().isLoggedIn()){
					UriRouter.getInstance().startActivity(context, new Intent(context,Login.class));
					return;
				}
				if(topic != null){
					try {
						Intent intent = new Intent(context, Album.class);
						// getString on the "user" object returns its JSON text, which is passed to
						// Album as the "anchor" extra.
						intent.putExtra("anchor", topic.getString("user").toString());
						UriRouter.getInstance().startActivity(context, intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.layout_chat:
				try {
					if(!UserManager.getInstance().isLoggedIn()){
						UriRouter.getInstance().startActivity(context, new Intent(context,Login.class));
						return;
					}
					if(topic!= null){
						EventTracker.getInstance().trackEventInApp("TouchOpenChat");
						JSONObject user = topic.getJSONObject("user");
						if(user!=null){
							// Without an active session with the owner and without VIP, only the
							// start-talk dialog is shown. Otherwise the owner's JSON becomes an
							// MConversation that is passed to InstantChat.
							if(!InstantMessageManager.getInstance().isSessionActive(user.getString("id")) && !UserManager.getInstance().isVipActive()){
								showStartTalkDialog(user.getString("id"));
							}else{
								MConversation conversation = InstantMessageManager.getInstance().parseConversation(user);
								Intent intent = new Intent(context, InstantChat.class);
								intent.putExtra("conversation", conversation);
								UriRouter.getInstance().startActivity(context, intent);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		
		void pausePlayback(){
			PlayerManager.get().pause(context);
		}
		
		/**
		 * Any event for another id clears isPlaying but leaves the panel's views untouched.
		 */
		void onPlay2(JSONObject playing){
			try {
				if(topic != null && playing.getString("id").equals(topic.getString("id"))){
					isPlaying = true;
					bufferBar.setVisibility(View.GONE);
					controlButton.setVisibility(View.VISIBLE);
					controlButton.setSelected(true);
				}else{
					isPlaying = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Shows paused state only for the bound topic. The button is deselected and the buffer bar
		 * hidden, and the seek position is kept.
		 */
		void onPause2(JSONObject playing){
			boolean ison = false;
			try {
				if(topic != null){
					String id = playing.getString("id");
					String stop = topic.getString("id");
					if(id.equals(stop))
						ison = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(ison){
				isPlaying = false;
				bufferBar.setVisibility(View.GONE);
				controlButton.setVisibility(View.VISIBLE);
				controlButton.setSelected(false);
			}
		}
		
		/**
		 * Like onPause2, but also resets the seek bar to 0 and the time text to 0/duration.
		 */
		void onStop2(JSONObject playing){
			boolean ison = false;
			try {
				if(topic != null){
					String id = playing.getString("id");
					String stop = topic.getString("id");
					if(id.equals(stop))
						ison = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(ison){
				isPlaying = false;
				controlButton.setVisibility(View.VISIBLE);
				bufferBar.setVisibility(View.GONE);
				controlButton.setSelected(false);
				seekBar.setProgress(0);
				try {
					int count = (int)topic.getDouble("duration");
					timeText.setText(TimeUtil.parseSec2Min(0)+"/"+TimeUtil.parseSec2Min(count));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		void onBuffer2(JSONObject playing){
			boolean ison = false;
			
			try {
				if(topic != null){
					String id = playing.getString("id");
					String stop = topic.getString("id");
					if(id.equals(stop))
						ison = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(ison){
				bufferBar.setVisibility(View.VISIBLE);
				controlButton.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * When the list has a following topic, completion advances with playNext without checking
		 * ids. Only on the last topic does a matching id reset the panel the way onStop2 does.
		 */
		void onComplete3(JSONObject playing){
			try {
				if(hasNext()){
					playNext();
				}else{
					boolean ison = false;
					if(topic != null){
						String id = playing.getString("id");
						String stop = topic.getString("id");
						if(id.equals(stop))
							ison = true;
					}
					if(ison){
						isPlaying = false;
						controlButton.setVisibility(View.VISIBLE);
						bufferBar.setVisibility(View.GONE);
						controlButton.setSelected(false);
						seekBar.setProgress(0);
						int count = (int)topic.getDouble("duration");
						timeText.setText(TimeUtil.parseSec2Min(0)+"/"+TimeUtil.parseSec2Min(count));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The animation is handed to SlideshowFadeListener along with the image request.
		 */
		void loadAlbumCover(String url,Animation anim){
			ImageUtil.get(context).getImageBitmap(url, new SlideshowFadeListener(TopicPlayerHolder.this,anim));
		}
		
		/**
		 * The current position arrives in milliseconds and is converted to whole seconds, then to
		 * a percent of the topic duration. For example, 45000 ms with a duration of 180 gives 45 s
		 * and progress 45*100/180 = 25. It skips updates while isSeeking is set, and any matching
		 * update marks the topic as playing.
		 */
		void onPlayProgress(JSONObject playing,int current,int count){
			if(!isSeeking){
				try{
					if(topic != null){
						String id = playing.getString("id");
						String stop = topic.getString("id");
						if(id.equals(stop))
						{
							isPlaying = true;
							bufferBar.setVisibility(View.GONE);
							controlButton.setVisibility(View.VISIBLE);
							controlButton.setSelected(true);
							int sec = (int)topic.getDouble("duration");
							current = current / 1000;
							seekBar.setProgress(current*100 / sec);
							timeText.setText(TimeUtil.parseSec2Min(current)+"/"+TimeUtil.parseSec2Min(sec));
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}

		/**
		 * Only drags by the user update the text here. The cast binds before the multiplication,
		 * so a duration of 200.7 at 50% gives 200*50/100 = 100 seconds.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(fromUser && topic != null){
				try {
					int sec = (int)topic.getDouble("duration") * progress / 100;
					timeText.setText(TimeUtil.parseSec2Min(sec)+"/"+TimeUtil.parseSec2Min((int)topic.getDouble("duration")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isSeeking = true;
		}

		/**
		 * Sends the player the position chosen when the drag ends, computed as
		 * duration*progress/100 in the same way as the preview text.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isSeeking = false;
			try{
				if(topic != null){
					int p = (int) topic.getDouble("duration") * seekBar.getProgress() / 100;
					PlayerManager.get().updateProgress(context, p);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Runnable that shows one randomly chosen image from covers, or the topic cover for index
		 * -1, with a randomly chosen entry animation.
		 */
		class AlbumSlideshow implements Runnable{
			int lastIndex = -1;
			int lastAnimation = -1;
			JSONArray covers;
			
			public AlbumSlideshow(JSONArray covers){
				this.covers = covers;
			}

			/**
			 * Maps a random number onto -1..covers.length()-1 by taking the modulus of (length+1)
			 * and subtracting 1. With 3 covers, values 0..3 become -1..2. It keeps drawing until
			 * the result differs from lastIndex.
			 */
			int pickRandomIndex() {
				Random rnd = new Random();
				int result = 0;
				while(true){
					result = Math.abs(rnd.nextInt()) % (covers.length()+1) - 1;
					// 避免相邻两次一样
					if(lastIndex != result){
						lastIndex = result;
						break;
					}
				}
				return result;
			}
			
			/**
			 * Draws from 0..4 until the value differs from lastAnimation, so the same transition
			 * never runs twice in a row. Each value maps to one of the five entry animations.
			 */
			Animation pickRandomAnimation(){
				Random rnd = new Random();
				Animation result = null;
				while(true){
					int random = Math.abs(rnd.nextInt()) % 5;
					if(lastAnimation != random){
						lastAnimation = random;
						break;
					}
				}
				
				switch(lastAnimation){
				case 0:
					result = AnimationUtils.loadAnimation(context, R.anim.anim_album_show_alpha);
					break;
				case 1:
					result = AnimationUtils.loadAnimation(context, R.anim.anim_album_show_left);
					break;
				case 2:
					result = AnimationUtils.loadAnimation(context, R.anim.anim_album_show_top);
					break;
				case 3:
					result = AnimationUtils.loadAnimation(context, R.anim.anim_album_show_right);
					break;
				case 4:
					result = AnimationUtils.loadAnimation(context, R.anim.anim_album_show_bottom);
					break;
				default:
					result = AnimationUtils.loadAnimation(context, R.anim.anim_album_show_alpha);
				}
				return result;
			}

			@Override
			public void run() {
				int index = pickRandomIndex();
				try {
					String url = "";
					if(index == -1)
						url = TopicPlayerHolder.this.topic.getString("cover");
					else
					{
						url =covers.getJSONObject(index).getString("image");
					}
					if(url.startsWith("http://img.diange.fm") && !url.contains("!"))
					{
						url += "!l";
					}
					loadAlbumCover(url,pickRandomAnimation());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Sends the follow request for the topic owner; type is passed to both the API and
		 * FollowCallback.
		 */
		void followUser(final int type) {
			if (topic != null) {
				try {
					final String uid = topic.getJSONObject("user").getString("id");
					ApiClient.getInstance().follow(uid, type, new FollowCallback(TopicPlayerHolder.this, type));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Sends the favourite request for the topic id; type goes to both the API and
		 * LikeCallback.
		 */
		void favorTopic(final int type){
			if (topic != null) {
				try {
					String id = topic.getString("id");
					ApiClient.getInstance().favoriteTopic(id, type, new LikeCallback(TopicPlayerHolder.this, type));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Confirming runs ReloadClickListener; the cancel button has no listener, so it only
		 * closes the dialog.
		 */
		void showShareDialog(){
			String title = getString(R.string.dialog_title_topic_share);
			String message = getString(R.string.topic_like_to_share_tips);
			String confirmBtn = getString(R.string.dialog_btn_share);
			String cancelBtn = getString(R.string.dialog_btn_nexttime);
			showConfirmDialog(title, message, confirmBtn, cancelBtn, new ReloadClickListener(TopicPlayerHolder.this), null);
		}
		
		/**
		 * Only the first sound is played, as a one-entry PlayList. The entry id is the sound's id,
		 * and the info map carries the topic's cover, title, owner name and topic id. An empty
		 * array does nothing, and any failure is only printed.
		 */
		void playSounds(JSONObject topic, JSONArray sounds){
			try{
				if(sounds.length() > 0){
					String url = sounds.getJSONObject(0).getString("sound");
					HashMap<String,String> info = new HashMap<String,String>();
					info.put("cover", topic.getString("cover"));
					info.put("title", topic.getString("title"));
					info.put("desc", topic.getJSONObject("user").getString("first_name"));
					info.put("id", topic.getString("id"));
					
					PlayEntry entry = new PlayEntry();
					entry.setId(sounds.getJSONObject(0).getString("id"));
					entry.setUrl(url);
					entry.setInfo(info);
					
					PlayList list = new PlayList();
					list.addPlayEntity(entry);
					
					PlayerManager.get().setEnableNotificationBar(true);
					PlayerManager.get().play(context, list);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Holds the present tab found in the activity layout, not in the list header. loadPresents
	 * fetches gifts for an id into GiftMessageCallback.
	 */
	class PresTabHolder implements View.OnClickListener{
		Context context;
		View preTabLayout;
		TextView presText;
		JSONObject presentTopic;
		JSONArray presents;
		List<PresentItem> presentItems;
		List<PresentItem> giftItems;
		final Topic owner = Topic.this;
		
		public PresTabHolder(Context context){
			this.context = context;
		}
		
		void bindPreTab(){
			preTabLayout = findViewById(R.id.layout_pre_tab);
			presText = (TextView) preTabLayout.findViewById(R.id.tv_pres);
			presText.setBackgroundColor(getResources().getColor(R.color.half_transparent));
		}
		
		void setTopic(JSONObject topic){
			presentTopic = topic;
		}
		
		void loadPresents(String id){
			ApiClient.getInstance().getGift(id, new GiftMessageCallback(PresTabHolder.this));
		}

		@Override
		public void onClick(View v) {
		}
		class PresentItem{
			int giftId;
			int count;
			public PresentItem(int giftId,int count){
				this.giftId = giftId;
				this.count = count;
			}
		}
	}
	
	/**
	 * Comment and present tabs bound inside rootLayout. setTopic must run before the click
	 * handlers can use the topic.
	 */
	class TopicTabHolder implements View.OnClickListener{
		View tabLayout;
		View commentLayout;
		View presentLayout;
		TextView commentCountText;
		TextView presentCountText;
		JSONObject topic;
		Context context;
		final Topic owner = Topic.this;
		
		public TopicTabHolder(Context context){
			this.context = context;
		}
		
		void bindTabs(View v){
			tabLayout = v.findViewById(R.id.layout_topic_tab);
			commentLayout = tabLayout.findViewById(R.id.layout_comment);
			presentLayout = tabLayout.findViewById(R.id.layout_pre);
			commentCountText = (TextView) tabLayout.findViewById(R.id.tv_comment_count);
			presentCountText = (TextView) tabLayout.findViewById(R.id.tv_pre_count);
			commentLayout.setOnClickListener(this);
			presentLayout.setOnClickListener(this);
		}
		PresentPopupWindow dialog;
		/**
		 * Creates the popup only once and reuses it. The promoter and detail listener are set
		 * again on each call, so the popup follows the topic bound at that moment.
		 */
		PresentPopupWindow getPresentDialog(){
			if(dialog == null){
				dialog = new PresentPopupWindow(Topic.this);
			}
			dialog.setPromoter(topic);
			dialog.setDetailListener(new TopicInstantChatCallback(TopicTabHolder.this));
			return dialog;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.layout_comment:
				// Comments need a login. With one, CommentList is opened with the "linefromtopic"
				// action and the topic's JSON as an extra.
				if(!UserManager.getInstance().isLoggedIn()){
					UriRouter.getInstance().startActivity(context, new Intent(context,Login.class));
					return;
				}
				EventTracker.getInstance().trackEventInApp("TouchOpenLine");
				if(topic != null){
					Intent intent = new Intent(new Intent(context,CommentList.class));
					intent.setAction("com.sytetec.music.action.linefromtopic");
					intent.putExtra("topic", topic.toString());
					UriRouter.getInstance().startActivity(context, intent);
				}
				break;
			case R.id.layout_pre:
				PresentPopupWindow dlg = getPresentDialog();
				dlg.showAt(v);
				break;
			}
		}
		
		/**
		 * "lines" fills the comment-count string resource, and "present_times" is shown as it is.
		 */
		void setTopic(JSONObject topic){
			this.topic = topic;
			try {
				commentCountText.setText(getString(R.string.comment_count_tips, topic.getInt("lines")));
				presentCountText.setText(topic.getString("present_times"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Seat strip in the header. loadSeats asks for the first page of 4 big fans, and the results
	 * go to RecentListCallback.
	 */
	class SeatListHolder implements View.OnClickListener{
		View seatLayout;
		View moreLayout;
		ViewGroup seatContainer;
		Context context;
		JSONArray seatList;
		JSONObject topic;
		
		int page = 1;
		int pageSize = 4;
		
		public SeatListHolder(Context context){
			this.context = context;
		}
		
		void loadSeats(String tid){
			ApiClient.getInstance().getTopicBigFans(tid, page, pageSize, new RecentListCallback(SeatListHolder.this));
		}
		
		void setSeatTopic(JSONObject topic){
			this.topic = topic;
		}
		
		void bindSeats(View v){
			this.seatLayout = v.findViewById(R.id.layout_topic_seat);
			seatContainer = (ViewGroup) seatLayout.findViewById(R.id.layout_seats);
			moreLayout = (ViewGroup) seatLayout.findViewById(R.id.layout_more);
			moreLayout.setOnClickListener(this);
		}
		
		/**
		 * Inflates one seat, sizes the avatar and name to 120 and the wealth badge to 90x36, and
		 * loads the avatar with corner radius 10. The badge icon comes from the treasure grade. A
		 * missing key skips the rest of the binding, but the item is still added to the container.
		 */
		void addSeat(JSONObject user){
			View item = LayoutInflater.from(context).inflate(R.layout.item_topic_seat, null);
			ImageView coverImage = (ImageView) item.findViewById(R.id.iv_cover);
			NetworkImageView wealthImage = (NetworkImageView)item.findViewById(R.id.iv_wealth);
			TextView name = (TextView) item.findViewById(R.id.tv_name);
			ScreenAdapter.getInstance().setViewSize(coverImage, 120);
			ScreenAdapter.getInstance().setScaledSize(name, 120, ViewGroup.LayoutParams.WRAP_CONTENT);
			ScreenAdapter.getInstance().setScaledTopLeftMargin(wealthImage, 0, 105);
			ScreenAdapter.getInstance().setScaledSize(wealthImage, 90, 36);
			try {
				ImageUtil.get(context).getCornersImageBitmap(user.getString("avatar"), 10,
				new SeatAvatarImageListener(SeatListHolder.this,coverImage));
				name.setText(user.getString("first_name"));
				long treasure_value = user.getLong("treasure_value");
				JSONObject grade = GiftGradeCache.getInstance().getTreasureGrade(treasure_value);
				if(grade != null){
					wealthImage.setImageUrl(grade.getString("icon"), ImageUtil.get(context).getImageLoader());
				}
				coverImage.setOnClickListener(new AnchorOpenClickListener(SeatListHolder.this, user));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			seatContainer.addView(item);
		}
		
		/**
		 * Adds count empty "sofa" seats after any filled ones.
		 */
		void addSofaSeats(int count){
			for(int i = 0;i < count;i++){
				addSofaSeat();
			}
		}
		
		void addSofaSeat(){
			View item = LayoutInflater.from(context).inflate(R.layout.item_topic_seat_sofa, null);
			ImageView image = (ImageView) item.findViewById(R.id.iv_sofa);
			ScreenAdapter.getInstance().setViewSize(image, 120);
			seatContainer.addView(item);
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.layout_more:
				if(topic != null){
					Intent intent = new Intent(context, BigFansSeatList.class);
					intent.putExtra("topic", topic.toString());
					UriRouter.getInstance().startActivity(context, intent);
				}
				break;
			}
		}
	}
	
	/**
	 * Shares currentTopic to the channel index used by onShareSelected. Weibo text is the built
	 * content with the topic URL appended, while Qzone gets the content alone plus the URL as the
	 * link. Both WeChat cases go through the asynchronous playlist fetch in shareToWeixin. Each
	 * branch records a tracking event first.
	 */
	private void shareTopic(int shareType){
		if(currentTopic!=null){
			try {
				String title = currentTopic.getString("title");
				String uname = currentTopic.getJSONObject("user").getString("first_name");
				long id = currentTopic.getLong("id");
				String cover = currentTopic.getString("cover");
				switch(shareType){
				case 0:
					EventTracker.getInstance().trackShareTopic("sina");
					ShareManager.getInstance().shareWeibo(title, 
							buildWeiboContent(title, uname)+getTopicUrl(id), 
							getTopicUrl(id), cover, 
							(PlatformActionListener) null);
					break;
				case 1:
					EventTracker.getInstance().trackShareTopic("wechat");
					shareToWeixin(false,title, uname, id, cover);
					break;
				case 2:
					EventTracker.getInstance().trackShareTopic("wechatMoments");
					shareToWeixin(true,title, uname, id, cover);
					break;
				case 3:
					EventTracker.getInstance().trackShareTopic("qzone");
					ShareManager.getInstance().shareQzone(title,buildWeiboContent(title, uname), getTopicUrl(id), cover, (PlatformActionListener) null);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Ignores positions at or past the end. Otherwise it binds the topic to the title bar and
	 * player panel and schedules autoPlayTask one second later. Removing the pending task first
	 * keeps only one scheduled run when topics change quickly.
	 */
	void loadTopic(int pos){
		if(topics != null && topics.length() > 0 && pos < topics.length()){
			try {
				currentTopic = topics.getJSONObject(pos);
				setTitleText(currentTopic.getString("title"));
				playerHolder.bindTopic(currentTopic);
				handler.removeCallbacks(autoPlayTask);
				handler.postDelayed(autoPlayTask, 1000);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	void loadTopicById(String id){
		ApiClient.getInstance().getTopic(id, new TopicNotFoundCallback(this));
	}
	
	/**
	 * True while another topic follows; for example, with 3 topics it is true at positions 0 and 1
	 * and false at 2.
	 */
	boolean hasNext(){
		return position < topics.length() - 1;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        rootLayout = findViewById(R.id.layout_topic);
        pullView = (SimplePullView)findViewById(R.id.simplepullview);
        listView = (ListView)findViewById(R.id.listview);
        headerView = LayoutInflater.from(this).inflate(R.layout.view_topic, null);
        // The header is added before setAdapter because ListView on older Android versions does
        // not accept a header after the adapter is set.
        listView.addHeaderView(headerView);
        listView.setAdapter(new TopicAdapter());
        pullView.setRefreshListioner(this);
        
        playerHolder = new TopicPlayerHolder(this);
        playerHolder.bindViews(headerView);
        seatHolder = new SeatListHolder(this);
        seatHolder.bindSeats(headerView);
        tabHolder = new TopicTabHolder(this);
        // The tab holder searches rootLayout, while the player and seat holders search the header
        // view.
        tabHolder.bindTabs(rootLayout);
        preTabHolder = new PresTabHolder(this);
        preTabHolder.bindPreTab();

        playerReceiver = new PlayerReceiver();
        registerPlayerReceiver();
        
    }
    
    /**
     * Stops playback and unregisters the receiver, so no events reach the panel after the activity
     * goes away.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(autoPlayTask);
		PlayerManager.get().stop(this);
		PlayerManager.get().unregisterReceiver(this, playerReceiver);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onShareSelected(int shareType) {
		switch(shareType){
		case 0:
			shareToSina();
			break;
		case 1:
			shareToWechat();
			break;
		case 2:
			shareToWechatMoments();
			break;
		case 3:
			shareToQzone();
			break;
		}
	}
	
	void shareToSina(){
		shareTopic(0);
	}
	
	void shareToWechat() {
		shareTopic(1);
	}
	
	void shareToWechatMoments(){
		shareTopic(2);
	}
	
	void shareToQzone(){
		shareTopic(3);
	}

	@Override
	public void onReportSelected(String content) {
		if(currentTopic!=null){
			try {
				String topicId = currentTopic.getString("id");
				LoadingDialog.show(this, R.string.do_report_task);
				RestRequests.getInstance().submit(content, topicId, new ReportTopicCallback(this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new TopicLoadMoreCompleteTask(Topic.this), 1000L);
	}

	@Override
	public void onRefresh() {
		new Handler().postDelayed(new TopicRefreshCompleteTask(Topic.this), 1000L);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!initialized){
			initialized = true;
			String datas;
			setBlockAction(BlockAction.SHARE);
			setOnShareListener((SharePopup.OnShareListener)this);
			// The root is shifted up by one and a half title-bar heights; for example, a 96 px bar
			// gives a top margin of -144.
			ScreenAdapter.getInstance().setRawTopLeftMargin(rootLayout, 0, -getTitleBarHeight()*3/2);
			sharePopup.setReportVisible(UserManager.getInstance().isLoggedIn());
			String action = getIntent().getAction();
			// Three entry paths. The message-center action carries the topic JSON, and only its id
			// is used to fetch the topic again. ACTION_VIEW carries an "id" extra. Any other
			// intent carries a "topics" array and a "position", which are bound right away.
			if(action!=null && action.equals("com.sytetec.music.action.topicfrommessagecenter")){
				String content = getIntent().getStringExtra("topic");
				JSONObject topic;
				try {
					topic = new JSONObject(content);
					loadTopicById(topic.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(action!=null && action.equals(Intent.ACTION_VIEW)){
				String tid = getIntent().getStringExtra("id");
				loadTopicById(tid);
			}
			else{
				datas = getIntent().getStringExtra("topics");
				position = getIntent().getIntExtra("position", 0);
				if(datas!=null){
					try {
						topics = new JSONArray(datas);  
						loadTopic(position);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				// Offers a share prompt when the first-share flag is set and the logged-in user
				// owns currentTopic; any exception is logged.
				if(UserManager.getInstance().isFirstTopicShare() && currentTopic!=null && UserManager.getInstance().isLoggedIn() && currentTopic.getJSONObject("user").getString("id").equals(UserManager.getInstance().getUserId())){
					UserManager.getInstance().setFirstTopicShare(true);
					showConfirmDialog(R.string.dialog_share, R.string.dialog_share_text, R.string.dialog_share,R.string.dialog_share_cancel, new TopicLoadClick(this), new TopicDialogCancelClick(this));
				}
			}catch (Exception e) {
				Log.e("Topic", e.getMessage(),e);
			}
		}
	}
	
}
