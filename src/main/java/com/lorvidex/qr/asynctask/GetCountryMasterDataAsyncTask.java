/*
 * Fetches country master data off the UI thread and hands it to a MasterDataCountryListener. The
 * client ID is read from the activity's metadata in the constructor, so ClientIdNotFound is thrown
 * before execution. The JSON response is parsed inside doInBackground, so a parse failure is
 * caught and reported through the error callback. onPostExecute then only passes on the stored
 * model or the exception.
 */
package com.lorvidex.qr.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorvidex.common.exception.ClientIdNotFound;
import com.lorvidex.common.exception.SCVException;
import com.lorvidex.common.interfaces.MasterDataCountryListener;
import com.lorvidex.common.model.Environment;
import com.lorvidex.common.model.request.MasterDataCountryRequestModel;
import com.lorvidex.common.model.response.MasterDataCountryResponseModel;
import com.lorvidex.qr.http.QuickRegistrationClient;
import com.lorvidex.qr.util.MetaDataUtils;

import java.lang.ref.WeakReference;

public class GetCountryMasterDataAsyncTask extends AsyncTask<Void, Void, Exception> {

  private MasterDataCountryRequestModel mModel;
  private String mClient;
  private Environment mEnvironment;
  /**
   * Weak reference: if the listener has been collected by the time the task finishes, no callback
   * runs.
   */
  private WeakReference<MasterDataCountryListener> mListener;
  private MasterDataCountryResponseModel mMasterDataCountry;

  public GetCountryMasterDataAsyncTask(MasterDataCountryRequestModel model, MasterDataCountryListener listener,
      Environment environment, Activity activity) throws ClientIdNotFound {
    mModel = model;
    mClient = new MetaDataUtils(activity).getClientId();
    mEnvironment = environment;
    mListener = new WeakReference<MasterDataCountryListener>(listener);
  }

  @Override
  protected Exception doInBackground(Void... params) {
    try {
      QuickRegistrationClient client = new QuickRegistrationClient(mEnvironment);
      String masterData = client.doGetMasterDataCountry(mModel, mClient);
      mMasterDataCountry = new MasterDataCountryResponseModel();
      mMasterDataCountry.fromJson(masterData);
    } catch (Exception exception) {
      return exception;
    }
    return null;
  }

  @Override
  protected void onPostExecute(Exception result) {
    MasterDataCountryListener listener = mListener.get();
    
    if (listener != null) {
      if (result != null) {
        // Exact class match: SCVException subclasses and all other exceptions become a new
        // SCVException that carries only the message.
        if (result.getClass() == SCVException.class)
          listener.onGetMasterDataError((SCVException) result);
        else
          listener.onGetMasterDataError(new SCVException(result.getMessage()));
      } else {
        listener.onGetMasterDataCountrySuccess(mMasterDataCountry);
      }
    }
    
    super.onPostExecute(result);
  }
}
