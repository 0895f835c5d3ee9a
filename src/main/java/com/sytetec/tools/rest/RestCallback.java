package com.sytetec.tools.rest;

/**
 * Callbacks of RestClient requests; all of them run on the main thread.
 */
public interface RestCallback {

	/**
	 * T is the payload type the request expects, JSONObject or JSONArray.
	 */
	interface OnResponseCallback<T> {
		/** The payload of a successful reply (the envelope's "data"). */
		void onSuccess(T data);

		/** The raw body of an error reply, or {"errno":99999,...} when no reply came. */
		void onError(String error);

		/** The payload of the last successful reply to the same GET, before the network answers. */
		void onCache(T data);
	}
}
