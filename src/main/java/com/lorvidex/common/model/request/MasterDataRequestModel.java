/*
 * Builds a master data request as JSON. The type and source are kept as strings in the inherited
 * mAttributes, and the criteria parameters are kept in a separate list that asJson adds on top of
 * the base JSON. asJson reads the current values when it is called, so the setters must run before
 * serialization.
 */
package com.lorvidex.common.model.request;

import com.lorvidex.common.model.MasterDataCountryModel;
import com.lorvidex.common.model.Model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterDataRequestModel extends Model {
    /** Data type to be retrieved */
    protected static final String MASTER_TYPE_DATA = "masterDataType";
    /** Source of master data */
    protected static final String SOURCE = "source";
    /** Criteria to obtain the desired masterdata */
    protected static final String CRITERIA = "criteria";
    /** Parameter to perform the get MasterData with specified criteria */
    protected static final String PARAMETER = "parameter";

    public enum  DataType{
        COUNTRY
    }

    /**
     * Starts as an empty list; setCriteriaParameters replaces the reference, so it may become
     * null, which asJson accepts.
     */
    ArrayList<MasterDataCountryModel> mCriteriaParameters = new ArrayList<>();

    public String getMasterDataType(){
        return mAttributes.get(MASTER_TYPE_DATA);
    }

    public String getSource(){
        return mAttributes.get(SOURCE);
    }

    /**
     * Stores the lowercased enum name, e.g. COUNTRY becomes "country"; a null argument throws
     * NullPointerException.
     */
    public void setMasterDataType(DataType masterDataType){
        mAttributes.put(MASTER_TYPE_DATA, masterDataType.toString().toLowerCase());
    }

    public void setSource(String source){
        mAttributes.put(SOURCE, source);
    }

    public void setCriteriaParameters(ArrayList<MasterDataCountryModel> criteriaParameters){
        mCriteriaParameters = criteriaParameters;
    }

    @Override
    public JSONObject asJson() throws JSONException{
        JSONObject jsonObject = super.asJson();

        // A null or empty list adds no criteria entry to the base JSON.
        if(mCriteriaParameters != null && mCriteriaParameters.size() > 0){
            for(int index = 0; index < mCriteriaParameters.size(); index++){
                JSONObject criteria = new JSONObject();
                // Each parameter's JSON is wrapped as an object under the parameter key before
                // being put under the criteria key.
                criteria.put(PARAMETER, mCriteriaParameters.get(index).toJson());
                jsonObject.put(CRITERIA, criteria);
            }
        }
        return jsonObject;
    }
}
