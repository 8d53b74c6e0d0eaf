/*
 * Lists every diary entry from DiaryStorage and opens a tapped one by filling static fields of
 * AddNoteActivity and WelcomeActivity before starting AddNoteActivity. The list is rebuilt in
 * onResume so it shows what the note screen changed. Opening an entry overwrites
 * WelcomeActivity.dateKey and AddNoteActivity.dateText. The values present when this screen was
 * built are therefore kept in fields and written back in finish.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.theme.DiaryStorage;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the entries of every date; tapping one opens it in AddNoteActivity for its date.
 */
public class AllListActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Filled in onResume and indexed by list position, so the click listener and the adapter read
     * the same array.
     */
    private DiaryStorage.FileEntry[] entries;
    /**
     * The welcome screen's day, which opening an entry replaces; given back on leaving.
     */
    private final String welcomeDateKey = WelcomeActivity.dateKey;
    /**
     * Both fields are read when the activity object is built, before onCreate, so they hold the
     * values from before any entry is opened here.
     */
    private final String welcomeDateText = AddNoteActivity.dateText;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the themed window is in place when the layout is
        // inflated.
        Application.applyWindowSettings(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_list);
        listView = (ListView) findViewById(R.id.alllist_listview);
        ThemeManager.getInstance().applyMainColor(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(entries[position]);
            }
        });
    }

    /**
     * Reloaded on every return, as an opened entry may have been renamed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        entries = Application.getDiaryStorage().listEntries();
        listView.setAdapter(new EntryAdapter());
    }

    @Override
    public void finish() {
        // Written back before super.finish so the welcome screen sees its own day again.
        WelcomeActivity.dateKey = welcomeDateKey;
        AddNoteActivity.dateText = welcomeDateText;
        super.finish();
    }

    /**
     * Sets the static state that AddNoteActivity reads when it starts. dateKey and
     * selectedFileName name the entry, dateText is the date shown, and noteData holds the parsed
     * JSON.
     */
    private void open(DiaryStorage.FileEntry entry) {
        WelcomeActivity.dateKey = entry.name;
        WelcomeActivity.selectedFileName = entry.file.getName();
        // Date folders are named day_month_year with a zero-based month
        String[] date = entry.name.split("_");
        // Example: the parts 5, 0 and 7 give the text 5/1/7, with the month moved from zero-based
        // to one-based.
        AddNoteActivity.dateText = date[0] + "/" + (Integer.parseInt(date[1]) + 1) + "/" + date[2];
        try {
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(entry.file));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without their line breaks, which JSON outside strings does not
                // need.
                text.append(line);
            }
            br.close();
            AddNoteActivity.noteData = new JSONObject(text.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable entry opens as a new note, leaving its file as it is
            AddNoteActivity.noteData = null;
            WelcomeActivity.selectedFileName = null;
        }
        // AddNoteActivity also receives the current screen orientation through this static field.
        AddNoteActivity.orientationMode = getResources().getConfiguration().orientation;
        startActivity(new Intent(this, AddNoteActivity.class));
    }

    /**
     * Shows each entry's title and when it was last modified.
     */
    private class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            return entries[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the array has no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(AllListActivity.this).inflate(R.layout.list_item, parent, false);
            ((TextView) row.findViewById(R.id.listitem_text)).setText(entries[position].file.getName());
            ((TextView) row.findViewById(R.id.listitem_lastmod)).setText(getString(R.string.las_moded_on)
                    + DiaryStorage.formatTime(entries[position].file.lastModified()));
            return row;
        }
    }
}
