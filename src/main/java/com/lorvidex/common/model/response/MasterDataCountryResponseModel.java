/*
 * Parses a master data response from JSON into a list of application names and a list of country
 * records. The string overload parses the text and hands off to the JSONObject overload, which
 * fills the applications first and then the country records. A malformed string only prints a
 * stack trace, and both lists keep their previous contents.
 */
package com.lorvidex.common.model.response;

import com.lorvidex.common.interfaces.JSONNable;
import com.lorvidex.common.model.MasterDataCountryModel;
import com.lorvidex.common.model.Model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetMasterData class to fill data from JSON.
 */
public class MasterDataCountryResponseModel extends Model implements JSONNable {

    /**
     * List of Applications
     **/
    private ArrayList<String> listOfApplications;

    /**
     * List of MasterDataProperties
     **/
    private ArrayList<MasterDataCountryModel> listOfMasterDataProperties = new ArrayList<>();

    @Override
    public void fromJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            fromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the list of applications from JSONObject.
     *
     * @param jsonObject
     */
    private void fillListOfApplications(JSONObject jsonObject) {
        // Reassigns the list on every call, using the listOfApplications container key and the
        // application item key.
        listOfApplications = fillStringArray(jsonObject, "listOfApplications", "application");
    }

    public ArrayList<String> getApplicationsList() {
        return listOfApplications;
    }

    /**
     * Parses Properties From JSONObject.
     *
     * @param jsonObject
     */
    private void fillProperties(JSONObject jsonObject) {

        // Records are appended to the existing list rather than replacing it, so repeated fromJson
        // calls accumulate entries, unlike the applications list, which is reassigned.
        ArrayList<JSONNable> masterDataRecordArray = fillArray(jsonObject, MasterDataCountryModel.class, "masterDataList", "masterDataRecord");
        for (JSONNable element : masterDataRecordArray) {
            listOfMasterDataProperties.add((MasterDataCountryModel) element);
        }
    }

    /**
     * Returns the field itself, so callers see and change the same list.
     */
    public ArrayList<MasterDataCountryModel> getListOfMasterDataCountryRecord() {
        return listOfMasterDataProperties;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        fillListOfApplications(jsonObject);
        fillProperties(jsonObject);
    }
}
