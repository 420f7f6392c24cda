/*
 * Sends a create-subscription request. doCreateSubscription validates the request model first, and
 * that validation can rewrite the stored date of birth. It then posts the model to the inherited
 * URL prefix joined with the subscription path, under the given client, and returns the string
 * that execute produces.
 */
package com.lorvidex.qr.http;

import com.lorvidex.common.exception.MandatoryFieldException;
import com.lorvidex.common.exception.SCVException;
import com.lorvidex.common.exception.WrongDateFormatException;
import com.lorvidex.common.exception.WrongEmailFormatException;
import com.lorvidex.common.http.BaseClient;
import com.lorvidex.common.http.SCVHttpPost;
import com.lorvidex.common.model.Environment;
import com.lorvidex.qr.model.request.CreateSubscriptionRequestModel;

import java.io.IOException;

import org.json.JSONException;

public class QuickRegistrationClient extends BaseClient {

    /**
     * Relative endpoint path, appended directly to the inherited URL prefix with no separator
     * added here.
     */
    private static String CREATE_SUBSCRIPTION = "account/createSubscription";

    public QuickRegistrationClient(Environment environment) {
        super(environment);
    }

    /**
     * Validates the subscription and posts it to the create subscription endpoint.
     */
    public String doCreateSubscription(String client, CreateSubscriptionRequestModel theSubscription) throws IOException, SCVException, JSONException, MandatoryFieldException, WrongEmailFormatException, WrongDateFormatException {
        // Mandatory checks run before format checks, so a blank email is reported as missing
        // rather than as malformed. checkFormat must also run before withModel so that the posted
        // model carries the normalized date of birth.
        theSubscription.checkMandatoryFields();
        theSubscription.checkFormat();
        SCVHttpPost httppost = new SCVHttpPost(URL + CREATE_SUBSCRIPTION, client).withModel(theSubscription);
        return httppost.execute();
    }
}
