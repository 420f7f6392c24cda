/*
 * Base for the JSON models: keeps string attributes in a map that subclasses fill and asJson
 * writes out, and offers helpers that read nested arrays. Both helpers expect the shape
 * {arrayName: {objectName: [...]}} and return an empty list if that path is missing or malformed.
 * clone copies the map so copies can be edited independently.
 */
package com.lorvidex.common.model;

import com.lorvidex.common.interfaces.JSONNable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model implements Cloneable {

    /**
     * Shared store for subclasses; MasterDataModel and MasterDataCountryModel keep all their
     * values here.
     */
    protected HashMap<String, String> mAttributes = new HashMap<String, String>();

    protected static final String YES = "Y";

    protected static final String NO = "N";

	/**
	 * Entries with null values are skipped, so an unset attribute does not appear in the JSON.
	 */
	public JSONObject asJson() throws JSONException {
		JSONObject object = new JSONObject();
		for (Map.Entry<String, String> entry : mAttributes.entrySet()) {
			if (entry.getValue() != null) {
				object.put(entry.getKey(), entry.getValue());
			}
		}
		return object;
	}

	/**
	 * Each array element must be a JSON object; a new instance of theClass is built through its
	 * no-argument constructor and filled with fromJson, so theClass has to implement JSONNable.
	 */
	public <T> ArrayList<JSONNable> fillArray(JSONObject json, Class<T> theClass, String arrayName, String objectName) {
		ArrayList<JSONNable> items = new ArrayList<JSONNable>();
		try {
			JSONObject jarray = json.getJSONObject(arrayName);
			JSONArray array = jarray.getJSONArray(objectName);
			for (int i = 0; i < array.length(); i++) {
                JSONNable newInstance = (JSONNable) theClass.newInstance();
				newInstance.fromJson((JSONObject) array.get(i));
				items.add(newInstance);
			}
        } catch (InstantiationException  | IllegalAccessException | JSONException e) {
            // Items parsed before the failure are dropped, so the result is all or nothing.
            items = new ArrayList<JSONNable>();
        }
		return items;
	}

	/**
	 * Example: {"countries":{"country":["FR","DE"]}} with "countries" and "country" gives
	 * ["FR","DE"].
	 */
	public ArrayList<String> fillStringArray(JSONObject json, String arrayName, String objectName){
		ArrayList<String> items = new ArrayList<String>();
		try {
			JSONObject jarray = json.getJSONObject(arrayName);
			JSONArray array = jarray.getJSONArray(objectName);
			for (int i = 0; i < array.length(); i++) {
				items.add(array.getString(i));
			}

		} catch (JSONException e) {
			items = new ArrayList<String>();
		}
		return items;
	}


    /**
     * The map is copied rather than shared, so attribute changes on the clone leave the original
     * unchanged; the String values themselves are shared.
     */
    @Override
    public Object clone() {
        Model clone = null;
        try {
            clone = (Model) super.clone();
            clone.mAttributes = new HashMap<String, String>(mAttributes);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
}
