/*
 * Shows a rating prompt that cannot be cancelled; its text, theme, threshold and callbacks all
 * come from static members of AppRater and Themer. Picking a star rating stops monitoring and
 * reports either a rate or a dismiss to AppRater.ratingListener. Tapping skip records the skip
 * according to AppRater.mode and notifies AppRater.reminderListener. Every callback catches both
 * Exception and Error. A failure during a callback leaves the dialog as it is, and a failure
 * during creation falls back to a plain Dialog or an empty View.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.Pridanor.Private.Secret.Diary.Utils.Logs;
import com.Pridanor.Private.Secret.Diary.Utils.Themer;

public class RateDialog extends DialogFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private RatingBar mRbRatingBar;
    private Button mBtnSkipRate;
    private TextView mTvRatePrompt;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // A window feature must be requested before content is set, so the title is removed
            // here, before the view from onCreateView is attached.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            // Both the dialog and the fragment are made non-cancelable, so only the skip button or
            // a rating closes it.
            setCancelable(false);
            return dialog;
        } catch (Exception | Error e) {
            return new Dialog(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_skipRating) {
                // Skip state is written to the "apprater" preferences file.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
                switch (AppRater.mode) {
                    // NEVER_RETRY stores monitor=false; every other mode increments s_count
                    // instead.
                    case NEVER_RETRY: {
                        editor.putBoolean("monitor", false).apply();
                        break;
                    }
                    default: {
                        // The count is read from AppRater.prefs and written back plus one, so a
                        // stored 2 becomes 3 and a missing value becomes 1.
                        editor.putInt("s_count", AppRater.prefs.getInt("s_count", 0) + 1).apply();
                        break;
                    }
                }
                if (AppRater.reminderListener != null)
                    AppRater.reminderListener.onRatingDismissed();
                dismiss();
            }
        } catch (Exception | Error e) {
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        try {
            // Any change turns monitoring off before the listener is told, including a rating set
            // from code where fromUser is false.
            AppRater.prefs.edit().putBoolean("monitor", false).apply();
            if (AppRater.ratingListener != null) {
                // Ratings strictly above retryCount count as a rate action. For example, with
                // retryCount 3, 4 stars calls onRateClicked and 3 stars calls onDismissClicked.
                if (rating > AppRater.retryCount) {
                    AppRater.ratingListener.onRateClicked();
                } else {
                    AppRater.ratingListener.onDismissClicked();
                }
            } else {
                Logs.d("No assigned OnRateListener found. Ignoring..");
            }
            dismiss();
        } catch (Exception | Error e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Cloning the inflater with a ContextThemeWrapper applies the Themer theme to this
            // layout without changing the activity's own theme.
            inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), Themer.getInstance().getTheme()));
            View view = inflater.inflate(R.layout.fragment_rate_dialog, container, false);
            mTvRatePrompt = view.findViewById(R.id.tv_ratePrompt);
            mTvRatePrompt.setText(AppRater.titleText);
            mRbRatingBar = view.findViewById(R.id.rb_ratingBar);
            mRbRatingBar.setOnRatingBarChangeListener(this);
            mBtnSkipRate = view.findViewById(R.id.btn_skipRating);
            mBtnSkipRate.setText(AppRater.cancelText);
            mBtnSkipRate.setOnClickListener(this);
            return view;
        } catch (Exception | Error e) {
            return new View(getActivity());
        }
    }
}
