/*
 * Replaces the diary backup in the Google Drive app folder with a local file, through a chain of
 * Drive tasks started by the constructor. It gets the app folder, finds children titled
 * "backup.zip" and deletes them all. It then creates new contents, writes the file's bytes into
 * them and creates a file titled with the local file's name. onSuccess receives the new DriveFile,
 * and onFailure is attached to every step, so the first failing step ends the chain.
 */
package com.Pridanor.Private.Secret.Diary.Utils;

import android.os.AsyncTask;

import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUploadTask {
    public FileUploadTask(File file, DriveResourceClient drive, OnSuccessListener<DriveFile> onSuccess, OnFailureListener onFailure){
        drive.getAppFolder().addOnSuccessListener(
                folder -> drive.queryChildren(
                    folder,
                    new Query.Builder()
                            .addFilter(Filters.eq(SearchableField.TITLE, "backup.zip"))
                            .build()).addOnSuccessListener(
                                result->{
                                    // Only files titled exactly "backup.zip" are removed; a local
                                    // file with another name is uploaded alongside any older copy.
                                    List<Task<?>> tasks = new ArrayList<>();
                                    for(int i=0;i<result.getCount();i++){
                                        DriveResource entry = result.get(i).getDriveId().asDriveResource();
                                        tasks.add(drive.delete(entry));
                                    }
                                    // The query result is a buffer that must be released; every
                                    // drive id has already been read from it by this point.
                                    result.release();
                                    // whenAll waits for every delete and fails if any fails, so no
                                    // upload starts while an old copy may remain; with no matches
                                    // it completes at once.
                                    Tasks.whenAll(tasks).addOnSuccessListener(
                                            v -> drive.createContents().addOnSuccessListener(
                                                    AsyncTask.SERIAL_EXECUTOR, // the file is read and written off the main thread
                                                    driveContents ->{
                                                        try {
                                                            OutputStream outputStream = driveContents.getOutputStream();
                                                            outputStream.write(read(file));
                                                            drive.createFile(
                                                                    folder,
                                                                    new MetadataChangeSet.Builder()
                                                                            .setTitle(file.getName())
                                                                            .build(),
                                                                    driveContents
                                                            ).addOnSuccessListener(onSuccess)
                                                                    .addOnFailureListener(onFailure);
                                                        } catch (Exception e) {
                                                            // A read error from the local file is reported
                                                            // through the same onFailure as Drive errors.
                                                            onFailure.onFailure(e);
                                                        }
                                                    }
                                            ).addOnFailureListener(onFailure)
                                    ).addOnFailureListener(onFailure);
                                }
                            ).addOnFailureListener(onFailure)
        ).addOnFailureListener(onFailure);
    }

    /**
     * Reads the whole file into memory in 4096-byte chunks, so upload size is bounded by free
     * heap. Read errors propagate, while errors closing the streams are ignored.
     */
    private byte[] read(File file) throws IOException {
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }

            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        return ous.toByteArray();
    }

}
