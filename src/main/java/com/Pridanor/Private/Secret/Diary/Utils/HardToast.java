/*
 * Shows a message in a dialog that stays until dismissed, with an "Ok" button that only closes it
 * and an optional extra button that calls back.
 */
package com.Pridanor.Private.Secret.Diary.Utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

public class HardToast {

    public static void makeText(Activity context, String tosend){
        makeText(context, tosend, null, null);
    }

    public static void makeText(@NonNull Activity context, @NonNull String tosend, @Nullable String buttonText, @Nullable HardToastListener hardToastListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(tosend)
                .setPositiveButton("Ok",null);

        // The extra button appears only when both text and listener are given; it dismisses the
        // dialog before calling the listener.
        if(hardToastListener!=null && buttonText!=null)
            builder.setNeutralButton(buttonText, (dialog, which) -> {
                dialog.dismiss();
                hardToastListener.onButtonPressed();
                    }
            );

        builder.show();
    }

    public interface HardToastListener{
        public void onButtonPressed();
    }
}
