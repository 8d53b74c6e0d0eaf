/*
 * Shows a list of eight theme buttons and saves the chosen theme name under which_theme in the
 * default shared preferences, together with theme_choosen set to true. It then dismisses itself so
 * that the caller's OnDismissListener can react. Each button is half the screen tall, using a
 * height measured once in the constructor. The list scrolls by itself after a short delay until
 * the user touches it.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

public class ThemeChooserDialog extends Dialog implements View.OnClickListener{

    /**
     * Half of the display height in pixels, used as each button's height and to scale the length
     * of the automatic scroll.
     */
    private final int halfHeight;

    /**
     * listener is installed as the dismiss listener, which onClick triggers after it stores the
     * choice.
     */
    public ThemeChooserDialog(Context context,OnDismissListener listener,boolean mustChoose
    ) {
        super(context, ThemeManager.getInstance().getAppTheme());

        setOnDismissListener(listener);

        setContentView(R.layout.dialog_theme_chooser);

        // Worked example: on a display 1920 pixels tall, halfHeight is 960.
        final Display display = getWindow().getWindowManager().getDefaultDisplay();
        final Point screenSize = new Point();
        display.getSize(screenSize);

        halfHeight = screenSize.y/2;

        // Each of the eight buttons gets the same click handler, and onClick tells them apart by
        // view id.
        styleThemeButton(findViewById(R.id.theme_chooser_brown));
        styleThemeButton(findViewById(R.id.theme_chooser_green));
        styleThemeButton(findViewById(R.id.theme_chooser_yellow));
        styleThemeButton(findViewById(R.id.theme_chooser_blue));
        styleThemeButton(findViewById(R.id.theme_chooser_pink));
        styleThemeButton(findViewById(R.id.theme_chooser_purple));
        styleThemeButton(findViewById(R.id.theme_chooser_red));
        styleThemeButton(findViewById(R.id.theme_chooser_dark));


        // With mustChoose true, back and outside taps cannot cancel; a cancel that still
        // happens ends the process through System.exit(0).
        if (mustChoose) {

            setCancelable(false);

            setCanceledOnTouchOutside(false);

            setOnCancelListener(
                    new OnCancelListener(){

                        @Override
                        public void onCancel(DialogInterface dialog) {

                            System.exit(0);

                        }
                    });
        }
        final ScrollView scrollView = (ScrollView)findViewById(R.id.theme_chooser_scroll);
        // scroll through the themes automatically until the user touches the list
        try {
            // The target is eight half-heights, the combined height of the eight buttons without
            // their margins: with halfHeight at 960 that is 7680 pixels, covered over 5 seconds.
            final ObjectAnimator objectAnimator = ObjectAnimator.ofInt(scrollView,
                    "scrollY", halfHeight * 8);
            objectAnimator.setDuration(5000);

            // new Handler() binds to the Looper of the thread building the dialog, so the dialog
            // must be constructed on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    objectAnimator.start();
                }
            }, 250);


            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch event, a move included, cancels the animation. Returning false
                    // lets the ScrollView still handle the touch, so manual scrolling keeps
                    // working.
                    objectAnimator.cancel();
                    return false;
                }
            });
        }catch (Exception e){}

        Toast.makeText(getContext(),"Choose A theme",Toast.LENGTH_LONG ).show();
    }

    /**
     * The width and other params from the inflated layout are kept and the height is replaced by
     * halfHeight. The margins are 10 raw pixels, not dp.
     */
    private void styleThemeButton(final View view){
        view.setOnClickListener(this);
        final ViewGroup.LayoutParams buttonsParams = view.getLayoutParams();
        buttonsParams.height = halfHeight;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonsParams);
        layoutParams.setMargins(10, 10, 10, 10);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {

        // Although default is written first, it is taken only for ids that no case matches, so an
        // unknown id saves pink.
        switch (v.getId()){
            default:
                // commit writes synchronously, so the theme name is stored before dismiss runs the
                // listener. The flag below uses apply, which writes to disk later but shows the
                // new value to in-memory reads at once.
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().
                        putString("which_theme", "pink").commit();
                break;
            case R.id.theme_chooser_brown:
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().
                        putString("which_theme", "brown").commit();
                break;
            case R.id.theme_chooser_blue:
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().
                        putString("which_theme", "blue").commit();
                break;
            case R.id.theme_chooser_green:
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().
                        putString("which_theme", "green").commit();
                break;
            case R.id.theme_chooser_red:
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().
                        putString("which_theme", "red").commit();
                break;
            case R.id.theme_chooser_yellow:
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().
                        putString("which_theme", "yellow").commit();
                break;
            case R.id.theme_chooser_purple:
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().
                        putString("which_theme", "purple").commit();
                break;
            case R.id.theme_chooser_dark:
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().
                        putString("which_theme", "dark").commit();
                break;
        }
        PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().
                putBoolean("theme_choosen", true).apply();
        dismiss();
    }


}
