/*
 * Click handler for the help section of Setting. Each of the help, about and upgrade rows is
 * tracked with EventTracker before it acts.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.common.UrlConfig;
import com.sytetec.utils.listener.OnLazyClickListener;
import com.umeng.update.UmengUpdateAgent;

class SettingAboutClick extends OnLazyClickListener {

	final Setting.HelpHolder helpHolder;

	SettingAboutClick(Setting.HelpHolder helpHolder) {
		this.helpHolder = helpHolder;
	}

	@Override
	public void onClickView(View v) {
		switch (v.getId()) {
		case R.id.layout_help:
			EventTracker.getInstance().trackSetting("help");
			// Reads the online parameter help_url, passing the site base URL plus "faq" as the
			// default value.
			String url = OnlineParamsManager.getInstance().getParam(
					"help_url", UrlConfig.siteBaseUrl + "faq");
			Intent web = new Intent(this.helpHolder.context, MyWebView.class);
			web.putExtra("url", url);
			UriRouter.getInstance().startActivity(this.helpHolder.context, web);
			break;
		case R.id.layout_about:
			EventTracker.getInstance().trackSetting("about");
			Intent about = new Intent(this.helpHolder.context, About.class);
			UriRouter.getInstance().startActivity(this.helpHolder.context, about);
			break;
		case R.id.layout_upgrade:
			EventTracker.getInstance().trackSetting("upgrade");
			// The listener is set before forceUpdate so that the result of this check reaches
			// SettingUpdateListener, which shows a toast when no update exists.
			UmengUpdateAgent.setUpdateListener(new SettingUpdateListener(this));
			UmengUpdateAgent.forceUpdate(this.helpHolder.context);
			break;
		}
	}
}
