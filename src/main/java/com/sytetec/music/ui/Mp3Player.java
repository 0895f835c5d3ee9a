/*
 * Activity that only shows the activity_test layout; its progress and maxProgress fields are never
 * read here.
 */
package com.sytetec.music.ui;

import android.os.Bundle;

import com.sytetec.music.R;

public class Mp3Player extends BaseActivity{
	
	int progress=0;
	int maxProgress=40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
