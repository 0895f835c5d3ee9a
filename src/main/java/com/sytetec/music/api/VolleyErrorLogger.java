/*
 * A Volley error listener that only logs each failure, with its message and stack trace, under the
 * owner's log tag.
 */
package com.sytetec.music.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class VolleyErrorLogger implements Response.ErrorListener {

    final AlipayManager owner;

    VolleyErrorLogger(AlipayManager owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(AlipayManager.TAG, error.getMessage(), error);
    }

}
