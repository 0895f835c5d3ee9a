/*
 * Wraps Apache HttpClient for GET and POST calls that return the response body as a string, or ""
 * when nothing arrives. Each request method ends in doRequest, which retries up to
 * C.RECONNECTION_TIMES times and wraps the reply in a JSONResponse. The five-argument doGet also
 * shares ETag and body caches with Cache. Both caches are keyed by the hash code of the full URL,
 * including appended query parameters, so a later conditional GET to the same URL can send the
 * stored ETag and fall back to the stored body.
 */
package com.sytetec.yyssdk.utils;

import android.util.Log;

import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.common.C;
import com.sytetec.yyssdk.common.Cache;
import com.sytetec.yyssdk.common.JSONResponse;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {

    public static String TAG = "HttpUtil";

    /**
     * http GET
     *
     * @param url
     * @param headers
     * @return
     */
    public static String doGet(String url, List<NameValuePair> headers) {
        // Passes no query parameters, so the URL is used exactly as given; the caching defaults
        // come from the three-argument overload.
        return doGet(url, null, headers);
    }

    /**
     * http GET
     *
     * @param baseUrl
     * @param params
     * @param headers
     * @return
     */
    public static String doGet(String baseUrl, List<NameValuePair> params, List<NameValuePair> headers) {
        if (YysSDK.get().isDebug()) {
            Log.d("Util.doGet", "Start to access URL : " + baseUrl);
        }
        // Caches the response ETag and body but sends no If-None-Match, so a plain GET refreshes
        // the cache and only reads it back when no reply arrives.
        return doGet(baseUrl, params, headers, true, false);
    }

    /**
     * http GET
     *
     * @param baseUrl
     * @param params
     * @param headers
     * @return
     */
    public static String doGet(String baseUrl, List<NameValuePair> params, List<NameValuePair> headers, boolean cache, boolean hasChecked) {

        // Each parameter value is URL-encoded and appended, with "?" before the first one and "&"
        // afterwards. If the base already contains "?", it starts with "&". For example, base
        // ".../p" with a=1 and b="x y" becomes ".../p?a=1&b=x+y".
        if (params != null) {
            for (NameValuePair nameValuePair : params) {
                String key = nameValuePair.getName();
                String value = nameValuePair.getValue();
                value = URLEncoder.encode(value);

                if (baseUrl.indexOf("?") > -1) {
                    baseUrl = baseUrl + "&" + key + "=" + value;
                } else {
                    baseUrl = baseUrl + "?" + key + "=" + value;
                }
            }
        }
        HttpGet request;
        request = new HttpGet();
        JSONResponse response = null;
        String returnString = "";
        try {
            request.setURI(new URI(baseUrl));
            request.addHeader("Accept-Encoding", "gzip");

            if (headers != null) {
                for (NameValuePair nameValuePair : headers) {
                    request.addHeader(new BasicHeader(nameValuePair.getName(), nameValuePair.getValue()));
                }
            }
            response = doRequest(request, baseUrl, hasChecked);

            // A null response means every attempt in doRequest threw, so the last cached body for
            // this exact URL is preferred over an empty string.
            if (response == null) {
                // 如果未得到数据，且JSON缓存已存在，则返回缓存数据而不是空字符串，一般发生于联网超时的情况
                returnString = Cache.getJsonCacheValue(baseUrl.hashCode());
                if (returnString != null)
                    return returnString;
                return "";
            }

            // A 304 is only honoured when the conditional header was sent. If no body is cached to
            // return, the request is sent again through doRequest without the check, and that
            // content is cached and returned.
            if (hasChecked && response.getResponseCode() == 304) {
                // 如果服务器告知没有更新且JSON缓存已存在，则返回缓存数据而不是空字符串
                if (Cache.getJsonCacheValue(baseUrl.hashCode()) != null)
                    return Cache.getJsonCacheValue(baseUrl.hashCode());
                // 否则需要再次访问，不检验缓存以获取最新数据
                response = doRequest(request, baseUrl, false);
                Cache.putJsonCache(baseUrl.hashCode(),
                        response.getContent());
                return response.getContent();
            }

            // The ETag is stored whatever the status, but the body is stored only when isOk
            // accepts the response.
            if (cache) {
                if (response.getEtag() != null)
                    // 缓存eTag
                    Cache.putEtagCache(baseUrl.hashCode(),
                            response.getEtag());
                if (response.isOk())
                    // 缓存Content
                    Cache.putJsonCache(baseUrl.hashCode(),
                            response.getContent());
            }
        }
        // URI 格式错误
        catch (URISyntaxException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Also reached after a URISyntaxException, where no request was sent and response is still
        // null.
        if (response == null)
            return "";
        returnString = response.getContent();
        return returnString;
    }

    /**
     * Sends the parameters as a UTF-8 form body. Nothing is cached and no conditional header is
     * added; the method returns "" when doRequest gets no reply.
     */
    public static String doPost(String baseUrl, List<NameValuePair> parameters, List<NameValuePair> headers) {
        if (YysSDK.get().isDebug()) {
            Log.d("Util.doPost", "Start to access URL : " + baseUrl);
        }
        HttpPost request = new HttpPost(baseUrl);
        if (headers != null) {
            for (NameValuePair nameValuePair : headers) {
                request.addHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        JSONResponse response = null;
        try {
            request.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
            response = doRequest(request, baseUrl, false);
            if (response == null)
                return "";
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return response.getContent();
    }


    /**
     * Posts the array's JSON text as a UTF-8 body, with JSON Accept and Content-Type headers added
     * after any caller headers. Results are not cached.
     */
    public static String doPost(String baseUrl, JSONArray json, List<NameValuePair> headers) {
        if (YysSDK.get().isDebug()) {
            Log.d("Util.doPost", "Post JSON URL : " + baseUrl);
        }
        HttpPost request = new HttpPost(baseUrl);
        if (headers != null) {
            for (NameValuePair nameValuePair : headers) {
                request.addHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        JSONResponse response = null;
        try {
            request.setEntity(new StringEntity(json.toString(), HTTP.UTF_8));
            response = doRequest(request, baseUrl, false);
            if (response == null)
                return "";
        } catch (UnsupportedCharsetException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return response.getContent();
    }

    /**
     * Works like the JSONArray overload, but for a single JSON object.
     */
    public static String doPost(String baseUrl, JSONObject json, List<NameValuePair> headers) {
        if (YysSDK.get().isDebug()) {
            Log.d("Util.doPost", "Post JSON URL : " + baseUrl);
        }
        HttpPost request = new HttpPost(baseUrl);
        if (headers != null) {
            for (NameValuePair nameValuePair : headers) {
                request.addHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        JSONResponse response = null;
        try {
            request.setEntity(new StringEntity(json.toString(), HTTP.UTF_8));
            response = doRequest(request, baseUrl, false);
            if (response == null)
                return "";
        } catch (UnsupportedCharsetException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return response.getContent();
    }
    /**
     * 实际的网络请求方法<br>
     * <ul>
     * <li>通过DefaultHttpClient发送HTTP请求</li>
     * <li>如果请求出现异常则重连</li>
     * <li>将发送的相关参数放入JSONResponse中</li>
     * </ul>
     *
     * @param request    请求（HttpGet,HttpPost）
     * @param hasChecked 如果设置为ture,那么本次请求将检验，如果数据没有更新将返回304
     * @return 包括参数的JSONResponse
     */
    public static JSONResponse doRequest(HttpUriRequest request, String baseUrl, boolean hasChecked) {
        HttpResponse response = null;
        JSONResponse jsonResponse = null;

        // A new client is created on each call, so cookies and pooled connections are not carried
        // between requests.
        DefaultHttpClient client = new DefaultHttpClient();
        // 请求异常时重连
        for (int i = 0; i < C.RECONNECTION_TIMES; i++) {
            try {
                // Reads the ETag that doGet cached under the same URL hash. If none is cached, "0"
                // is sent instead.
                if (hasChecked) {
                    // 对服务器说自己已有最新数据
                    String etag = Cache.getEtagCacheValue(baseUrl.hashCode());
                    if (etag == null)
                        etag = "0";
                    request.addHeader("If-None-Match", etag);
                }
                response = client.execute(request);
                jsonResponse = new JSONResponse(response);
                client.getCookieStore().getCookies();
                // Stops at the first attempt that yields any HTTP response, whatever its status.
                // Only an exception from execute or from building the JSONResponse leads to
                // another try.
                break;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // JSONResponse has read the whole body, so the client's connections can be released.
        client.getConnectionManager().shutdown();
        if (jsonResponse != null) {
            if (YysSDK.get().isDebug()) {
                Log.d("Http response", "Code:" + jsonResponse.getResponseCode() + " content : " + jsonResponse.getContent());
            }
        }
        // Null when every attempt threw, or when C.RECONNECTION_TIMES is zero or less; callers
        // take null to mean no reply.
        return jsonResponse;
    }
}
