// Stand-in for Google Play services' GoogleSignInAccount (play-services-auth): only the account
// stored as JSON under "GoogleDriveAccount" is read back; there is no sign-in flow.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in Google account, known here only by its e-mail address.
 */
public class GoogleSignInAccount {

    private final String email;

    private GoogleSignInAccount(String email) {
        this.email = email;
    }

    /**
     * Reads an account from its stored JSON; null JSON means no account.
     */
    public static GoogleSignInAccount fromJsonString(String json) throws JSONException {
        if (json == null)
            return null;
        return new GoogleSignInAccount(new JSONObject(json).optString("email", null));
    }

    public String getEmail() {
        return email;
    }
}
