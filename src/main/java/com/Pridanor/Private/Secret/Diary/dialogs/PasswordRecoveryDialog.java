/*
 * Builds an alert whose message, title and two buttons are all set in the constructor, so a caller
 * only needs to show it.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class PasswordRecoveryDialog extends AlertDialog{

	public PasswordRecoveryDialog(final Context context) {
		
		super(context);
		showRecoveryInfo(context);
		
	}
	private void showRecoveryInfo(final Context context){
		
		String message="Oh! Did you forgot password of your diary?"
								+"\nNo worry Dear, we have solution for the same!"
								+" We will break our Encrypted password Easily." +
								" just get our Password Recovery App From Play-store."
								+" As soon you will download app, we will start Password Breaking Process. :)\n\nGood day.";
		setMessage(message);
		setTitle("Password Recovery!");
		// Get App opens a store listing whose package id is this app's package name with Recovery
		// appended. The market: link is tried first and the web link is used if that throws; a
		// failure of the web link is not caught.
		setButton(BUTTON_POSITIVE, "Get App", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// fall back to the web store when no market app handles the link
				try{
					 context.startActivity(new Intent(Intent.ACTION_VIEW,
		                     Uri.parse("market://details?id="+context.getPackageName()+"Recovery")));
				}catch(Exception e){
					 context.startActivity(new Intent(Intent.ACTION_VIEW,
		                     Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName()+"Recovery")));
				}

			}
		});
		// A null listener makes Cancel simply close the alert.
		setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
		
	}

}
