/*
 * Collects a four-digit PIN from ten digit buttons and saves it. Each tap appends a digit to
 * pinBuilder and fills the next of four indicator circles. The fourth tap schedules a task 250 ms
 * later that saves each digit as an int under the same four keys ChangePinDialog uses, shows a
 * toast, calls finishWithPin, and resets the count, buffer and circles. When hosted by
 * MainActivity, finishWithPin restarts that activity and sets the lock type before dismissing.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.activites.MainActivity;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

public class PinLockDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Digits typed so far, as characters. A fresh builder replaces it after each save.
     */
    private StringBuilder pinBuilder;
    /**
     * Taps since the last save, which decide which circle gets filled.
     */
    private int digitCount = 0;
    private ImageView circle1;
    private ImageView circle2;
    private ImageView circle3;
    private ImageView circle4;

    public PinLockDialog(Context context) {
        super(context, ThemeManager.getInstance().getAppTheme());
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setContentView(R.layout.activity_pin_lock);
        ThemeManager.getInstance().applyBackground(findViewById(R.id.pin_dialog_main));
        bindViews();
    }

    private void bindViews() {
        circle1 = (ImageView) findViewById(R.id.img_small_circle_1);
        circle2 = (ImageView) findViewById(R.id.img_small_circle_2);
        circle3 = (ImageView) findViewById(R.id.img_small_circle_3);
        circle4 = (ImageView) findViewById(R.id.img_small_circle_4);
        findViewById(R.id.img_big_circle_0).setOnClickListener(this);
        findViewById(R.id.img_big_circle_1).setOnClickListener(this);
        findViewById(R.id.img_big_circle_2).setOnClickListener(this);
        findViewById(R.id.img_big_circle_3).setOnClickListener(this);
        findViewById(R.id.img_big_circle_4).setOnClickListener(this);
        findViewById(R.id.img_big_circle_5).setOnClickListener(this);
        findViewById(R.id.img_big_circle_6).setOnClickListener(this);
        findViewById(R.id.img_big_circle_7).setOnClickListener(this);
        findViewById(R.id.img_big_circle_8).setOnClickListener(this);
        findViewById(R.id.img_big_circle_9).setOnClickListener(this);
        // Created here so onClick can append from the first tap.
        pinBuilder = new StringBuilder();
    }

    @Override
    public void onClick(View v) {
        // The dialog is the single click listener for all ten digit views, and each view maps to
        // its own character.
        switch (v.getId()) {
            case R.id.img_big_circle_0:
                pinBuilder.append("0");
                break;
            case R.id.img_big_circle_1:
                pinBuilder.append("1");
                break;
            case R.id.img_big_circle_2:
                pinBuilder.append("2");
                break;
            case R.id.img_big_circle_3:
                pinBuilder.append("3");
                break;
            case R.id.img_big_circle_4:
                pinBuilder.append("4");
                break;
            case R.id.img_big_circle_5:
                pinBuilder.append("5");
                break;
            case R.id.img_big_circle_6:
                pinBuilder.append("6");
                break;
            case R.id.img_big_circle_7:
                pinBuilder.append("7");
                break;
            case R.id.img_big_circle_8:
                pinBuilder.append("8");
                break;
            case R.id.img_big_circle_9:
                pinBuilder.append("9");
                break;
        }

        // The tap is counted after its digit is appended.
        onDigitEntered();
    }

    private void onDigitEntered() {
        digitCount++;
        // Fills circles 1 to 4 in order, one per tap.
        if(digitCount == 1){
            circle1.setBackgroundResource(R.drawable.small_circle_filled);
        } else if(digitCount == 2){
            circle2.setBackgroundResource(R.drawable.small_circle_filled);
        } else if(digitCount == 3){
            circle3.setBackgroundResource(R.drawable.small_circle_filled);
        } else if(digitCount == 4){
            circle4.setBackgroundResource(R.drawable.small_circle_filled);
            // The fourth filled circle stays visible during the 250 ms delay. Taps in that window
            // still append, and they push the count past 4, which matches no branch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final String pin = pinBuilder.toString();
                    // Only the first four characters are parsed, each as a single digit. For
                    // example, "5381" stores 5, 3, 8 and 1. Extra characters from taps during the
                    // delay are dropped by the reset below.
                    prefs.edit()
                            .putInt("76", Integer.valueOf(pin.substring(0, 1)))
                            .putInt("43", Integer.valueOf(pin.substring(1, 2)))
                            .putInt("32", Integer.valueOf(pin.substring(2, 3)))
                            .putInt("56", Integer.valueOf(pin.substring(3, 4)))
                            .apply();


                    Toast.makeText(context, R.string.pin_set, Toast.LENGTH_SHORT).show();

                    finishWithPin();
                    // Resets after finishWithPin so the circles and buffer start empty if the
                    // dialog is shown again.
                    digitCount = 0;
                    pinBuilder = new StringBuilder();
                    circle1.setBackgroundResource(R.drawable.small_circle);
                    circle2.setBackgroundResource(R.drawable.small_circle);
                    circle3.setBackgroundResource(R.drawable.small_circle);
                    circle4.setBackgroundResource(R.drawable.small_circle);
                }
            }, 250);

        }
    }

    private void finishWithPin() {
        if(context instanceof MainActivity) {
            ((MainActivity) context).finish();
            context.startActivity(new Intent(context, MainActivity.class));
            // Sets locktype to "2" and the "ff" flag. In any other host, only the dismiss happens.
            prefs.edit().putBoolean("ff", false).putString("locktype", "2").apply();
        }
        dismiss();
    }
}
