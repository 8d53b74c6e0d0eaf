/*
 * Walks a directory tree on a background thread and appends every file ending in ".sdwlbak" to the
 * fragment's backupFiles list, posting each visited path to the progress dialog through
 * ProgressUpdater on the UI thread. When the walk ends and the fragment's cancelled flag is unset,
 * it dismisses the progress dialog. It then shows either a single-choice list of the found paths
 * or a no-backup message. SelectionListener stores the tapped row in selectedIndex, and
 * RestoreClickListener reads it to start the restore.
 */
package com.Pridanor.Private.Secret.Diary.fragment;

import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.Pridanor.Private.Secret.Diary.R;

import java.io.File;

class BackupSearchTask extends AsyncTask {

    final BackupFragment fragment;
    final File rootDir;
    /**
     * A value of -1 means no row is chosen; it is passed as the checked item so the list opens
     * with nothing selected.
     */
    int selectedIndex;

    BackupSearchTask(BackupFragment backupFragment, File dir)
    {
        super();
        selectedIndex = -1;
        fragment = backupFragment;
        rootDir = dir;
    }

    protected Void searchInBackground(Void params[])
    {
        scanDirectory(rootDir);
        return null;
    }

    protected void showResults(Void v)
    {
        super.onPostExecute(v);
        if (!fragment.cancelled)
        {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();
            if (fragment.backupFiles.size() > 0)
            {
                CharSequence items[] = new CharSequence[fragment.backupFiles.size()];
                for (int i = 0; i < fragment.backupFiles.size(); i++)
                    items[i] = fragment.backupFiles.get(i).getPath();

                (new AlertDialog.Builder(fragment.activity)).setSingleChoiceItems(items, selectedIndex, new SelectionListener(this)).setTitle(fragment.getLabel(R.string.backup)).setPositiveButton(fragment.getLabel(R.string.restore), new RestoreClickListener(this)).setNegativeButton(fragment.getLabel(R.string.cancel), null).show();
            } else
            {
                (new AlertDialog.Builder(fragment.activity)).setMessage(fragment.getLabel(R.string.no_backup_found)).show();
            }
        }
    }

    /**
     * Depth-first recursion; listFiles gives null for unreadable or non-directory paths, so those
     * add nothing.
     */
    void scanDirectory(File file)
    {
        File files[] = file.listFiles();
        if (files != null)
        {
            for (File child : files)
            {
                // The return only leaves the current level, but each parent loop checks the flag
                // again before its next child, so the whole walk unwinds.
                if (fragment.cancelled)
                    return;
                // Short pause so the progress message can keep up
                try
                {
                    Thread.sleep(2L);
                }
                catch (Exception e) { }
                showProgress(child.getAbsolutePath());
                if (child.isDirectory())
                    scanDirectory(child);
                else if (child.getName().endsWith(".sdwlbak"))
                    fragment.backupFiles.add(child);
            }
            return;
        }
    }

    void showProgress(String progressMessage)
    {
        fragment.activity.runOnUiThread(new ProgressUpdater(this, progressMessage));
    }

    /**
     * AsyncTask is used raw here, so this and onPostExecute cast and forward to the typed helpers.
     */
    @Override
    protected Object doInBackground(Object params[])
    {
        return searchInBackground((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        showResults((Void)result);
    }
}
