/*
 * Shows a full-screen dialog with four cyclic digit wheels for picking a new four-digit PIN, and
 * saves the digits to default shared preferences when Done is tapped. Wheel movement reaches the
 * PIN fields through two shared listeners. The change listener updates a digit only while no
 * scroll is in progress, and the scroll listener updates it once a scroll finishes. Both go
 * through updateStatus, which also refreshes the displayed PIN. The Random button scrolls every
 * wheel by a random offset, and the dismiss listener passed in runs when Done closes the dialog.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.Utils.Themer;
import com.Pridanor.Private.Secret.Diary.views.GlitterTextView;
import com.Pridanor.Private.Secret.Diary.views.ArrayWheelAdapter;
import com.Pridanor.Private.Secret.Diary.views.WheelChangeListener;
import com.Pridanor.Private.Secret.Diary.views.WheelScrollListener;
import com.Pridanor.Private.Secret.Diary.views.WheelView;

public class ChangePinWheelDialog extends Dialog {

    private final Context context;
    /**
     * True between onScrollingStarted and onScrollingFinished, so the change listener skips the
     * in-between positions that a scroll passes through.
     */
    private boolean wheelScrolled;
    private GlitterTextView EnteredPin;
    /**
     * Selected digits; each keeps Java's default 0 until updateStatus runs for its wheel, so Done
     * saves 0 for any wheel that was never updated.
     */
    private int PIN_1, PIN_2, PIN_3, PIN_4;
    private Button Done_btn, Gen_Btn;
    private SharedPreferences.Editor editor;

    public ChangePinWheelDialog(final Context context, DialogInterface.OnDismissListener onDismissListener) {
        super(context, Themer.getInstance().getTheme());
        setOnDismissListener(onDismissListener);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.changepin_dialog);
        // Set after setContentView so the themed dialog window fills the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Themer.getInstance().setBackgroundColor(findViewById(R.id.rootview));


        initviews();

        Done_btn.setOnClickListener(view -> {

            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Each digit goes under its own integer key; apply() writes asynchronously, so the
            // toast and the dismiss do not wait for the disk write.
            editor.putInt("76", PIN_1);
            editor.putInt("43", PIN_2);
            editor.putInt("32", PIN_3);
            editor.putInt("56", PIN_4);
            editor.apply();
            Toast.makeText(context, R.string.pin_changed, Toast.LENGTH_SHORT).show();
            ChangePinWheelDialog.this.dismiss();

        });

        // Only starts the scrolls; the new digits reach the fields through the listeners, not from
        // this handler.
        Gen_Btn.setOnClickListener(view -> {
            mixWheel(R.id.wheel_pin1);
            mixWheel(R.id.wheel_pin2);
            mixWheel(R.id.wheel_pin3);
            mixWheel(R.id.wheel_pin4);
        });

    }


    // Scrolling listener
    private final WheelScrollListener scrolledListener = new WheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }

        // Reads the resting position once the scroll settles, which is the update the change
        // listener skipped while wheelScrolled was true.
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateStatus(wheel);
        }
    };

    // Changing listener
    private final WheelChangeListener changedListener = new WheelChangeListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
                updateStatus(wheel);
            }
        }
    };


    private void initviews() {
        EnteredPin = findViewById(R.id.password_choosen);
        Done_btn = findViewById(R.id.changepin_done);
        Gen_Btn = findViewById(R.id.changepin_Random);
        initWheel(R.id.wheel_pin1);
        initWheel(R.id.wheel_pin2);
        initWheel(R.id.wheel_pin3);
        initWheel(R.id.wheel_pin4);
    }

    /**
     * Initializes wheel
     *
     * @param id the wheel widget Id
     */
    private void initWheel(int id) {
        WheelView wheel = getWheel(id);
        // The adapter is built with bounds 0 and 9; updateStatus stores the current item index as
        // the digit, not the shown label.
        wheel.setViewAdapter(new ArrayWheelAdapter(context, 0, 9));
        wheel.setCurrentItem((int) (Math.random() * 10));
        // The same two listener objects serve all four wheels; updateStatus tells the wheels apart
        // by view id.
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(true);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
        wheel.setCurrentItem(0);
    }

    /**
     * Returns wheel by Id
     *
     * @param id the wheel Id
     * @return the wheel with passed Id
     */
    private WheelView getWheel(int id) {
        return (WheelView) findViewById(id);
    }

    /**
     * Updates status
     */
    private void updateStatus(WheelView wheel) {

        // Only the field for the wheel that moved changes; the other three keep their last values.
        switch (wheel.getId()) {
            case R.id.wheel_pin1:
                PIN_1 = wheel.getCurrentItem();
                break;
            case R.id.wheel_pin2:
                PIN_2 = wheel.getCurrentItem();
                break;
            case R.id.wheel_pin3:
                PIN_3 = wheel.getCurrentItem();
                break;
            case R.id.wheel_pin4:
                PIN_4 = wheel.getCurrentItem();
                break;
        }
        // Rebuilds the whole display from all four fields, e.g. digits 3, 0, 7, 1 show as
        // "3,0,7,1".
        EnteredPin.setText(PIN_1 + "," + PIN_2 + "," + PIN_3 + "," + PIN_4);

    }


    private void mixWheel(int id) {
        // (int)(50 * random) ranges from 0 to 49, so the offset ranges from -25 to 24, with a
        // duration argument of 2000; e.g. random 0.9 gives 45 - 25 = 20.
        getWheel(id).scroll((int) (50 * Math.random()) - 25, 2000);
    }

}
