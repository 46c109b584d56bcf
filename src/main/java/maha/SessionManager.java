package maha;

import android.os.Bundle;

/**
 * The AEPS agent's session for this process. DashboardActivity starts it with the extras that the
 * host app hands over (saltKey, secretKey, BcId, UserId, bcEmailId, Phone1, cpid); the agent's
 * secret key is the password the AEPS backend checks.
 */
public class SessionManager {

    private static SessionManager instance;

    private Bundle session = new Bundle();

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void start(Bundle extras) {
        session = extras != null ? new Bundle(extras) : new Bundle();
    }

    /**
     * The host app hands no logo, so the screens show their placeholder unless one is given as
     * "logoUrl".
     */
    public String getLogoUrl() {
        return session.getString("logoUrl");
    }

    public String getUserId() {
        return session.getString("UserId");
    }

    public String getPassword() {
        return session.getString("secretKey");
    }

    public String getBcId() {
        return session.getString("BcId");
    }
}
