/*
 * Builds the gift line of the present tab from a server list of gifts. For each entry it appends
 * the formatted pre_info_tips text to one buffer and records character ranges for that text. The
 * ranges of the two names are then coloured pink, the text around them is coloured white, and the
 * result is shown in presText. Names go into presentItems and the rest into giftItems, and both
 * lists are rebuilt on every reply. The response also replaces holder.presents.
 */
package com.sytetec.music.ui;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.tools.rest.RestCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class GiftMessageCallback implements RestCallback.OnResponseCallback {
    final Topic.PresTabHolder holder;

    GiftMessageCallback(Topic.PresTabHolder presTabHolder) {
        holder = presTabHolder;
    }

    public void buildGiftMessage(JSONArray response) {
        // An empty or null list, or a missing present topic, leaves the previous text and
        // visibility as they were.
        if (response != null && holder.presentTopic != null && response.length() > 0) {
            int index = 0;
            holder.presents = response;
            holder.presentItems = new ArrayList<Topic.PresTabHolder.PresentItem>();
            holder.giftItems = new ArrayList<Topic.PresTabHolder.PresentItem>();
            StringBuffer allPreset = new StringBuffer("");
            while (true) {
                if (index >= holder.presents.length()) {
                    break;
                }
                try {
                    JSONObject present = holder.presents.getJSONObject(index);
                    // The tab separator is added before len is taken, so every range is an offset
                    // into the whole buffer, not into the single entry.
                    if (index > 0) {
                        allPreset.append("\t\t\t\t\t");
                    }
                    int len = allPreset.length();
                    String username = present.getString("username");
                    // firstName is the topic owner's first name and is the same for every entry,
                    // while username comes from each gift entry.
                    String firstName = holder.presentTopic.getJSONObject("user").getString("first_name");
                    String gift = present.getString("gift");
                    String count = present.getString("count");
                    // text ranges of the two names, and of the text between and after them
                    holder.presentItems.add(holder.new PresentItem(len, len + username.length()));
                    // Worked case: with len 0, username "ab" and firstName "cde", the names span
                    // 0–2 and 4–7 and the gap spans 2–4. The tail starts at 7 and runs count plus
                    // gift plus one characters further. These offsets hold only if the formatted
                    // text lays its parts out in that order and at those widths.
                    holder.presentItems.add(holder.new PresentItem(len + username.length() + 2, len + username.length() + firstName.length() + 2));
                    holder.giftItems.add(holder.new PresentItem(len + username.length(), len + username.length() + 2));
                    holder.giftItems.add(holder.new PresentItem(len + username.length() + firstName.length() + 2, len + username.length() + firstName.length() + count.length() + gift.length() + 3));
                    allPreset.append(holder.owner.getString(R.string.pre_info_tips, new Object[]{username, firstName, gift, count}));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A bad entry is logged, and the loop still moves on to the next index.
                index++;
            }
            SpannableString styledAllPreset = new SpannableString(allPreset.toString());
            for (Topic.PresTabHolder.PresentItem presentItem : holder.presentItems) {
                // Each span runs from the item's giftId to its count field, which serve here as
                // the start and end offsets.
                styledAllPreset.setSpan(new ForegroundColorSpan(holder.owner.getResources().getColor(R.color.text_pink_first)), presentItem.giftId, presentItem.count, 33);
            }
            for (Topic.PresTabHolder.PresentItem giftItem : holder.giftItems) {
                styledAllPreset.setSpan(new ForegroundColorSpan(holder.owner.getResources().getColor(R.color.white)), giftItem.giftId, giftItem.count, 33);
            }
            holder.presText.setText(styledAllPreset);
            holder.presText.setVisibility(View.VISIBLE);
        }
    }

    public void handleCache(JSONArray cache) {
    }

    @Override
    public void onCache(Object cache) {
        handleCache((JSONArray) cache);
    }

    @Override
    public void onError(String result) {
    }

    @Override
    public void onSuccess(Object response) {
        buildGiftMessage((JSONArray) response);
    }
}
