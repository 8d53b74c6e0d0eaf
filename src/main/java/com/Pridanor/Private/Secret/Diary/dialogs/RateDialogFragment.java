/*
 * Shows a rating prompt as a dialog fragment whose texts, color, mode and listeners all come from
 * static fields of AppRater. Moving the rating bar turns off the monitor preference, reports the
 * result to AppRater.ratingListener and closes the dialog. The skip button either turns monitoring
 * off or counts one more skip in s_count, depending on AppRater.mode. Each callback swallows any
 * Exception or Error, so a failure leaves the dialog as it was instead of crashing.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.theme.Logger;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

public class RateDialogFragment extends DialogFragment implements View.OnClickListener,RatingBar.OnRatingBarChangeListener {

    private TextView promptView;
    private RatingBar ratingBar;
    private Button skipButton;

    /**
     * If the default dialog cannot be set up, a plain Dialog is used instead, which keeps its
     * title and stays cancelable.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog;
        try {
            dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception | Error e) {
            dialog = new Dialog(getActivity());
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {

        try {
            if (v.getId() == R.id.btn_skipRating) {

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();

                switch(AppRater.mode) {

                    case NEVER_RETRY:

                        editor.putBoolean("monitor", false).apply();

                        break;
                    default:
                        // The count goes up from the stored value, so two skips take s_count from
                        // 0 to 2.
                        editor.putInt("s_count", AppRater.prefs.getInt("s_count",
                                0) + 1).apply();
                        break;
                }
                // The reminder listener may be null; it is told before the dialog is dismissed.
                if(AppRater.reminderListener!=null) AppRater.reminderListener.onRatingDismissed();
                dismiss();
            }
        } catch (Exception | Error e){}
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        try {
            AppRater.prefs.edit().putBoolean("monitor", false).apply();

            if (AppRater.ratingListener != null) {
                // retryCount is the threshold: with it at 3, a rating of 3.5 counts as rate and a
                // rating of 3 counts as dismiss.
                if (rating > AppRater.retryCount) AppRater.ratingListener.onRateClicked();
                else AppRater.ratingListener.onDismissClicked();
            } else Logger.log("No assigned OnRateListener found. Ignoring..");

            dismiss();
        } catch (Exception | Error ignored) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        try{
               // Inflating through a ContextThemeWrapper applies the app theme to the layout
               // whatever the host activity's theme is. If any of this fails, an empty View is
               // returned and the dialog shows nothing.
               view = inflater.cloneInContext(
                        new ContextThemeWrapper(getActivity(),
                                ThemeManager.getInstance().getAppTheme()))
                        .inflate(R.layout.fragment_rate_dialog, container, false);

                promptView = (TextView) view.findViewById(R.id.tv_ratePrompt);
                promptView.setText(AppRater.titleText);

                ratingBar = (RatingBar) view.findViewById(R.id.rb_ratingBar);
                ratingBar.setOnRatingBarChangeListener(this);

                skipButton = (Button) view.findViewById(R.id.btn_skipRating);
                skipButton.setText(AppRater.cancelText);
                skipButton.setOnClickListener(this);}
        catch (Exception | Error e){return new View(getActivity()); }

        // Tinting sits in its own try so that a failure to color the bar still returns the
        // inflated view.
        try {
            ratingBar.getProgressDrawable().setColorFilter(
                    AppRater.accentColor, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception | Error ignored) {}

        return view;
    }
}
