/*
 * Runs on the UI thread when BackupSearchTask.showProgress posts it, logging the visited path and
 * showing it in the progress dialog below the searching label and a blank line.
 */
package com.Pridanor.Private.Secret.Diary.fragment;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.theme.Logger;

class ProgressUpdater implements Runnable {

    final BackupSearchTask backupSearchTask;
    final String path;

    ProgressUpdater(BackupSearchTask task, String path)
    {
        backupSearchTask = task;
        this.path = path;
    }

    @Override
    public void run()
    {
        Logger.log(path);
        backupSearchTask.fragment.progressDialog.setMessage(backupSearchTask.fragment.getLabel(R.string.searching_file) + "\n\n" + path);
    }
}
