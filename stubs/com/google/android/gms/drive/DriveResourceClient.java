// Small working replacement for Google Drive's DriveResourceClient (play-services-drive): it
// stores, lists, deletes and reads real files in a local app folder.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drive access for one account. Each call does its work at once and returns an already finished
 * task; listeners added without an executor still run on the main thread. A file's title is its
 * file name.
 */
public class DriveResourceClient {

    private final File accountDir;
    private final File appFolder;

    DriveResourceClient(File accountDir) {
        this.accountDir = accountDir;
        appFolder = new File(accountDir, "appfolder");
    }

    public Task<DriveFolder> getAppFolder() {
        return run(() -> {
            if (!appFolder.isDirectory() && !appFolder.mkdirs())
                throw new IOException("Cannot create " + appFolder);
            return new DriveFolder(appFolder);
        });
    }

    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        return run(() -> {
            List<Metadata> found = new ArrayList<>();
            for (File child : folder.file.listFiles())
                if (query.matches(child))
                    found.add(new Metadata(new DriveId(child)));
            return new MetadataBuffer(found);
        });
    }

    public Task<Void> delete(DriveResource resource) {
        return run(() -> {
            if (!resource.file.delete())
                throw new IOException("Cannot delete " + resource.file);
            return null;
        });
    }

    /**
     * New contents are written to a temporary file until createFile moves it into a folder.
     */
    public Task<DriveContents> createContents() {
        return run(() -> {
            File temp = File.createTempFile("contents", null, accountDir);
            return new DriveContents(temp, null, new FileOutputStream(temp));
        });
    }

    public Task<DriveFile> createFile(DriveFolder folder, MetadataChangeSet changeSet, DriveContents contents) {
        return run(() -> {
            contents.getOutputStream().close();
            File target = new File(folder.file, changeSet.title);
            if (!contents.file.renameTo(target))
                throw new IOException("Cannot create " + target);
            return new DriveFile(target);
        });
    }

    /**
     * Opens the file for reading; the app only uses DriveFile.MODE_READ_ONLY.
     */
    public Task<DriveContents> openFile(DriveFile file, int mode) {
        // mode is ignored and the file is always opened for reading, unlike the real client, where
        // MODE_WRITE_ONLY or MODE_READ_WRITE give writable contents.
        return run(() -> new DriveContents(file.file, new FileInputStream(file.file), null));
    }

    private static <T> Task<T> run(Callable<T> work) {
        try {
            return Tasks.forResult(work.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
