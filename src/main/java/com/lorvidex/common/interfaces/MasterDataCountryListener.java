/*
 * Callback pair for a master-data country lookup: one receives the parsed response, the other the
 * SCVException that ended the request.
 */
package com.lorvidex.common.interfaces;

import com.lorvidex.common.exception.SCVException;
import com.lorvidex.common.model.response.MasterDataCountryResponseModel;

public interface MasterDataCountryListener {
    public void onGetMasterDataCountrySuccess(MasterDataCountryResponseModel responseModel);

    public void onGetMasterDataError(SCVException SCVException);
}
