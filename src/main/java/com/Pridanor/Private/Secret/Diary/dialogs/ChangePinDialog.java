/*
 * Lets the user pick a four-digit PIN on four cyclic 0–9 wheels and saves it. Each wheel reports
 * its settled digit through the shared scroll and change listeners into updateSelectedDigit, which
 * copies the digit into the matching pin field and shows all four digits in the text view. The
 * Done button writes the four fields to the default shared preferences. When the host is
 * MainActivity, it then restarts that activity and sets the lock type before the dialog closes.
 * The Random button spins each wheel by a random offset, and the same listener path records the
 * new digits.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.activites.MainActivity;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.ArrayWheelAdapter;
import com.Pridanor.Private.Secret.Diary.views.GlitterTextView;
import com.Pridanor.Private.Secret.Diary.views.WheelChangeListener;
import com.Pridanor.Private.Secret.Diary.views.WheelScrollListener;
import com.Pridanor.Private.Secret.Diary.views.WheelView;

public class ChangePinDialog extends Dialog{


    private GlitterTextView passwordText;
    private Button doneButton;
    private Button randomButton;
    /**
     * Each field holds the digit for one wheel and is written only by updateSelectedDigit. A wheel
     * the user never moves leaves its field at the int default 0, which matches the item each
     * wheel ends on in setupWheel.
     */
    private int pin1;
    private int pin2;
    private int pin3;
    private int pin4;
    /**
     * True while any wheel is being scrolled. Change events fired mid-scroll are ignored, and the
     * digit is read once the scroll ends.
     */
    private boolean scrolling;
    /**
     * Assigned in the Done handler and used again by finishWithPin, so finishWithPin must only run
     * after that handler has set it.
     */
    private SharedPreferences.Editor editor;
    private final Context context;

    public ChangePinDialog(Context context) {
        super(context, ThemeManager.getInstance().getAppTheme());
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.changepin_dialog);
        // Stretches the dialog window to fill the screen in both directions instead of wrapping
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ThemeManager.getInstance().applyBackground(findViewById(R.id.rootview));
        bindViews();
        setupListeners();
    }

    private void bindViews() {
        passwordText = (GlitterTextView) findViewById(R.id.password_choosen);
        doneButton =  (Button) findViewById(R.id.changepin_done);
        randomButton = (Button) findViewById(R.id.changepin_Random);
        setupWheel(R.id.wheel_pin1);
        setupWheel(R.id.wheel_pin2);
        setupWheel(R.id.wheel_pin3);
        setupWheel(R.id.wheel_pin4);
    }

    private void setupWheel(int id) {
        final WheelView wheel = findWheel(id);
        // Items 0 to 9, so getCurrentItem returns the digit itself.
        wheel.setViewAdapter(new ArrayWheelAdapter(context, 0, 9));
        wheel.setCurrentItem((int) (Math.random() * 10));
        wheel.addChangingListener(wheelChangeListener);
        wheel.addScrollingListener(wheelScrollListener);
        // Cyclic, so scrolling past 9 wraps to 0, and any scroll offset, including the random ones
        // below, lands on a valid digit.
        wheel.setCyclic(true);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
        wheel.setCurrentItem(0);
    }

    private WheelView findWheel(int id) {
        return (WheelView) findViewById(id);
    }

    private void updateSelectedDigit(WheelView wheel) {

        // Routes the wheel's current item to that wheel's field by view id. The text is rebuilt
        // from all four fields on every call.
        switch(wheel.getId()){
            case R.id.wheel_pin1:
                pin1 = wheel.getCurrentItem();
                break;
            case R.id.wheel_pin2:
                pin2 = wheel.getCurrentItem();
                break;
            case R.id.wheel_pin3:
                pin3 = wheel.getCurrentItem();
                break;
            case R.id.wheel_pin4:
                pin4 = wheel.getCurrentItem();
                break;
        }

        passwordText.setText(pin1 + "," + pin2+ ","+pin3+","+pin4);
    }

    private final WheelScrollListener wheelScrollListener = new WheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            scrolling = true;
        }

        // Records the digit once the wheel comes to rest, covering changes that onChanged skipped
        // while scrolling was true.
        @Override
        public void onScrollingFinished(WheelView wheel) {
            scrolling = false;
            updateSelectedDigit(wheel);
        }
    };

    /**
     * Handles changes that happen without a scroll. During a scroll, the scroll-finished callback
     * records the final value instead.
     */
    private final WheelChangeListener wheelChangeListener = new WheelChangeListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!scrolling) {
                updateSelectedDigit(wheel);
            }
        }
    };

    private void setupListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putInt("76", pin1);
                editor.putInt("43", pin2);
                editor.putInt("32", pin3);
                editor.putInt("56", pin4);
                // Saves the four digits under four separate integer keys. PinLockDialog writes the
                // same keys, so both dialogs set the same stored PIN.
                editor.apply();
                Toast.makeText(context, R.string.pin_changed, Toast.LENGTH_SHORT)
                        .show();
                finishWithPin();
            }
        });

        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomizeWheel(R.id.wheel_pin1);
                randomizeWheel(R.id.wheel_pin2);
                randomizeWheel(R.id.wheel_pin3);
                randomizeWheel(R.id.wheel_pin4);
            }
        });
    }

    private void randomizeWheel(int id) {
        WheelView wheel = findWheel(id);
        // Picks a whole offset from -25 to 24 items. For example, Math.random() of 0.3 gives 15 -
        // 25 = -10, scrolling ten items backwards over 2000 ms.
        int itemsToScroll = (int) (Math.random() * 50) - 25;
        wheel.scroll(itemsToScroll, 2000);
    }

    private void finishWithPin() {
        // Only a MainActivity host is finished, relaunched and given the lock flags. In any other
        // context the dialog just dismisses, and the PIN saved by the Done handler stays stored.
        if(context instanceof MainActivity) {
            ((MainActivity) context).finish();
            context.startActivity(new Intent(context, MainActivity.class));
            // Uses the editor from the Done handler, whose digits were already applied. This
            // second apply adds the "ff" flag and sets locktype to "1".
            editor.putBoolean("ff", false).putString("locktype", "1").apply();
        }
        dismiss();
    }

}
