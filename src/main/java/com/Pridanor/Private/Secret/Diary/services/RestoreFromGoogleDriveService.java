/*
 * Restores the diary from the first file titled backup.zip in the Drive app folder of the stored
 * Google account. The chain runs in order: read the account, get the app folder, query by title,
 * open the file read-only, download it to external storage, unzip it beside core, then swap the
 * result into place. Every failing step reports through onFailed and success through onSuccess;
 * both replace progress notification 41 with a notification under a random ID. onHandleIntent
 * returns as soon as the chain is started, so the outcome arrives later from Task listeners.
 * onStartCommand must run first, because it sets the fields those methods use.
 */
package com.Pridanor.Private.Secret.Diary.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.Utils.FileManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RestoreFromGoogleDriveService extends IntentService {

    private NotificationCompat.Builder postNotificationBuilder;
    private Notification progressNotification;
    private NotificationManager notificationManager;

    public RestoreFromGoogleDriveService() {
        super(RestoreFromGoogleDriveService.class.getName());
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        progressNotification = new NotificationCompat.Builder(this, getClass().getName())
                .setSmallIcon(R.drawable.googleg_disabled_color_18)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setProgress(2, 1, true).setSound(null).setContentTitle("Restoring your backup. Please Wait!").build();
        postNotificationBuilder = new NotificationCompat.Builder(this, getClass().getName())
                .setSmallIcon(R.drawable.googleg_disabled_color_18)
                .setOngoing(false)
                .setWhen(System.currentTimeMillis());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getClass().getName(), "Google Drive Backup", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("no sound");
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        notificationManager.notify(41, progressNotification);
        try {
            // This is the same preference key the backup service reads; a null account ends in
            // onFailed.
            GoogleSignInAccount signInAccount = GoogleSignInAccount.fromJsonString(PreferenceManager.getDefaultSharedPreferences(this).getString("GoogleDriveAccount", null));
            if (signInAccount != null) {
                DriveResourceClient driveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), signInAccount); //this is the resource client object use to access drive and the google account used to login
                // Each step starts the next one from its success listener. Each step also has its
                // own failure listener, so the notification text names the step that failed.
                driveResourceClient.getAppFolder().addOnSuccessListener(folder -> {
                    Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, "backup.zip")).build();
                    // Only files titled backup.zip match; when there are several, the first one in
                    // the buffer is restored.
                    driveResourceClient.queryChildren(folder, query).addOnSuccessListener(metadataBuffer -> {
                        if (metadataBuffer.getCount() > 0) {
                            // Passing SERIAL_EXECUTOR makes the download and unzip run off the
                            // main thread, one task at a time, instead of on the main-thread
                            // executor that listeners use by default.
                            driveResourceClient.openFile(metadataBuffer.get(0).getDriveId().asDriveFile(), DriveFile.MODE_READ_ONLY).addOnSuccessListener(AsyncTask.SERIAL_EXECUTOR, driveContents -> { //copy and unzip off the main thread
                                InputStream inputStream = driveContents.getInputStream();
                                if (inputStream != null) {
                                    File outFile = new File(Environment.getExternalStorageDirectory(), "backup.zip");// create the local zip file
                                    if (writeInputStreamToDisk(inputStream, outFile)) //write to disk
                                    {
                                        File coreDir = Application.fileManager().getCoredir();
                                        // For example, a core at /x/core is unzipped into
                                        // /x/core.restore. Core is deleted and the restored tree
                                        // renamed into its place only after the whole archive has
                                        // extracted, so a failed unzip leaves core intact.
                                        File unzipDir = new File(coreDir.getPath() + ".restore"); //unzip beside core first, so core stays if that fails
                                        boolean restored = restorefolder(outFile, unzipDir);
                                        if (restored) {
                                            FileManager.deleteDir(coreDir); //delete core dir
                                            unzipDir.renameTo(coreDir); //the unzipped backup becomes core
                                        } else {
                                            FileManager.deleteDir(unzipDir);
                                        }

                                        // The downloaded zip is removed whether or not the unzip
                                        // succeeded.
                                        if (outFile.exists()) {
                                            outFile.delete(); //delete the temporary zip file
                                        }
                                        if (restored) {
                                            onSuccess();
                                        } else {
                                            onFailed("Unzip Failed.");
                                        }
                                    } else {
                                        onFailed("Download Failed.");
                                    }
                                }

                            }).addOnFailureListener(e -> onFailed("File Open Failed."));
                        } else {
                            onFailed("No Backup File Found!");
                        }
                        // The buffer is released once its first entry has been used, on both the
                        // found and not-found paths.
                        metadataBuffer.release();
                    }).addOnFailureListener(e -> onFailed("Fetching File Failed."));
                }).addOnFailureListener(e -> onFailed("onFailure"));
            } else {
                onFailed("No Google Account Found!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Reached only by exceptions thrown while starting the chain; later failures arrive
            // through the listeners instead.
            onFailed(e.getLocalizedMessage());
        }
    }

    private void onSuccess() {
        postNotificationBuilder.setContentTitle("Backup Has been Restored, Please Restart Your Application Once.");
        notificationManager.cancel(41);
        notificationManager.notify(new Random().nextInt(), postNotificationBuilder.build());
    }

    /**
     * The step's message becomes the notification text under a fixed title. Each call uses a
     * random ID, so repeated failures each leave their own notification.
     */
    private void onFailed(String message) {
        postNotificationBuilder.setContentTitle(getString(R.string.restore_failed));
        postNotificationBuilder.setContentText("Error : " + message);
        notificationManager.cancel(41);
        notificationManager.notify(new Random().nextInt(), postNotificationBuilder.build());
    }

    /**
     * Any read or write exception returns false, which the caller reports as "Download Failed.".
     * The output file is closed by try-with-resources, and the Drive stream is closed here after
     * the last read.
     */
    private boolean writeInputStreamToDisk(InputStream in, File outFile) {
        try (OutputStream out = new FileOutputStream(outFile)) { //closed on every path
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes each entry of zipFile under targetDirectory and returns true unless something throws.
     * An entry that would land elsewhere is skipped; it does not fail the restore.
     */
    private boolean restorefolder(File zipFile, File targetDirectory) {

        try (ZipFile zfile = new ZipFile(zipFile)) { //closed on every path
            Enumeration<? extends ZipEntry> zList = zfile.entries();
            ZipEntry ze;
            while (zList.hasMoreElements()) {
                ze = zList.nextElement();
                File file = new File(targetDirectory, ze.getName());
                // skip entries that would land outside the target directory
                if (!file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Directory entries end in "/", as backupfolder writes them, and are created with
                // mkdirs, which also creates targetDirectory itself on the first entry.
                if (ze.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent directories are created for every file as well, so archives whose
                    // file entries come before, or without, their directory entries still extract.
                    file.getParentFile().mkdirs(); //create parent dirs of the entry
                    InputStream in = zfile.getInputStream(ze); //open the zip entry
                    copy(in, file); //put from in to backupdir
                    in.close(); //close in
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int readCount;
        while ((readCount = in.read(buffer)) >= 0) {
            out.write(buffer, 0, readCount);
        }
    }

    /**
     * Creates or truncates the file and closes it after the shared read-until-minus-one loop; the
     * caller closes the entry stream.
     */
    private static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
    }
}
