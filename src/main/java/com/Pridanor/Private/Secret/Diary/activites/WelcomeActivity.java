/*
 * Shows a month calendar with the diary entries stored for the selected day, and opens the note
 * editor, the all-entries list and settings. The selected day is kept in the static dateKey, which
 * loadEntries passes to the diary storage. The File array it returns backs the list adapter and
 * the click and long-click handlers, all by position. An opened note's data goes to
 * AddNoteActivity through its static fields before the editor starts with request code 210. Any
 * return from that request reloads the list and the calendar marks.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.AdsManager;
import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.dialogs.AppRater;
import com.Pridanor.Private.Secret.Diary.theme.DialogHelper;
import com.Pridanor.Private.Secret.Diary.theme.DiaryStorage;
import com.Pridanor.Private.Secret.Diary.theme.LicenseChecker;
import com.Pridanor.Private.Secret.Diary.theme.Logger;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.GlitterTextView;
import com.Pridanor.Private.Secret.Diary.views.RobotoCalendarView;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the Welcome Activity which is used for listing diaries and for starting other
 * Activities.
 */
public class WelcomeActivity extends AppCompatActivity implements AppRater.ReminderListener,
        AppRater.RatingListener, RobotoCalendarView.CalendarListener {

    /**
     * For setting the date for which the entries for a particular day are to be shown.
     */
    public static String dateKey;
// Views


    private RobotoCalendarView calendarView;
    /**
     * Names of all files of notes of this Date
     */
    private File[] entryFiles;
    /**
     * Name of the file of the opened entry, or null for a new entry
     */
    public static String selectedFileName = null;
    // The views with the normal Android SDK.
    /**
     * Notes of the current date
     */
    private ListView listView;

    //Data
    private int monthOffset;
    /**
     * monthOffset counts months away from the current month, for example -1 after one press of
     * previous. calendar is rebuilt from the current time plus that offset whenever the shown
     * month changes.
     */
    private Calendar calendar;

    /**
     * GlitterTextView in case of No Entry Found
     */
    private GlitterTextView emptyTextView;

    /**
     * Add Note Button
     */

    private FloatingActionButton addButton;

    /**
     * Time in milliseconds of the last back press that only showed the exit toast. It starts at 0,
     * so the first press always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Public and static, so it can be set from outside this activity. onResume consumes it by
     * recreating the screen once.
     */
    public static boolean recreateOnResume = false;


    @Override
    protected void onResume() {
        // recreate is wrapped so that any Exception or Error is dropped. super.onResume sits in
        // finally because the framework requires it on every resume.
        try {
            if (recreateOnResume) {
                recreate();
                // The flag is cleared only after recreate returns. If recreate throws, the flag
                // stays set and the next resume tries again.
                recreateOnResume = false;
            }
        } catch (Exception | Error ex) {
        } finally {
            super.onResume();
        }
    }

    private Notification notification;

    /**
     * The same ID is used by notify in onCreate and by cancel in onDestroy, so the cancel removes
     * exactly the posted notice.
     */
    private final int NOTIFICATION_ID = 20;
    private NotificationManager notificationManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are set only when the "noti" preference was on during onCreate, so otherwise
        // there is nothing to cancel.
        if (notificationManager != null && notification != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Application.applyWindowSettings(this);

        AdsManager.getInstance().showAd(AdsManager.AdType.WELCOME);
        super.onCreate(savedInstanceState);

        // The rating and key prompts run inside a try that swallows any Error or Exception, so a
        // failure there never stops the rest of onCreate from building the screen.
        try {
            AppRater.create(this, this)
                    .setInitialThresholdTwo()
                    .setReminderListener(this)
                    .useExponentialBackoff()
                    .useFourRetries()
                    .setAccentColor(getResources().getColor(ThemeManager.getInstance().getAccentColor()))
                    .setTitleText(getString(R.string.ratring_dialog_msg))
                    .setCancelText(getString(R.string.rating_skip))
                    .onAppLaunch();

            if(AdsManager.isAdmobBlocked()){
                new AlertDialog.Builder(this)
                        .setTitle("AdBlocker Detected!")
                        .setMessage("Hmm!!\nIt Seems that you are blocking ads with some app or os modification so you are not going to see Ads but ads are needy to maintain the active development as we are providing so many pro feature without asking for a single penny.\nPlease support active development.")
                        .setPositiveButton("I Understand", null)
                        .show();
            }

            if (LicenseChecker.getInstance().isSignatureMatch && !LicenseChecker.getInstance().isFromPlayStore) {
                // Same Key But not from play store
                DialogHelper.show(this, "It Seems that AdFree key Is Installed but is Invalid, please purchase a valid key from Play Store!", "Purchase", new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        // If no app handles the market: scheme, startActivity throws and the web
                        // URL is tried instead. Either way, the toast in finally is posted one
                        // second later.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=KEY_APP_PACKAGE_ID")));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=KEY_APP_PACKAGE_ID")));
                        } finally {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "A Small cup of Coffee, Thanks :)", Toast.LENGTH_LONG).show();
                                }
                            }, 1000);
                        }
                    }
                });
            }
        } catch (Error e) {

        } catch (Exception e) {

        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean notificationCapabilityEnable = prefs.getBoolean("noti", false);
        // The notice is posted only when "noti" is true, and the key defaults to false when
        // missing. It is built neither ongoing nor auto-cancelled, so a swipe removes it but a tap
        // leaves it.
        if (notificationCapabilityEnable) {
            // Notify that the diary is running in the background
            notification =
                    new NotificationCompat.Builder(this)
                            .setCategory(NotificationCompat.CATEGORY_EVENT)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setColor(getResources().getColor(ThemeManager.getInstance().getAccentColor()))
                            .setContentText("Secret Diary is Running in Background.")
                            .setContentTitle("Alert!")
                            .setAutoCancel(false)
                            .setOngoing(false)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                            .setSmallIcon(android.R.drawable.ic_secure)
                            .build();
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        // The order matters: the layout must be set before initViews looks up views, and initViews
        // sets dateKey and the views that loadEntries uses.
        setContentView(R.layout.activity_welcome);
        initViews();
        setupButtons();
        loadEntries();

        // On List Item Click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes straight into the entryFiles array the adapter was built from,
                // so the list and the array must stay in step. loadEntries replaces both together.
                selectedFileName = entryFiles[position].getName();
                StringBuilder text = new StringBuilder();
                try {
                    // Lines are joined without separators. JSONObject still parses the result,
                    // because line breaks in valid JSON can only be whitespace between tokens.
                    BufferedReader br = new BufferedReader(new FileReader(entryFiles[position]));
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                    }
                    br.close();
                    AddNoteActivity.noteData = new JSONObject(text.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable entry opens as a new note, leaving its file as it is
                    AddNoteActivity.noteData = null;
                    selectedFileName = null;
                }
                finally {
                    // finally always starts the editor, with either the parsed note and its file
                    // name or null for both. It records the current orientation in
                    // AddNoteActivity's static field first.
                    AddNoteActivity.orientationMode = getResources().getConfiguration().orientation;
                    startActivityForResult(new Intent(WelcomeActivity.this, AddNoteActivity.class),
                            210);

                }
            }
        });
        // A long press asks for confirmation before deleting. Returning true consumes the press,
        // so a normal item click does not follow.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                new AlertDialog.Builder(WelcomeActivity.this)
                        .setMessage(getString(R.string.delete_diary_entry))
                        .setTitle(getString(R.string.delete))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (entryFiles[position].exists()) {
                                    StringBuilder text = new StringBuilder();
                                    try {

                                        BufferedReader br = new BufferedReader(new FileReader(entryFiles[position]));
                                        String line;

                                        while ((line = br.readLine()) != null) {
                                            text.append(line);
                                        }
                                        br.close();
                                        // The entry's JSON must hold an array of image file paths
                                        // under "i", and each path is deleted before the entry
                                        // file. If the text does not parse or "i" is missing, the
                                        // catch runs before the entry file is touched: the entry
                                        // stays and only the failure toast shows. Images deleted
                                        // before a later exception stay deleted.
                                        JSONArray imagePaths = new JSONObject(text.toString()).getJSONArray("i");
                                        for (int i = 0; i < imagePaths.length(); i++) {
                                            File image = new File(imagePaths.getString(i));
                                            image.delete();
                                        }
                                        entryFiles[position].delete();
                                        // The list and the calendar marks are rebuilt from
                                        // storage, so positions in entryFiles match the list
                                        // again.
                                        loadEntries();
                                       markEntryDates();
                                        Toast.makeText(getApplicationContext(), R.string.entry_dltd, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), R.string.unable_to_delete_entry, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.no), null)
                        .show();
                return true;
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both static fields means no data or file name from the last opened
                // entry reaches the editor.
                AddNoteActivity.noteData = null;
                selectedFileName = null;
                AddNoteActivity.orientationMode = getResources().getConfiguration().orientation;
                startActivityForResult(new Intent(WelcomeActivity.this, AddNoteActivity.class),
                        210);
            }
        });
        // These scroll callbacks only log or do nothing. They are passed to attachToListView
        // together with the list.
        ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                Logger.log("ScrollDown");
            }

            @Override
            public void onScrollUp() {
                Logger.log("ScrollUp");
            }
        };
        AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
        addButton.attachToListView(listView, scrollListener, listScrollListener);

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper is installed before any view is inflated, so its font handling
        // reaches every layout of this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Finds and themes the views, shows today on the calendar and sets dateKey to today. It must
     * run before loadEntries and markEntryDates, which both read fields assigned here.
     */
    private void initViews() {
        // - calendar -
        calendarView = (RobotoCalendarView) findViewById(R.id.calendar_view);
        ThemeManager.getInstance().applyAccentColor(calendarView);
        listView = (ListView) findViewById(R.id.welcome_listview);

        //Default values.
        monthOffset = 0;
        calendar = Calendar.getInstance(Locale.getDefault());
        emptyTextView = (GlitterTextView) findViewById(R.id.welcome_textview_noentry);
        calendarView.setRobotoCalendarListener(this);
        calendarView.setCurrentDate(calendar.getTime());
        calendarView.setSelectedDate(calendar.getTime());
        // Calendar.MONTH counts from 0, so day 5 in the month with index 2 yields "5_2_" followed
        // by the year. onDateSelected builds the same format, and storage is queried with it.
        dateKey = calendar.get(Calendar.DAY_OF_MONTH) + "_" + calendar.get(Calendar.MONTH) + "_" + calendar.get(Calendar.YEAR);

        addButton = (FloatingActionButton) findViewById(R.id.welcome_fab);
        addButton.setColorPressedResId(ThemeManager.getInstance().getMainColor());
        addButton.setColorRippleResId(ThemeManager.getInstance().getMainColor());
        // The button takes the accent color at rest and the main color when pressed and for its
        // ripple.
        addButton.setColorNormalResId(ThemeManager.getInstance().getAccentColor());

        ThemeManager.getInstance().applyMainColor(findViewById(R.id.rootview));
        ThemeManager.getInstance().applyMainColor(findViewById(R.id.addnote_header));
        ThemeManager.getInstance().applyMainColor(listView);
        ThemeManager.getInstance().applyMainColor(emptyTextView);
        // This needs calendarView assigned above, since markEntryDates reads its selected month.
        markEntryDates();
    }

    @Override
    public void onDateSelected(Date date) {
        calendarView.setSelectedDate(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String newDateKey = cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.MONTH) + "_" + cal.get(Calendar.YEAR);
        // Tapping the already selected day skips the reload. Entries and marks refresh only when
        // the key changes.
        if (!newDateKey.equals(dateKey)) {
            dateKey = newDateKey; // store the date as new date
            Logger.log(dateKey);
            loadEntries(); // load the entries
            markEntryDates();
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTime());
        // The editor gets a display date with a one-based month, so the day keyed "5_2_Y" shows as
        // "5/3/Y".
        AddNoteActivity.dateText =  c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    @Override
    public void onNextMonth() {
        monthOffset += 1;
        updateCalendarMonth();
        markEntryDates();
    }

    @Override
    public void onPrevMonth() {
        monthOffset -= 1;
        updateCalendarMonth();
        markEntryDates();

    }

    /**
     * The offset is always applied to a fresh current-time Calendar, not to the last shown month.
     * Calendar.add rolls across year ends: month index 10 plus an offset of 2 gives index 0 of the
     * next year.
     */
    private void updateCalendarMonth() {
        calendar = Calendar.getInstance(Locale.getDefault());
        calendar.add(Calendar.MONTH, monthOffset);
        calendarView.setCalendarMonth(calendar);
    }

    /**
     * Load all Entries
     */
    private void loadEntries() {
        // This local array shadows the field. A null result is treated like an empty one.
        File[] entryFiles = Application.getDiaryStorage().listFilesIn(dateKey); // Get the files for
        // date

        //This means, there are no entries for the day.
        if (entryFiles == null || entryFiles.length == 0) {
            listView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            this.entryFiles = entryFiles;
            // A new adapter is made on every load. It reads this.entryFiles when rows are drawn.
            FileListAdapter adapter = new FileListAdapter();
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRatingDismissed() {
        Toast.makeText(this, R.string.app_rating_skipped, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRateClicked() {
        try {
            // This is the same market-then-web fallback as the key prompt, using this app's own
            // package name. The delayed toast runs either way.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WelcomeActivity.this, R.string.rating_rate_on_play, Toast.LENGTH_LONG).show();
                }
            }, 1000);
        }
    }

    @Override
    public void onDismissClicked() {
        Toast.makeText(this, R.string.rating_below_5, Toast.LENGTH_LONG).show();
    }

    /**
     * One listener serves both buttons. Any view other than the list-all button opens settings.
     */
    private void setupButtons() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(v.getId() == R.id.welcome_imageButton_list_all
                        ? new Intent(WelcomeActivity.this, AllListActivity.class)
                        : new Intent(WelcomeActivity.this, SettingsActivity.class));
            }
        };

        findViewById(R.id.welcome_imageButton_list_all).setOnClickListener(listener);
        findViewById(R.id.welcome_imageButton_settings).setOnClickListener(listener);
    }

    /**
     * The adapter for displaying the entries.
     */
    class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter is only set when the array is non-empty, so the count is at least 1.
            return entryFiles.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself, not the file. The handlers index entryFiles
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled. A row is inflated and its ViewHolder stored as its tag only when
            // no recycled view is offered. Otherwise the holder comes from the tag, which skips
            // the view lookups.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.list_item,
                        null);
                holder.titleView = (GlitterTextView) convertView.findViewById(R.id.listitem_text);
                holder.dateView = (GlitterTextView) convertView.findViewById(R.id.listitem_lastmod);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The title is the raw file name. The second line prefixes the last-modified time
            // formatted by DiaryStorage.
            holder.titleView.setText(entryFiles[position].getName());
            holder.dateView.setText(getResources().getString(R.string.las_moded_on) + DiaryStorage.formatTime(entryFiles[position].lastModified()));

            return convertView;
        }

        class ViewHolder {
            GlitterTextView titleView;
            GlitterTextView dateView;
        }
    }

    /**
     * Back button pressing mechanism.
     */
    @Override
    public void onBackPressed() {
        // If back was pressed again within two seconds, then process the backpress
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            // With a first press at t=10000 ms, a second press at 11500 passes 12000 > 11500 and
            // exits. A press at 12500 would show the toast again and restart the window.
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.exit_toast, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The new-note button and the item click both use 210. The result code and data are
        // ignored, so the list and marks reload after any return from the editor.
        if (requestCode == 210) {
            try {
                loadEntries();
                markEntryDates();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void markEntryDates(){
        // Dates come for the month the calendar shows, and each gets the theme's main color. Marks
        // are only added here. A null result leaves the calendar unchanged.
        Date[] dates = Application.getDiaryStorage().getDatesForMonth(calendarView.getselectedmonth());
        if(dates != null) {
            try {
            if (dates.length > 0) {


                    for (Date date : dates) {
                        calendarView.markDate(ThemeManager.getInstance().getMainColor(), date);
                    }

            }
            }catch (Exception e){
                // A failure while marking is only logged, and dates marked before it stay marked.
                e.printStackTrace();
            }
        }
    }


}
