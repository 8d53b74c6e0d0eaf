// Small working replacement for Google Drive (play-services-drive): the app folder is a folder on
// this device instead of the account's hidden Drive folder.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;

/**
 * Entry point that hands out a resource client for an account.
 */
public final class Drive {

    private Drive() {
    }

    /**
     * The account's files live in the app's files dir under drive/&lt;account email&gt;.
     */
    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(new File(context.getFilesDir(), "drive/" + account.getEmail()));
    }
}
