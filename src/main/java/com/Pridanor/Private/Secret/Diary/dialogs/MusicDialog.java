/*
 * Shows a dialog for a note's background song, built on two static fields of AddNoteActivity:
 * musicPath, where an empty string means no song, and mediaPlayer. Choosing a song hands off to
 * AddNoteActivity through startActivityForResult with request code 22 and closes the dialog, so
 * the chosen path is not written here. Play creates a fresh looping player from musicPath and stop
 * only stops it. Remove clears the path and releases the player. bindViews runs after
 * setContentView and before the listeners are attached, because those listeners use the fields it
 * fills.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.activites.AddNoteActivity;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.GlitterTextView;

import java.io.File;

public class MusicDialog extends Dialog {

	private GlitterTextView selectedSongView;
	private Button selectSongButton,playPauseButton,removeSongButton;

	/**
	 * context must be an AddNoteActivity, because the select button casts it to start the picker.
	 */
	public MusicDialog(final Context context) {
		super(context,ThemeManager.getInstance().getAppTheme());
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		bindViews();

		// musicPath must not be null here, since equals is called on it; only the file name part
		// of the path is shown.
		if(AddNoteActivity.musicPath.equals(""))
		    selectedSongView.setText(context.getString(R.string.selected_song)+" - "+context.getString(R.string.none));
		else
		    selectedSongView.setText(context.getString(R.string.selected_song)+" - "+new File(AddNoteActivity.musicPath).getName());

		selectSongButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent= new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

				// ACTION_PICK on the external audio collection is tried first. If no activity can
				// take it, the same intent is retried as ACTION_GET_CONTENT for any audio type,
				// and a failure of that second try is not caught.
				try {
					((AddNoteActivity) context).startActivityForResult(intent, 22);
				}catch (Exception e){
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("audio/*");
					((AddNoteActivity) context).startActivityForResult(intent, 22);
				}


				// The result for request code 22 goes to AddNoteActivity's onActivityResult, not
				// to this dialog, so the dialog can close at once.
				dismiss();
			}
		});

		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The play or stop state is kept only in the button label, and any text other than
				// exactly PLAY takes the stop branch.
				if(playPauseButton.getText().toString().equals("PLAY")) {
				// play music or stop it
					if(AddNoteActivity.musicPath.equals("")){
						Toast.makeText(getContext(),R.string.no_song_selected,Toast.LENGTH_SHORT).show();
					}
					else{

						// A new player is created on every PLAY press and stored in the static
						// field; the one it replaces is released.
						if (AddNoteActivity.mediaPlayer != null)
							AddNoteActivity.mediaPlayer.release();
						AddNoteActivity.mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(AddNoteActivity.musicPath));
						// create returns null when the song cannot be opened.
						if (AddNoteActivity.mediaPlayer == null) {
							Toast.makeText(getContext(),R.string.unable_to_play,Toast.LENGTH_SHORT).show();
							return;
						}

                        // With looping on, the song repeats until stop or remove is pressed.
                        AddNoteActivity.mediaPlayer.setLooping(true);
                            try {
                                if (!AddNoteActivity.mediaPlayer.isPlaying()) {
                                    AddNoteActivity.mediaPlayer.start();
                                    playPauseButton.setText(R.string.stop);
                                }
                            }
                            catch (Exception e){e.printStackTrace(); Toast.makeText(getContext(),R.string.unable_to_play,Toast.LENGTH_SHORT).show();}

                            AddNoteActivity.mediaPlayer.start();
					}

				} else {
					// Stop leaves the player allocated; the next PLAY press releases it before
					// creating a new one.
					if (AddNoteActivity.mediaPlayer != null && AddNoteActivity.mediaPlayer.isPlaying()) {
						AddNoteActivity.mediaPlayer.stop();
						playPauseButton.setText(R.string.play);
					}
				}

			}
		});

		removeSongButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// remove currently selected song and mediaPlayer
				AddNoteActivity.musicPath = "";
				// The player is stopped, released and cleared, whether playing or already stopped.
				if (AddNoteActivity.mediaPlayer != null) {
					AddNoteActivity.mediaPlayer.stop();
					AddNoteActivity.mediaPlayer.release();
					AddNoteActivity.mediaPlayer = null;
				}

				dismiss();
			}
		});

	}
	/**
	 * Sets the starting state from the static fields. The remove button is hidden when no song is
	 * set, and the play button reads stop while a player, perhaps one started from an earlier
	 * dialog, is still playing.
	 */
	private void bindViews(){

	    selectedSongView = (GlitterTextView) findViewById(R.id.musicdialog_selectedsong);
		selectSongButton = (Button) findViewById(R.id.musicdialog_selectsong);
		playPauseButton = (Button) findViewById(R.id.musicdialog_playpause);
		removeSongButton = (Button) findViewById(R.id.musicdialog_removesong);

		if(AddNoteActivity.musicPath.equals("")){
			// hide removing song button
			removeSongButton.setVisibility(View.GONE);
		}
		if(AddNoteActivity.mediaPlayer != null && AddNoteActivity.mediaPlayer.isPlaying()) {
			// media player is playing, let's show some stop button
			playPauseButton.setText(R.string.stop);
		}
		ThemeManager.getInstance().applyMainColor(findViewById(R.id.header));
	}
	/**
	 * Declared after the methods but assigned once in the constructor, as a final field must be.
	 */
	private final Context context;
	
	
}
