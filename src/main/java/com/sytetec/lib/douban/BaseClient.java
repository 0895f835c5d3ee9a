/*
 * Base for the search clients: each instance builds its own RestClient aimed at ApiConfig.baseUrl
 * and shares a default page size.
 */
package com.sytetec.lib.douban;

import android.content.Context;

import com.sytetec.tools.rest.RestClient;

public class BaseClient {
	
	RestClient client;
	protected static int defaultCount = 20;

	protected BaseClient(Context context) {
		client = new RestClient(context,null);
		client.setDebug(true);
		client.setRestHost(ApiConfig.baseUrl);
	}
}
