/*
 * Sends Douban book searches as GET requests to v2/book/search through one shared instance and
 * hands the response to the caller's callback.
 */
package com.sytetec.lib.douban;

import android.content.Context;

import com.sytetec.tools.rest.RestCallback;
import com.sytetec.tools.rest.RestParameter;

import org.json.JSONObject;

public class BookSearch extends BaseClient{

	static BookSearch instance;
	
	protected BookSearch(Context context) {
		super(context);
	}
	
	/**
	 * Later calls return the first instance and ignore their context.
	 */
	public static BookSearch getInstance(Context context){
		if(instance == null){
			instance = new BookSearch(context);
		}
		return instance;
	}
	/**
	 * @param q 搜索关键字
	 * @param start 取结果的offset, 默认为0
	 * @param count 取结果的条数, 为0时使用默认的20
	 * @param cb 回调
	 */
	public void searchBooks(String q,int start, int count, final RestCallback.OnResponseCallback<JSONObject> cb) {
		// Only zero becomes 20; negative counts are sent as given.
		if(count == 0){
			count = defaultCount;
		}
		RestParameter params = new RestParameter();
		params.add("start", start + "");
		params.add("count", count + "");
		params.add("q", q);
		client.doGet("v2/book/search",params,cb);
	}
	public void searchBooks(String q, final RestCallback.OnResponseCallback<JSONObject> cb){
		// Start 0 and count 0, which becomes 20, fetch the first 20 results.
		searchBooks(q,0,0,cb);
	}
}
