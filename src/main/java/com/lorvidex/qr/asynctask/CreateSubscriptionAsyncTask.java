/*
 * Sends a create-subscription request off the UI thread and reports the outcome to a listener. The
 * constructor reads the client ID from the activity's metadata up front, so a missing ID throws
 * ClientIdNotFound before the task is executed. doInBackground stores the raw response string in
 * mSubscriptionData or returns the exception it caught. onPostExecute runs on the UI thread and
 * either parses that string into a response model for the success callback or passes the error on.
 */
package com.lorvidex.qr.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorvidex.common.exception.ClientIdNotFound;
import com.lorvidex.common.exception.SCVException;
import com.lorvidex.common.model.Environment;
import com.lorvidex.qr.http.QuickRegistrationClient;
import com.lorvidex.qr.interfaces.CreateSubscriptionListener;
import com.lorvidex.qr.model.request.CreateSubscriptionRequestModel;
import com.lorvidex.qr.model.response.CreateSubscriptionResponseModel;
import com.lorvidex.qr.util.MetaDataUtils;

import java.lang.ref.WeakReference;

public class CreateSubscriptionAsyncTask extends AsyncTask<Void, Void, Exception> {

  private CreateSubscriptionRequestModel mCreateSubscription;
  private String mClient;
  private Environment mEnvironment;
  /**
   * Held weakly so a pending task does not keep the listener alive; if the listener has been
   * collected, onPostExecute delivers nothing.
   */
  private WeakReference<CreateSubscriptionListener> mListener;
  private String mSubscriptionData;

  public CreateSubscriptionAsyncTask(CreateSubscriptionRequestModel createSubscription, CreateSubscriptionListener listener,
      Environment environment, Activity activity) throws ClientIdNotFound {
    mCreateSubscription = createSubscription;
    mEnvironment = environment;
    mListener = new WeakReference<CreateSubscriptionListener>(listener);

    mClient =  new MetaDataUtils(activity).getClientId();
  }

  @Override
  protected Exception doInBackground(Void... params) {
    try {
      QuickRegistrationClient client = new QuickRegistrationClient(mEnvironment);
      mSubscriptionData = client.doCreateSubscription(mClient, mCreateSubscription);
    } catch (Exception exception) {
      return exception;
    }
    return null;
  }

  @Override
  protected void onPostExecute(Exception result) {
    CreateSubscriptionListener listener = mListener.get();
    
    if (listener != null) {
      if (result != null) {
        // Only an exception whose class is exactly SCVException is passed through as is. Any other
        // exception, subclasses included, becomes a new SCVException that carries only the
        // original message.
        if (result.getClass() == SCVException.class)
          listener.onCreateSubscriptionError((SCVException) result);
        else
          listener.onCreateSubscriptionError(new SCVException(result.getMessage()));
      } else {
        CreateSubscriptionResponseModel createSubscriptionResponseModel = new CreateSubscriptionResponseModel();
        // The JSON is parsed here on the UI thread, outside the try block in doInBackground.
        createSubscriptionResponseModel.fromJson(mSubscriptionData);
        listener.onCreateSubscriptionSuccess(createSubscriptionResponseModel);
      }
    }
    
    super.onPostExecute(result);
  }
}
