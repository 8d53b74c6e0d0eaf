/*
 * Shows the app settings by placing BackupFragment as the whole content of the screen, with no
 * layout file of its own. Window settings, ad preloading and the theme are applied before
 * super.onCreate. Back and the action bar both close the screen, and back also shows the settings
 * ad.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.Pridanor.Private.Secret.Diary.AdsManager;
import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.fragment.BackupFragment;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		Application.applyWindowSettings(this);
        AdsManager.getInstance().preloadAd(AdsManager.AdType.SETTINGS);
        ThemeManager.getInstance().applyTheme(this);
        super.onCreate(savedInstanceState);

        try {
		    // getSupportActionBar can return null when the theme has no action bar; the resulting
		    // exception is swallowed and the screen opens without an up arrow.
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            // the action bar may be missing
        }
		// Replacing android.R.id.content puts the fragment directly in the activity's root content
		// view.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new BackupFragment()).commit();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // The ad is requested after super.onBackPressed has already started finishing the screen.
        AdsManager.getInstance().showAd(AdsManager.AdType.SETTINGS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item closes the screen, not only the up arrow.
		finish();
		return super.onOptionsItemSelected(item);
	}
}
