/*
 * Locks the diary behind a four-digit pin set on four cyclic digit wheels. The stored digits are
 * read once in onCreate from default shared preferences. All wheels report to the same two
 * listeners, and checkPin compares all four positions after a scroll ends or after a change made
 * outside a user scroll. A match opens WelcomeActivity and closes this screen; a mismatch shows an
 * error and may vibrate.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.dialogs.PasswordRecoveryDialog;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.ArrayWheelAdapter;
import com.Pridanor.Private.Secret.Diary.views.GlitterTextView;
import com.Pridanor.Private.Secret.Diary.views.WheelChangeListener;
import com.Pridanor.Private.Secret.Diary.views.WheelScrollListener;
import com.Pridanor.Private.Secret.Diary.views.WheelView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WheelPinLockActivity extends AppCompatActivity {

    private Vibrator vibrator;
    private GlitterTextView passwordHelpText;
    /**
     * The digits are read once in onCreate. A key that was never saved reads as -1.
     */
    private int savedPin1, savedPin2, savedPin3, savedPin4;
    /**
     * This flag is true between the scroll-start and scroll-finish callbacks and is shared by all
     * four wheels.
     */
    private boolean userScrolling = false;

    /**
     * The scroll listener listening for the begin and the end of scrolling
     * on the wheel (The listener which scroll wheel is still scrolling)
     */
    private final WheelScrollListener scrollListener =
            new WheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                    userScrolling = true;
                }
                @Override
                public void onScrollingFinished(WheelView wheel) {
                    userScrolling = false;
                    // Checking once scrolling stops avoids testing every intermediate digit the
                    // wheel passes.
                    checkPin();
                }
            };

    /**
     * The change listener listening to data changes on the wheel
     */
    private final WheelChangeListener changeListener =
            new WheelChangeListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Changes during a user scroll are ignored here, because the finish callback
                    // checks instead. Other changes, such as ones made in code, are checked at
                    // once.
                    if (!userScrolling) {
                        checkPin();
                    }
                }
            };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Application.applyWindowSettings(this);

        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved pin digits
        savedPin1 = prefs.getInt("76", -1);
        savedPin2 = prefs.getInt("43", -1);
        savedPin3 = prefs.getInt("32", -1);
        savedPin4 = prefs.getInt("56", -1);
        setContentView(R.layout.activity_wheel_lock);

        setupWheel(R.id.wheel_pin1);
        setupWheel(R.id.wheel_pin2);
        setupWheel(R.id.wheel_pin3);
        setupWheel(R.id.wheel_pin4);

        TextView tv = (TextView) findViewById(R.id.forgotpassword);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PasswordRecoveryDialog(WheelPinLockActivity.this).show();
            }
        });
        passwordHelpText = (GlitterTextView) findViewById(R.id.password_help_text);

        // The help text fades from transparent to opaque over 500 ms and back, forever, after a 20
        // ms start offset.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500); //You can manage the time of the shimmer here
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        passwordHelpText.startAnimation(anim);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        ThemeManager.getInstance().applyBackground(findViewById(R.id.rootview));
    }

    private void checkPin() {
        if (matchesAllPins(savedPin1, savedPin2, savedPin3, savedPin4)) {
            passwordHelpText.setText(R.string.valid_pin);
            startActivity(new Intent(this, WelcomeActivity.class));
            // finish removes the lock screen, so going back from WelcomeActivity does not return
            // to it.
            finish();

        } else {
            passwordHelpText.setText(R.string.invalid_pin);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Vibration is on when the preference is missing. When on, every failed check,
            // including each wheel stopping on a wrong combination, gives a 500 ms buzz.
            if (prefs.getBoolean("lock_vibrate", true)) {
                vibrator.vibrate(500);
            }
        }
    }

    private void setupWheel(int id) {
        WheelView w = findWheel(id);
        // Each wheel lists the digits 0 to 9.
        w.setViewAdapter(new ArrayWheelAdapter(this, 0, 9));
        // Start at a random digit
        w.setCurrentItem((int) (Math.random() * 10));

        // The listeners are attached after the random starting item is set, so that initial value
        // does not run checkPin.
        w.addChangingListener(this.changeListener);
        w.addScrollingListener(this.scrollListener);
        // Cyclic wheels wrap from 9 to 0 and back.
        w.setCyclic(true);
        w.setInterpolator(new AnticipateOvershootInterpolator());
    }

    private WheelView findWheel(int id) {
        return (WheelView) findViewById(id);
    }

    private boolean matchesAllPins(int one, int two, int three, int four) {
        // The checks stop at the first wheel whose current item differs from its saved digit.
        return matchesPin(R.id.wheel_pin1, one) && matchesPin(R.id.wheel_pin2, two)
                && matchesPin(R.id.wheel_pin3, three) && matchesPin(R.id.wheel_pin4, four);
    }

    private boolean matchesPin(int id, int pin) {
        return findWheel(id).getCurrentItem() == pin;
    }

}
