/*
 * Builds a JSON POST from a Model, sends it through the executor from HttpExecutorFactory, and
 * either returns the body or reports the failure. The caller constructs it with a URL and optional
 * client id, sets the model with withModel, then calls execute, which throws SCVException on an
 * error reply, or executeAndGetServerResponse, which leaves the error check to the caller.
 */
package com.lorvidex.common.http;

import com.lorvidex.common.exception.SCVException;
import com.lorvidex.common.model.Model;
import com.lorvidex.common.model.response.ServerResponse;
import com.lorvidex.common.util.SCVErrorParser;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class SCVHttpPost implements Cloneable {

    public static final String OAUTH_TOKEN = "oauthToken";

    private HttpPost httppost;

    private Model model;

    private String clientId;

    /**
     * Both headers declare JSON for the request and the expected reply.
     */
    public SCVHttpPost(String url, String clientId) {
        this.clientId = clientId;
        httppost = new HttpPost(url);
        httppost.setHeader("Content-type", "application/json");
        httppost.setHeader("Accept", "application/json");
    }

    public SCVHttpPost(String url) {
        this(url, null);
    }

    /**
     * Must be called before either execute method, because generateJSON dereferences the model and
     * a null model throws a NullPointerException.
     */
    public SCVHttpPost withModel(Model theModel) {
        model = theModel;
        return this;
    }

    protected JSONObject generateJSON() throws JSONException {
        JSONObject jsonObject = model.asJson();
        // A non-null clientId is added last, so it replaces any clientId key the model already
        // produced.
        if (clientId != null)
            jsonObject.put("clientId", clientId);
        return jsonObject;
    }

    public HttpPost getHttpPost() {
        return httppost;
    }

    /**
     * The entity is rebuilt on each call, so the current model state is what gets sent. On an
     * error reply the message and condition code are parsed from the body by SCVErrorParser.
     */
    public String execute() throws IOException, SCVException, JSONException {
    	httppost.setEntity(new StringEntity(generateJSON().toString(), HTTP.UTF_8));
        ServerResponse serverData = new HttpExecutorFactory().getExecutor().executePost(httppost);
        if (serverData.hasError()) {
            throw new SCVException(SCVErrorParser.getErrorFromJson(serverData
                    .getMessage()), SCVErrorParser.getConditionCode(serverData
                    .getMessage()));
        }
        return serverData.getMessage();
    }

    /**
     * Unlike execute, never throws for an error status; the returned ServerResponse carries the
     * flag for the caller to check.
     */
    public ServerResponse executeAndGetServerResponse() throws JSONException, IOException {
        httppost.setEntity(new StringEntity(generateJSON().toString(), HTTP.UTF_8));
        ServerResponse serverData = new HttpExecutorFactory().getExecutor().executePost(httppost);
        return serverData;
    }

    @Override
    public Object clone()  {
        SCVHttpPost clone = null;
        try {
            // The request and model are cloned as well, so headers, entity or attributes changed
            // on the copy leave the original untouched; clientId is a String and is shared.
            clone = (SCVHttpPost) super.clone();
            if (httppost != null)
                clone.httppost = (HttpPost) httppost.clone();
            if (model != null)
                clone.model = (Model) model.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
}
