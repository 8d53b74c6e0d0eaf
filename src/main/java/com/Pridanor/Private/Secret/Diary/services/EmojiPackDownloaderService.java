/*
 * Downloads an emoji pack from the "link" extra into EmojiLoadingManager's pack directory, using
 * the "key" extra as the file name. onStartCommand prepares the builders and the channel before
 * the worker runs onHandleIntent. While bytes arrive, notification 412 stays up and shows a
 * percentage bar when the size is known. The notification is cancelled on both paths, and the
 * outcome is shown as a toast posted to the main thread.
 */
package com.Pridanor.Private.Secret.Diary.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.vanniktech.emoji.loader.EmojiLoadingManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class EmojiPackDownloaderService extends IntentService {

    private NotificationCompat.Builder postNotificationBuilder;
    private NotificationCompat.Builder progressNotification;
    private NotificationManager notificationManager;

    public EmojiPackDownloaderService() {
        super(EmojiPackDownloaderService.class.getSimpleName());
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        progressNotification = new NotificationCompat.Builder(this, getClass().getName())
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setProgress(2, 1, true).setSound(null).setContentTitle("Downloading Your Emoji Pack. Please Wait.");
        postNotificationBuilder = new NotificationCompat.Builder(this, getClass().getName())
                .setSmallIcon(android.R.drawable.stat_sys_download)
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
        notificationManager.notify(412, progressNotification.build());
        try {
            URL url = new URL(intent.getStringExtra("link"));

            URLConnection connection = url.openConnection();
            connection.connect();

            // getContentLength returns -1 when the server sends no length; the loop then leaves
            // the bar indeterminate.
            long total_size = connection.getContentLength(); //get total size of the file

            File packDir = new File(String.valueOf(EmojiLoadingManager.getPackDir()));
            File destZipFile = new File(EmojiLoadingManager.getPackDir(), intent.getStringExtra("key"));
            // Canonical paths resolve "..", so a key such as "../x" lands outside packDir and is
            // refused. Appending the separator also rejects the pack directory itself and any
            // sibling whose name merely starts with its name.
            if (!destZipFile.getCanonicalPath().startsWith(packDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Emoji pack file must be inside the pack directory");
            }

            // The bytes come from a second stream opened on the URL; the first connection supplies
            // only the length.
            InputStream input = new BufferedInputStream(url.openStream());
            // Any older file under the same key is removed, so the new download replaces it.
            if (destZipFile.exists()) {
                destZipFile.delete();
            }

            try (InputStream in = input; OutputStream output = new FileOutputStream(destZipFile)) {
                byte buffer[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    total += count;

                    //only show progress when the file size is known
                    if (total_size > 0) {
                        // The multiplication is done in long to avoid int overflow: for example,
                        // 1,500,000 of 3,000,000 bytes gives 50. The notification is reposted
                        // after every read of up to 4096 bytes.
                        progressNotification.setProgress(100, (int) (total * 100 / total_size), false);
                        notificationManager.notify(412, progressNotification.build());
                    }
                    output.write(buffer, 0, count);
                }
                output.flush();
            } catch (IOException e) {
                // A pack cut off midway is no pack
                destZipFile.delete();
                throw e;
            }

            // onHandleIntent runs on a worker thread, so the toast is shown through a Handler on
            // the main looper.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "Emoji Pack Has Downloaded!", Toast.LENGTH_LONG).show());
            notificationManager.cancel(412);
        } catch (Exception e) {
            e.printStackTrace();
            notificationManager.cancel(412);
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "Unable to download Emoji Pack!", Toast.LENGTH_LONG).show());
        }
    }
}
