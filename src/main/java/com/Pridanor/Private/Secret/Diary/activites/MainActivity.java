/*
 * Entry screen that routes between first-run setup and the lock screens. The preference "ff" marks
 * the first run. On that run it shows the theme chooser, re-initialises ThemeManager when the
 * chooser closes, and asks for a lock type whose dialog carries on from there. On later runs the
 * stored "locktype" picks one of three lock activities, and this screen finishes after starting
 * it.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.dialogs.ChangePinDialog;
import com.Pridanor.Private.Secret.Diary.dialogs.PatternLockDialog;
import com.Pridanor.Private.Secret.Diary.dialogs.PinLockDialog;
import com.Pridanor.Private.Secret.Diary.dialogs.ThemeChooserDialog;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher. On the first run the user chooses a theme and then a lock, whose dialog restarts
 * this screen; later runs open the chosen lock screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Application.applyWindowSettings(this);
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // ff defaults to true, so an install with no saved preferences takes the first-run branch.
        // Nothing in this class sets it to false.
        if (prefs.getBoolean("ff", true)) {
            new ThemeChooserDialog(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The lock dialogs take the theme just chosen.
                    ThemeManager.init(MainActivity.this);
                    chooseLock();
                }
            }, true).show();
        } else {
            // The value 1 opens the wheel PIN screen and 3 the pattern screen. Anything else,
            // including the default 2, opens the PIN screen.
            switch (prefs.getString("locktype", "2")) {
                case "1":
                    startActivity(new Intent(this, WheelPinLockActivity.class));
                    break;
                case "3":
                    startActivity(new Intent(this, PatternLockActivity.class));
                    break;
                default:
                    startActivity(new Intent(this, PinLockActivity.class));
                    break;
            }
            // Finished after starting the lock so this screen does not stay under it in the back
            // stack.
            finish();
        }
    }

    private void chooseLock() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_lock)
                .setItems(R.array.lock_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices follow R.array.lock_types: 0 opens ChangePinDialog, 1
                        // PinLockDialog, and any other index PatternLockDialog.
                        if (which == 0) {
                            new ChangePinDialog(MainActivity.this).show();
                        } else if (which == 1) {
                            new PinLockDialog(MainActivity.this).show();
                        } else {
                            new PatternLockDialog(MainActivity.this).show();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }
}
