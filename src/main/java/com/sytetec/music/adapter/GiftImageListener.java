/*
 * Volley image callback that finishes a gift chat line. When the thumbnail arrives, it rebuilds
 * the gift text with the bitmap inline and sets it on the holder's TextView. It keeps the names,
 * gift name and count it was created with, so the rebuilt text matches the first render apart from
 * the icon.
 */
package com.sytetec.music.adapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class GiftImageListener implements ImageLoader.ImageListener {
	final ChatMessageAdapter.ChatMessageViewHolder holder;
	private final String firstName;
	private final String toName;
	private final String giftName;
	private final int count;
	
	GiftImageListener(ChatMessageAdapter.ChatMessageViewHolder holder,String firstName,String toName,String giftName,int count) {
		this.holder = holder;
		this.firstName = firstName;
		this.toName = toName;
		this.giftName=giftName;
		this.count=count;
	}

	@Override
	public void onErrorResponse(VolleyError error) {	
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if(response.getBitmap()!=null){
			// Passes 1.5 times the text size; buildGiftText multiplies it by 1.2 again for the
			// icon's side.
			holder.textView.setText(holder.buildGiftText(firstName, toName, giftName, response.getBitmap(),holder.textView.getPaint().getTextSize()*1.5f, count));
		}
	}
}
