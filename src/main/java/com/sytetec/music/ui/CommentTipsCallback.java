/*
 * REST callback that turns a JSON array of gift records into one coloured tips line on the comment
 * list's tab bar. renderTips rebuilds the bar's range lists and text for each successful response.
 * The two names in each record are coloured with the pink text colour, and the text following each
 * name with the third black colour. Cached responses and errors leave the bar unchanged.
 */
package com.sytetec.music.ui;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.sytetec.music.R;
import com.sytetec.tools.rest.RestCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class CommentTipsCallback implements
		RestCallback.OnResponseCallback {

	final CommentList.PreTabBar holder;

	CommentTipsCallback(CommentList.PreTabBar bar) {
		holder = bar;
	}

	public void renderTips(JSONArray data) {
		// Returns without touching any view when the array is null or empty, or when the bar has
		// no topic data to read the first name from.
		if (data == null || holder.topicData == null || data.length() <= 0)
			return;
		holder.presList = data;
		// Fresh lists on each call, so ranges from an earlier response never colour the new text.
		holder.preItems = new ArrayList();
		holder.tabItems = new ArrayList();
		StringBuffer buffer = new StringBuffer("");
		for (int i = 0; i < holder.presList.length(); i++)
			try {
				JSONObject item = holder.presList.getJSONObject(i);
				// Records are separated by five tabs, and start is taken after the separator, so
				// each record's ranges are offsets into the whole buffer.
				if (i > 0)
					buffer.append("\t\t\t\t\t");
				int start = buffer.length();
				String userName = item.getString("username");
				String firstName = holder.topicData.getJSONObject("user")
						.getString("first_name");
				String str = item.getString("gift");
				String count = item.getString("count");
				// pink ranges cover the two names, the other ranges the text after each name
				holder.preItems.add(holder.new TabRange(start,
						(start + userName.length())));
				holder.preItems.add(holder.new TabRange((start + userName
						.length()) + 2, (start + userName.length() + 2)
						+ firstName.length()));
				holder.tabItems.add(holder.new TabRange(start
						+ userName.length(), (start + userName.length()) + 2));
				holder.tabItems.add(holder.new TabRange((start
						+ userName.length()
						+ firstName.length() + 2),
						start
								+ (userName.length() + firstName.length()
										+ str.length() + count.length()) + 3));
				buffer.append(holder.commentList.getString(
						R.string.pre_info_tips, new Object[] { userName,
								firstName, str, count }));
			} catch (Exception e) {
				// A record that throws is logged, and the loop moves on to the next record.
				e.printStackTrace();
			}
		SpannableString tipsString = new SpannableString(buffer.toString());
		for (CommentList.PreTabBar.TabRange range : holder.preItems) {
			// Span flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a range edge
			// does not take its colour.
			tipsString.setSpan(
					new ForegroundColorSpan(holder.commentList.getResources()
							.getColor(R.color.text_pink_first)), range.start,
					range.end, 33);
		}
		for (CommentList.PreTabBar.TabRange range : holder.tabItems) {
			tipsString.setSpan(
					new ForegroundColorSpan(holder.commentList.getResources()
							.getColor(R.color.text_black_third)), range.start,
					range.end, 33);
		}
		holder.presView.setText(tipsString);
		// 0 is View.VISIBLE; the view is shown only once it has text.
		holder.presView.setVisibility(0);

	}

	public void handleCache(JSONArray data) {

	}

	@Override
	public void onCache(Object response) {
		handleCache((JSONArray) response);
	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void onSuccess(Object response) {
		renderTips((JSONArray) response);
	}

}
