/*
 * Locks the diary behind a drawn pattern and opens WelcomeActivity only when the drawn pattern
 * matches the stored one. The stored pattern is rebuilt in onCreate by joining nine preference
 * strings whose keys come from Codes.codes. The pattern view reports each finished pattern as an
 * encoded string, and onPatternDetected compares it to that joined string. The forgot-password
 * link opens PasswordRecoveryDialog.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.dialogs.PasswordRecoveryDialog;
import com.Pridanor.Private.Secret.Diary.theme.Codes;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.MetarialLockPatternView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.List;

public class PatternLockActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	private MetarialLockPatternView patternView;
	private String savedPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Application.applyWindowSettings(this);
		super.onCreate(savedInstanceState);

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		StringBuilder pattern = new StringBuilder();
		// Keys that are missing add an empty string, so a partly stored pattern yields a shorter
		// string that a full drawn pattern cannot equal.
		for (int i = 0; i < 9; i++) {
			pattern.append(preference.getString(Codes.codes[i], ""));
		}
		savedPattern = pattern.toString();
		setContentView(R.layout.activity_pattern);
        ThemeManager.getInstance().applyBackground(findViewById(R.id.rootview));

		TextView forgotPasswordView = (TextView) findViewById(R.id.forgotpassword);
		forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		forgotPasswordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new PasswordRecoveryDialog(PatternLockActivity.this).show();
			}
		});

		patternView = (MetarialLockPatternView) findViewById(R.id.patternlock);
		// Vibration defaults to on and stealth mode, which hides the drawn path, defaults to off
		// when never set.
		patternView.setTactileFeedbackEnabled(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lock_vibrate", true));
		patternView.setInStealthMode(preference.getBoolean("stelth", false));
		patternView.setOnPatternListener(new MetarialLockPatternView.OnPatternListener() {
			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternDetected(List<MetarialLockPatternView.Cell> pattern, String encryptedPattern) {
				// Matching is exact string equality between the view's encoded pattern and the
				// joined preference values.
				if (encryptedPattern.equals(savedPattern)) {
					patternView.setDisplayMode(MetarialLockPatternView.DisplayMode.Correct);
					patternView.clearPattern();
					startActivity(new Intent(PatternLockActivity.this, WelcomeActivity.class));
					// Finishing removes the lock from the back stack, so back from WelcomeActivity
					// does not return here.
					finish();
				} else {
					// A wrong pattern only switches the view to its error display; the pattern is
					// not cleared here.
					patternView.setDisplayMode(MetarialLockPatternView.DisplayMode.Wrong);
				}
			}

			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternCellAdded(List<MetarialLockPatternView.Cell> pattern, String encryptedPattern) {
			}
		});
	}
}
