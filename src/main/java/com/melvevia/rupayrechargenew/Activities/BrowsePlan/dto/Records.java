/*
 * Gson model grouping plan lists by category key: FULLTT, 3G/4G, RATE CUTTER, 2G, SMS, Romaing and
 * COMBO, each bound to a List of FULLTT. Each field has a getter and setter named after its key.
 * Any key the JSON lacks leaves its list null, so callers check before iterating.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Records {

    @SerializedName("FULLTT")
    @Expose
    private List<FULLTT> fULLTT = null;
    /**
     * The key contains a slash, and a Java name cannot start with a digit, hence the underscore
     * name and the explicit key.
     */
    @SerializedName("3G/4G")
    @Expose
    private List<FULLTT> _3G4G = null;
    @SerializedName("RATE CUTTER")
    @Expose
    private List<FULLTT> rATECUTTER = null;
    @SerializedName("2G")
    @Expose
    private List<FULLTT> _2G = null;
    @SerializedName("SMS")
    @Expose
    private List<FULLTT> sMS = null;
    /**
     * Matched exactly as "Romaing"; a reply spelling the key any other way leaves this field null.
     */
    @SerializedName("Romaing")
    @Expose
    private List<FULLTT> romaing = null;
    @SerializedName("COMBO")
    @Expose
    private List<FULLTT> cOMBO = null;

    public List<FULLTT> getFULLTT() {
        return fULLTT;
    }

    public void setFULLTT(List<FULLTT> fULLTT) {
        this.fULLTT = fULLTT;
    }

    public List<FULLTT> get3G4G() {
        return _3G4G;
    }

    public void set3G4G(List<FULLTT> _3G4G) {
        this._3G4G = _3G4G;
    }

    public List<FULLTT> getRATECUTTER() {
        return rATECUTTER;
    }

    public void setRATECUTTER(List<FULLTT> rATECUTTER) {
        this.rATECUTTER = rATECUTTER;
    }

    public List<FULLTT> get2G() {
        return _2G;
    }

    public void set2G(List<FULLTT> _2G) {
        this._2G = _2G;
    }

    public List<FULLTT> getSMS() {
        return sMS;
    }

    public void setSMS(List<FULLTT> sMS) {
        this.sMS = sMS;
    }

    public List<FULLTT> getRomaing() {
        return romaing;
    }

    public void setRomaing(List<FULLTT> romaing) {
        this.romaing = romaing;
    }

    public List<FULLTT> getCOMBO() {
        return cOMBO;
    }

    public void setCOMBO(List<FULLTT> cOMBO) {
        this.cOMBO = cOMBO;
    }

}
