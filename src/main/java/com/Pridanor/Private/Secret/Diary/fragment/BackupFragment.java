/*
 * Backup runs on the UI thread: it names a zip by the current time and passes the diary root to
 * BackupToGoogleDriveService.backupfolder. Restore clears the shared result list, shows a
 * cancelable progress dialog and starts BackupSearchTask with this fragment. The package-private
 * fields are the state that task and RestoreTask read and write: the activity, found files, dialog
 * and cancelled flag.
 */
package com.Pridanor.Private.Secret.Diary.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.services.BackupToGoogleDriveService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Settings screen with a Backup button, which zips the diary into a ".sdwlbak" file in external
 * storage, and a Restore button, which searches external storage for such files and restores
 * the one picked.
 */
public class BackupFragment extends Fragment {

    Activity activity;
    /**
     * Set when the progress dialog is cancelled and reset at the start of each search.
     */
    boolean cancelled;
    ProgressDialog progressDialog;
    final List<File> backupFiles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_backup, container, false);
        view.findViewById(R.id.backup).setOnClickListener(v -> backup());
        view.findViewById(R.id.restore).setOnClickListener(v -> restore());
        return view;
    }

    /**
     * Resolves a string through the activity captured in onCreateView.
     */
    String getLabel(int stringRes) {
        return activity.getString(stringRes);
    }

    private void backup() {
        // Example: a backup at 14:05:09 ends in _14-05-09.sdwlbak. The quoted parts are literal,
        // and Locale.US keeps the digits ASCII.
        File zip = new File(Environment.getExternalStorageDirectory(),
                new SimpleDateFormat("'diary_'yyyy-MM-dd_HH-mm-ss'.sdwlbak'", Locale.US).format(new Date()));
        // zipped as the Google Drive backup zips it
        if (BackupToGoogleDriveService.backupfolder(Application.getDiaryStorage().getRootDirectory(), zip))
            Toast.makeText(activity, getLabel(R.string.backup_saved) + zip.getPath(), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(activity, R.string.backup_failed, Toast.LENGTH_LONG).show();
    }

    private void restore() {
        // Cleared so files from an earlier search do not mix into this one.
        backupFiles.clear();
        cancelled = false;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getLabel(R.string.searching_file));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> cancelled = true);
        progressDialog.show();
        // Given the fragment so the task can fill backupFiles and drive progressDialog.
        new BackupSearchTask(this, Environment.getExternalStorageDirectory()).execute(new Void[0]);
    }
}
