/*
 * Drives a live-room screen by switching one inflated layout between a single-broadcaster panel
 * and a two-person chat panel as room and connection events arrive. The fragment holds the room
 * JSON and a connected flag, and its public methods forward events to AnchorPanel and ChatPanel.
 * The panels bind views, load avatars asynchronously and send RoomManager requests. Their
 * callbacks update the shared room object and call back into the host Room activity. Methods that
 * null-check the panels can be called before onCreateView; the others, such as resetLayout and
 * setConnectedUser, need the views bound first.
 */
package com.sytetec.music.ui.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.RoomManager.RoomListener;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.Room;
import com.sytetec.music.ui.Vip;
import com.sytetec.music.ui.popup2.RoomConfirmDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.image.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomFragment extends BaseRoomFragment {
	AnchorPanel tvAnchor;
	ChatPanel tvChat;
	/**
	 * The same object is handed to both panels, since bindRoom and bindAnchor keep the reference,
	 * so puts such as is_live, left_notify or connected_user made anywhere are seen by all three.
	 */
	JSONObject room;
	/**
	 * True only after setConnectedUser gets a non-null user, and cleared by disconnect or
	 * setConnectedUser(null); while it is true, refreshConnection ignores listener updates so an
	 * active connection is not replaced.
	 */
	boolean connected;
	// error code returned when the user is not allowed to start a live show
	int permission = 5003;

	
	public void setAnchorOnline() {
		if(tvAnchor != null) {
			tvAnchor.setOnline();
		}
	}
	
	/**
	 * Both panels receive the id, and each reacts only if it matches the broadcaster or its bound
	 * listener, so an unknown id changes nothing.
	 */
	public void startTalking(String id) {
		if(tvAnchor != null) {
			tvAnchor.showTalking(id);
		}
		if(tvChat != null) {
			tvChat.showTalking(id);
		}
	}
	
	/**
	 * The room is stored even before the views exist; onCreateView binds the saved value later. A
	 * null room is stored but never bound.
	 */
	public void updateRoomInfo(JSONObject room) {
		this.room = room;
		if (room != null && tvAnchor != null && tvChat != null) {
			tvAnchor.bindRoom(room);
			tvChat.bindAnchor(room);
		}
	}

	public void setAnchorOffline() {
		if(tvAnchor != null) {
			tvAnchor.setOffline();
		}
	}
	
	public void stopTalking(String id) {
		if(tvAnchor != null) {
			tvAnchor.hideTalking(id);
		}
		if(tvChat != null) {
			tvChat.hideTalking(id);
		}
	}

	/**
	 * With no connected user, a non-null user switches to the chat panel as a pending listener,
	 * and a null user restores the broadcaster-only layout. The panels must already be built
	 * because they are not null-checked here.
	 */
	public void refreshConnection(JSONObject user) {
		if(!connected) {
			if(user == null) {
				resetLayout();
			} else {
				tvAnchor.hide();
				tvChat.show();
				tvChat.bindAnchor(room);
				tvChat.bindListener(user);
			}			
		}
	}

	/**
	 * Shows the anchor panel, hides the chat panel and drops its listener, then rebinds the room
	 * so the start/info area reflects the current is_live and online values.
	 */
	public void resetLayout() {
		tvAnchor.show();
		tvChat.reset();
		tvAnchor.bindRoom(room);
	}
	
	public void setConnectedUser(JSONObject user) {
		if(user == null) {
			resetLayout();	
			connected = false;
		} else {
			tvAnchor.hide();
			tvChat.show();
			tvChat.bindAnchor(room);
			tvChat.bindConnected(user);
			connected = true;
		}
	}
	
	/**
	 * Returns true only when the id matches the listener ChatPanel holds; for example, listener id
	 * "42" with userId "42" disconnects and returns true, while any other id or no listener
	 * returns false.
	 */
	public boolean hangUpUser(String userId) {
		if(tvChat.isListenerId(userId)) {
			disconnect();
			return true;
		}
		return false;
	}
	
	/**
	 * Setting connected_user to an empty string matters because bindAnchor skips empty or "null"
	 * values, so a later rebind will not reopen the chat panel; any failure of the put is ignored.
	 */
	public void disconnect() {
		resetLayout();
		try {
			room.put("connected_user", "");
		} catch (Exception e) {
		}
		connected = false;
	}
	
	public void stopLive() {
		tvAnchor.stopLive();
	}
	
	public void hangUpChat() {
		if(tvChat != null) {
			tvChat.requestHangup();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout is inflated without the container's layout parameters; the
		// panels look up their views inside this tree.
		View view = inflater.inflate(R.layout.view_room_live, null);
		tvAnchor = new AnchorPanel(getActivity());
		tvChat = new ChatPanel(getActivity());
		tvAnchor.bindViews(view);
		tvChat.bindViews(view);
		// A room that arrived through updateRoomInfo before the view existed is bound here.
		if(room != null) {
			tvAnchor.bindRoom(room);
			tvChat.bindAnchor(room);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Shows the broadcaster alone with avatar, name, online indicator and talking indicator, and
	 * either the start-live controls or the info and follow area depending on the room's role.
	 */
	class AnchorPanel implements View.OnClickListener {
		View vAnchor;
		View vStart;
		View vInfo;
		ImageView ivCover;
		ImageView ivTalking;
		ImageView ivOnline;
		TextView tvName;
		ImageButton ibtnStart;
		ImageButton music;
		Button btnFollow;
		Context context;
		JSONObject room;
		boolean initialized;
		
		AnchorPanel(Context context) {
			this.context = context;
		}
		
		void hide() {
			vAnchor.setVisibility(View.GONE);
		}
		
		/**
		 * All lookups are scoped under layout_only_anchor, and the panel itself handles clicks on
		 * the start, music and follow buttons.
		 */
		void bindViews(View view) {
			vAnchor = view.findViewById(R.id.layout_only_anchor);
			vStart = vAnchor.findViewById(R.id.layout_start);
			vInfo = vAnchor.findViewById(R.id.layout_info);
			ivCover = (ImageView) vAnchor.findViewById(R.id.iv_cover);
			ivTalking = (ImageView) vAnchor.findViewById(R.id.iv_talking);
			ivState = (ImageView) vAnchor.findViewById(R.id.iv_state);
			ivOnline = (ImageView) vAnchor.findViewById(R.id.iv_online);
			tvName = (TextView) vAnchor.findViewById(R.id.tv_name);
			ibtnStart = (ImageButton) vAnchor.findViewById(R.id.ibtn_live_start);
			music = (ImageButton) vAnchor.findViewById(R.id.ibtn_room_music);
			btnFollow = (Button) vAnchor.findViewById(R.id.btn_follow);
			ibtnStart.setOnClickListener(this);
			music.setOnClickListener(this);
			btnFollow.setOnClickListener(this);
			initialized = true;
		}
		
		/**
		 * Only the broadcaster's own id turns on the blinking indicator and tells the activity
		 * that someone is speaking.
		 */
		void showTalking(String id) {
			try {
				if(room != null && room.getJSONObject("broadcaster").getString("id").equals(id)) {
					ivTalking.setVisibility(View.VISIBLE);
					AnimationFactory.getInstance().blinkView(ivTalking);
					((Room)getActivity()).setSpeaking(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Role 3 gets the start controls (visible until is_live) and never the follow button. Any
		 * other role sees the info area plus a follow button unless is_followed is true or the
		 * broadcaster is the current user. For example, role 3 with is_live false shows vStart and
		 * removes vInfo. A missing key throws JSONException and stops binding midway, leaving the
		 * later views as they were.
		 */
		void bindRoom(JSONObject room) {
			this.room = room;
			try {
				final JSONObject broadcaster = room.getJSONObject("broadcaster");
				String cover = broadcaster.getString("avatar");
				// The avatar loads asynchronously; only a non-null bitmap replaces the cover, and
				// errors leave the previous image in place.
				if(!TextUtils.isEmpty(cover)) {
					ImageUtil.get(context).getRoundImageMiniBitmap(cover, new ImageUtil.CustomImageListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
						}
						
						@Override
						public void onResponse(Bitmap bmp) {
							if (bmp != null) {
								ivCover.setImageBitmap(bmp);
							}
						}
					});
				}
				boolean isOnline = broadcaster.getBoolean("is_online");
				if(isOnline) {
					setOnline();
				} else {
					setOffline();
				}
				tvName.setText(broadcaster.getString("first_name"));
				int role = room.getInt("role");
				if(role == 3) {
					boolean isLive = room.getBoolean("is_live");
					if(isLive) {
						// INVISIBLE keeps the start area's space in the layout, while GONE on
						// vInfo removes it entirely.
						vStart.setVisibility(View.INVISIBLE);
						vInfo.setVisibility(View.VISIBLE);
						
					} else {
						vStart.setVisibility(View.VISIBLE);
						vInfo.setVisibility(View.GONE);
					}
					btnFollow.setVisibility(View.GONE);
				} else {
					boolean followed = broadcaster.getBoolean("is_followed");
					if(followed || UserManager.getInstance().isCurrentUser(broadcaster.getString("id"))) {
						btnFollow.setVisibility(View.GONE);
					} else {
						btnFollow.setVisibility(View.VISIBLE);
					}
					vStart.setVisibility(View.INVISIBLE);
					vInfo.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sends the choice from the confirm dialog. On success it marks the room live, stores the
		 * left_notify count from data.data when present (the start dialog reads it next time),
		 * swaps to the info area and calls switchToOffline on the activity. Both callbacks first
		 * check that the activity still exists and is not finishing, because the reply can arrive
		 * after the screen is gone.
		 */
		void setLiveStatus(boolean live) {
			RoomManager.getInstance().setSpeaking(live, new RoomListener() {
				
				@Override
				public void onResult(JSONObject data) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						try {
							room.put("is_live", true);
							if(data.has("data")) {
								JSONObject data_obj = data.getJSONObject("data");
								int notify_time = data_obj.getInt("left_notify");
								room.put("left_notify", notify_time);
							}
							vStart.setVisibility(View.INVISIBLE);
							vInfo.setVisibility(View.VISIBLE);
							if (!getActivity().isFinishing()) {
								((Room) getActivity()).switchToOffline();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onError(int showCode, String message) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						// A code equal to permission opens the VIP dialog; every other error shows
						// the generic start-live toast.
						if(showCode == permission) {
							showNoPermissionDialog();
						} else {
							CustomToast.createToast(getActivity(), R.string.room_startlive_error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		void show() {
			vAnchor.setVisibility(View.VISIBLE);
		}

		void hideTalking(String id) {
			try {
				if(room != null && room.getJSONObject("broadcaster").getString("id").equals(id)) {
					ivTalking.clearAnimation();
					ivTalking.setVisibility(View.GONE);
					((Room)getActivity()).setSpeaking(false);
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}

		ImageView ivState;

		/**
		 * The selected state of ivOnline drives its appearance, and the cover is drawn at full
		 * alpha when online and at 0.8 when offline.
		 */
		void setOnline() {
			ivOnline.setSelected(true);
			ivCover.setAlpha(1f);
		}
		
		void setOffline() {
			ivOnline.setSelected(false);
			ivCover.setAlpha((float)0.8);
		}
		
		/**
		 * Sends the broadcaster id through RoomManager.raiseHand. On success it marks is_followed
		 * inside the room's broadcaster object, so a later bindRoom keeps the button hidden; on
		 * error it shows a toast.
		 */
		void followBroadcaster() {
			try {
				final JSONObject broadcaster = room.getJSONObject("broadcaster");
				RoomManager.getInstance().raiseHand(broadcaster.getString("id"), new RoomListener() {
					
					@Override
					public void onResult(JSONObject data) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							try {
								broadcaster.put("is_followed", true);
								btnFollow.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(int showCode, String message) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							CustomToast.createToast(getActivity(), R.string.room_followed_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * On success it clears is_live and calls resetLayout, which rebinds the room so the start
		 * controls reappear for role 3, then asks the activity to switchToMore; on error it shows
		 * a toast.
		 */
		void stopLive() {
			RoomManager.getInstance().fetchMembers(new RoomListener() {
				
				@Override
				public void onResult(JSONObject data) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						try {
							room.put("is_live", false);
							resetLayout();
							if (!getActivity().isFinishing()) {
								((Room) getActivity()).switchToMore();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onError(int showCode, String message) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						CustomToast.createToast(getActivity(), R.string.room_stoplive_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_live_start:
				final RoomConfirmDialog dialog = new RoomConfirmDialog(getActivity());
				try {
					// Without a left_notify key the exception is logged and the dialog keeps its
					// own default count.
					int count = room.getInt("left_notify");
					dialog.setCount(count);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				dialog.setListener(new RoomConfirmDialog.Listener() {
					// Tracks the event and passes the confirm flag on to setLiveStatus.
					@Override
					public void onConfirm(boolean confirm) {
						EventTracker.getInstance().trackEventInApp("TouchRoomStartLive");
						setLiveStatus(confirm);
					}
				});
				dialog.show();
				break;
			case R.id.ibtn_room_music:
				((Room)getActivity()).selectFirstTab();
				break;
			case R.id.btn_follow:
				followBroadcaster();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Either outcome clears both pending flags, so next and put-through can be pressed again; an
	 * error also shows the server's message.
	 */
	class NextMicCallback implements RoomListener {
		ChatPanel that;
		String userId;
		public NextMicCallback(ChatPanel chatPanel, String userId) {
			this.that = chatPanel;
			this.userId = userId;
		}
		@Override
		public void onResult(JSONObject data) {
			if (!getActivity().isFinishing()) {
				that.putThroughPending = false;
				that.nextPending = false;
			}
		}
		
		@Override
		public void onError(int showCode, String message) {
			if (!getActivity().isFinishing()) {
				that.putThroughPending = false;
				that.nextPending = false;
				CustomToast.createToast(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Success clears only the pending flag and leaves the buttons dimmed; an error also restores
	 * full alpha and shows the message.
	 */
	class LineConnectCallback implements RoomListener {
		ChatPanel that;
		String userId;
		public LineConnectCallback(ChatPanel chatPanel, String userId) {
			this.that = chatPanel;
			this.userId = userId;
		}
		
		
		@Override
		public void onResult(JSONObject data) {
			if (!getActivity().isFinishing()) {
				if(that != null) {
					that.nextPending = false;
				}
			}
		}
		
		@Override
		public void onError(int showCode, String message) {
			if (!getActivity().isFinishing()) {
				that.nextPending = false;
				that.ibtnNext.setAlpha(1f);
				that.ibtnPutThr.setAlpha(1f);
				CustomToast.createToast(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Clears hangupPending on either outcome so the hang-up button works again; an error shows the
	 * message.
	 */
	class CutMicCallback implements RoomListener {
		ChatPanel that;
		String userId;
		public CutMicCallback(ChatPanel chatPanel, String id) {
			this.that = chatPanel;
			userId = id;
		}
		
		@Override
		public void onResult(JSONObject data) {
			if (!getActivity().isFinishing()) {
				if(that != null) {
					that.hangupPending = false;
				}
			}
		}
		
		@Override
		public void onError(int showCode, String error) {
			if (!getActivity().isFinishing()) {
				that.hangupPending = false;
				CustomToast.createToast(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Shows the broadcaster and one other user side by side with talking indicators. For a pending
	 * listener it offers put-through and next; for a connected user it offers hang-up or follow,
	 * depending on role.
	 */
	class ChatPanel implements View.OnClickListener {
		final LiveRoomFragment fragment = LiveRoomFragment.this;
		Context context;
		View vChat;
		ImageView ivAnchorCover;
		ImageView ivListenCover;
		ImageView ivTalking1;
		ImageView ivTalking2;
		TextView tvAnchorName;
		TextView tvListenName;
		Button btnAnchFollow;
		Button btnListenFollow;
		ImageButton ibtnHangUp;
		ImageButton ibtnPutThr;
		ImageButton ibtnNext;
		JSONObject anchorRole;
		JSONObject listener;
		/**
		 * Copied from the room's role in bindAnchor; the value 3 decides whether bindListener
		 * accepts a listener and whether bindConnected shows the hang-up button.
		 */
		int role;
		/**
		 * Guards against duplicate requests; putThroughPending is set by requestNext, nextPending
		 * by requestPutThrough, and hangupPending by requestHangup.
		 */
		boolean putThroughPending;
		boolean nextPending;
		boolean hangupPending;
		
		ChatPanel(Context context) {
			this.context = context;
		}
		
		void reset() {
			listener = null;
			vChat.setVisibility(View.GONE);
		}
		
		/**
		 * The chat panel starts hidden until show is called.
		 */
		void bindViews(View view) {
			vChat = view.findViewById(R.id.layout_chat);
			ivAnchorCover = (ImageView) vChat.findViewById(R.id.iv_anchor_cover);
			ivTalking1 = (ImageView) vChat.findViewById(R.id.iv_anchor_talking);
			ivTalking2 = (ImageView) vChat.findViewById(R.id.iv_listen_talking);
			ivListenCover = (ImageView) vChat.findViewById(R.id.iv_listen_cover);
			tvAnchorName = (TextView) vChat.findViewById(R.id.tv_anchor_name);
			tvListenName = (TextView) vChat.findViewById(R.id.tv_listen_name);
			btnAnchFollow = (Button) vChat.findViewById(R.id.btn_anchor_follow);
			btnListenFollow = (Button) vChat.findViewById(R.id.btn_user_follow);
			ibtnHangUp = (ImageButton) vChat.findViewById(R.id.ibtn_hangup);
			ibtnPutThr = (ImageButton) vChat.findViewById(R.id.ibtn_putthrough);
			ibtnNext = (ImageButton) vChat.findViewById(R.id.ibtn_next);
			ibtnPutThr.setOnClickListener(this);
			ibtnHangUp.setOnClickListener(this);
			ibtnNext.setOnClickListener(this);
			vChat.setVisibility(View.GONE);
		}
		
		/**
		 * Reads role first so the binds that follow use the current room. connected_user holds a
		 * JSON string: empty or the literal "null" means nobody is connected, and anything else is
		 * parsed, the panels are swapped and the user is bound as connected. For example, the ""
		 * written by disconnect leaves the layout unchanged. Invalid JSON throws and ends binding.
		 */
		void bindAnchor(JSONObject anchorRole) {
			this.anchorRole = anchorRole;
			try {
				role = anchorRole.getInt("role");
				final JSONObject broadcaster = anchorRole.getJSONObject("broadcaster");
				String cover = broadcaster.getString("avatar");
				if(!TextUtils.isEmpty(cover)) {
					ImageUtil.get(context).getRoundImageMiniBitmap(cover, new ImageUtil.CustomImageListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
						}
						
						@Override
						public void onResponse(Bitmap bmp) {
							if (bmp != null) {
								ivAnchorCover.setImageBitmap(bmp);
							}
						}
					});
				}
				tvAnchorName.setText(broadcaster.getString("first_name"));
				boolean followed = broadcaster.getBoolean("is_followed");
				// The follow button is hidden once followed, or when the current user is the
				// broadcaster.
				if(followed || UserManager.getInstance().isCurrentUser(broadcaster.getString("id"))) {
					btnAnchFollow.setVisibility(View.GONE);
				} else {
					btnAnchFollow.setVisibility(View.VISIBLE);
				}
				if(anchorRole.has("connected_user")) {
					String obj = anchorRole.getString("connected_user");
					if(!TextUtils.isEmpty(obj) && !"null".equals(obj)) {
						JSONObject user = new JSONObject(obj);
						tvAnchor.hide();
						tvChat.show();
						bindConnected(user);
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns false when no listener is bound or the listener has no id.
		 */
		boolean isListenerId(String id) {
			if(listener != null) {
				try {
					return listener.getString("id").equals(id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
		void show() {
			vChat.setVisibility(View.VISIBLE);
		}
		
		/**
		 * The broadcaster is checked first, then the listener; an id matching neither changes
		 * nothing.
		 */
		void showTalking(String id) {
			try {
				if(anchorRole != null && anchorRole.getJSONObject("broadcaster").getString("id").equals(id)) {
					ivTalking1.setVisibility(View.VISIBLE);
					AnimationFactory.getInstance().blinkView(ivTalking1);
					((Room)getActivity()).setSpeaking(true);
				} else if(listener != null && listener.getString("id").equals(id)) {
					ivTalking2.setVisibility(View.VISIBLE);
					AnimationFactory.getInstance().blinkView(ivTalking2);
					((Room)getActivity()).setSpeaking(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Only role 3 binds a pending listener; other roles ignore the call and keep any previous
		 * listener. The cover is cleared before loading so the previous avatar is not shown while
		 * the new one loads, and both action buttons are reset to full alpha.
		 */
		void bindListener(JSONObject listener) {
			if(role == 3) {
				this.listener = listener;
				try {
					final String cover = listener.getString("avatar");
					ivListenCover.setImageBitmap(null);
					if(!TextUtils.isEmpty(cover)) {
						ImageUtil.get(context).getRoundImageMiniBitmap(cover, new ImageUtil.CustomImageListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
							}
							
							@Override
							public void onResponse(Bitmap bmp) {
								if (bmp != null) {
									ivListenCover.setImageBitmap(bmp);
								}
							}
						});
					}
					tvListenName.setText(listener.getString("first_name"));
					if(role == 3) {
						ibtnPutThr.setVisibility(View.VISIBLE);
						ibtnNext.setVisibility(View.VISIBLE);
						ibtnNext.setAlpha(1f);
						ibtnPutThr.setAlpha(1f);
						ibtnHangUp.setVisibility(View.GONE);
						btnListenFollow.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}					
		}
		
	
		void requestNext() {
			// Blocked while either request is pending, so next and put-through can't overlap.
			// NextMicCallback clears the flag it sets.
			if(!putThroughPending && !nextPending) {
				putThroughPending = true;
				try {
					// Needs a bound listener; its id is passed to the callback along with the
					// request.
					JSONObject binded = listener;
					RoomManager.getInstance().fetchHistory(new com.sytetec.music.ui.room.NextMicCallback(this, binded.getString("id")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * clearAnimation stops the blink before the indicator is hidden, and the activity is told
		 * that speaking stopped.
		 */
		void hideTalking(String id) {
			try {
				if(anchorRole != null && anchorRole.getJSONObject("broadcaster").getString("id").equals(id)) {
					ivTalking1.clearAnimation();
					ivTalking1.setVisibility(View.GONE);
					((Room)getActivity()).setSpeaking(false);
				} else if(listener != null && listener.getString("id").equals(id)) {
					ivTalking2.clearAnimation();
					ivTalking2.setVisibility(View.GONE);
					((Room)getActivity()).setSpeaking(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		/**
		 * Put-through and next are always hidden here. Role 3, or the connected user themselves,
		 * gets the hang-up button; anyone else gets follow unless is_followed is true. For
		 * example, a role-1 viewer watching another unfollowed user sees follow and no hang-up.
		 * The old cover is not cleared before the new one loads.
		 */
		void bindConnected(JSONObject listener) {
			this.listener = listener;
			try {
				String cover = listener.getString("avatar");
				if(!TextUtils.isEmpty(cover)) {
					ImageUtil.get(context).getRoundImageMiniBitmap(cover, new ImageUtil.CustomImageListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
						}
						
						@Override
						public void onResponse(Bitmap bmp) {
							if (bmp != null) {
								ivListenCover.setImageBitmap(bmp);
							}
						}
					});
				}
				tvListenName.setText(listener.getString("first_name"));
				ibtnPutThr.setVisibility(View.GONE);
				ibtnNext.setVisibility(View.GONE);
				if(role == 3 || UserManager.getInstance().isCurrentUser(listener.getString("id"))) {
					ibtnHangUp.setVisibility(View.VISIBLE);
					btnListenFollow.setVisibility(View.GONE);
				} else {
					ibtnHangUp.setVisibility(View.GONE);
					if(listener.getBoolean("is_followed")) {
						btnListenFollow.setVisibility(View.GONE);
					} else {
						btnListenFollow.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		void requestPutThrough() {
			// Dims both action buttons to 0.5 as the pending cue. LineConnectCallback restores
			// them; bindListener does for the next listener.
			if (!nextPending) {
				nextPending = true;
				ibtnNext.setAlpha(0.5f);
				ibtnPutThr.setAlpha(0.5f);
				try {
					// The listener's id goes both to the request and to the callback.
					String userId = listener.getString("id");
					RoomManager.getInstance().unmuteMic(userId, new com.sytetec.music.ui.room.LineConnectCallback(this, userId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Sends a request for the bound listener's id; CutMicCallback clears hangupPending on
		 * either outcome, so a second tap before the reply does nothing.
		 */
		void requestHangup() {
			if(!hangupPending) {
				hangupPending = true;
				try {
					String userId = listener.getString("id");
					RoomManager.getInstance().inviteUser(userId, new com.sytetec.music.ui.room.CutMicCallback(this, userId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_putthrough:
				requestPutThrough();
				break;
			case R.id.ibtn_next:
				requestNext();
				break;
			case R.id.ibtn_hangup:
				requestHangup();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shown only while the activity is alive. The VIP button opens the Vip screen through
	 * UriRouter, a tap outside dismisses the dialog, and the dialog is registered with the base
	 * fragment.
	 */
	void showNoPermissionDialog() {
		if(getActivity() != null && !getActivity().isFinishing()) {
			Dialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dialog_title_default)
			.setMessage(R.string.dialog_start_live_nopremission_tips)
			.setPositiveButton(R.string.dialog_btn_vip, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UriRouter.getInstance().startActivity(getActivity(),
							new Intent(getActivity(), Vip.class));
				}
			})
			.setNegativeButton(R.string.dialog_btn_no, null).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			registerDialog(dialog);
		}
	}
}
