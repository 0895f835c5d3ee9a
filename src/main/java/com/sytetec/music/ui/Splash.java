/*
 * Shows a splash layout, starts the player manager and, after 1500 ms, posts SplashNavigator with
 * a string map built from the launching intent: the deep-link host and path for two custom
 * schemes, then every extra. Fade transitions are applied on create and again on stop.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.sytetec.music.R;
import com.sytetec.playerservice.PlayerManager;

import java.util.HashMap;

public class Splash extends BaseActivity {

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		hideTitleBar();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		PlayerManager.get().init(this);

		HashMap<String, String> params = getIntentParams();

		handler.postDelayed(new SplashNavigator(this, params), 1500);
	}

	HashMap<String, String> getIntentParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Uri uri = getIntent().getData();
			String schema = uri.getScheme();
			String host = uri.getHost();
			// Only these two schemes are recorded; other VIEW URIs add nothing to the map.
			if ("diange".equals(schema) || "yinyueshuo".equals(schema)) {
				map.put("schema_request_host", host);
				if (uri.getPath() != null) {
					map.put("schema_request_path", uri.getPath());
				}
			}
		}
		Bundle ex = getIntent().getExtras();
		if (ex == null) {
			return map;
		} else {
			for (String key : ex.keySet()) {
				// Concatenation turns every extra into text, so a null extra becomes "null", and
				// an extra named like a scheme key overwrites the value stored above.
				map.put(key, ex.get(key) + "");
			}
		}
		return map;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
