/*
 * Volley string request that PushManager.sendRequest posts. Its headers come from the RestHeader
 * and its form body from the RestParameter, each converted to a map when Volley asks for it.
 */
package com.sytetec.music.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sytetec.tools.rest.RestHeader;
import com.sytetec.tools.rest.RestParameter;

import java.util.Map;

class PushRequest extends StringRequest {
	final PushManager pushManager;
	private final RestHeader headers;
	private final RestParameter parameters;
	
	PushRequest(PushManager pushManager, int method, String url,
			Response.Listener listener, Response.ErrorListener errorListener,RestParameter parameters, RestHeader headers) {
		super(method, url, listener, errorListener);
		this.pushManager = pushManager;

		this.parameters = parameters;
		this.headers = headers;
	}
	
	/**
	 * Both parameter and header objects are dereferenced here without a null check, so sendRequest
	 * must pass non-null ones.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers.toMap();
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return parameters.toMap();
	}

}
