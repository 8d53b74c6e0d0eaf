/*
 * Records the tapped row in BackupSearchTask.selectedIndex; rows were built from
 * fragment.backupFiles in order, so the index also points into that list.
 */
package com.Pridanor.Private.Secret.Diary.fragment;

import android.content.DialogInterface;

class SelectionListener implements DialogInterface.OnClickListener {

    final BackupSearchTask backupSearchTask;

    SelectionListener(BackupSearchTask task)
    {
        backupSearchTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        backupSearchTask.selectedIndex = which;
    }
}
