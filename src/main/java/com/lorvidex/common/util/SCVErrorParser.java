package com.lorvidex.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCVErrorParser {
    private static final String PARAMETER = "parameter";

    /**
     * This method is used to parse the erros from the json.
     *
     * @param json     understanding the error from server
     * @return Error description from SCV
     * @throws JSONException To handle the jsonExceptions
     */
    public static String getErrorFromJson(String json ) throws JSONException {

        // Throws JSONException if the input is not valid JSON or the nested keys are missing.
        JSONObject ex = new JSONObject(json);
        JSONObject code = ex.getJSONObject("conditionCodeParameter");

        JSONArray params = code.getJSONArray(PARAMETER);
        String codeDescription;
        // Only the first parameter's "value" is returned. An empty parameter array throws instead
        // of returning.
        codeDescription = ((JSONObject) params.get(0)).getString("value");
        return codeDescription;
    }

    /**
     * Returns an empty string, never null, when the input cannot be parsed or has no
     * "conditionCode".
     */
    public static String getConditionCode(String json ) {
        String condCode= "";
        try {
            JSONObject ex = new JSONObject(json);
            condCode = ex.getString("conditionCode");
        } catch (JSONException e){
        }
        return  condCode;
    }
}
