/*
 * Robolectric tests that seed diary entries straight through the diary storage, then drive
 * WelcomeActivity and the screens it starts by clicks and check what they show. Each entry is
 * saved in a folder named by a day_month_year key and in a file named by its title, with every key
 * built from one Calendar snapshot, so the key, file and date helpers agree with what the activity
 * reads back. Opened notes are checked through static fields of AddNoteActivity and
 * WelcomeActivity, and started screens through the intents Robolectric records. Dialogs, fragment
 * changes and toasts are posted to the main looper, so each action that triggers one is followed
 * by idling it. The rating prompt is checked from cleared "apprater" preferences, in three rounds
 * of two launches each.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.theme.DiaryStorage;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.RobotoCalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The welcome screen with entries on the 3rd and the 20th of this month, and its rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Every key and expected date string comes from this one snapshot, so all helpers in a test
     * agree on the month and year.
     */
    private final Calendar today = Calendar.getInstance();

    @Test
    public void diaryOfTheMonth() throws Exception {
        // The picture path goes into entry First's picture list, and the File is kept so the
        // delete step at the end can check that the picture went with the entry.
        File picture = new File(Application.getDiaryStorage().createImagePath(key(3)));
        // Two entries on the 3rd and one on the 20th; the 10th stays empty for the no-entry
        // checks.
        save(3, "First", picture.getPath());
        save(3, "Second");
        save(20, "Third");
        // commit writes synchronously, so the flag is already stored when setup() creates the
        // activity and it posts the running notification.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("noti", true).commit();
        // setup() takes the activity through create, start and resume, so the calendar and lists
        // are already filled.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        NotificationManager notifications = (NotificationManager) welcome.getSystemService(Context.NOTIFICATION_SERVICE);
        // "android.text" is the notification's main text extra, read from the notification posted
        // under id 20.
        assertEquals("Secret Diary is Running in Background.", shadowOf(notifications).getNotification(20)
                .extras.getCharSequence("android.text").toString());

        // A day counts as marked when its cell background has the theme's main color (see marked).
        assertTrue(marked(welcome, 3) && marked(welcome, 20));
        assertFalse(marked(welcome, 10));

        // list-all shows every entry and opens one for its date
        welcome.findViewById(R.id.welcome_imageButton_list_all).performClick();
        // The list screen is built from the intent the welcome screen started, so it gets whatever
        // extras the button put in.
        AllListActivity all = Robolectric.buildActivity(AllListActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        ListView allList = (ListView) all.findViewById(R.id.alllist_listview);
        // Three rows: both entries of the 3rd and the one of the 20th.
        assertEquals(3, allList.getCount());
        // The row is found by its title because the test does not rely on the order of the list.
        int third = position(allList, "Third");
        allList.performItemClick(null, third, third);
        assertEquals(AddNoteActivity.class.getName(), started(all));
        assertEquals("Third", AddNoteActivity.noteData.getString("tt"));
        // The date key moves to the opened entry's day, and the shown date uses a one-based month
        // while the key keeps Calendar's zero-based one: for 20 March 2024 the key is "20_2_2024"
        // and the text "20/3/2024".
        assertEquals(key(20), WelcomeActivity.dateKey);
        assertEquals("20/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR), AddNoteActivity.dateText);

        // back on the welcome screen the add button opens an empty note for the day shown
        all.finish();
        // No day has been tapped yet, so the new note goes to today's key, with no note data and
        // no selected file.
        welcome.findViewById(R.id.welcome_fab).performClick();
        assertEquals(AddNoteActivity.class.getName(), started(welcome));
        assertNull(AddNoteActivity.noteData);
        assertNull(WelcomeActivity.selectedFileName);
        assertEquals(key(today.get(Calendar.DAY_OF_MONTH)), WelcomeActivity.dateKey);

        tapDay(welcome, 3);
        ListView list = (ListView) welcome.findViewById(R.id.welcome_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only the two entries of the 3rd are listed.
        assertEquals(2, list.getCount());
        int first = position(list, "First");
        // With exactly two rows the other index is 1 - first: 0 gives 1 and 1 gives 0.
        int second = 1 - first;
        assertEquals("Second", row(list, second, R.id.listitem_text));
        // The expected text is built from the saved file's own timestamp, so it matches whatever
        // time the save happened.
        assertEquals("Last modified on " + DiaryStorage.formatTime(file(3, "First").lastModified()),
                row(list, first, R.id.listitem_lastmod));

        tapDay(welcome, 10);
        // A day without entries hides the list and shows the no-entry text in its place.
        assertEquals(View.GONE, list.getVisibility());
        TextView empty = (TextView) welcome.findViewById(R.id.welcome_textview_noentry);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No entry for this day", empty.getText().toString());

        RobotoCalendarView calendar = (RobotoCalendarView) welcome.findViewById(R.id.calendar_view);
        // Children 0 and 2 of the first child of the calendar are used as the previous- and
        // next-month buttons.
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        header.getChildAt(2).performClick();
        // getselectedmonth is zero-based, so the modulo wraps December to January: 11 becomes (11
        // + 1) % 12 = 0.
        assertEquals((today.get(Calendar.MONTH) + 1) % 12, calendar.getselectedmonth());
        // The next month has no entries, so the 3rd is not marked there.
        assertFalse(marked(welcome, 3));
        header.getChildAt(0).performClick();
        // Going back a month restores the marks of the current one.
        assertTrue(marked(welcome, 3) && marked(welcome, 20));

        // tapping an entry opens it
        tapDay(welcome, 3);
        // Tapping the entry of the 3rd opens it and records its title as the selected file name.
        list.performItemClick(null, second, second);
        assertEquals(AddNoteActivity.class.getName(), started(welcome));
        assertEquals("Second", AddNoteActivity.noteData.getString("tt"));
        assertEquals("Second", WelcomeActivity.selectedFileName);

        welcome.findViewById(R.id.welcome_imageButton_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started(welcome));

        // a long press and Yes deletes the entry and its picture
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
        yes();
        assertFalse(file(3, "First").exists());
        assertFalse(picture.exists());
        // The list is reloaded in place, leaving only the entry named Second.
        assertEquals(1, list.getCount());
        assertEquals("Second", row(list, 0, R.id.listitem_text));
        assertEquals("Entry deleted", ShadowToast.getTextOfLatestToast());

        // The full teardown must remove the running notification, so no notification is left under
        // id 20.
        controller.pause().stop().destroy();
        assertNull(shadowOf(notifications).getNotification(20));
    }

    /**
     * A day whose last entry is gone keeps its images folder, which is no entry.
     */
    @Test
    public void dayWithOnlyPicturesIsEmpty() throws Exception {
        // The entry lists a picture of the same day, so the day's folder holds pictures besides
        // the entry file.
        save(20, "Third", Application.getDiaryStorage().createImagePath(key(20)));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        tapDay(welcome, 20);
        ListView list = (ListView) welcome.findViewById(R.id.welcome_listview);
        // Position 0 is the day's only entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        yes();
        // Once the entry is gone the day counts as empty even though its pictures remain.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_textview_noentry).getVisibility());
    }

    /**
     * Without external storage the diary is kept in the app's own files, where it may write.
     */
    @Test
    public void diaryWithoutExternalStorage() throws Exception {
        // The state is set before anything is saved; the last assertion checks that the entry was
        // written under the app's files dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        save(3, "First");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(marked(welcome, 3));
        tapDay(welcome, 3);
        assertEquals(1, ((ListView) welcome.findViewById(R.id.welcome_listview)).getCount());
        assertTrue(file(3, "First").getPath().startsWith(welcome.getFilesDir().getPath()));
    }

    /**
     * Each round starts from cleared preferences through secondLaunch, then checks one answer:
     * skip, five stars, then two stars.
     */
    @Test
    public void ratingPromptOnSecondLaunch() {
        WelcomeActivity welcome = secondLaunch();
        TextView skip = (TextView) prompt(welcome).findViewById(R.id.btn_skipRating);
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        assertDismissed(welcome);
        // One skip raises the skip counter from 0 to 1.
        assertEquals(1, prefs().getInt("s_count", 0));
        assertEquals("No problem, you can rate us later.", ShadowToast.getTextOfLatestToast());

        welcome = secondLaunch();
        rate(welcome, 5);
        // Five stars start a market intent for this app's own package.
        assertEquals("market://details?id=" + welcome.getPackageName(),
                shadowOf(welcome).getNextStartedActivity().getDataString());
        // The thank-you toast appears only once the main looper's clock has moved on by a second,
        // so it is posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Thank you for rating us!", ShadowToast.getTextOfLatestToast());
        // The default true makes the check fail when the key was never written, so only a stored
        // false passes.
        assertFalse(prefs().getBoolean("monitor", true));

        welcome = secondLaunch();
        rate(welcome, 2);
        // Two stars start no activity and give the feedback toast instead.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals("Thanks! Tell us how we can do better.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the prompt keeps its counters in this "apprater" file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    /**
     * Starts the app twice as a new user; the prompt shows only the second time.
     */
    private static WelcomeActivity secondLaunch() {
        // Clearing with commit makes each call start as a brand-new user before the first activity
        // is built.
        prefs().edit().clear().commit();
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling lets any posted fragment transaction finish, so the lookup below sees the real
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        // The first launch must not show the prompt.
        assertNull(first.getSupportFragmentManager().findFragmentByTag("apprater"));
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt(second).isShowing());
        return second;
    }

    private static Dialog prompt(WelcomeActivity welcome) {
        // Fails with a NullPointerException when no fragment has the "apprater" tag.
        return ((DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("apprater")).getDialog();
    }

    private static void rate(WelcomeActivity welcome, int stars) {
        ((RatingBar) prompt(welcome).findViewById(R.id.rb_ratingBar)).setRating(stars);
        assertDismissed(welcome);
    }

    private static void assertDismissed(WelcomeActivity welcome) {
        // Idling lets the posted dismissal run before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(welcome.getSupportFragmentManager().findFragmentByTag("apprater"));
    }

    private String key(int day) {
        // The month is Calendar's zero-based one: the 3rd of March 2024 gives "3_2_2024".
        return day + "_" + today.get(Calendar.MONTH) + "_" + today.get(Calendar.YEAR);
    }

    private File file(int day, String name) {
        // Entries live at root/key/title, the layout saveJson is called with in save.
        return new File(new File(Application.getDiaryStorage().getRootDirectory(), key(day)), name);
    }

    /**
     * Saves an entry with the keys AddNoteActivity writes.
     */
    private void save(int day, String title, String... pictures) throws Exception {
        // With no pictures passed, "i" becomes an empty JSON array.
        JSONObject json = new JSONObject().put("t", "Text of " + title).put("c", 0xFF000000).put("p", 0)
                .put("nmn", 0xFFFFFFFF).put("m", "").put("s", 40).put("tt", title)
                .put("i", new JSONArray(Arrays.asList(pictures)));
        // The key names the day folder and the title names the entry file, as file() expects.
        Application.getDiaryStorage().saveJson(json, key(day), title, null);
    }

    private static void tapDay(Activity activity, int day) {
        // Calendar cells are found by their "dayOfMonth" tag; a day the shown month lacks gives a
        // null view and a NullPointerException.
        activity.findViewById(R.id.calendar_view).findViewWithTag("dayOfMonth" + day).performClick();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's record, so consecutive calls
        // see consecutive starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean marked(Activity activity, int day) {
        View cell = activity.findViewById(R.id.calendar_view).findViewWithTag("dayOfMonth" + day);
        // getMainColor gives a color resource id, which is resolved here before comparing with the
        // cell's fill.
        return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor()
                == activity.getResources().getColor(ThemeManager.getInstance().getMainColor());
    }

    private static String row(ListView list, int position, int id) {
        // A fresh row is built from the adapter with no view to reuse, so the text does not depend
        // on the ListView having laid out its children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (row(list, i, R.id.listitem_text).equals(title)) {
                return i;
            }
        }
        // -1 means no row has that title.
        return -1;
    }

    private static void yes() {
        // The latest dialog is the delete confirmation opened by the long press.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion's posted work, such as the list refresh and toast, run before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
