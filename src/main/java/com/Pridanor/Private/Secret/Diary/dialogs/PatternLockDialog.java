/*
 * Records a new unlock pattern drawn on a pattern view and saves it to the default shared
 * preferences. Patterns of three characters or fewer are rejected and cleared. Longer ones are
 * stored one character per key from Codes.codes, and the keys past the pattern's end are blanked.
 * When hosted by MainActivity, it then sets the lock type and restarts that activity before
 * dismissing.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.activites.MainActivity;
import com.Pridanor.Private.Secret.Diary.theme.Codes;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.MetarialLockPatternView;

import java.util.List;

public class PatternLockDialog extends Dialog {

    private final Context context;
    private final SharedPreferences prefs;
    private MetarialLockPatternView patternView;

    public PatternLockDialog(Context context) {
        super(context, ThemeManager.getInstance().getAppTheme());
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setContentView(R.layout.activity_pattern);
        ThemeManager.getInstance().applyBackground(findViewById(R.id.rootview));
        setupPatternView();
    }

    private void setupPatternView() {
        patternView = (MetarialLockPatternView) findViewById(R.id.patternlock);
        patternView.setOnPatternListener(new MetarialLockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<MetarialLockPatternView.Cell> pattern, String simplePattern) {

            }

            @Override
            public void onPatternDetected(List<MetarialLockPatternView.Cell> pattern, String simplePattern) {
                // A pattern whose simplePattern has at most three characters is rejected, and the
                // view is cleared for another try.
                if (simplePattern.length() <= 3) {
                    Toast.makeText(context, R.string.short_pattern, Toast.LENGTH_SHORT).show();
                    patternView.clearPattern();
                } else {
                    patternView.setDisplayMode(MetarialLockPatternView.DisplayMode.Correct);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Character i goes under key Codes.codes[i]. For example, "14725" fills the
                    // first five keys with "1", "4", "7", "2" and "5". The pattern must not be
                    // longer than the list of keys.
                    for (int i = 0; i < simplePattern.length(); i++) {
                        editor.putString(Codes.codes[i], simplePattern.substring(i, i + 1));
                    }
                    // Blanks every later key, from the last one down to index length, so
                    // characters from an earlier, longer pattern do not survive.
                    for (int i = Codes.codes.length - 1; i >= simplePattern.length(); i--) {
                        editor.putString(Codes.codes[i], "");
                    }
                    editor.apply();
                    finishWithPattern();
                }
            }
        });
    }

    private void finishWithPattern() {
        if(context instanceof MainActivity) {
            // Sets locktype to "3" and the "ff" flag before restarting. In any other host, only
            // the dismiss happens.
            prefs.edit().putBoolean("ff", false).putString("locktype", "3").apply();
            ((MainActivity) context).finish();
            Toast.makeText(context, R.string.pattern_changed, Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, MainActivity.class));
        }
        dismiss();
    }

}
