/*
 * Opens a room by number from the room list search box. On the search action the keyboard is
 * hidden, and the trimmed text, if it is all digits, is passed as room_no to a new room screen.
 * Other text is ignored.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sytetec.music.api.UriRouter;

class RoomSearchEditorListener implements TextView.OnEditorActionListener {
    final RoomList list;

    RoomSearchEditorListener(RoomList list) {
        this.list = list;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            list.inputMethodManager.hideSoftInputFromWindow(list.searchEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            String roomNo = list.searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(roomNo) && TextUtils.isDigitsOnly(roomNo)) {
                Intent intent = new Intent(list, Room.class);
                intent.putExtra("room_no", roomNo);
                UriRouter.getInstance().startActivity(list, intent);
            }
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still runs
        // for every action.
        return false;
    }

}
