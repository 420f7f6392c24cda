/*
 * Contract for objects that fill their own state from JSON, given either as text or as an already
 * parsed object.
 */
package com.lorvidex.common.interfaces;

import org.json.JSONObject;

public interface JSONNable {
	
	public void fromJson(String json);
	
	public void fromJson(JSONObject json);
}
