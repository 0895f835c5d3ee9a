/*
 * A Volley string request whose form parameters are a fixed sign_type of RSA plus the words text
 * given at construction; Volley encodes them into the body for POST or PUT.
 */
package com.sytetec.music.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class SignedStringRequest extends StringRequest {

    final AlipayManager owner;

    /**
     * Posted unchanged as the words parameter each time Volley asks for the body.
     */
    private final String words;

    SignedStringRequest(AlipayManager owner, int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, String words) {
        super(method, url, listener, errorListener);
        this.owner = owner;
        this.words = words;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sign_type", "RSA");
        params.put("words", words);
        return params;
    }

}
