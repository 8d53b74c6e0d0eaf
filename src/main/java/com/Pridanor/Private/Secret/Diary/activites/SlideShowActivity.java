/*
 * Plays a note as a slideshow: the title, the animated body text and an optional looping audio
 * track all come from static fields that configure fills before this activity starts. onCreate
 * shows the text and starts the audio, onPause and onResume pause and resume it, and onDestroy
 * releases it. Back shows the slideshow ad after leaving.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.AdsManager;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.GlitterTextView;
import com.Pridanor.Private.Secret.Diary.views.SlideshowTextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.ArrayList;

public class SlideShowActivity extends Activity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * These static fields keep the values of the last configure call across launches, so a launch
	 * without a fresh configure shows the previous note.
	 */
	private static String title;
	private static String text;
	private static String audioUri;
	private static float textSize;
	private static Typeface typeface;
	private MediaPlayer mediaPlayer;
	/**
	 * The list reference passed to configure is stored as is, without a copy.
	 */
	private static ArrayList<String> imagePaths;

	/**
	 * Must be called before starting the activity, since onCreate reads these fields directly.
	 */
	public static void configure(String title, String text, ArrayList<String> imagePaths, String audioUri, Typeface typeface, float textSize) {
		SlideShowActivity.typeface = typeface;
		SlideShowActivity.title = title;
		SlideShowActivity.text = text;
		SlideShowActivity.audioUri = audioUri;
		SlideShowActivity.imagePaths = imagePaths;
		SlideShowActivity.textSize = textSize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AdsManager.getInstance().preloadAd(AdsManager.AdType.SLIDESHOW);
        ThemeManager.getInstance().applyTheme(this);
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "Pinch Out your Fingers from center to left and right to change text Size", Toast.LENGTH_LONG).show();

		setContentView(R.layout.activity_slideshow);
		final GlitterTextView title_tv = (GlitterTextView) findViewById(R.id.SlideShow_tittle);
		SlideshowTextView text_tv = (SlideshowTextView) findViewById(R.id.SlideShow_text);

		title_tv.setText(title);
		// The size is in pixels, not scaled pixels, so callers pass a pixel value.
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text_tv.animateText(text, 20);
		// A null typeface keeps the view's default font.
		if (typeface != null) text_tv.setTypeface(typeface);

		// Audio plays only for a non-null, non-empty URI; MediaPlayer.create returns null when the
		// source cannot be opened, and the player then stays null so the lifecycle methods skip
		// it.
		if (audioUri != null && !audioUri.equals("")) {
			mediaPlayer = MediaPlayer.create(this, Uri.parse(audioUri));
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(true);
				// create() returns an already prepared player
				mediaPlayer.start();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback starts in onCreate and goes on here after each pause.
		if (mediaPlayer != null)
			mediaPlayer.start();
	}

	@Override
	protected void onPause() {
		// The player is paused on every pause, and released only when the screen is destroyed.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			// Nulling after release keeps later calls from using a released player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
	    // The ad is requested after super.onBackPressed has begun finishing the screen.
	    AdsManager.getInstance().showAd(AdsManager.AdType.SLIDESHOW);
    }
}
