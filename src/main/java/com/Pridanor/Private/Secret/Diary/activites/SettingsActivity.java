package com.Pridanor.Private.Secret.Diary.activites;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.a.d;
import android.view.MenuItem;

import com.Pridanor.Private.Secret.Diary.AdsManager;
import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.fragments.BackupFragment;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

/**
 * Hosts BackupFragment in the content area and shows the settings ad on back.
 */
public class SettingsActivity extends d {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(a.a.a.a.b.a(newBase));
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		Application.applyWindowSettings(this);
        AdsManager.getInstance().preloadAd(AdsManager.AdType.SETTINGS);
        // Kept before super.onCreate, because a theme set after the window is set up does not
        // apply to it.
        ThemeManager.getInstance().applyTheme(this);
        super.onCreate(savedInstanceState);

        try {
		    // Turns on the action bar's Up button. A missing action bar is tolerated.
		    f().a(true);
        } catch (Exception e) {
            // the action bar may be missing
        }
		e().a().a(android.R.id.content, new BackupFragment()).a().b();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // The ad is requested after super.onBackPressed has begun finishing this screen.
        AdsManager.getInstance().showAd(AdsManager.AdType.SETTINGS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, Up included, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}
}
