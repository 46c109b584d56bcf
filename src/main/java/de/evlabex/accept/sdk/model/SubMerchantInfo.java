/*
 * Holds seven text fields that identify and locate a sub-merchant, with value-based equality and a
 * validate method that checks them before use. equals and hashCode both cover all seven fields, so
 * two instances with the same values behave as the same map key. validate requires every field to
 * be present and within its maximum length.
 */
package de.evlabex.accept.sdk.model;

import android.text.TextUtils;

public class SubMerchantInfo {
    private String subMerchantId;
    private String subMerchantName;
    private String subMerchantCountry;
    private String subMerchantState;
    private String subMerchantCity;
    private String subMerchantStreet;
    private String subMerchantPostCode;

    /**
     * Stores the values as given; nothing is checked until validate is called.
     */
    public SubMerchantInfo(
        String subMerchantId, String subMerchantName, String subMerchantCountry, String subMerchantState,
        String subMerchantCity, String subMerchantStreet, String subMerchantPostCode) {
        this.subMerchantId = subMerchantId;
        this.subMerchantName = subMerchantName;
        this.subMerchantCountry = subMerchantCountry;
        this.subMerchantState = subMerchantState;
        this.subMerchantCity = subMerchantCity;
        this.subMerchantStreet = subMerchantStreet;
        this.subMerchantPostCode = subMerchantPostCode;
    }

    public String getSubMerchantId() {
        return subMerchantId;
    }

    public void setSubMerchantId(String subMerchantId) {
        this.subMerchantId = subMerchantId;
    }

    public String getSubMerchantName() {
        return subMerchantName;
    }

    public void setSubMerchantName(String subMerchantName) {
        this.subMerchantName = subMerchantName;
    }

    public String getSubMerchantCountry() {
        return subMerchantCountry;
    }

    public void setSubMerchantCountry(String subMerchantCountry) {
        this.subMerchantCountry = subMerchantCountry;
    }

    public String getSubMerchantState() {
        return subMerchantState;
    }

    public void setSubMerchantState(String subMerchantState) {
        this.subMerchantState = subMerchantState;
    }

    public String getSubMerchantCity() {
        return subMerchantCity;
    }

    public void setSubMerchantCity(String subMerchantCity) {
        this.subMerchantCity = subMerchantCity;
    }

    public String getSubMerchantStreet() {
        return subMerchantStreet;
    }

    public void setSubMerchantStreet(String subMerchantStreet) {
        this.subMerchantStreet = subMerchantStreet;
    }

    public String getSubMerchantPostCode() {
        return subMerchantPostCode;
    }

    public void setSubMerchantPostCode(String subMerchantPostCode) {
        this.subMerchantPostCode = subMerchantPostCode;
    }

    /**
     * Compares all seven fields through the getters; each field of this instance must be non-null
     * or the call throws NullPointerException. Because of the getClass check, a subclass instance
     * never equals an instance of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubMerchantInfo that = (SubMerchantInfo) o;

        if (!getSubMerchantId().equals(that.getSubMerchantId())) return false;
        if (!getSubMerchantName().equals(that.getSubMerchantName())) return false;
        if (!getSubMerchantCountry().equals(that.getSubMerchantCountry()))
            return false;
        if (!getSubMerchantState().equals(that.getSubMerchantState()))
            return false;
        if (!getSubMerchantCity().equals(that.getSubMerchantCity()))
            return false;
        if (!getSubMerchantStreet().equals(that.getSubMerchantStreet()))
            return false;
        return getSubMerchantPostCode().equals(that.getSubMerchantPostCode());

    }

    @Override
    public int hashCode() {
        // Combines the seven field hashes with the multiply-by-31 scheme over the same fields
        // equals compares, keeping the two consistent; a null field throws NullPointerException.
        int result = getSubMerchantId().hashCode();
        result = 31 * result + getSubMerchantName().hashCode();
        result = 31 * result + getSubMerchantCountry().hashCode();
        result = 31 * result + getSubMerchantState().hashCode();
        result = 31 * result + getSubMerchantCity().hashCode();
        result = 31 * result + getSubMerchantStreet().hashCode();
        result = 31 * result + getSubMerchantPostCode().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SubMerchantInfo{" +
                "subMerchantId='" + subMerchantId + '\'' +
                ", subMerchantName='" + subMerchantName + '\'' +
                ", subMerchantCountry='" + subMerchantCountry + '\'' +
                ", subMerchantState='" + subMerchantState + '\'' +
                ", subMerchantCity='" + subMerchantCity + '\'' +
                ", subMerchantStreet='" + subMerchantStreet + '\'' +
                ", subMerchantPostCode='" + subMerchantPostCode + '\'' +
                '}';
    }

    /**
     * Throws on the first failing rule, and all seven emptiness checks run before any length
     * check, so a record with an empty name and an overlong ID reports the empty name.
     */
    public void validate() throws IllegalArgumentException {

        // TextUtils.isEmpty treats both null and the empty string as empty, so the length checks
        // below never see null.
        if (TextUtils.isEmpty(subMerchantId))
            throw new IllegalArgumentException("subMerchantId is empty");

        if (TextUtils.isEmpty(subMerchantName))
            throw new IllegalArgumentException("subMerchantName is empty");

        if (TextUtils.isEmpty(subMerchantCountry))
            throw new IllegalArgumentException("subMerchantCountry is empty");

        if (TextUtils.isEmpty(subMerchantState))
            throw new IllegalArgumentException("subMerchantState is empty");

        if (TextUtils.isEmpty(subMerchantCity))
            throw new IllegalArgumentException("subMerchantCity is empty");

        if (TextUtils.isEmpty(subMerchantStreet))
            throw new IllegalArgumentException("subMerchantStreet is empty");

        if (TextUtils.isEmpty(subMerchantPostCode))
            throw new IllegalArgumentException("subMerchantPostCode is empty");

        // maximum lengths: name (22), ID (15),
        // country code (2), state code (3), city (13),
        // street (38), post code (10)

        if (subMerchantId.length() > 15)
            throw new IllegalArgumentException("subMerchantId value cant be longer as 15");

        if (subMerchantName.length() > 22)
            throw new IllegalArgumentException("subMerchantName value cant be longer as 22");

        // Lengths count UTF-16 characters, so a two-letter code such as "DE" passes and "DEU" is
        // rejected.
        if (subMerchantCountry.length() > 2)
            throw new IllegalArgumentException("subMerchantCountry value cant be longer as 2");

        if (subMerchantState.length() > 3)
            throw new IllegalArgumentException("subMerchantState value cant be longer as 3");

        if (subMerchantCity.length() > 13)
            throw new IllegalArgumentException("subMerchantCity value cant be longer as 13");

        if (subMerchantStreet.length() > 38)
            throw new IllegalArgumentException("subMerchantStreet value cant be longer as 38");

        // The limits are inclusive: a post code of exactly 10 characters passes and one of 11
        // fails.
        if (subMerchantPostCode.length() > 10)
            throw new IllegalArgumentException("subMerchantPostCode value cant be longer as 10");

    }
}
