/*
 * Zips the diary's core directory into backup.zip on external storage and hands it, with a Drive
 * resource client for the stored Google account, to FileUploadTask. onStartCommand must run first,
 * because it builds the progress and result notifications and the channel that onHandleIntent
 * later uses on the worker thread. A progress notification with ID 40 stays up until an outcome
 * replaces it with a result notification under a random ID. backupfolder walks the tree with a
 * stack and writes entry names relative to the root, and the two copy helpers stream each file
 * into the open entry.
 */
package com.Pridanor.Private.Secret.Diary.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.Utils.FileUploadTask;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupToGoogleDriveService extends IntentService {

    private NotificationCompat.Builder postNotificationBuilder;
    private Notification progressNotification;
    private NotificationManager notificationManager;

    public BackupToGoogleDriveService() {
        super(BackupToGoogleDriveService.class.getName());
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // setProgress(2, 1, true) makes the bar indeterminate, so the max and progress values are
        // never drawn; this notification is built once and reposted unchanged.
        progressNotification = new NotificationCompat.Builder(this, getClass().getName())
                .setSmallIcon(R.drawable.googleg_disabled_color_18)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setProgress(2, 1, true).setSound(null).setContentTitle(getString(R.string.backing_up_to)).build();

        postNotificationBuilder = new NotificationCompat.Builder(this, getClass().getName())
                .setSmallIcon(R.drawable.googleg_disabled_color_18)
                .setOngoing(false)
                .setWhen(System.currentTimeMillis());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O onward. The channel ID equals the
        // builders' ID, so both notifications post to this channel with sound, lights and
        // vibration off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getClass().getName(), "Google Drive Backup", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("no sound");
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The superclass queues the intent for onHandleIntent, so every field set above is ready
        // before the worker thread reads it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        notificationManager.notify(40, progressNotification);

        File destZipFile = new File(Environment.getExternalStorageDirectory(), "backup.zip");

        try {
            GoogleSignInAccount signInAccount = GoogleSignInAccount.fromJsonString(PreferenceManager.getDefaultSharedPreferences(this).getString("GoogleDriveAccount", null)); // get the google account
            // A null account goes to the IOException below, so the outer catch shows the failure
            // notification.
            if (signInAccount != null) {
                if (backupfolder(Application.fileManager().getCoredir(), destZipFile)) // create zip file here
                {
                    // The outcome arrives through the two lambdas. Success cancels notification
                    // 40, posts the backed-up title and records the time under "lastBackup".
                    // Failure first deletes the local zip, then posts the failure title.
                    new FileUploadTask(destZipFile, Drive.getDriveResourceClient(getApplicationContext(), signInAccount), aVoid -> { //this is the resource client object use to access drive and the google account used to login
                        postNotificationBuilder.setContentTitle(BackupToGoogleDriveService.this.getString(R.string.backedUp));
                        notificationManager.cancel(40);
                        notificationManager.notify(new Random().nextInt(), postNotificationBuilder.build());
                        PreferenceManager.getDefaultSharedPreferences(BackupToGoogleDriveService.this).edit().putLong("lastBackup", System.currentTimeMillis()).apply();
                    }, e -> {
                        if (destZipFile.exists()) {
                            destZipFile.delete();
                        }
                        postNotificationBuilder.setContentTitle(BackupToGoogleDriveService.this.getString(R.string.backup_failed_noti));
                        notificationManager.cancel(40);
                        notificationManager.notify(new Random().nextInt(), postNotificationBuilder.build());
                    });
                } else throw new IOException("Zipping the diary failed.");
            } else throw new IOException("No Google account is stored.");

        } catch (Exception e) {
            // This catch covers a failed zip, a missing account and anything thrown while starting
            // the upload. Each case ends with the progress notification cancelled and a failure
            // notification posted.
            e.printStackTrace();
            postNotificationBuilder.setContentTitle(getString(R.string.backup_failed_noti));
            notificationManager.cancel(40);
            notificationManager.notify(new Random().nextInt(), postNotificationBuilder.build());
        }
    }

    /**
     * Returns true only when every file and directory under srcFilesToZip has been written. On any
     * exception the partial zip is deleted and false is returned, which onHandleIntent turns into
     * a failure.
     */
    public static boolean backupfolder(File srcFilesToZip, File destZip) {
        try (ZipOutputStream backupOut = new ZipOutputStream(new FileOutputStream(destZip))) { // used to make zip file, closed on every path
            URI base = srcFilesToZip.toURI(); //get base URI
            Deque<File> queue = new LinkedList<>(); // directories still to be zipped
            // Both push and pop work at the front of the deque, so directories are taken last-in
            // first-out; restorefolder does not depend on entry order.
            queue.push(srcFilesToZip); //push backups folder first , then all subdirectories of backups recursively

            while (!queue.isEmpty()) {

                srcFilesToZip = queue.pop(); // get each directory from the starting point recursively till get all file and folder in a list
                // listFiles returns null for an unreadable path or a non-directory. The loop then
                // throws NullPointerException, which the catch turns into false.
                for (File kid : srcFilesToZip.listFiles()) { //get all file and directory

                    // Names are relative to the root: for example, core/notes/a.txt becomes
                    // notes/a.txt, so the root itself never gets an entry.
                    String name = base.relativize(kid.toURI()).getPath(); //create a path for each zip entry

                    if (kid.isDirectory()) { //if this is a directory.....
                        queue.push(kid); //..put this dir to get its files recursively
                        // A trailing slash makes ZipEntry.isDirectory report true, which
                        // restorefolder relies on; this is also how empty directories survive the
                        // round trip.
                        name = name.endsWith("/") ? name : name + "/";
                        backupOut.putNextEntry(new ZipEntry(name)); //put this directory name to zip entry

                    } else { //otherwise put it to zip entry as a file
                        backupOut.putNextEntry(new ZipEntry(name));
                        copy(kid, backupOut);
                        backupOut.closeEntry();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            destZip.delete(); //drop the partial zip file
            return false;
        }
    }

    private static void copy(File file, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
    }

    /**
     * Loops until read returns -1 and writes only the readCount bytes actually filled, so the last
     * short read adds no stale bytes.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int readCount;
        while ((readCount = in.read(buffer)) >= 0) {
            out.write(buffer, 0, readCount);
        }
    }
}
