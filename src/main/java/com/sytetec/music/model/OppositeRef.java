/*
 * Wraps a single opposite identifier read from JSON. listFromJson builds one per array element, in
 * order, and a missing opposite key in any element throws JSONException, so no list is returned.
 */
package com.sytetec.music.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OppositeRef {

	private String opposite;

	public OppositeRef(){}
	
	public static List<OppositeRef> listFromJson(JSONArray jsonArray) throws JSONException{
		List<OppositeRef> list=new ArrayList<OppositeRef>();
		for(int i=0;i<jsonArray.length();i++){
			list.add(new OppositeRef(jsonArray.getJSONObject(i)));
		}
		return list;
	}
	
	public OppositeRef(JSONObject obj) throws JSONException {
		opposite = obj.getString("opposite");
	}

	public String getOpposite() {
		return opposite;
	}

	public void setOpposite(String opposite) {
		this.opposite = opposite;
	}
}
