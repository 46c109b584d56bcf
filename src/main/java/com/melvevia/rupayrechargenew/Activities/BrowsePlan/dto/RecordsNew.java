/*
 * Gson model grouping plan lists by lowercase category keys such as "talktime", "stv", "2g3g data"
 * and "wifi ultra recharges"; it has sixteen fields, each a list of Talktime, with a getter and
 * setter for each. Keys are matched case-sensitively, so "combo" here does not pick up an
 * uppercase "COMBO" key. A category absent from the JSON leaves its field null whether or not the
 * declaration has an = null initializer, so callers check each list before iterating.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecordsNew {
    /**
     * The key starts with a digit and contains a space, so the Java name gets a leading underscore
     * and the accessors are get_2g3gData and set_2g3gData.
     */
    @SerializedName("2g3g data")
    @Expose
    private ArrayList<Talktime> _2g3gData;
    @SerializedName("validity extension")
    @Expose
    private ArrayList<Talktime> validityExtension;

    /**
     * Separate from comboVouchers below: "combo" and "combo vouchers" are distinct keys and fill
     * different lists.
     */
    @SerializedName("combo")
    @Expose
    private ArrayList<Talktime> combo;

    @SerializedName("frc")
    @Expose
    private ArrayList<Talktime> frc;
    @SerializedName("isd")
    @Expose
    private ArrayList<Talktime> isd;
    @SerializedName("roaming")
    @Expose
    private ArrayList<Talktime> roaming;

    /**
     * Declared as List rather than ArrayList like its siblings; Gson still fills it with an
     * ArrayList, but setTalktime accepts any List implementation.
     */
    @SerializedName("talktime")
    @Expose
    private List<Talktime> talktime = null;
    @SerializedName("stv")
    @Expose
    private ArrayList<Talktime> stv = null;
    @SerializedName("sms")
    @Expose
    private ArrayList<Talktime> sms = null;
    @SerializedName("data")
    @Expose
    private ArrayList<Talktime> data = null;
    /**
     * Bound to its own key, separate from "roaming", so the two lists are read independently.
     */
    @SerializedName("international roaming")
    @Expose
    private ArrayList<Talktime> internationalRoaming = null;

    @SerializedName("combo vouchers")
    @Expose
    private ArrayList<Talktime> comboVouchers;
    @SerializedName("data plans")
    @Expose
    private ArrayList<Talktime> dataPlans;

    @SerializedName("unlimited plans")
    @Expose
    private ArrayList<Talktime> unlimitedPlans;

    public ArrayList<Talktime> getCombo() {
        return combo;
    }

    public void setCombo(ArrayList<Talktime> combo) {
        this.combo = combo;
    }

    public ArrayList<Talktime> getFrc() {
        return frc;
    }

    public void setFrc(ArrayList<Talktime> frc) {
        this.frc = frc;
    }

    public ArrayList<Talktime> getIsd() {
        return isd;
    }

    public void setIsd(ArrayList<Talktime> isd) {
        this.isd = isd;
    }

    public ArrayList<Talktime> getRoaming() {
        return roaming;
    }

    public void setRoaming(ArrayList<Talktime> roaming) {
        this.roaming = roaming;
    }


    /**
     * One-line accessors; unlike the other getters, the return type is List, so code needing
     * ArrayList methods must cast or copy.
     */
    public List<Talktime> getTalktime() { return talktime; }

    public void setTalktime(List<Talktime> talktime) { this.talktime = talktime; }

    public ArrayList<Talktime> getStv() {
        return stv;
    }

    public void setStv(ArrayList<Talktime> stv) {
        this.stv = stv;
    }

    public ArrayList<Talktime> getSms() {
        return sms;
    }

    public void setSms(ArrayList<Talktime> sms) {
        this.sms = sms;
    }

    public ArrayList<Talktime> getData() {
        return data;
    }

    public void setData(ArrayList<Talktime> data) {
        this.data = data;
    }

    public ArrayList<Talktime> getInternationalRoaming() {
        return internationalRoaming;
    }

    public void setInternationalRoaming(ArrayList<Talktime> internationalRoaming) {
        this.internationalRoaming = internationalRoaming;
    }

    public ArrayList<Talktime> get_2g3gData() {
        return _2g3gData;
    }

    public void set_2g3gData(ArrayList<Talktime> _2g3gData) {
        this._2g3gData = _2g3gData;
    }

    public ArrayList<Talktime> getValidityExtension() {
        return validityExtension;
    }

    public void setValidityExtension(ArrayList<Talktime> validityExtension) {
        this.validityExtension = validityExtension;
    }

    public ArrayList<Talktime> getComboVouchers() {
        return comboVouchers;
    }

    public void setComboVouchers(ArrayList<Talktime> comboVouchers) {
        this.comboVouchers = comboVouchers;
    }

    public ArrayList<Talktime> getDataPlans() {
        return dataPlans;
    }

    public void setDataPlans(ArrayList<Talktime> dataPlans) {
        this.dataPlans = dataPlans;
    }

    public ArrayList<Talktime> getUnlimitedPlans() {
        return unlimitedPlans;
    }

    public void setUnlimitedPlans(ArrayList<Talktime> unlimitedPlans) {
        this.unlimitedPlans = unlimitedPlans;
    }

    /**
     * These accessors read fields declared at the end of the class; field order does not affect
     * Gson binding or Java access.
     */
    public ArrayList<Talktime> getMblazeUltra() {
        return mblazeUltra;
    }

    public void setMblazeUltra(ArrayList<Talktime> mblazeUltra) {
        this.mblazeUltra = mblazeUltra;
    }

    public ArrayList<Talktime> getWifiUltraRecharges() {
        return wifiUltraRecharges;
    }

    public void setWifiUltraRecharges(ArrayList<Talktime> wifiUltraRecharges) {
        this.wifiUltraRecharges = wifiUltraRecharges;
    }

    @SerializedName("mblaze ultra")
    @Expose
    private ArrayList<Talktime> mblazeUltra;

    @SerializedName("wifi ultra recharges")
    @Expose
    private ArrayList<Talktime> wifiUltraRecharges;
}
