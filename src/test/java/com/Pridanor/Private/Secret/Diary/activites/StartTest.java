/*
 * Covers MainActivity's start: on a first run it shows a theme chooser that back does not close,
 * then a list of three locks; setting a PIN stores it and restarts MainActivity, which opens the
 * PIN lock. On later starts, with "ff" false, the stored "locktype" alone picks which lock screen
 * MainActivity opens before it finishes.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.dialogs.PinLockDialog;
import com.Pridanor.Private.Secret.Diary.dialogs.ThemeChooserDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the first run's theme and lock choice, and later starts opening the chosen lock.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The app's default preferences, where the dialogs write the theme, PIN, lock type and "ff".
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void firstRunChoosesThemeAndPinThenOpensPinLock() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        Dialog themes = ShadowDialog.getLatestDialog();
        assertTrue(themes instanceof ThemeChooserDialog);
        // Back does not close the theme chooser, so a theme must be picked.
        themes.onBackPressed();
        idle(0);
        assertTrue(themes.isShowing());

        themes.findViewById(R.id.theme_chooser_blue).performClick();
        idle(0);
        assertEquals("blue", prefs.getString("which_theme", null));
        AlertDialog locks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, locks.getListView().getCount());
        // Position 1 of the three is the PIN lock, stored as locktype "2".
        locks.getListView().performItemClick(null, 1, 1);
        idle(0);

        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof PinLockDialog);
        // Enters 4, 7, 1, 0 on the setup dialog's pad.
        for (int id : new int[]{R.id.img_big_circle_4, R.id.img_big_circle_7, R.id.img_big_circle_1,
                R.id.img_big_circle_0}) {
            pin.findViewById(id).performClick();
        }
        // The PIN is checked 250 ms after the fourth tap, so a 250 ms idle reaches it.
        idle(250);
        // Each digit goes to its own key, in order.
        assertEquals(4, prefs.getInt("76", -1));
        assertEquals(7, prefs.getInt("43", -1));
        assertEquals(1, prefs.getInt("32", -1));
        assertEquals(0, prefs.getInt("56", -1));
        assertEquals("2", prefs.getString("locktype", null));
        // With "ff" false and a lock type stored, the next start goes straight to the lock.
        assertFalse(prefs.getBoolean("ff", true));
        assertTrue(main.isFinishing());

        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is handed to the new MainActivity, as the system would do on a
        // restart.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(PinLockActivity.class.getName(), nextStarted(next));
    }

    @Test
    public void laterStartOpensLockOfLocktype() {
        assertEquals(WheelPinLockActivity.class.getName(), startWithLocktype("1"));
        assertEquals(PatternLockActivity.class.getName(), startWithLocktype("3"));
    }

    private String startWithLocktype(String locktype) {
        // `commit` writes at once, so MainActivity reads these values when it is built on the next
        // line.
        prefs.edit().putBoolean("ff", false).putString("locktype", locktype).commit();
        return nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The screen a finished MainActivity went on to. */
    private static String nextStarted(MainActivity main) {
        // MainActivity finishes once it has opened the lock.
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
