/*
 * Callback pair for a create-subscription call: success delivers the parsed response model, and
 * failure delivers the SCVException.
 */
package com.lorvidex.qr.interfaces;

import com.lorvidex.common.exception.SCVException;
import com.lorvidex.qr.model.response.CreateSubscriptionResponseModel;

public interface CreateSubscriptionListener {

    void onCreateSubscriptionSuccess(final CreateSubscriptionResponseModel theResponse);

    void onCreateSubscriptionError(final SCVException theException);

}
