/*
 * Built from the search dialog's click listener, it takes the fragment and the chosen file from
 * BackupSearchTask's results. onPreExecute shows the progress dialog again. doInBackground deletes
 * the diary root and extracts each zip entry beneath it. onPostExecute dismisses the dialog and
 * toasts the outcome; any IOException makes the result false.
 */
package com.Pridanor.Private.Secret.Diary.fragment;

import android.os.AsyncTask;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.Utils.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Replaces the diary with the backup picked in the search dialog: the diary root is emptied and
 * the ".sdwlbak" zip is unpacked into it, while the progress dialog shows "restoring".
 */
class RestoreTask extends AsyncTask<Void, Void, Boolean> {

    private final BackupFragment fragment;
    private final File backup;

    RestoreTask(RestoreClickListener listener) {
        fragment = listener.backupSearchTask.fragment;
        // selectedIndex indexes backupFiles, which the search filled.
        backup = fragment.backupFiles.get(listener.backupSearchTask.selectedIndex);
    }

    @Override
    protected void onPreExecute() {
        // The search dismissed the dialog; it comes back with the restoring message.
        fragment.progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File root = Application.getDiaryStorage().getRootDirectory();
        try (ZipFile zip = new ZipFile(backup)) {
            // The trailing separator stops a sibling folder whose name starts with the root's name
            // from passing the check below.
            String rootPath = root.getCanonicalPath() + File.separator;
            // Emptied before extraction so no old files mix with the backup's.
            FileManager.deleteDir(root);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Example: an entry named ../x resolves outside the root and is skipped below.
                File file = new File(root, entry.getName());
                // skip entries that would land outside the diary root
                if (!file.getCanonicalPath().startsWith(rootPath))
                    continue;
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are created for file entries too, because a zip need not list its
                    // folders as entries.
                    file.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    }
                }
            }
            // True once every entry was either extracted or skipped.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean restored) {
        // Checked because the user may have cancelled the dialog in the meantime.
        if (fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        Toast.makeText(fragment.activity, restored ? R.string.restored : R.string.restore_failed, Toast.LENGTH_LONG).show();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        // read returns -1 at the end of the stream; a zero-byte read writes nothing and the loop
        // goes on.
        while ((count = in.read(buffer)) >= 0)
            out.write(buffer, 0, count);
    }
}
