package com.sytetec.music.ui.room;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the room and hall fragments: dialogs it shows are kept so that they are dismissed
 * with the fragment's view.
 */
public class BaseRoomFragment extends Fragment {

	private final List<Dialog> dialogs = new ArrayList<Dialog>();

	public void registerDialog(Dialog dialog) {
		dialogs.add(dialog);
	}

	@Override
	public void onDestroyView() {
		for (Dialog d : dialogs) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		dialogs.clear();
		super.onDestroyView();
	}
}
