/*
 * Wraps the service's REST endpoints, whose URLs come from C, and attaches to every request the
 * headers from getBasicHeader that identify the client and sign the call. The query methods call
 * HttpUtil.doGet and parse the body as a JSONArray or JSONObject, returning null when the body is
 * blank or not JSON; parse errors reach the caller as JSONException. The two stat methods POST
 * JSON and return the raw reply text.
 */
package com.sytetec.yyssdk.api;

import com.sytetec.yyssdk.common.C;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.SHA1;
import com.sytetec.yyssdk.common.Secret;
import com.sytetec.yyssdk.utils.HttpUtil;
import com.sytetec.yyssdk.utils.Util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YysSDKApi {

    /**
     * Builds the headers sent with every request: API key, a timestamp in seconds, API and client
     * versions, OS, and an SHA-1 signature over key&secret&versionName&timestamp. Throws
     * RuntimeException when Env has no key secret.
     */
    public static List<NameValuePair> getBasicHeader() {
        // The US locale without grouping keeps the timestamp as plain digits with a dot; for
        // example, 1234567 ms becomes 1234.567. The same string is both sent and signed.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(false);
        String timestamp = nf.format((double) System.currentTimeMillis() / 1000d);

        List<NameValuePair> header = new ArrayList<NameValuePair>();
        Secret secret = Env.get().getKeySec();
        if (secret == null) {
            throw new RuntimeException("No key secret found !!!");
        }
        header.add(new BasicNameValuePair("X-MUSIC-API-KEY", secret.getKey()));
        header.add(new BasicNameValuePair("X-MUSIC-API-TIMESTAMP", timestamp));
        header.add(new BasicNameValuePair("X-MUSIC-API-VERSION", Env.get()
                .getAPIVersion()));
        header.add(new BasicNameValuePair("X-MUSIC-CLIENT-OS", "android"));
        header.add(new BasicNameValuePair("X-MUSIC-CLIENT-VERSION", Env.get()
                .getVersionName()));

        StringBuffer plain = new StringBuffer();
        plain.append(Secret.get().getKey()).append("&")
                .append(Secret.get().getSecret()).append("&")
                .append(Env.get().getVersionName()).append("&")
                .append(timestamp);
        SHA1 sha1 = new SHA1();
        // The timestamp is part of the signed text, so the timestamp header and the signature
        // always come from the same call.
        String sig = sha1.getDigestOfString(plain.toString().getBytes());
        header.add(new BasicNameValuePair("X-MUSIC-API-SIGNATURE", sig));
        return header;
    }

    /**
     * type takes precedence: when both are given only type is sent, and with neither the request
     * has no parameters.
     */
    public static JSONArray tags(String type, String parent)
            throws JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (type != null) {
            params.add(new BasicNameValuePair("type", type));
        } else if (parent != null) {
            params.add(new BasicNameValuePair("parent", parent));
        }

        String result = HttpUtil.doGet(C.TAG_API, params,
                getBasicHeader());
        if (!result.trim().equals("") && Util.isJSON(result)) {
            return new JSONArray(result);
        }
        return null;
    }

    /**
     * Asks for the song with source fixed to "baidu" and returns the whole response object.
     */
    public static JSONObject songInfo(String songId) throws JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("song_id", songId));
        params.add(new BasicNameValuePair("source", "baidu"));
        String result = HttpUtil.doGet(C.SONG_INFO_API, params,
                getBasicHeader());
        if (!result.trim().equals("") && Util.isJSON(result)) {
            return new JSONObject(result);
        }
        return null;
    }

    public static JSONArray songSearch(String key) throws JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A null key sends the search without a key parameter.
        if (key != null) {
            params.add(new BasicNameValuePair("key", key));
        }

        String result = HttpUtil.doGet(C.SONG_SEARCH_API, params,
                getBasicHeader());
        if (!result.trim().equals("") && Util.isJSON(result))
            return new JSONArray(result);
        return null;

    }

    /**
     * The tag id becomes a path segment under TAG_API with a trailing slash, and the page number
     * goes in the api.page parameter.
     */
    public static JSONArray songs(String id, int page) throws JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("api.page", page + ""));

        String r = C.TAG_API + id + "/";
        String result = HttpUtil.doGet(r, params, getBasicHeader());
        if (!result.trim().equals("") && Util.isJSON(result)) {
            return new JSONArray(result);
        }
        return null;
    }

    public static JSONArray ktvTags() throws JSONException {
        String result = HttpUtil.doGet(C.KTVTAG_API, null,
                getBasicHeader());

        if (!result.trim().equals("") && Util.isJSON(result)) {
            return new JSONArray(result);
        }
        return null;
    }

    /**
     * The caller chooses the query parameter's name as well as its value; the page number goes in
     * api.page.
     */
    public static JSONArray ktvSearch(String key, String value, int page)
            throws JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(key, value));
        params.add(new BasicNameValuePair("api.page", page + ""));

        String result = HttpUtil.doGet(C.KTVSEARCH_API, params,
                getBasicHeader());

        if (!result.trim().equals("") && Util.isJSON(result)) {
            return new JSONArray(result);
        }
        return null;
    }

    public static JSONArray ktvRecommend() throws JSONException {
        String result = HttpUtil.doGet(C.KTVRECOMMEND_API, null,
                getBasicHeader());

        if (!result.trim().equals("") && Util.isJSON(result)) {
            return new JSONArray(result);
        }
        return null;
    }

    public static JSONObject ktvRs(String id) throws JSONException {
        // The id is appended directly to the URL, and this doGet overload takes no parameter list.
        String result = HttpUtil.doGet(C.KTVRS_API + id, getBasicHeader());

        if (!result.trim().equals("") && Util.isJSON(result)) {
            return new JSONObject(result);
        }
        return null;
    }

    /**
     * Posts the array to the stat endpoint. A blank reply becomes null; otherwise the reply text
     * is returned without parsing.
     */
    public static String ktvStatSet(JSONArray dto) {
        String result = HttpUtil.doPost(C.KTVSTAT_API, dto,
                getBasicHeader());
        if (result.trim().equals("")) {
            result = null;
        }
        return result;
    }

    /**
     * Same as ktvStatSet, but for a single object posted to the same endpoint.
     */
    public static String ktvStat(JSONObject dto) {
        String result = HttpUtil.doPost(C.KTVSTAT_API, dto,
                getBasicHeader());
        if (result.trim().equals("")) {
            result = null;
        }
        return result;
    }
}
