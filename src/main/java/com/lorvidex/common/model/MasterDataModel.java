/*
 * Reads and writes master data as name/value pairs kept in the inherited attribute map. fromJson
 * expects an object whose "parameter" array holds objects with "name" and "value" strings; toJson
 * emits the bare array without that wrapper.
 */
package com.lorvidex.common.model;

import com.lorvidex.common.interfaces.JSONNable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterDataModel extends Model implements JSONNable {

	private static final String PARAMETER = "parameter";
	private static final String NAME = "name";
	private static final String VALUE = "value";

    public MasterDataModel() {  }

	/**
	 * Invalid JSON text empties the attribute map.
	 */
	@Override
	public void fromJson(String jsonString) {
		try {
			JSONObject object = new JSONObject(jsonString);
			fromJson(object);
		} catch (JSONException e) {
			mAttributes.clear();
		}
	}
	
	/**
	 * Order in the array follows HashMap iteration and is not fixed. Example: attributes
	 * {isoA2Code=FR} give [{"name":"isoA2Code","value":"FR"}].
	 */
	public JSONArray toJson() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		int index = 0;
		for (String key : mAttributes.keySet()) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(NAME, key);
			jsonObject.put(VALUE, mAttributes.get(key));
			jsonArray.put(index, jsonObject);
			index++;
		}
		return jsonArray;
	}

	/**
	 * Pairs are added to existing attributes without clearing them first; a repeated name keeps
	 * its last value. Any parse error clears the whole map, including pairs already read in this
	 * call.
	 */
	@Override
	public void fromJson(JSONObject object) {
		try {
			JSONArray array = object.getJSONArray(PARAMETER);
			for(int i = 0; i < array.length(); i++){
				String name = array.getJSONObject(i).getString(NAME);
				String value = array.getJSONObject(i).getString(VALUE);
				mAttributes.put(name, value);

			}

		} catch (JSONException e) {
			mAttributes.clear();
		}
	}

}
