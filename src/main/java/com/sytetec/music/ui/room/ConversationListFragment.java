/*
 * Lists instant-message conversations from InstantMessageManager and routes taps by conversation
 * type. onCreate makes the conversations list and an adapter over that same list. onCreateView
 * finds the views and builds the gift popup with this fragment as its sent-detail listener;
 * onActivityCreated then wires the list and calls refreshList. A non-VIP tap on an instant_chat
 * whose session status is 2 opens a dialog offering a gift or VIP purchase instead of the chat,
 * and a sent gift sets that conversation's status to 0. Long-pressing an instant_chat offers
 * deletion, and the dialog listeners read promoterId and chatPresenter.
 */
package com.sytetec.music.ui.room;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.ConversationAdapter;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MConversation;
import com.sytetec.music.ui.InstantChat;
import com.sytetec.music.ui.MessageCenterList;
import com.sytetec.music.ui.popup.PresentPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationListFragment extends BaseRoomFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PresentPopupWindow.OnGiftSentDetailListener {

	/**
	 * The adapter holds this same list, so refreshList refills it in place rather than reassigning
	 * it.
	 */
	private List<MConversation> conversations;
	ListView listView;
	private View emptyView;
	private ConversationAdapter adapter;
	PresentPopupWindow chatPresenter;
	/**
	 * Opposite party of the conversation behind the last start-talk dialog; read later by
	 * onGiftSentDetail and VipClickListener.
	 */
	String promoterId;
	
	private void showDeleteDialog(MConversation conversation){
		// One item only, so DeleteChatClickListener acts on any choice, using the conversation
		// bound here.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.instant_delete_chat)).setItems(new String[] {getResources().getString(R.string.instant_delete_conversation)}, new DeleteChatClickListener(this, conversation)).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		registerDialog(dialog);
	}
	
	private void showStartTalkDialog(String promoterId){
		// Stored before the dialog is built, because the listeners read it only when a button is
		// pressed.
		this.promoterId = promoterId;
		try {
			AlertDialog dialog =null;
			// The popup owner carries only the id; GiftClickListener hands it to chatPresenter.
			JSONObject promoterInfo = new JSONObject();
			promoterInfo.put("id", promoterId);
			dialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.instant_tipstostarttalk).setPositiveButton(R.string.instant_sendgift, new GiftClickListener(this, promoterInfo)).setNeutralButton(R.string.instant_buyvip, new VipClickListener(this)).setNegativeButton(R.string.instant_no, null).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			registerDialog(dialog);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns at once when detached. conversations is null only before onCreate, when just the
	 * empty view can be shown.
	 */
	public void refreshList() {
		if(getActivity() == null){
			return;
		}
		if(conversations == null){
			if(emptyView != null){
				emptyView.setVisibility(View.VISIBLE);
			}
		}else{
			// Clears and refills the shared list, then notifies, so the adapter keeps pointing at
			// the list it was given.
			conversations.clear();
			conversations.addAll(InstantMessageManager.getInstance()
			.listConversations());
			adapter.notifyDataSetChanged();
			if(conversations.size() == 0){
				emptyView.setVisibility(View.VISIBLE);
			}else{
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onGiftSentDetail(JSONObject assets, JSONObject sender,
			JSONObject receiver) {
		// The arguments are not read. The match uses promoterId, only the first matching
		// conversation is updated, and refreshList then reloads from InstantMessageManager.
		for (int i = 0; i < conversations.size(); i++) {
			MConversation item = conversations.get(i);
			if (item.getOpposite().equals(promoterId)) {
				item.setSessionStatus(0);
				break;
			}
		}
		
		refreshList();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Wired here rather than in onCreateView, since the adapter comes from onCreate.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		refreshList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conversations = new ArrayList<MConversation>();
		adapter = new ConversationAdapter(getActivity(), conversations);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.view_chat, null);
		listView = (ListView) root.findViewById(R.id.listview);
		emptyView = root.findViewById(R.id.layout_empty);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(getResources().getDrawable(R.color.divider_second));
		listView.setDividerHeight(1);
		
		chatPresenter = new PresentPopupWindow(getActivity());
		chatPresenter.setDetailListener(this);
		
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if(conversations != null){
			MConversation conversation = conversations.get(position);
			if (conversation.getType().equals("instant_chat")) {
				// Status 2 blocks the chat for non-VIP users only; VIP users and other statuses
				// open InstantChat.
				if(!UserManager.getInstance().isVipActive()&&conversation.getSessionStatus() == 2){
	        		
	        		showStartTalkDialog(conversation.getOpposite());
	        	}else {
					Intent intent = new Intent(getActivity(),
							InstantChat.class);
					// putExtra takes the MConversation object itself, so it must be Serializable
					// or Parcelable.
					intent.putExtra("conversation", conversation);
					UriRouter.getInstance().startActivity(getActivity(), intent);
				}
			} else if (conversation.getType().equals("notice")) {
				// notice, sys_msg and comment each open MessageCenterList with the type as the
				// type extra; any other type does nothing.
				Intent intent = new Intent(getActivity(),
						MessageCenterList.class);
				intent.putExtra("type", "notice");
				UriRouter.getInstance().startActivity(getActivity(), intent);
			} else if (conversation.getType().equals("sys_msg")) {
				Intent intent = new Intent(getActivity(),
						MessageCenterList.class);
				intent.putExtra("type", "sys_msg");
				UriRouter.getInstance().startActivity(getActivity(), intent);
			} else if (conversation.getType().equals("comment")) {
				Intent intent = new Intent(getActivity(),
						MessageCenterList.class);
				intent.putExtra("type", "comment");
				UriRouter.getInstance().startActivity(getActivity(), intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if(conversations != null){
			MConversation conversation = conversations.get(position);
			if (conversation.getType().equals("instant_chat")) {
				showDeleteDialog(conversation);
			}
		}
		// Returns true even when no dialog opens, so a long press never also fires the click.
		return true;
	}
	
}
