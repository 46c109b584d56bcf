/*
 * Holds the settings for one card application, read from a JSON object whose key names are fixed
 * by the constants below, and writes them back in the same shape. Instances come only from
 * configFrom or deserialize, both of which run the private constructor, so every field is set from
 * JSON and no setter is reachable from outside. toJson and serialize produce text that deserialize
 * accepts again. getAIDMatching scores how closely another identifier agrees with the stored one
 * by counting equal leading bytes.
 */
package de.evlabex.accept.sdk.model;

import android.text.TextUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AidConfig {

    private static final String APP_NAME = "cnp_app_name";
    private static final String APP_AID = "cnp_app_id";
    private static final String FLOOR_LIMIT = "cnp_app_floor_limit";
    /**
     * Keys are matched as exact text, so this spelling must stay identical to the one in the JSON
     * being read.
     */
    private static final String THRESHOLD_VALUE = "cnp_app_treshold_value";
    private static final String TARGET_PERCENTAGE = "cnp_app_target_percentage";
    private static final String MAX_TARGET_PERCENTAGE = "cnp_app_max_target_percentage";
    private static final String TAC_DEFAULT = "cnp_app_tac_default";
    private static final String TAC_ONLINE = "cnp_app_tac_online";
    private static final String TAC_DENIAL = "cnp_app_tac_denial";
    private static final String APP_VERSION = "cnp_app_version";

    private String name;
    private String AID;
    /**
     * Callers never see these zero defaults, because the only constructor overwrites every field
     * from JSON.
     */
    private BigDecimal floorLimit = new BigDecimal(0);
    private BigDecimal thresholdValue = new BigDecimal(0);
    private long targetPercentage = 0;
    private long maxTargetPercentage = 0;

    private String tacDefault;
    private String tacOnline;
    private String tacDenial;
    private String appVersion;

    public static AidConfig configFrom(JSONObject aidObj) throws JSONException {
        AidConfig config = new AidConfig(aidObj);

        return config;
    }

    /**
     * Each getString requires its key, so a missing key stops construction with JSONException at
     * the first gap. Malformed numbers instead raise NumberFormatException from the BigDecimal
     * constructor or Integer.parseInt, for example "12,50" where "12.50" is expected.
     */
    private AidConfig(JSONObject aidObj) throws JSONException {
        setName(aidObj.getString(APP_NAME));
        setAID(aidObj.getString(APP_AID));
        setFloorLimit(new BigDecimal(aidObj.getString(FLOOR_LIMIT)));
        setThresholdValue(new BigDecimal(aidObj.getString(THRESHOLD_VALUE)));
        // getString turns a numeric JSON value into text, so the plain numbers that toJson writes
        // for both percentages parse back here.
        setTargetPercentage(Integer.parseInt(aidObj.getString(TARGET_PERCENTAGE)));
        setMaxTargetPercentage(Integer.parseInt(aidObj.getString(MAX_TARGET_PERCENTAGE)));
        setTacDefault(aidObj.getString(TAC_DEFAULT));
        setTacDenial(aidObj.getString(TAC_DENIAL));
        setTacOnline(aidObj.getString(TAC_ONLINE));
        setAppVersion(aidObj.getString(APP_VERSION));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put(APP_NAME, name);
        jObj.put(APP_AID, AID);
        // toPlainString avoids exponent notation, so a limit such as 1E+3 is written as "1000" and
        // reads back through the BigDecimal constructor unchanged.
        jObj.put(FLOOR_LIMIT, floorLimit.toPlainString());
        jObj.put(THRESHOLD_VALUE, thresholdValue.toPlainString());
        jObj.put(TARGET_PERCENTAGE, targetPercentage);
        jObj.put(MAX_TARGET_PERCENTAGE, maxTargetPercentage);
        jObj.put(TAC_DEFAULT, tacDefault);
        jObj.put(TAC_DENIAL, tacDenial);
        jObj.put(TAC_ONLINE, tacOnline);
        jObj.put(APP_VERSION, appVersion);

        return jObj;
    }

    /**
     * Returns how many leading bytes agree before the first difference, capped at the shorter
     * length, and 0 for a null or empty argument. For a stored "A0B1", checking "A0C" gives 2 and
     * checking "A0B1FF" gives 4, so a higher score means a longer shared prefix.
     */
    public int getAIDMatching(String aidToCheck) {
        if (TextUtils.isEmpty(aidToCheck)) {
            return 0;
        }
        byte[] givenBytes = aidToCheck.getBytes();
        byte[] configBytes = AID.getBytes();
        int len = (givenBytes.length < configBytes.length ? givenBytes.length : configBytes.length);
        int matching = 0;
        for (int i = 0; i < len; i++) {
            if (givenBytes[i] == configBytes[i]) {
                matching++;
            } else {
                break;
            }
        }

        return matching;
    }

    /**
     * Indents the JSON by two spaces; deserialize parses the result back through configFrom.
     */
    public String serialize() throws JSONException {
        return this.toJson().toString(2);
    }

    public static AidConfig deserialize(String data) throws JSONException {
        return AidConfig.configFrom(new JSONObject(data));
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getAID() {
        return AID;
    }

    private void setAID(String AID) {
        this.AID = AID;
    }

    public BigDecimal getFloorLimit() {
        return floorLimit;
    }

    private void setFloorLimit(BigDecimal floorLimit) {
        this.floorLimit = floorLimit;
    }

    public BigDecimal getThresholdValue() {
        return thresholdValue;
    }

    private void setThresholdValue(BigDecimal thresholdValue) {
        this.thresholdValue = thresholdValue;
    }

    public long getTargetPercentage() {
        return targetPercentage;
    }

    private void setTargetPercentage(int targetPercentage) {
        this.targetPercentage = targetPercentage;
    }

    public long getMaxTargetPercentage() {
        return maxTargetPercentage;
    }

    private void setMaxTargetPercentage(int maxTargetPercentage) {
        this.maxTargetPercentage = maxTargetPercentage;
    }

    public String getTacDefault() {
        return tacDefault;
    }

    private void setTacDefault(String tacDefault) {
        this.tacDefault = tacDefault;
    }

    public String getTacOnline() {
        return tacOnline;
    }

    private void setTacOnline(String tacOnline) {
        this.tacOnline = tacOnline;
    }

    public String getTacDenial() {
        return tacDenial;
    }

    private void setTacDenial(String tacDenial) {
        this.tacDenial = tacDenial;
    }

    public String getAppVersion() {
        return appVersion;
    }

    private void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
