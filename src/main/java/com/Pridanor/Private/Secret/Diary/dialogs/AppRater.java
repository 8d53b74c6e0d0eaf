package com.Pridanor.Private.Secret.Diary.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/*
 * Class that handles the job of deciding when the rate dialog should be
 * shown.
 */
public final class AppRater {
	
	/**
	 * Static state: every instance reads the same prefs and listeners, and each call to create
	 * replaces them.
	 */
	public static SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private int initialThreshold = 5;
	public static ReminderListener reminderListener;
	public static RatingListener ratingListener;
	public static BackoffMode mode = BackoffMode.INCREMENTAL;
	public static int retryCount = 3;
	public static String titleText = "How would you rate this app?";
	public static String cancelText = "Not now";
	public static int accentColor = Color.parseColor("#FFC107");
    private FragmentActivity activity;
	
	private AppRater(FragmentActivity activity) {
		this.activity = activity;
		
	}
	
	/**
	 * Creates a new instance. You must call this in order for AppRater to work. 
	 * @param activity Your app's main/current activity, cannot be null.
	 * @param ratingListener Listener that will be notified when user is finished with the dialog.
	 * @return An instance of AppRater
	 * @throws IllegalArgumentException If <i>activity</i> is null.
	 */
	public static AppRater create(FragmentActivity activity, RatingListener ratingListener) {
		if (activity == null)
			throw new IllegalArgumentException("Activity can not be null.");
		AppRater rater = new AppRater(activity);
		rater.activity = activity;
		AppRater.ratingListener = ratingListener;
		// Launch count and monitor flag live in a private preferences file named "apprater",
		// separate from the app's default preferences.
		prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		rater.editor = prefs.edit();
		return rater;
	}
	
	/**
	 * Specifies the listener that will be notified for user's action from the <i>User wants to be reminded later</i> dialog. 
	 * 
	 */
	public AppRater setReminderListener(ReminderListener reminderListener) {
		AppRater.reminderListener = reminderListener;
		return this;
	}
	
	/**
	 * Sets the launch count at which the dialog is shown for the first time to two.
	 */
	public AppRater setInitialThresholdTwo() {
		initialThreshold = 2;
		return this;
	}
	
	/**
	 * Specifies that the retry target count should follow an exponential order
	 */
	public AppRater useExponentialBackoff() {
		mode = BackoffMode.EXPONENTIAL;
		return this;
	}
	
	/**
	 * Sets the retry count to four.
	 */
	public AppRater useFourRetries() {
		retryCount = 4;
		return this;
	}
	
	
	public AppRater setAccentColor(int color) {
		// Zero, which is fully transparent black, is rejected as a color.
		if (color == 0) throw new IllegalArgumentException("Color can not be null.");
		accentColor = color;
		return this;
	}
	
	public AppRater setTitleText(String text) {	
		// Null or empty text keeps the previous title; the value is static, so it applies to every
		// instance.
		if (text != null && !"".equals(text)) {
			titleText = text;
		}
		return this;
	}
	
	public AppRater setCancelText(String text) {		
		if (text != null && !"".equals(text)) {
			cancelText = text;
		}
		return this;
	}
	
	/**
	 * Called by your app when it launches.
	 */
	public void onAppLaunch() {
		
		// The count is incremented before the threshold check, so the first launch counts as 1.
		// With the default threshold the dialog appears on the fifth launch.
		editor.putInt("l_count", getLaunchCount() + 1);
		// commit writes synchronously before the check below reads the count back.
		editor.commit();
		
		if (isMonitoringEnabled()) {
			
			if (initialThreshold < 0)
				throw new IllegalStateException("Initial threshold has not been specified yet. Did you forget to call setInitialLaunchThreshold?");
			
			// The dialog shows only when the count exactly equals the threshold. Later launches
			// pass it silently until s_count changes the threshold.
			if (getLaunchCount() == getNextPromptThreshold()) {
		        FragmentManager fm = activity.getSupportFragmentManager();
		        RateDialogFragment dialog = new RateDialogFragment();
		        dialog.show(fm,"apprater");
            }
		}
	}
	
	/**
	 * Retrieves the iteration count when your application is launched
	 * 
	 * @return Number of times your app has been launched to this time
	 */
	private int getLaunchCount() {
		return prefs.getInt("l_count", 0);
	}
	
	/**
	 * Retrieves the iteration count from the previous dismissed times
	 * 
	 * @return Number of times a dailog has been snoozed to this time
	 */
	private int getSnoozeCount() {
		return prefs.getInt("s_count", 0);
	}
	
	/**
	 * Computes for the next prompt count
	 * 
	 * @return The next target launch iteration count
	 */
	private int getNextPromptThreshold() {
		
		// -1 never equals a launch count, because counts start at 1, so a disabled monitor never
		// prompts.
		int nextThreshold = -1;
		
		if (isMonitoringEnabled()) {
			
			int startingThreshold = initialThreshold;
			int snoozeCount = getSnoozeCount();
			
			if (snoozeCount < 1) {
				nextThreshold = startingThreshold;
			} else {
				switch (mode) {
					case INCREMENTAL:
						// This is threshold * (snoozes + 1). For example, threshold 5 with 2
						// snoozes gives 15.
						nextThreshold = startingThreshold * snoozeCount + startingThreshold; 
						break;
					case EXPONENTIAL:
						// For example, threshold 5 with 2 snoozes gives 5 * 2^2 = 20. NEVER_RETRY
						// has no case, so after one snooze the result stays -1 and no prompt
						// follows.
						nextThreshold = (int) (startingThreshold * Math.pow(2, snoozeCount));
						break;
				}
			}
		}
		
		return nextThreshold;
	}
	
	/**
	 * Is monitoring for this feature enabled? By default, it is.
	 */
	private boolean isMonitoringEnabled() {
		// A missing key counts as enabled.
		return prefs.getBoolean("monitor", true);	
	}
	
	public enum BackoffMode {
		INCREMENTAL, EXPONENTIAL, NEVER_RETRY
	}
	
	public static interface RatingListener {
		
		/**
		 * Gets called when user taps <i>RATE</i> from the dialog
		 */
		void onRateClicked();
		
		/**
		 * Gets called when a user taps <i>DISMISS</i> from the dialog
		 */
		void onDismissClicked();
	}
	
	
	public static interface ReminderListener {
		
		/**
		 * Gets called when user taps <i>REMIND ME LATER</i>
		 */
		void onRatingDismissed();
	}
	
}
