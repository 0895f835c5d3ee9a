/*
 * Fetches song data from the Xiami service in two ways: signed HTTP requests to its public API
 * built here, and calls through the XiamiClient SDK. Raw API requests get an api_sig parameter
 * from genSign, which sorts the parameters and hashes them with the secret. The two abstract
 * callback classes turn the SDK's OnlineSong results into JSON and deliver them on the main
 * thread. The single-song path first resolves a playable address through findUrl in a background
 * task. findUrl rebuilds that address by splitting a location string into rows and reading it back
 * by columns with zipString.
 */
package com.sytetec.yyssdk.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sytetec.xiami.XiamiClient;
import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.common.MD5;
import com.sytetec.yyssdk.utils.HttpUtil;
import com.sytetec.yyssdk.utils.Util;
import com.xiami.sdk.OnlineSong;
import com.xiami.sdk.callback.OnlineSongCallback;
import com.xiami.sdk.callback.OnlineSongsCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiamiApi {

    static String key = "YOUR_XIAMI_API_KEY";

    static String secret = "YOUR_XIAMI_API_SECRET";

    /**
     * Sizes passed to OnlineSong.getImageUrl for the cover_s, cover_l and cover fields.
     */
    public static int IMAGE_SMALL_SIZE = 80;

    public static int IMAGE_NORMAL_SIZE = 120;

    public static int IMAGE_BIG_SIZE = 400;

    /**
     * Bound to the main looper, so runnables posted by XiamiOnlineSongsCallback run on the UI
     * thread.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Makes a blocking request, which is why XiamiOnlineSongCallback calls it inside a background
     * task. Returns null when the response has no location field; a body that is not JSON throws
     * JSONException.
     */
    public static String findUrl(String id) throws JSONException,
                                                   UnsupportedEncodingException {
        String url = "http://www.xiami.com/widget/json-single/uid/0/sid/" + id;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("User-Agent",
                                           "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.97 Safari/537.22"));
        String result = HttpUtil.doGet(url, params, headers);
        JSONObject json = new JSONObject(result);
        if (json.has("location")) {
            // The first digit is the number of rows; the rest is split into
            // that many rows and read back column by column.
            String loc = json.getString("location");
            // Only the first character is read as the row count.
            int split = Integer.parseInt(loc.substring(0, 1));
            String _urlof = loc.substring(1);
            // Example: a 10-character body with 3 rows gives len_0 3 and len_1 1. The first row
            // then takes 4 characters, the other two take 3, and maxLen is 4.
            int len_0 = _urlof.length() / split;
            int len_1 = _urlof.length() % split;
            int maxLen = (_urlof.length() % split > 0 ? (len_0 + 1) : len_0);
            List<String> _urlofs = new ArrayList<String>();
            int offset = 0;
            for (int i = 0; i < split; i++) {
                int len = (i + 1 <= len_1) ? (len_0 + 1) : len_0;
                String s = _urlof.substring(offset, offset + len);
                // Shorter rows get one space so that every row reaches maxLen, as zipString needs;
                // in the example rows 2 and 3 become 4 characters. The short rows come last, so
                // their padding ends up at the tail of the joined text, where trim removes it.
                if (s.length() < maxLen) {
                    s = s + " ";
                }
                _urlofs.add(s);
                offset += len;
            }

            // Column i of the padded rows holds character i of each row, so reading columns
            // restores the original order.
            _urlofs = zipString(_urlofs);

            String urlof = list2str(_urlofs);
            // Decoding happens only after the columns are joined, because escape sequences may
            // span several rows; trim below also strips the padding spaces.
            urlof = URLDecoder.decode(urlof, "UTF-8");
            urlof = urlof.replace("^", "0");
            urlof = urlof.trim();
            return urlof;
        }
        return null;
    }

    /**
     * Sorts the given list in place by name, then joins each name directly followed by its value,
     * appends the secret and hashes the result with MD5. For a=1 and b=2 the hashed text is a1b2
     * followed by the secret. Returns null for a null or empty list.
     */
    public static NameValuePair genSign(List<NameValuePair> params) {
        if (params != null && params.size() > 0) {
            Collections.sort(params, new Comparator<NameValuePair>() {
                public int compare(NameValuePair obj1, NameValuePair obj2) {
                    return obj1.getName().toString()
                            .compareTo(obj2.getName().toString());
                }
            });
            StringBuffer buffer = new StringBuffer();
            for (NameValuePair param : params) {
                buffer.append(param.getName()).append(param.getValue());
            }
            buffer.append(secret);
            String api_sig = MD5.md5(buffer.toString());
            return new BasicNameValuePair("api_sig", api_sig);
        }
        return null;
    }

    public static JSONObject getSongInfo(String id) throws JSONException {
        // call_id is the current time in milliseconds.
        String call_id = System.currentTimeMillis() + "";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("api_key", key));
        params.add(new BasicNameValuePair("method", "Songs.getTrackDetail"));
        params.add(new BasicNameValuePair("call_id", call_id));
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("quality", "1"));
        // The signature covers only the pairs already in the list, so it must be added last; after
        // the in-place sort, api_sig sits after the sorted pairs.
        params.add(genSign(params));
        String result = HttpUtil.doGet("http://api.xiami.com/api/", params,
                                       null);
        // Only the "data" object of a JSON response is returned; a blank or non-JSON body gives
        // null.
        if (!result.trim().equals("") && Util.isJSON(result)) {
            return new JSONObject(result).getJSONObject("data");
        }
        return null;
    }

    /**
     * Joins the strings with no separator; an empty list gives an empty string.
     */
    public static String list2str(List<String> strs) {
        StringBuffer buffer = new StringBuffer();
        for (String s : strs) {
            buffer.append(s);
        }
        return buffer.toString();
    }

    public static JSONArray search(String key) throws JSONException {
        return search(key, 1);
    }

    /**
     * Builds a signed Search.songs request for 10 results per page. The parameters start in a
     * HashMap; its order does not matter because genSign sorts them by name before signing.
     */
    public static JSONArray search(String key, int page) throws JSONException {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("limit", 10 + "");
        paramMap.put("page", page + "");
        paramMap.put("v", "1.1");
        paramMap.put("method", "Search.songs");
        paramMap.put("key", key);
        paramMap.put("api_key", XiamiApi.key);
        paramMap.put("device_id", "");
        paramMap.put("call_id", System.currentTimeMillis() + "");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        nvps.add(XiamiApi.genSign(nvps));
        String param = URLEncodedUtils.format(nvps, "UTF-8");
        HttpGet httpGet = new HttpGet("http://api.xiami.com/api/?" + param);
        // A new client is created for each call, and its connection manager is shut down in the
        // finally block whether the request succeeds or fails.
        HttpClient httpClient = new DefaultHttpClient();

        try {
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResp = EntityUtils.toString(response.getEntity(),
                                                      "utf-8");
                JSONObject json = new JSONObject(strResp);
                // Returns data.songs only when status is "ok" and data is present. Otherwise, and
                // also after a logged non-200 status or any exception, the method ends with null.
                if ("ok".equals(json.getString("status")) && json.has("data")) {
                    return json.getJSONObject("data").getJSONArray("songs");
                }
            } else {
                String err = "Request failed, response code: "
                        + response.getStatusLine().getStatusCode()
                        + " \\n "
                        + EntityUtils.toString(response.getEntity(), "utf-8");
                Log.e("XiamiApi", err);
            }
        } catch (Exception e) {
            Log.e("XiamiApi", e.getMessage(), e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Runs the blocking search in an AsyncTask and passes the result, or null on failure, to the
     * callback from onPostExecute, which runs on the main thread.
     */
    public static void search(final String key, final int page,
                              final XiamiSearchCallback callback) {
        AsyncTask<String, Integer, JSONArray> task = new AsyncTask<String, Integer, JSONArray>() {

            @Override
            protected JSONArray doInBackground(String... params) {
                JSONArray result = null;
                try {
                    result = XiamiApi.search(key, page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

        };
        task.execute(key);
    }

    /**
     * Delegates to the Xiami SDK with a page size of 10. Results reach the callback as OnlineSong
     * objects, which XiamiOnlineSongsCallback can turn into JSON.
     */
    public static void search(String key, int page,
                              OnlineSongsCallback callback) {
        XiamiClient client = XiamiClient.get(YysSDK.get().getContext());
        client.getXiamiSdk().searchSong(key,
                          10, page, callback);
    }

    /**
     * Looks the song up through the SDK; the callback adds the resolved url before its JSON
     * overload is called.
     */
    public static void songInfo(long songId, XiamiOnlineSongCallback callback) {
        XiamiClient client = XiamiClient.get(YysSDK.get().getContext());
        client.getXiamiSdk().findSongById(songId, callback);
    }

    /**
     * Receives the songs array from the asynchronous search, or null.
     */
    public static abstract class XiamiSearchCallback {
        public abstract void onResponse(JSONArray songs);
    }

    /**
     * Adapts the SDK's single-song callback: subclasses implement the JSONObject overload and
     * receive the song with a url field added.
     */
    public static abstract class XiamiOnlineSongCallback implements
            OnlineSongCallback {

        public abstract void onResponse(int code, JSONObject song);

        @Override
        public void onResponse(final int code, OnlineSong song) {

            // The song is copied into JSON with the same keys as in XiamiOnlineSongsCallback,
            // except song_name and url. A null song stays null and passes through the task
            // unchanged.
            JSONObject songJson = null;
            if (song != null) {
                songJson = new JSONObject();
                try {
                    songJson.put("song_id", song.getSongId());
                    songJson.put("name", song.getSongName());
                    songJson.put("artist_name", song.getArtistName());
                    songJson.put("cover_s", song.getImageUrl(IMAGE_SMALL_SIZE));
                    songJson.put("cover_l", song.getImageUrl(IMAGE_NORMAL_SIZE));
                    songJson.put("cover", song.getImageUrl(IMAGE_BIG_SIZE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            AsyncTask<JSONObject, Integer, JSONObject> task = new AsyncTask<JSONObject, Integer, JSONObject>() {

                @Override
                protected JSONObject doInBackground(JSONObject... params) {
                    // Runs on a background thread because findUrl goes to the network. If findUrl
                    // throws, the song is returned without a url field; a null result also leaves
                    // no url key, since putting null removes the mapping.
                    JSONObject song = params[0];
                    if (song == null) {
                        return null;
                    }
                    try {
                        song.put("url",
                                 XiamiApi.findUrl(song.getString("song_id")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return song;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    // Runs on the main thread. The JSONObject argument selects the abstract
                    // overload rather than the SDK one, so this call does not recurse.
                    onResponse(code, result);
                }

            };

            task.execute(songJson);
        }
    }

    /**
     * Turns a list of SDK songs into a JSONArray. The SDK's listen file is used directly as the
     * url, so no findUrl lookup is needed here.
     */
    public static abstract class XiamiOnlineSongsCallback implements
            OnlineSongsCallback {

        public abstract void onResponse(int code, JSONArray songs);

        @Override
        public void onResponse(final int code, List<OnlineSong> songs) {
            JSONArray resp = null;
            // A null or empty list gives null rather than an empty array; a song whose fields
            // throw JSONException is left out of the array.
            if (songs != null && songs.size() > 0) {
                resp = new JSONArray();
                for (OnlineSong song : songs) {
                    try {
                        JSONObject s = new JSONObject();
                        s.put("name", song.getSongName());
                        s.put("song_id", song.getSongId());
                        s.put("song_name", song.getSongName());
                        s.put("artist_name", song.getArtistName());
                        s.put("cover_s", song.getImageUrl(IMAGE_SMALL_SIZE));
                        s.put("cover_l", song.getImageUrl(IMAGE_NORMAL_SIZE));
                        s.put("cover", song.getImageUrl(IMAGE_BIG_SIZE));
                        s.put("url", song.getListenFile());
                        resp.put(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            final JSONArray result = resp;
            // Posting through mHandler delivers the result on the main thread, whatever thread the
            // SDK called back on.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    onResponse(code, result);
                }
            });
        }
    }

    /**
     * Transposes strings: output string i holds character i of each input, in order, so the rows
     * "abc" and "def" give "ad", "be" and "cf". The first string's length sets the number of
     * columns, so every later string must be at least that long, which findUrl's padding ensures.
     * Null or empty input gives an empty list.
     */
    public static List<String> zipString(List<String> strs) {
        List<String> zipped = new ArrayList<String>();
        if (strs != null && strs.size() > 0) {
            int maxLegth = strs.get(0).length();
            for (int i = 0; i < maxLegth; i++) {
                String s = "";
                for (int j = 0; j < strs.size(); j++) {
                    s += strs.get(j).charAt(i);
                }
                zipped.add(s);
            }
            return zipped;
        } else {
            return zipped;
        }

    }

}
