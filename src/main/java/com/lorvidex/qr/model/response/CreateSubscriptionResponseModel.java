/*
 * Parses the create-subscription reply. fromJson(String) keeps the raw text, which toString
 * returns, then hands the parsed object to the JSONObject overload. That overload reads the
 * condition code, opt-out id, euci and the application list. getStatus maps the stored condition
 * code to SubscriptionStatus. On a parse failure, fields already read keep their new values, the
 * application list is reset to empty, and message is set to empty.
 */
package com.lorvidex.qr.model.response;

import com.lorvidex.common.interfaces.JSONNable;
import com.lorvidex.common.model.Model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateSubscriptionResponseModel extends Model implements JSONNable {

    private static final String CONDITION_CODE_OK = "CCD_CRT_SUB_0001";
    private static final String CONDITION_CODE_NEW_NEWSLETTER = "CCD_CRT_SUB_0002";
    private static final String CONDITION_CODE_SAME_NEWSLETTER = "CCD_CRT_SUB_0003";
    private static final String CONDITION_CODE_NO_NEWSLETTER = "CCD_CRT_SUB_0004";

    private ArrayList<String> listOfApplications = new ArrayList<>();
    /**
     * Empty defaults let getStatus return UNKNOWN and the getters return "" when no reply was
     * parsed.
     */
    protected String statusString = "";
    protected String optoutId = "";
    private String message = "";
    private String jsonResponse = "";
    private String euci = "";

    @Override
    public void fromJson(String jsonObject) {
        jsonResponse = jsonObject;
        try {
            JSONObject  obj = new JSONObject(jsonObject);
            fromJson(obj);
        } catch (JSONException e) {
            message = "";
            listOfApplications = new ArrayList<>();
        }
    }

    private void fillListOfApplications(JSONObject jObject) {
        // fillStringArray comes from Model; it reads entries under the listOfApplications key,
        // using application as the entry name.
        listOfApplications = fillStringArray(jObject, "listOfApplications", "application");
    }

    public ArrayList<String> getApplicationsList() {
        return listOfApplications;
    }

    public String getMessage() {
        return message;
    }

    public String getOptoutId() {
        return optoutId;
    }

    public String getEuci() {
        return euci;
    }

    @Override
    public String toString() {
        return jsonResponse;
    }

    public SubscriptionStatus getStatus() {
        // Example: a code of "CCD_CRT_SUB_0003" gives SAME_NEWSLETTER, while an empty or
        // unrecognized code gives UNKNOWN.
        return statusString.equals(CONDITION_CODE_SAME_NEWSLETTER) ? SubscriptionStatus.SAME_NEWSLETTER : statusString
                .equals(CONDITION_CODE_NO_NEWSLETTER) ? SubscriptionStatus.NO_NEWSLETTER : statusString
                .equals(CONDITION_CODE_NEW_NEWSLETTER) ? SubscriptionStatus.NEW_NEWSLETTER : statusString
                .equals(CONDITION_CODE_OK) ? SubscriptionStatus.OK : SubscriptionStatus.UNKNOWN;
    }

    @Override
    public void fromJson(JSONObject jObject) {
        try {
            // getString throws JSONException for a missing key. For example, with optoutId absent,
            // statusString is set, but euci and optoutId keep their previous values and the
            // application list becomes empty.
            statusString = jObject.getString("conditionCode");
            optoutId = jObject.getString("optoutId");
            euci = jObject.getString("euci");
            fillListOfApplications(jObject);
        } catch (JSONException e) {
            message = "";
            listOfApplications = new ArrayList<>();
        }
    }

}
