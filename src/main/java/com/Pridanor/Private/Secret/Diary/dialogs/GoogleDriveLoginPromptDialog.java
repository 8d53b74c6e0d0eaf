/*
 * Signs the user into a Google account with access to the Drive app folder and stores the account
 * in default preferences. Tapping the login button tries a silent sign-in first. On success the
 * account JSON is saved and the dialog closes; on failure the interactive sign-in intent is
 * started from the hosting activity. The hosting activity has to pass that intent's result to
 * onActivityResult. That method saves the account, then offers to search the app folder for
 * "backup.zip" and to start a restore service if the file is found.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.Utils.Logs;
import com.Pridanor.Private.Secret.Diary.activites.BaseActivity;
import com.Pridanor.Private.Secret.Diary.services.RestoreFromGoogleDriveService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

public class GoogleDriveLoginPromptDialog extends Dialog implements View.OnClickListener {

    /**
     * Never assigned, so it holds the int default 0. It is both the request code used to launch
     * sign-in and the value matched in onActivityResult.
     */
    private static int REQUEST_CODE_SIGN_IN;

    /**
     * Preference key under which the signed-in account is saved as the JSON from toJsonForStorage.
     */
    public static final String googleDriveAccountKey = "GoogleDriveAccount";

    private BaseActivity baseActivity;

    private ProgressDialog progressDialog;

    public GoogleDriveLoginPromptDialog(@NonNull BaseActivity context) {
        super(context);
        baseActivity = context;
        setContentView(R.layout.dialog_drive_login);
        findViewById(R.id.loginWithGoogle).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        GoogleSignInClient client = getGoogleSignInClient();
        // Only the interactive path through onActivityResult later offers the backup search. A
        // silent success just saves the account and closes the dialog.
        client.silentSignIn().addOnSuccessListener(this::onSuccess)
                .addOnFailureListener(e -> baseActivity.startActivityForResult(client.getSignInIntent(),
                        REQUEST_CODE_SIGN_IN));
    }

    private void onSuccess(GoogleSignInAccount googleSignInAccount) {
        Logs.d("Login Success");
        // apply() writes in the background, and any account stored earlier under this key is
        // replaced.
        PreferenceManager.getDefaultSharedPreferences(baseActivity).edit().putString(googleDriveAccountKey, googleSignInAccount.toJsonForStorage()).apply();
        if (isShowing())
            dismiss();
    }

    /**
     * Shows a spinner that cannot be cancelled, then queries the app folder for files titled
     * "backup.zip". Every outcome, including failure to get the folder or run the query, ends in
     * backupFound or noBackupFound, and both of those close the spinner.
     */
    private void lookForOldBackup(GoogleSignInAccount account) {
        progressDialog = ProgressDialog.show(baseActivity, null, baseActivity.getString(R.string.looking_backup), true, false);
        DriveResourceClient client = Drive.getDriveResourceClient(baseActivity, account);
        client.getAppFolder().addOnSuccessListener(folder -> client.queryChildren(folder, new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, "backup.zip")).build()).addOnSuccessListener(metadataBuffer -> {
            if (metadataBuffer.getCount() > 0) {
                backupFound();
            } else {
                noBackupFound();
            }
            // The buffer is released after its count is read, because the query results are held
            // until release.
            metadataBuffer.release();
        }).addOnFailureListener(e -> noBackupFound())).addOnFailureListener(e -> noBackupFound());
    }

    private void noBackupFound() {
        // A failed lookup and an empty result both end here, so the spinner is closed the same way
        // in both cases.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(baseActivity, R.string.no_backup_found_, Toast.LENGTH_LONG).show();
    }

    private void backupFound() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        new AlertDialog.Builder(baseActivity).setMessage(R.string.old_backup_found).setPositiveButton(baseActivity.getResources().getString(R.string.yes), (dialogInterface, i) -> {
            // The restore itself runs in RestoreFromGoogleDriveService; this only starts it.
            baseActivity.startService(new Intent(baseActivity, RestoreFromGoogleDriveService.class));
            dialogInterface.dismiss();
        }).setNegativeButton(baseActivity.getResources().getString(R.string.no), null).setCancelable(true).show();
    }

    private GoogleSignInClient getGoogleSignInClient() {
        // The default sign-in options plus the app-folder scope give the access that
        // Drive.getDriveResourceClient needs in lookForOldBackup.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER).build();
        return GoogleSignIn.getClient(baseActivity, signInOptions);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Results that arrive after this dialog is dismissed are ignored, so the backup prompt
        // appears only while the login dialog is still showing.
        if (!isShowing()) return;
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == Activity.RESULT_OK) {
            // The account is read from GoogleSignIn's last signed-in state, not parsed from
            // resultData.
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(baseActivity);
            if (googleSignInAccount != null) {
                onSuccess(googleSignInAccount);
                // onSuccess has already dismissed this dialog, so the follow-up prompt is built
                // from its context and shown as a separate dialog.
                new AlertDialog.Builder(getContext()).setMessage("You have LoggedIn Successfully! You want to look for old Backus?").setPositiveButton("Yes", (dialogInterface, i) -> lookForOldBackup(googleSignInAccount)).setNegativeButton("No", null).show();
            }
        }
    }
}
