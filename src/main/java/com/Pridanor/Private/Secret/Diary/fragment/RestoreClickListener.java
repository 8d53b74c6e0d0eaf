/*
 * Handles the Restore button of the backup list dialog. With no row chosen it shows a short toast
 * and stops; otherwise it relabels the progress dialog as restoring and starts a RestoreTask,
 * handing it this listener.
 */
package com.Pridanor.Private.Secret.Diary.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.R;

class RestoreClickListener implements DialogInterface.OnClickListener {

    final BackupSearchTask backupSearchTask;

    RestoreClickListener(BackupSearchTask task)
    {
        backupSearchTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // selectedIndex stays -1 until a row is tapped, so pressing Restore at once lands here.
        if (backupSearchTask.selectedIndex < 0)
        {
            Toast.makeText(backupSearchTask.fragment.activity, R.string.no_backup, Toast.LENGTH_SHORT).show();
            return;
        } else
        {
            backupSearchTask.fragment.progressDialog.setMessage(backupSearchTask.fragment.getLabel(R.string.restoring));
            (new RestoreTask(this)).execute(new Void[0]);
            return;
        }
    }
}
