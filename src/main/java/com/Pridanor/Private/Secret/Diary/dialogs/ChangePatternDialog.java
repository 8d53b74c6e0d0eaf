/*
 * Dialog in which the user draws a new lock pattern that replaces the stored one. The constructor
 * applies the Themer theme and background, inflates the layout, then wires a listener on the
 * pattern view; only the detected-pattern callback acts. A short pattern is rejected and cleared.
 * A longer one is saved one character per Keys.PREF_PATTERN key, leftover keys are blanked, and
 * the dialog closes, which runs the caller's dismiss listener.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.Utils.Keys;
import com.Pridanor.Private.Secret.Diary.Utils.Themer;
import com.Pridanor.Private.Secret.Diary.views.MetarialLockPatternView;

import java.util.List;

public class ChangePatternDialog extends Dialog {

  //Our views
  private MetarialLockPatternView patternView;

  //Misc
  private final SharedPreferences preferences;
  private final Context context;

  public ChangePatternDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
    super(context, Themer.getInstance().getTheme());

    setOnDismissListener(dismissListener);

    // Title
    this.context = context;
    // This must come before setContentView, because Android rejects window features requested
    // after the content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    preferences = PreferenceManager.getDefaultSharedPreferences(context);
    setContentView(R.layout.activity_pattern);

    // Themer
    Themer.getInstance().setBackgroundColor(findViewById(R.id.rootview));

    // Initialize view
    init();
  }

  private void init() {
    patternView = (MetarialLockPatternView) findViewById(R.id.patternlock);

    patternView.setOnPatternListener(new MetarialLockPatternView.OnPatternListener() {
      public void onPatternStart() {

      }

      public void onPatternDetected(List<MetarialLockPatternView.Cell> cellPattern,
          String stringPattern) {
        // A length of 3 is rejected, while a length of 4 is accepted.
        if (stringPattern.length() <= 3) {
          Toast.makeText(context, R.string.short_pattern, Toast.LENGTH_SHORT).show();
          patternView.clearPattern();
        } else {
          patternView.setDisplayMode(MetarialLockPatternView.DisplayMode.Correct);

          //Save the pattern
          SharedPreferences.Editor editor = preferences.edit();
          // For "0125", key 0 gets "0", key 1 gets "1", and so on. The pattern must not be longer
          // than Keys.PREF_PATTERN, or the indexing throws.
          for (int i = 0; i < stringPattern.length(); i++) {
            editor.putString(Keys.PREF_PATTERN[i], stringPattern.substring(i, i + 1));
          }

          //Clear the empty indexes
          for (int i = Keys.PREF_PATTERN.length - 1; i >= stringPattern.length(); i--) {
            editor.putString(Keys.PREF_PATTERN[i], "");
          }
          editor.apply();
          // Dismissing the dialog runs the listener passed to the constructor.
          dismiss();
        }
      }

      public void onPatternCellAdded(List<MetarialLockPatternView.Cell> pattern,
          String SimplePattern) {

      }

      public void onPatternCleared() {

      }
    });
  }
}
