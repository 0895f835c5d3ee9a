/*
 * Click listener tied to a TesterDaya screen; its clicks have no effect.
 */
package com.sytetec.music.ui;

import android.view.View;

class TesterClickListener implements View.OnClickListener {

	final TesterDaya tester;

	TesterClickListener(TesterDaya tester) {
		this.tester = tester;
	}

	@Override
	public void onClick(View v) {
	}

}
