/*
 * Represents one consent flag, a consent type with a yes or no value, sent to and read from the
 * server as JSON. The fields are set through the two-argument constructor or through fromJson, and
 * asJson writes them back using the "Y"/"N" strings from Model rather than the attribute map.
 */
package com.lorvidex.common.model;

import com.lorvidex.common.interfaces.JSONNable;
import com.lorvidex.common.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentModel extends Model  implements JSONNable {

    /**
     * NONE marks an absent or unreadable consent; asJson writes nothing for it.
     */
    public enum ConsentType {
        AMF, ECF, ASF, SCF, ABF, BCF, ADF, NONE;
    }

    private static final String CONSENT_VALUE = "consentValue";

    private static final String CONSENT_TYPE = "consentType";

    private ConsentType consentType;

    private boolean consentValue;

    public ConsentModel(ConsentType consent, boolean consentValue) {
        consentType = consent;
        this.consentValue = consentValue;
    }

    public ConsentModel() { }

    public boolean isConsentValue() {
        return consentValue;
    }

    /**
     * @return the consentType
     */
    public ConsentType getConsentType() {
        return consentType;
    }

    /**
     * With NONE the result is an empty object. A consent type still null, as after the no-argument
     * constructor, fails on name(), so the type must be set first. Example: ECF with true gives
     * {"consentType":"ECF","consentValue":"Y"}.
     */
    @Override
    public JSONObject asJson() throws JSONException {
        JSONObject object = new JSONObject();

        if(getConsentType() != ConsentType.NONE){
            object.put(CONSENT_TYPE, getConsentType().name());
            if (isConsentValue()) {
                object.put(CONSENT_VALUE.toString(), YES);
            } else {
                object.put(CONSENT_VALUE.toString(), NO);
            }
        }

        return object;
    }



    /**
     * Text that is not valid JSON resets the model to NONE and false instead of keeping old
     * values.
     */
    @Override
    public void fromJson(String string) {
        try{
            JSONObject object = new JSONObject(string);
            fromJson(object);
        }catch(JSONException e){
            consentType = ConsentType.NONE;
            consentValue = false;
        }
    }

    /**
     * consentValue is true only for the exact string "Y". The type text must equal a constant name
     * exactly, otherwise valueOf throws IllegalArgumentException, which the String overload does
     * not catch.
     */
    @Override
    public void fromJson(JSONObject object) {
        consentValue = Util.getStringAttribute(object,CONSENT_VALUE).equals(YES);
        consentType = ConsentType.valueOf(Util.getStringAttribute(object,CONSENT_TYPE));
    }
}
