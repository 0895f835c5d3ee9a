/*
 * Turns the list's touch stream into chat callbacks: each constructor registers the view as its
 * own OnTouchListener, and onTouch forwards events to the listener set by
 * setOnInstantChatTouchListener. A down always reports onTouchDown, but the effective calls fire
 * only while the flag from setIsEffective is on. That flag is read at each event, so switching it
 * during a gesture can leave a down or an up without its partner.
 */
package com.sytetec.music.instant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class InstantChatListView extends ListView implements View.OnTouchListener{

	private static final String TAG = InstantChatListView.class.getSimpleName();
	
	OnInstantChatTouchListener listener = null;
	
	private boolean effective = false;
	
	public interface OnInstantChatTouchListener{
		
		void onTouchDown();
		void onEffectiveTouchDown();
		void onEffectiveTouchUp();
	}
	
	public InstantChatListView(Context context) {
		super(context);
		initTouchListener();
	}
	

	public InstantChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchListener();
	}
	
	public InstantChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchListener();
	}
	
	private void initTouchListener(){
		// A later setOnTouchListener call from outside replaces this one and stops every callback.
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL){
			
			if(listener != null && effective){
				listener.onEffectiveTouchUp();
			}
			
		}else if(event.getAction() == MotionEvent.ACTION_DOWN){
			
			if(listener != null){
				listener.onTouchDown();
			}
			
			if(listener != null && effective){
				listener.onEffectiveTouchDown();
			}
		}
		// Returning false leaves the event unconsumed, so the ListView still scrolls and handles
		// item clicks.
		return false;
	}
	
	public void setIsEffective(boolean effective){
		this.effective = effective;
	}
	
	public void setOnInstantChatTouchListener(OnInstantChatTouchListener listener){
		this.listener = listener;
	}
}
