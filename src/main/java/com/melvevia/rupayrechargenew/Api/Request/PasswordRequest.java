/*
 * Adds the old and new password to the session fields copied from an existing BasicRequest, so the
 * body carries both sets of keys.
 */
package com.melvevia.rupayrechargenew.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A change of the user's password.
 */
public class PasswordRequest extends BasicRequest {

    @SerializedName("oldPassword")
    @Expose
    private String oldPassword;

    @SerializedName("newPassword")
    @Expose
    private String newPassword;

    public PasswordRequest(BasicRequest auth, String oldPassword, String newPassword) {
        super(auth);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
