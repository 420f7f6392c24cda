package com.lorvidex.api.client;

import com.lorvidex.common.exception.SCVException;
import com.lorvidex.common.http.BaseClient;
import com.lorvidex.common.http.SCVHttpPost;
import com.lorvidex.common.model.Environment;
import com.lorvidex.common.model.Model;

import java.io.IOException;

import org.json.JSONException;

/**
 * Posts API calls as JSON to the services host of its environment.
 */
public class ApiClient extends BaseClient {

    public ApiClient(Environment environment) {
        super(environment);
    }

    /**
     * Returns the answer's text; a refusal throws SCVException with the server's message.
     */
    public String post(String call, Model model) throws IOException, SCVException, JSONException {
        return new SCVHttpPost(URL + call).withModel(model).execute();
    }
}
