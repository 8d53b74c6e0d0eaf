/*
 * Lets a user who forgot the password unlock the app by answering the security question saved
 * earlier. The question is looked up in the SecurityQuestions array by the stored index
 * "ques_ques". The typed answer is checked against "ques_ans", and SecurityQuestionDialog writes
 * both keys.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.activites.WelcomeActivity;

public class ForgotPasswordDialog extends AlertDialog {

    public ForgotPasswordDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // If no index was stored, the default 0 shows the first question in the array.
        setMessage("Seems You have Forgot your Password. Please Answer the below Question to Open the App.\n\nQ:" + context.getResources().getStringArray(R.array.SecurityQuestions)[preferences.getInt("ques_ques", 0)]);
        setTitle("Forgot Password!");
        EditText editText = new EditText(context);
        editText.setHint("Your Answer!");
        setView(editText);
        setButton(DialogInterface.BUTTON_POSITIVE, "Unlock", (dialogInterface, i) -> {
            try {
                String text = editText.getText().toString();
                // The comparison ignores case, so "Paris" matches a saved "paris". Leading and
                // trailing spaces are not trimmed, so they must match too.
                if (text.equalsIgnoreCase(preferences.getString("ques_ans", ""))) {
                    context.startActivity(new Intent(context, WelcomeActivity.class));
                    Toast.makeText(context, "Please Change your password from settings.", Toast.LENGTH_LONG).show();
                    // Finishing the hosting activity takes it off the back stack once
                    // WelcomeActivity is open. A context that is not an Activity skips this step.
                    if (context instanceof Activity)
                        ((Activity) context).finish();
                } else {
                    Toast.makeText(context, "Wrong Answer!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        });
    }
}
