/*
 * Robolectric tests of the settings screen's backup, restore and navigation. Every AsyncTask is
 * held in a list instead of running, so a test can stop between the restore search and its result,
 * read the progress dialog, or cancel it. Backup writes one .sdwlbak file to the external storage
 * root; restore first searches, shows a progress dialog, then either lists the backups found or
 * shows a message. Choosing a backup and pressing OK starts the restore as another task, which
 * must run before the restored files and toast can be checked.
 */
package com.Pridanor.Private.Secret.Diary.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.Utils.FileManager;
import com.Pridanor.Private.Secret.Diary.activites.SettingsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupFragmentTest {

    // AsyncTasks wait here until the test runs them, so the search can be watched and cancelled.
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Built fresh for each test in setUp, after the executor is replaced.
     */
    private SettingsActivity activity;
    /**
     * Set by search() to the progress text seen after the search's first task has run.
     */
    private String progressMessage;

    @Before
    public void setUp() {
        // Must come before the activity is built so that any task it starts is caught too.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void backupThenRestoreBringsNotesBack() throws Exception {
        File root = Application.getDiaryStorage().getRootDirectory();
        // Two entries on different days; their bytes are kept to compare byte for byte after the
        // restore.
        Application.getDiaryStorage().saveJson(new JSONObject().put("text", "first"), "3_4_2024", "One", null);
        Application.getDiaryStorage().saveJson(new JSONObject().put("text", "second"), "5_4_2024", "Two", null);
        File one = new File(root, "3_4_2024/One"), two = new File(root, "5_4_2024/Two");
        byte[] oneBytes = Files.readAllBytes(one.toPath()), twoBytes = Files.readAllBytes(two.toPath());

        click(R.id.backup);
        // Exactly one backup file must exist in the external storage root.
        File[] backups = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".sdwlbak"));
        assertEquals(1, backups.length);
        // Deleting both day folders means only the restore can bring the entries back.
        FileManager.deleteDir(one.getParentFile());
        FileManager.deleteDir(two.getParentFile());

        AlertDialog list = search();
        ListView rows = list.getListView();
        assertEquals(1, rows.getCount());
        // Each row of the list is a backup's path.
        assertEquals(backups[0].getPath(), rows.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.searching_file) + "\n\n" + backups[0].getAbsolutePath(), progressMessage);
        // Pressing OK with no row chosen restores nothing and gives the no-backup toast.
        press(list);
        assertEquals(activity.getString(R.string.no_backup), ShadowToast.getTextOfLatestToast());

        list = search();
        rows = list.getListView();
        // Choosing row 0 before OK starts the restore as a queued task, so runTasks must run
        // before the result is checked.
        rows.performItemClick(null, 0, 0);
        press(list);
        runTasks();
        assertEquals(activity.getString(R.string.restored), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(oneBytes, Files.readAllBytes(one.toPath()));
        assertArrayEquals(twoBytes, Files.readAllBytes(two.toPath()));
    }

    @Test
    public void searchWithoutBackupOrCancelledShowsNoList() {
        // No backup exists in this test, so the search ends in a message dialog instead of a list.
        AlertDialog message = search();
        assertEquals(activity.getString(R.string.no_backup_found),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());

        click(R.id.restore);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Cancelling while the search is still queued must stop any later dialog, so the progress
        // stays the latest one.
        progress.cancel();
        runTasks();
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void upAndBackCloseSettings() {
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        ArrayList<View> up = new ArrayList<>();
        // The up button is found by its content description.
        bar.findViewsWithText(up, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(activity.isFinishing());

        SettingsActivity other = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(other.isFinishing());
        // Back closes settings just as up does.
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    /**
     * Taps Restore and lets the search run, keeping the progress dialog's last message; returns
     * the dialog that follows it.
     */
    private AlertDialog search() {
        click(R.id.restore);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Only the search's first task runs here, so the progress message can be read before the
        // rest finishes.
        tasks.remove(0).run();
        progressMessage = shadowOf(progress).getMessage().toString();
        // The remaining tasks and the posted results close the progress and open the next dialog.
        runTasks();
        assertFalse(progress.isShowing());
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        return (AlertDialog) next;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runTasks() {
        // Loops until the list is empty, since a task may queue further tasks; the idle afterwards
        // delivers their posted results.
        while (!tasks.isEmpty())
            tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
