/*
 * Request model that presets the master data type attribute to the lowercased COUNTRY name.
 */
package com.lorvidex.common.model.request;

public class MasterDataCountryRequestModel extends MasterDataRequestModel{

    public MasterDataCountryRequestModel(){
        mAttributes.put(MASTER_TYPE_DATA, MasterDataRequestModel.DataType.COUNTRY.toString().toLowerCase());
    }

}
