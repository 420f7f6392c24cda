/*
 * Country entry from master data, stored entirely as strings in the inherited attribute map so the
 * generic JSON reading and writing of MasterDataModel covers it. Typed getters and setters convert
 * on the way in and out: ages as decimal text, the zip flag as "Y"/"N". Countries compare and hash
 * by ISO alpha-2 code only.
 */
package com.lorvidex.common.model;

public class MasterDataCountryModel extends MasterDataModel {

    private static final String SHORT_NAME = "shortName";

    private static final String PARENTAL_CONSENT_AGE = "parentalConsentAge";

    private static final String MINIMUM_AGE = "minimumAge";

    private static final String ISOA2CODE = "isoA2Code";
    
    private static final String ISD_CODE = "isdCode";

    private static final String ZIP_CODE_REQUIRED = "zipcoderequired";

    public void setIsoa2code(String isoa2code) {
        mAttributes.put(ISOA2CODE, isoa2code);
    }

    public String getIsoA2Code() {
        return mAttributes.get(ISOA2CODE);
    }

    public void setMinimumAge(int minimumAge) {
        mAttributes.put(MINIMUM_AGE, String.valueOf(minimumAge));
    }

    /**
     * A missing key passes null to Integer.valueOf, which throws, so missing or non-numeric text
     * gives 0; for example "16" gives 16 and "abc" gives 0.
     */
    public int getMinimumAge() {
        int i = 0;
        try {
            i = Integer.valueOf(mAttributes.get(MINIMUM_AGE));
        } catch (Exception e) {
        }
        return i;
    }

    public void setParentalConsentAge(int parentalConsentAge) {
        mAttributes.put(PARENTAL_CONSENT_AGE, String.valueOf(parentalConsentAge));
    }

    /**
     * Same rule as getMinimumAge: unset or unparsable values read as 0.
     */
    public int getParentalConsentAge() {
        int i = 0;
        try {
            i = Integer.valueOf(mAttributes.get(PARENTAL_CONSENT_AGE));
        } catch (Exception e) {
        }
        return i;
    }

    public void setShortName(String shortName) {
        mAttributes.put(SHORT_NAME, shortName);
    }

    public String getShortName() {
        return mAttributes.get(SHORT_NAME);
    }

    public void setZipCodeRequired(boolean zipCodeRequired) {
        if (zipCodeRequired) {
            mAttributes.put(ZIP_CODE_REQUIRED, YES);
        } else {
            mAttributes.put(ZIP_CODE_REQUIRED, NO);
        }
    }

    /**
     * True only for "Y". The key must be present, since a missing entry returns null and calling
     * equals on it throws a NullPointerException.
     */
    public boolean isZipCodeRequired() {
        return mAttributes.get(ZIP_CODE_REQUIRED).equals(YES);
    }

    public String getIsdCode() {
        return mAttributes.get(ISD_CODE);
    }

    public void setIsdCode(String isdCode) {
        mAttributes.put(ISD_CODE,isdCode);
    }

    /**
     * Equality looks at the ISO alpha-2 code alone, so two entries with the same code but
     * different names or ages are equal.
     */
    @Override
    public boolean equals(Object o) {
        MasterDataCountryModel objectToCompare = (MasterDataCountryModel) o;
        return objectToCompare.getIsoA2Code().equals(this.getIsoA2Code());
    }

    @Override
    public int hashCode() {
        // Uses the same code as equals to keep the two consistent, with 0 for an entry that has no
        // code.
        String isoA2Code = getIsoA2Code();
        return isoA2Code == null ? 0 : isoA2Code.hashCode();
    }

    @Override
    public String toString() {
        // Shows the short name, which is null when it was never set.
        return getShortName();
    }
    
}
