/*
 * Locks the diary behind a four-digit PIN and opens WelcomeActivity when the typed digits match
 * the stored PIN. onCreate builds the stored PIN from four integer preferences and refuses to
 * start if the result is not exactly four digits. Each digit tap goes through onClick, which
 * appends the digit and calls onDigitEntered; that fills one indicator circle and, on the fourth
 * digit, checks the PIN after a short delay and resets the entry state. enteredCount and
 * enteredPin are the shared state between these steps.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.dialogs.PasswordRecoveryDialog;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.security.InvalidParameterException;

public class PinLockActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Static, but overwritten on every onCreate, so it always reflects the preferences at the
     * latest launch.
     */
    private static String savedPin;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	private ImageView firstCircle, secondCircle, thirdCircle, fourthCircle;
	/**
	 * Runs from 0 to 4; at 4 further taps are ignored until the delayed check sets it back to 0.
	 */
	private int enteredCount = 0;
	private StringBuilder enteredPin;
	private Animation shakeAnimation;
	private LinearLayout pinLayout;
	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Application.applyWindowSettings(this);
		super.onCreate(savedInstanceState);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);

        // Each stored digit is its own int preference, and a missing one reads as -1. Values 1, 2,
        // 3, 4 give "1234"; if the last is missing the result is "123-1", which has length 5 and a
        // minus sign.
        savedPin =  "" + preference.getInt("76", -1) +
		             preference.getInt("43", -1) +
		             preference.getInt("32", -1) +
		             preference.getInt("56", -1);

        // A string that is not exactly four digits throws in onCreate, so the screen never opens
        // rather than accepting any entry.
        if (savedPin.length() != 4 || TextUtils.isEmpty(savedPin) || !TextUtils.isDigitsOnly(savedPin)) {
            throw new InvalidParameterException("Provided Pin is Not Valid or null, " +
                            "a valid pin Should be only in Integer ONLY with minimum and maximum length of 4. Provided pin is " +
                            savedPin + " and its length is " + savedPin.length());
        }

		setContentView(R.layout.activity_pin_lock);
		setupViews();
	}

	private void setupViews() {
        ThemeManager.getInstance().applyBackground(findViewById(R.id.pin_dialog_main));
		pinLayout = (LinearLayout) findViewById(R.id.ll1);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		firstCircle = (ImageView) findViewById(R.id.img_small_circle_1);
		secondCircle = (ImageView) findViewById(R.id.img_small_circle_2);
		thirdCircle = (ImageView) findViewById(R.id.img_small_circle_3);
		fourthCircle = (ImageView) findViewById(R.id.img_small_circle_4);

		// Big numeric buttons
		Button digit0Button = (Button) findViewById(R.id.img_big_circle_0);
		Button digit1Button = (Button) findViewById(R.id.img_big_circle_1);
		Button digit2Button = (Button) findViewById(R.id.img_big_circle_2);
		Button digit3Button = (Button) findViewById(R.id.img_big_circle_3);
		Button digit4Button = (Button) findViewById(R.id.img_big_circle_4);
		Button digit5Button = (Button) findViewById(R.id.img_big_circle_5);
		Button digit6Button = (Button) findViewById(R.id.img_big_circle_6);
		Button digit7Button = (Button) findViewById(R.id.img_big_circle_7);
		Button digit8Button = (Button) findViewById(R.id.img_big_circle_8);
		Button digit9Button = (Button) findViewById(R.id.img_big_circle_9);

		// Event listeners
		digit0Button.setOnClickListener(this);
		digit1Button.setOnClickListener(this);
		digit2Button.setOnClickListener(this);
		digit3Button.setOnClickListener(this);
		digit4Button.setOnClickListener(this);
		digit5Button.setOnClickListener(this);
		digit6Button.setOnClickListener(this);
		digit7Button.setOnClickListener(this);
		digit8Button.setOnClickListener(this);
		digit9Button.setOnClickListener(this);

		enteredPin = new StringBuilder();

		TextView forgotPasswordView = (TextView) findViewById(R.id.forgotpassword);
		forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		forgotPasswordView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				new PasswordRecoveryDialog(PinLockActivity.this).show();
			}
		});
	}

	/** On button clicked */
	@Override
	public void onClick(View viewClicked) {
		// Taps while the fourth digit waits for its check are not part of the PIN.
		if (enteredCount == 4)
			return;
		// Each tap vibrates for 100 ms unless the lock_vibrate preference is off, which defaults
		// to on.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lock_vibrate", true))
			vibrator.vibrate(100);
		int viewId = viewClicked.getId();
		// Only the ten digit buttons use this listener, and each tap up to the fourth appends one
		// character.
		if (viewId == R.id.img_big_circle_0) {
			enteredPin.append("0");
		} else if (viewId == R.id.img_big_circle_1) {
			enteredPin.append("1");
		} else if (viewId == R.id.img_big_circle_2) {
			enteredPin.append("2");
		} else if (viewId == R.id.img_big_circle_3) {
			enteredPin.append("3");
		} else if (viewId == R.id.img_big_circle_4) {
			enteredPin.append("4");
		} else if (viewId == R.id.img_big_circle_5) {
			enteredPin.append("5");
		} else if (viewId == R.id.img_big_circle_6) {
			enteredPin.append("6");
		} else if (viewId == R.id.img_big_circle_7) {
			enteredPin.append("7");
		} else if (viewId == R.id.img_big_circle_8) {
			enteredPin.append("8");
		} else if (viewId == R.id.img_big_circle_9) {
			enteredPin.append("9");
		}

		onDigitEntered();
	}

	/**
	 * The count after incrementing picks the circle to fill, so the nth digit fills the nth
	 * circle.
	 */
	private void onDigitEntered() {
		enteredCount++;

		if (enteredCount == 1)
			firstCircle.setBackgroundResource(R.drawable.small_circle_filled);
		else if (enteredCount == 2)
			secondCircle.setBackgroundResource(R.drawable.small_circle_filled);
		else if (enteredCount == 3)
			thirdCircle.setBackgroundResource(R.drawable.small_circle_filled);
		else if (enteredCount == 4) {
			fourthCircle.setBackgroundResource(R.drawable.small_circle_filled);
			// The 250 ms delay lets the fourth filled circle show before the check; the Handler is
			// created on the main thread, so run executes there and can touch views.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (enteredPin.toString().equals(savedPin)) {
						startActivity(new Intent(PinLockActivity.this, WelcomeActivity.class));
						finish();
					} else {
						showWrongPin();
					}

					// The reset runs after both outcomes, so a wrong PIN clears all four circles
					// and lets the user start over.
					enteredCount = 0;
					enteredPin = new StringBuilder(); 
					firstCircle.setBackgroundResource(R.drawable.small_circle);
					secondCircle.setBackgroundResource(R.drawable.small_circle);
					thirdCircle.setBackgroundResource(R.drawable.small_circle);
					fourthCircle.setBackgroundResource(R.drawable.small_circle);
				}
			}, 250);
		}
	}

	@Override
	public void onBackPressed() {
        // Back ends the whole process instead of leaving the lock screen to whatever was beneath
        // it.
        System.exit(0);
        super.onBackPressed();
    }

	/**
	 * A wrong PIN gets a longer 1000 ms vibration, under the same preference, plus the shake
	 * animation on the keypad row.
	 */
	private void showWrongPin() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lock_vibrate", true))
			vibrator.vibrate(1000);
		pinLayout.startAnimation(shakeAnimation);
	}
}
