package com.Pridanor.Private.Secret.Diary;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.Pridanor.Private.Secret.Diary.Utils.FileManager;
import com.Pridanor.Private.Secret.Diary.activites.MainActivity;
import com.Pridanor.Private.Secret.Diary.services.BackupToGoogleDriveService;
import com.Pridanor.Private.Secret.Diary.services.EmojiPackDownloaderService;
import com.Pridanor.Private.Secret.Diary.services.RestoreFromGoogleDriveService;
import com.sun.net.httpserver.HttpServer;
import com.vanniktech.emoji.loader.EmojiLoadingManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

    private static final String ACCOUNT = "me@example.com";
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final File appFolder = new File(context.getFilesDir(), "drive/" + ACCOUNT + "/appfolder");
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    @Test
    public void bootSetsDailyReminderThatOpensTheDiary() throws Exception {
        prefs.edit().putInt("hour", 21).putInt("minute", 30).apply();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        boot();
        assertNull(alarms.peekNextScheduledAlarm());

        prefs.edit().putBoolean("reminder", true).apply();
        boot();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications()).getNotification(12);
        assertEquals("Its time to write diary!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void driveBackupReplacesOldOneAndRestoreBringsNotesBack() throws Exception {
        prefs.edit().putString("GoogleDriveAccount", new JSONObject().put("email", ACCOUNT).toString()).apply();
        File one = note("3_4_2024", "One"), two = note("5_4_2024", "Two");
        byte[] oneBytes = Files.readAllBytes(one.toPath()), twoBytes = Files.readAllBytes(two.toPath());
        appFolder.mkdirs();
        Files.write(new File(appFolder, "backup.zip").toPath(), "older backup".getBytes());

        start(BackupToGoogleDriveService.class, new Intent());
        assertArrayEquals(new String[]{"backup.zip"}, appFolder.list());
        assertTrue(shown(Notification.EXTRA_TITLE).contains(context.getString(R.string.backedUp)));

        FileManager.deleteDir(one.getParentFile());
        FileManager.deleteDir(two.getParentFile());
        // notes which threads reach the diary folder: the restore's copy and unzip keep off the main thread
        List<Thread> threads = new ArrayList<>();
        ReflectionHelpers.setStaticField(Application.class, "fileManager", new FileManager(context) {
            @Override
            public File getCoredir() {
                threads.add(Thread.currentThread());
                return super.getCoredir();
            }
        });
        start(RestoreFromGoogleDriveService.class, new Intent());
        assertArrayEquals(oneBytes, Files.readAllBytes(one.toPath()));
        assertArrayEquals(twoBytes, Files.readAllBytes(two.toPath()));
        assertTrue(shown(Notification.EXTRA_TITLE).contains("Backup Has been Restored, Please Restart Your Application Once."));
        assertFalse(threads.isEmpty());
        assertFalse(threads.contains(Looper.getMainLooper().getThread()));
    }

    @Test
    public void driveFailuresAreShownAndKeepTheDiary() throws Exception {
        File one = note("3_4_2024", "One");
        start(BackupToGoogleDriveService.class, new Intent());
        assertFalse(new File(context.getFilesDir(), "drive").exists());

        prefs.edit().putString("GoogleDriveAccount", new JSONObject().put("email", ACCOUNT).toString()).apply();
        start(RestoreFromGoogleDriveService.class, new Intent());
        assertTrue(shown(Notification.EXTRA_TEXT).contains("Error : No Backup File Found!"));

        // a folder named backup.zip where the backup is zipped: the zip can't be written
        new File(Environment.getExternalStorageDirectory(), "backup.zip").mkdirs();
        notifications().cancelAll();
        start(BackupToGoogleDriveService.class, new Intent());
        assertEquals(Collections.singletonList(context.getString(R.string.backup_failed_noti)), shown(Notification.EXTRA_TITLE));

        // a backup on Drive that is no zip: the diary stays as it was
        Files.write(new File(appFolder, "backup.zip").toPath(), "older backup".getBytes());
        notifications().cancelAll();
        start(RestoreFromGoogleDriveService.class, new Intent());
        assertEquals(Collections.singletonList(context.getString(R.string.restore_failed)), shown(Notification.EXTRA_TITLE));
        assertTrue(one.exists());
    }

    @Test
    public void emojiPackDownloads() throws Exception {
        byte[] pack = "PK\u0005\u0006 pack".getBytes();
        downloadEmoji(serve(pack), "sdwl_2");
        assertEquals("Emoji Pack Has Downloaded!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(pack, Files.readAllBytes(new File(EmojiLoadingManager.getPackDir(), "sdwl_2").toPath()));
    }

    @Test
    public void emojiPackOutsideFolderOrDeadLinkFails() throws Exception {
        String link = serve("pack".getBytes());
        downloadEmoji(link, "../sdwl_2");
        assertEquals("Unable to download Emoji Pack!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(EmojiLoadingManager.getPackDir().getParentFile(), "sdwl_2").exists());

        ShadowToast.reset();
        downloadEmoji(link.replace("pack", "gone"), "sdwl_2");
        assertEquals("Unable to download Emoji Pack!", ShadowToast.getTextOfLatestToast());
    }

    private void boot() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a note as the app does and returns its file. */
    private File note(String date, String title) throws Exception {
        Application.getDiaryStorage().saveJson(new JSONObject().put("text", title + " text"), date, title, null);
        return new File(Application.getDiaryStorage().getRootDirectory(), date + "/" + title);
    }

    /** Serves body on a local HTTP server and returns its link. */
    private String serve(byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip";
    }

    private void downloadEmoji(String link, String key) throws InterruptedException {
        start(EmojiPackDownloaderService.class, new Intent().putExtra("link", link).putExtra("key", key));
    }

    /**
     * Starts the service as startService does, once the manifest resolves it; onHandleIntent runs
     * on the service's worker looper, which is idled to wait for it, then the main looper runs
     * what it posted. Drive's file copies run on AsyncTask's serial executor: a last task there
     * waits for them, and the main looper runs what they posted.
     */
    private void start(Class<? extends IntentService> service, Intent intent) throws InterruptedException {
        intent.setClass(context, service);
        assertNotNull(context.getPackageManager().resolveService(intent, 0));
        IntentService started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(started, "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch copied = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(copied::countDown);
        assertTrue(copied.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The title or text (extra) of each notification shown. */
    private List<String> shown(String extra) {
        List<String> shown = new ArrayList<>();
        for (Notification notification : shadowOf(notifications()).getAllNotifications())
            shown.add(String.valueOf(notification.extras.getCharSequence(extra)));
        return shown;
    }
}
