/*
 * Renders chat-room messages. Each message is a JSON object whose integer "contentType" picks the
 * styling and whose "data" field holds a nested JSON string with the payload. getView reuses the
 * ChatMessageViewHolder kept in a recycled view's tag, parses the nested data and passes it to
 * bindMessage, which builds colored SpannableStrings with the build helpers. Gift lines are drawn
 * at once without an icon; ImageUtil then loads the gift thumbnail, and GiftImageListener rebuilds
 * the same text with the bitmap inline. isEnabled returns false for every position, so rows are
 * not clickable.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.utils.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends BaseAdapter {
	Context context;
	/**
	 * Replaced by the constructor argument, which may be null; getCount treats null as an empty
	 * list.
	 */
	List<JSONObject> messages=new ArrayList<JSONObject>();
	String[] sampleTexts={
		"路人甲进入房间",
		"［公告］欢迎来到主播乙得房间哦，这里是逗比的天堂，一起来听听音乐放松放松吧",
		"［提醒］请保持良好网络礼节，禁止含有不良内容的文字及广告信息。如发现不良信息，请多用举报",
		"路人甲说:嗷呜主播乙萌萌哒，我来看你来啦",
		"张三送给主播乙围巾X1",
		"路人甲说：哈哈哈哈你们真的够了哈哈哈哈哈"
	};
	int[] contentTypes=new int[]{
			1,0,0,1,2,1
	};
	
	
	public ChatMessageAdapter(Context context,List<JSONObject> messages){
		this.context=context;
		this.messages=messages;
	}
	@Override
	public int getCount() {
		return messages==null?0:messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the message; code that needs the JSON must index the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessageViewHolder holder=null;
		// A recycled row without a holder tag is not reused; a fresh holder inflates a new view
		// instead.
		if(convertView!=null && convertView.getTag()!=null){
			holder=(ChatMessageViewHolder)convertView.getTag();
		}
		else{
			holder=new ChatMessageViewHolder();
			holder.initView();
		}
		// The row's "data" is a JSON string, not a nested object, so it is parsed again and
		// message is rebound to the inner payload that bindMessage reads. A missing key or bad
		// JSON only prints a trace, so the row keeps its previous text.
		JSONObject message=messages.get(position);
		int contentType;
		try {
			contentType = message.getInt("contentType");
			String data=message.getString("data");
			message=new JSONObject(data);
			holder.bindMessage(contentType, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Tagging the returned view lets the next getView for this recycled row find the holder.
		holder.itemView.setTag(holder);
		return holder.itemView;
	}
	
	class ChatMessageViewHolder{
		boolean initialized;
		View itemView;
		TextView textView;
		
		/**
		 * Pins value into 0..max so span bounds stay inside the text; for example, clampIndex(12,
		 * 10) gives 10 and clampIndex(-3, 10) gives 0.
		 */
		private int clampIndex(int value,int max){
			return Math.max(0, Math.min(value, max));
		}
		
		/**
		 * Colors the characters before textSplit with text_pink_sixth and the rest with
		 * text_blue_second. For "Hello world" with split 5, "Hello" is pink and " world" is blue;
		 * a split past the end makes the whole text pink.
		 */
		SpannableString buildTwoColorText(String msg,int textSplit){
			int textSecondColor=context.getResources().getColor(R.color.text_pink_sixth);
			int textPrimeColor=context.getResources().getColor(R.color.text_blue_second);
			String msgText=msg;
			SpannableString msgSpanned = new SpannableString(msgText);
			textSplit=clampIndex(textSplit, msgText.length());
			msgSpanned.setSpan(new ForegroundColorSpan(textSecondColor), 0, textSplit,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msgSpanned.setSpan(new ForegroundColorSpan(textPrimeColor), textSplit,msgText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return msgSpanned;
		}
		
		/**
		 * Applies the same two-color split, then lays a third pink span over secondColorLength
		 * characters from start, which wins over the blue part. For text of length 20, split 4,
		 * start 10 and length 15, the end is 10 + clamp(15, 10) = 20.
		 */
		SpannableString buildThreeColorText(String msg,int textSplit,int secondColorLength,int start){
			int textSecondColor=context.getResources().getColor(R.color.text_pink_sixth);
			int textPrimeColor=context.getResources().getColor(R.color.text_blue_second);
			String msgText=msg;
			SpannableString msgSpanned = new SpannableString(msgText);
			int textLength=msgText.length();
			textSplit=clampIndex(textSplit, textLength);
			start=clampIndex(start, textLength);
			int end=start+clampIndex(secondColorLength, textLength-start);
			msgSpanned.setSpan(new ForegroundColorSpan(textSecondColor), 0, textSplit,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msgSpanned.setSpan(new ForegroundColorSpan(textPrimeColor), textSplit,msgText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msgSpanned.setSpan(new ForegroundColorSpan(textSecondColor), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return msgSpanned;
		}
		
		/**
		 * Formats room_chat_say and colors it using offsets that assume the formatted string
		 * starts with firstName. The name is pink, the one character right after it keeps the
		 * view's own color, and the rest uses text_black_nine.
		 */
		SpannableString buildChatText(String firstName,String content){
			int textPrimeColor=context.getResources().getColor(R.color.text_black_nine);
			int textSecondColor=context.getResources().getColor(R.color.text_pink_sixth);
			SpannableString msgSpanned=new SpannableString(context.getString(R.string.room_chat_say,firstName,content));
			msgSpanned.setSpan(new ForegroundColorSpan(textSecondColor),0,firstName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msgSpanned.setSpan(new ForegroundColorSpan(textPrimeColor), firstName.length()+1, msgSpanned.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return msgSpanned;
		}
		
		/**
		 * The offsets assume room_chat_gift_text starts with firstName, then a four-character
		 * connector, then toName, then giftName plus one character. The single character at offset
		 * first+to+gift+6 becomes the bitmap, and everything after it is pink. For example, three
		 * names of 2 characters each put the image at index 12.
		 */
		SpannableString buildGiftText(String firstName,String toName,String giftName,Bitmap bitmap,float textSize,int number){
			int textPrimeColor=context.getResources().getColor(R.color.text_black_nine);
			int textSecondColor=context.getResources().getColor(R.color.text_pink_sixth);
			SpannableString msgSpanned=new SpannableString(context.getString(R.string.room_chat_gift_text,firstName,toName,giftName,number));
			msgSpanned.setSpan(new ForegroundColorSpan(textSecondColor),0,firstName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msgSpanned.setSpan(new ForegroundColorSpan(textPrimeColor), firstName.length(), firstName.length()+4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msgSpanned.setSpan(new ForegroundColorSpan(textSecondColor), firstName.length()+4, firstName.length()+toName.length()+4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msgSpanned.setSpan(new ForegroundColorSpan(textPrimeColor), firstName.length()+toName.length()+4, firstName.length()+toName.length()+giftName.length()+5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			if(bitmap!=null){
				ImageSpan span=new ImageSpan(context,bitmap);
				Drawable drawable=span.getDrawable();
				// The icon is square at 1.2 times textSize; GiftImageListener passes 1.5 times the
				// view's text size, so the final icon is 1.8 times the text.
				int size=(int)(textSize*1.2);
				drawable.setBounds(0, 0, size, size);
				// The image replaces one character and is set only when a bitmap exists; otherwise
				// that character stays as formatted text.
				msgSpanned.setSpan(span,firstName.length()+toName.length()+giftName.length()+6,firstName.length()+toName.length()+giftName.length()+7,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			
			msgSpanned.setSpan(new ForegroundColorSpan(textSecondColor), firstName.length()+toName.length()+giftName.length()+7, msgSpanned.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return msgSpanned;
		}
		
		/**
		 * Inflates item_room_chat once; the initialized flag makes later calls do nothing.
		 */
		void initView(){
			if(!initialized){
				initialized=true;
				itemView=LayoutInflater.from(context).inflate(R.layout.item_room_chat,null);
				textView=(TextView)itemView.findViewById(R.id.tv_text);
			}
		}
		
		/**
		 * Dispatches on contentType: 0 two-color text, 1 plain green text, 2 gift, 3 chat, 5
		 * three-color. Any other value leaves the view unchanged.
		 */
		void bindMessage(int type,JSONObject message){
			switch (type) {
			case 0:
				try {
					textView.setText(buildTwoColorText(message.getString("text"), message.getInt("length")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case 1://一绿
				// This base text color stays on the TextView; the other cases only set span
				// colors.
				textView.setTextColor(context.getResources().getColor(R.color.text_green_second));
				try {
					textView.setText(message.getString("text"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case 2://礼物
				try{
					// If the cache returns null for the gift id, the row is skipped without
					// setting any text.
					JSONObject gift=GiftGradeCache.getInstance().getPresentById(message.getString("gift_id"));
					if(gift!=null){
						String firstName=message.getJSONObject("user").getString("first_name");
						String toName=message.getString("to");
						String giftName=gift.getString("name");
						int giftNumber=message.getInt("number");
						// Shows the text at once without the icon; the listener later overwrites
						// this holder's TextView with the icon version.
						textView.setText(buildGiftText(firstName, toName, giftName, null,textView.getPaint().getTextSize(), giftNumber));
						ImageUtil.get(context).getImageBitmap(gift.getString("thumbnail"), new GiftImageListener(this, firstName, toName, giftName, giftNumber));
					}
				}
				catch(JSONException e){
					e.printStackTrace();
				}
				break;
				
			case 3://聊天
				JSONObject chatMessage=message;
				try {
					// Only msgType "0" is rendered; other chat types keep whatever text the view
					// already had.
					if("0".equals(chatMessage.getString("msgType")))
						textView.setText(buildChatText(chatMessage.getString("firstName"), chatMessage.getString("content")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					textView.setText(buildThreeColorText(message.getString("text"), message.getInt("length"),message.getInt("insideLength"),message.getInt("insideStart")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
