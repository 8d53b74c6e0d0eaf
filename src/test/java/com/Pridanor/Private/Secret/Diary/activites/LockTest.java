/*
 * Drives each of the three locks end to end under Robolectric: a first run picks a theme and a
 * lock type, the lock's setup dialog stores the code, and a second MainActivity built from the
 * restart intent opens the matching lock screen. One wrong code is entered, then the right one,
 * which must start WelcomeActivity. The helpers turn on-screen gestures (wheel drags, pad taps,
 * pattern strokes) into clicks or MotionEvents and advance the main looper clock so posted checks
 * run. `main` carries the first-run activity from `firstRunLock` to `nextStart`, so each test
 * calls them in that order.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.dialogs.PasswordRecoveryDialog;
import com.Pridanor.Private.Secret.Diary.theme.Codes;
import com.Pridanor.Private.Secret.Diary.views.MetarialLockPatternView;
import com.Pridanor.Private.Secret.Diary.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three locks, each set on a first run and then opened on the next start, and the recovery
 * dialog of each lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Indexed as the digits are: WHEELS[i] is the wheel that shows digits[i] in `turnWheels`.
     */
    private static final int[] WHEELS = {R.id.wheel_pin1, R.id.wheel_pin2, R.id.wheel_pin3, R.id.wheel_pin4};

    /**
     * Read straight from the app's default preferences, so the asserts see exactly what the
     * dialogs and lock screens wrote.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by `firstRunLock` and read by `nextStart`, which fails with a null pointer if called
     * first.
     */
    private MainActivity main;

    @Test
    public void wheelPin() {
        // List position 0 is the wheel lock, which stores locktype "1" (checked below).
        Dialog dialog = firstRunLock(0);
        dialog.findViewById(R.id.changepin_Random).performClick();
        // Lets three seconds of looper time pass so whatever the Random click scheduled has run
        // before the wheels are set by hand.
        idle(3000);
        turnWheels(dialog.getWindow().getDecorView(), 7, 3, 0, 9);
        dialog.findViewById(R.id.changepin_done).performClick();
        idle(0);
        assertPin(7, 3, 0, 9);
        assertEquals("1", prefs.getString("locktype", null));

        Activity lock = nextStart(WheelPinLockActivity.class);
        // Only the last digit is wrong (8 for 9), so the message and the absent next activity show
        // that the whole code is compared.
        turnWheels(lock.getWindow().getDecorView(), 7, 3, 0, 8);
        assertEquals(lock.getString(R.string.invalid_pin),
                ((TextView) lock.findViewById(R.id.password_help_text)).getText().toString());
        assertNull(shadowOf(lock).getNextStartedActivity());
        // The wheels now read 7,3,0,8; a single drag moves the fourth to 9, and that change makes
        // the screen check 7309 again.
        turn((WheelView) lock.findViewById(R.id.wheel_pin4), 9, false);
        assertWelcome(lock);
    }

    @Test
    public void pin() {
        Dialog dialog = firstRunLock(1);
        tap(dialog.getWindow().getDecorView(), 1, 2, 3, 4);
        assertPin(1, 2, 3, 4);

        PinLockActivity lock = nextStart(PinLockActivity.class);
        View root = lock.getWindow().getDecorView();
        tap(root, 1, 2, 3, 5);
        // A wrong PIN puts an animation on the dot row, and every dot is set back to the small
        // circle.
        assertNotNull(lock.findViewById(R.id.ll1).getAnimation());
        for (int id : new int[]{R.id.img_small_circle_1, R.id.img_small_circle_2,
                R.id.img_small_circle_3, R.id.img_small_circle_4}) {
            // Drawables loaded from the same resource share one ConstantState, so `assertSame`
            // checks the background came from R.drawable.small_circle.
            assertSame(lock.getDrawable(R.drawable.small_circle).getConstantState(),
                    lock.findViewById(id).getBackground().getConstantState());
        }
        assertNull(shadowOf(lock).getNextStartedActivity());
        tap(root, 1, 2, 3, 4);
        assertWelcome(lock);
    }

    @Test
    public void pattern() {
        Dialog dialog = firstRunLock(2);
        MetarialLockPatternView view = (MetarialLockPatternView) dialog.findViewById(R.id.patternlock);
        // Three cells are too few: a toast, the dialog stays open and not even the first pattern
        // key is written.
        draw(view, "123");
        assertEquals(dialog.getContext().getString(R.string.short_pattern), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(prefs.contains(Codes.codes[0]));
        draw(view, "12369");
        // Each cell of "12369" goes to its own key in order, one character per key; any keys past
        // the fifth must hold "".
        for (int i = 0; i < Codes.codes.length; i++) {
            assertEquals(i < 5 ? "12369".substring(i, i + 1) : "", prefs.getString(Codes.codes[i], null));
        }
        assertEquals("3", prefs.getString("locktype", null));

        Activity lock = nextStart(PatternLockActivity.class);
        view = (MetarialLockPatternView) lock.findViewById(R.id.patternlock);
        draw(view, "12365");
        // The view does not expose its mode, so the field is read by reflection after the wrong
        // pattern.
        assertEquals(MetarialLockPatternView.DisplayMode.Wrong, ReflectionHelpers.getField(view, "displayMode"));
        assertNull(shadowOf(lock).getNextStartedActivity());
        draw(view, "12369");
        assertWelcome(lock);
    }

    /** A new user's first run: the pink theme, then lock number which of the list. */
    private Dialog firstRunLock(int which) {
        // `setup()` runs create, start and resume; the idle after it lets the theme dialog be
        // shown.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.theme_chooser_pink).performClick();
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    /** The lock screen a new start opens after the lock dialog restarted MainActivity. */
    private <T extends Activity> T nextStart(Class<T> lockClass) {
        // The lock dialog must have finished MainActivity and set "ff" to false before any restart
        // is looked at.
        assertTrue(main.isFinishing());
        assertFalse(prefs.getBoolean("ff", true));
        Intent restart = shadowOf(main).getNextStartedActivity();
        // Building MainActivity from the restart intent is the next start; on it MainActivity
        // opens the lock screen of the stored type.
        Intent open = shadowOf(Robolectric.buildActivity(MainActivity.class, restart).setup().get())
                .getNextStartedActivity();
        assertEquals(lockClass.getName(), open.getComponent().getClassName());
        T lock = Robolectric.buildActivity(lockClass, open).setup().get();
        // Every lock screen is also checked for its recovery dialog: it opens, and its negative
        // button closes it without finishing the lock or starting anything.
        lock.findViewById(R.id.forgotpassword).performClick();
        AlertDialog recovery = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(recovery instanceof PasswordRecoveryDialog);
        assertTrue(recovery.isShowing());
        recovery.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(recovery.isShowing());
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
        return lock;
    }

    private void assertPin(int... digits) {
        // The four PIN digits go to these keys in order; the -1 default makes a missing key fail.
        String[] keys = {"76", "43", "32", "56"};
        for (int i = 0; i < 4; i++) {
            assertEquals(digits[i], prefs.getInt(keys[i], -1));
        }
    }

    private static void assertWelcome(Activity lock) {
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    /** Taps the digits on a PIN pad and lets the check run. */
    private static void tap(View root, int... digits) {
        // Indexed by digit, so buttons[7] is the button for 7.
        int[] buttons = {R.id.img_big_circle_0, R.id.img_big_circle_1, R.id.img_big_circle_2,
                R.id.img_big_circle_3, R.id.img_big_circle_4, R.id.img_big_circle_5,
                R.id.img_big_circle_6, R.id.img_big_circle_7, R.id.img_big_circle_8, R.id.img_big_circle_9};
        for (int digit : digits) {
            root.findViewById(buttons[digit]).performClick();
        }
        // up to the check 250 ms after the fourth tap, and the check itself
        idle(249);
        // `idleFor(249)` stops 1 ms short of the check posted 250 ms after the fourth tap;
        // `runOneTask` then runs only that next task.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Turns the wheels, the fourth first, to the digits; the last turn (the first wheel's) always
     *  has a drag, so the lock screen checks the code it ends on. */
    private static void turnWheels(View root, int... digits) {
        for (int i = 3; i >= 0; i--) {
            turn((WheelView) root.findViewById(WHEELS[i]), digits[i], i == 0);
        }
    }

    /** Drags the wheel up one item at a time until it shows the digit. */
    private static void turn(WheelView wheel, int digit, boolean atLeastOnce) {
        // The wheel shows three items, so a third of its height is one item; the drag below goes
        // from the second item up to the first.
        float item = wheel.getHeight() / 3f;
        float x = wheel.getWidth() / 2f;
        // && binds tighter than ||: the first pass is forced when `atLeastOnce`, and after that it
        // drags while the digit differs, at most ten drags. For example, a wheel already at 7 that
        // must show 7 is dragged to 8, then on round to 7 at n = 9.
        for (int n = 0; atLeastOnce && n == 0 || wheel.getCurrentItem() != digit && n < 10; n++) {
            stroke(wheel, new float[]{x, x}, new float[]{2 * item, item});
        }
        assertEquals(digit, wheel.getCurrentItem());
    }

    /** Draws a pattern of cell numbers, "1" top left to "9" bottom right, through their centres. */
    private static void draw(MetarialLockPatternView view, String cells) {
        // The width is used for both axes, so the view is taken as square with three equal cells
        // per side.
        float cell = view.getWidth() / 3f;
        float[] x = new float[cells.length()];
        float[] y = new float[cells.length()];
        for (int i = 0; i < x.length; i++) {
            int n = cells.charAt(i) - '1';
            // For "6": n = 5, column 5 % 3 = 2 and row 5 / 3 = 1, so the centre is (2.5, 1.5)
            // cells.
            x[i] = (n % 3 + 0.5f) * cell;
            y[i] = (n / 3 + 0.5f) * cell;
        }
        stroke(view, x, y);
    }

    /** One finger: down on the first point, slowly through the others, up on the last. */
    private static void stroke(View view, float[] x, float[] y) {
        long down = SystemClock.uptimeMillis();
        int last = x.length - 1;
        for (int i = 0; i <= last; i++) {
            // Points are 500 ms apart on one down time, so all events form a single gesture.
            touch(view, down, down + 500 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x[i], y[i]);
        }
        // The up comes 500 ms after the last move; the idle then lets anything the gesture posted
        // run.
        touch(view, down, down + 500 * last + 500, MotionEvent.ACTION_UP, x[last], y[last]);
        idle(1000);
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        // A MotionEvent comes from the shared pool, so it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by `millis`, running every task due by then; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
