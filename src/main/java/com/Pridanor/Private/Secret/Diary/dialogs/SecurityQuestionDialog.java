/*
 * Collects a security question and answer, saves them with the chosen lock type, then opens
 * MainActivity. The index of the tapped list item is kept in selectedPos and stored as
 * "ques_ques". ForgotPasswordDialog later uses that index to show the question and uses "ques_ans"
 * to check the answer.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.Utils.Themer;
import com.Pridanor.Private.Secret.Diary.activites.MainActivity;

public class SecurityQuestionDialog extends Dialog {

    /**
     * Stays 0 if no list item is tapped, so the first question is saved by default.
     */
    private int selectedPos = 0;

    public SecurityQuestionDialog(@NonNull Context context, SharedPreferences sharedPreferences, String lockTypeKey) {
        super(context, Themer.getInstance().getTheme());
        setContentView(R.layout.activity_security);
        TextView question_text = findViewById(R.id.questionText);
        ((ListView) findViewById(R.id.questionsSpinner)).setOnItemClickListener((parent, view, i, id) -> {
            selectedPos = i;
            // The label only mirrors the tapped item's text; only the index is saved.
            question_text.setText(((TextView) view).getText().toString());
        });
        EditText editText = findViewById(R.id.answer);
        findViewById(R.id.submit).setOnClickListener(view -> {
            String answer = editText.getText().toString();
            // An empty answer is refused with an inline error and nothing is saved.
            if (answer.isEmpty()) {
                editText.setError("Answer Cannot be Empty!");
            } else {
                // All keys go into one editor, so they are applied together.
                sharedPreferences.edit().putBoolean("ff", false).putString("locktype", lockTypeKey).putInt("ques_ques", selectedPos).putString("ques_ans", answer).apply();
                context.startActivity(new Intent(context, MainActivity.class));
                // Only a MainActivity host is finished; any other context stays on the back stack.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).finish();
                }
                dismiss();
            }
        });
    }
}
