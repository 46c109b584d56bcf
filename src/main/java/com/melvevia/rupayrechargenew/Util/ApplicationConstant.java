package com.melvevia.rupayrechargenew.Util;

/**
 * Preference names and server addresses.
 */
public enum ApplicationConstant {
    INSTANCE;

    /** The recharge backend; the system property recharge.baseUrl, where set, replaces it. */
    public String baseUrl = System.getProperty("recharge.baseUrl", "http://api.rupayrecharge.example/api/");
    /** Operator icons: baseIconUrl + the operator's image name. */
    public String baseIconUrl = baseUrl + "icons/";
    public String APP_ID = "RUPAYRECHARGE";

    public String prefNameLoginPref = "LoginPreferences";
    public String LoginPref = "LoginPref";
    public String prefNamePref = "RechargePreferences";
    public String balancePref = "balancePref";
    public String numberListPref = "numberListPref";
    public String prefNotificationPref = "prefNotificationPref";
    public String opTypesPref = "opTypesPref";
    public String companyProfilePref = "companyProfilePref";
    public String commissionPref = "commissionPref";
    public String walletTypePref = "walletTypePref";
    public String dashboardStatusPref = "dashboardStatusPref";
}
