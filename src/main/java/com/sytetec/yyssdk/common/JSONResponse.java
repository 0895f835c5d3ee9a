/*
 * Reads an Apache HttpClient response once in its constructor, keeping the status code, headers,
 * first ETag, body text and, for status 200, a parsed JSON array or object; the getters return
 * only these stored values. Read or parse errors are logged and leave whatever was already set, so
 * check isOk and the isJSON flags before using parsed values.
 */
package com.sytetec.yyssdk.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONResponse {
	private int responseCode;
	private String content;
	private String errorMessage;
	private String etag;
	private List<NameValuePair> headers = new ArrayList<NameValuePair>();
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private boolean isJSONObject;
	private boolean isJSONArray;

	public JSONResponse(HttpResponse response) {
		// A null response leaves every field at its default: the code is 0, there are no headers,
		// and getContent returns an empty string.
		if (response == null) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		responseCode = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		InputStream responseContent = null;
		try {
			if (entity != null) {
				responseContent = entity.getContent();
				// Wraps the stream for decompression when the Content-Encoding value contains
				// gzip.
				if (entity.getContentEncoding() != null && entity.getContentEncoding().getValue().contains("gzip")) {
					responseContent = new GZIPInputStream(responseContent);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseContent));
				// Headers and the ETag are copied only when the response has an entity.
				for (Header header : response.getAllHeaders()) {
					headers.add(new BasicNameValuePair(header.getName(), header.getValue()));
				}
				Header[] eTagHeaders = response.getHeaders("ETag");
				if (eTagHeaders != null && eTagHeaders.length > 0) {
					etag = eTagHeaders[0].getValue();
				}
				String readLine = null;
				// readLine drops line breaks, so a multi-line body is stored joined into one line.
				while ((readLine = reader.readLine()) != null) {
					buffer.append(readLine);
				}
				reader.close();
				this.content = buffer.toString();
				if (responseCode == HttpStatus.SC_OK) {
					// The first character picks the parser, with no trimming, so a body that
					// starts with whitespace or anything else sets neither flag.
					if (content.startsWith("[")) {
						jsonArray = new JSONArray(content);
						isJSONArray = true;
					} else if (content.startsWith("{")) {
						jsonObject = new JSONObject(content);
						isJSONObject = true;
					}
				}
			}
		} catch (Exception e) {
			// If parsing throws, content stays set but the matching flag stays false, because each
			// flag is set only after its parser returns.
			Log.e("HttpResponse", e.getMessage(), e);
		} finally {
			if (responseContent != null) {
				try {
					responseContent.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public String getContent() {
		return content == null ? "" : content;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getEtag() {
		return etag;
	}

	public List<NameValuePair> getHeaders() {
		return headers;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public boolean isJSONArray() {
		return isJSONArray;
	}

	public boolean isJSONObject() {
		return isJSONObject;
	}

	public boolean isOk() {
		return responseCode == HttpStatus.SC_OK;
	}
}
