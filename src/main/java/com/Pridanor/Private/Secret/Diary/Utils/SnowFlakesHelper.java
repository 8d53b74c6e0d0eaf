/*
 * Controls the SnowFlakesLayout in an activity's view. The constructor reads the "snow" flag from
 * the default shared preferences, treating a missing flag as true, then either initialises and
 * starts the layout or hides it. onStart and onStop resume or halt the animation, and both do
 * nothing when no layout was found.
 */
package com.Pridanor.Private.Secret.Diary.Utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.views.SnowFlakesLayout;

public class SnowFlakesHelper {

    //This Class is Performing Snowfall Task.....
    private SnowFlakesLayout snowFlakesLayout;

    /**
     * Must run after the activity's content view is set; before that findViewById returns null,
     * and every method of this helper then does nothing.
     */
    public SnowFlakesHelper(Activity activity) {

        //This is for check if user wants to enable SnowFalls or Not....
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (sharedPreferences.getBoolean("snow", true)){
            snowFlakesLayout = (SnowFlakesLayout) activity.findViewById(R.id.snowFlakesLayout);
            if (snowFlakesLayout != null) {
                snowFlakesLayout.init();
                snowFlakesLayout.setEnableRandomCurving(
                        //turn off the SWING motions of SNOWFALL if the chosen theme is Blue.....
                        (Themer.getInstance().getTheme() != R.style.AppThemeBlue)
                );
                snowFlakesLayout.startSnowing();
            }
        }else{
            snowFlakesLayout = (SnowFlakesLayout) activity.findViewById(R.id.snowFlakesLayout);
            if (snowFlakesLayout != null) {
                snowFlakesLayout.setVisibility(View.GONE);
            }
        }
    }

    public void onStart(){
        // The isShowing checks keep a repeated onStart from starting the layout twice and a
        // repeated onStop from stopping it twice.
        if(snowFlakesLayout != null && !snowFlakesLayout.isShowing()) {
            snowFlakesLayout.startSnowing();
        }
    }

    public void onStop(){
        if(snowFlakesLayout != null && snowFlakesLayout.isShowing()) {
            snowFlakesLayout.stopSnowing();
        }
    }
}
