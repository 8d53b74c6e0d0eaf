/*
 * Edits one diary entry (a title, a body, picture thumbnails, a doodle, a page background, a font
 * and a music file) and saves it as a JSON object. Callers prepare it through public static fields
 * before starting it: noteData selects restore or a fresh note, orientationMode and dateText are
 * read at start, and WelcomeActivity.dateKey and selectedFileName decide where files and the note
 * go. onCreate calls initViews and then restoreNote. onClick opens dialogs or child activities,
 * whose results come back through onActivityResult under request codes 20, 21, 22, 74, 88 and 209.
 * saveNote writes the same short keys that restoreNote reads, and hasUnsavedChanges decides
 * whether confirmExit asks before leaving.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.AdsManager;
import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.dialogs.ColorPickerDialog;
import com.Pridanor.Private.Secret.Diary.dialogs.FontDialog;
import com.Pridanor.Private.Secret.Diary.dialogs.MusicDialog;
import com.Pridanor.Private.Secret.Diary.emojistuff.EmojiPopup;
import com.Pridanor.Private.Secret.Diary.emojistuff.emoji.Emojicon;
import com.Pridanor.Private.Secret.Diary.emojistuff.listeners.OnEmojiconClickedListener;
import com.Pridanor.Private.Secret.Diary.theme.DialogHelper;
import com.Pridanor.Private.Secret.Diary.theme.DisplayUtils;
import com.Pridanor.Private.Secret.Diary.theme.LicenseChecker;
import com.Pridanor.Private.Secret.Diary.theme.Logger;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.GlitterEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the TextWatcher of both editors and as the click listener of every toolbar button,
 * so onTextChanged and onClick serve several views at once.
 */
public class AddNoteActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {

	/**
	 * Colour written under "nmn" on every save. It starts as the theme paper colour and changes
	 * only through the colour picker or the default choice.
	 */
	private int backgroundColor;
	/**
	 * A non-null value makes saveNote also write "mn". On restore, "mn" takes priority over "nmn",
	 * so choosing a colour must set this back to null.
	 */
	private String backgroundImagePath = null;
	/**
	 * Static, so it outlives a single instance. restoreNote resets it to false at its end, and
	 * saveNote resets it to false after a successful save.
	 */
	public static boolean hasUnsavedChanges = false;
	private EmojiPopup emojiPopup;
	private GlitterEditText textEditor;


	private TextToSpeech tts;
	private static View paperLayout;
	private LinearLayout imageStrip;
	/**
	 * Holds the paths of the pictures attached to the entry, in thumbnail order. The gallery,
	 * slideshow and share actions read this same list, and it is replaced with a new list for each
	 * fresh or restored note.
	 */
	public static ArrayList<String> imagePaths = new ArrayList<String>();
	private EditText titleEditor;
	private HorizontalScrollView imageScrollView;
	public static String musicPath = "";
	private View.OnClickListener imageClickListener;
	/**
	 * A non-null noteData makes onCreate restore an existing note. When it is null, the music path,
	 * font index and pictures are reset for a new note.
	 */
	public static JSONObject noteData = null;
	/**
	 * Read when request 74 returns, so it must hold the drawing by the time that result arrives.
	 * If it is null, an error toast is shown instead.
	 */
	public static Bitmap doodleBitmap;
	public static int initialOrientation = 0;
	/**
	 * Any value other than portrait opens the activity in landscape. onCreate then resets it to
	 * portrait, so a value set before launch applies to that one launch only.
	 */
	public static int orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is requested before super.onCreate and before the layout is inflated, so
		// the first layout already uses it.
		setRequestedOrientation(orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		Application.applyWindowSettings(this);
		super.onCreate(savedInstanceState);
		// Preloads the ads that confirmExit and the gallery may show later, so they are ready when
		// needed.
		AdsManager.getInstance().preloadAd(AdsManager.AdType.RETURN)
								.preloadAd(AdsManager.AdType.GALLERY);
		setContentView(R.layout.activity_add_note);
		initViews();
		// restoreNote runs after initViews because it writes into the editors, the image strip and
		// paperLayout, which initViews assigns.
		if(noteData != null) {
			try {
				restoreNote();
			} catch(JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A fresh note has to clear these statics, because a previous instance may have left
			// its music, font and pictures in them.
			musicPath = "";
			fontIndex = 0;
			imagePaths = new ArrayList<String>();
		}
	}

	//Restore Code....
	private void restoreNote() throws JSONException {
		textEditor.setText(noteData.getString("t"));
		titleEditor.setText(noteData.getString("tt"));
		textEditor.setTextColor(noteData.getInt("c"));
		// "s" holds a pixel size, because saveNote stores getTextSize(), so it is restored in
		// pixel units to keep the same size.
		textEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteData.getInt("s"));
		musicPath = noteData.getString("m");
		// "p" is one-based and 0 means the default typeface. For example, "p" = 3 loads
		// fonts/note/2.ttf. It is kept in fontIndex so saving the note again keeps the font.
		fontIndex = noteData.getInt("p");
		if(noteData.getInt("p") != 0)
			textEditor.setTypeface(TypefaceUtils.load(getAssets(), "fonts/note/" + (noteData.getInt("p") - 1) + ".ttf"));
		// The thumbnails are added with add set to true, so addImageThumbnail rebuilds imagePaths
		// in the same order as the saved array.
		JSONArray imagePathArray = noteData.getJSONArray("i");
		imagePaths = new ArrayList<String>();
		for(int i = 0; i < imagePathArray.length(); i++)
			addImageThumbnail(imagePathArray.getString(i), true);
		if(!musicPath.equals("")) {
			// Music plays automatically only when the "pk" preference is true, and it is treated
			// as true when unset. MediaPlayer.create returns null when the file cannot be opened,
			// so a missing song simply stays silent.
			if(PreferenceManager.getDefaultSharedPreferences(this)
							.getBoolean("pk", true)) {
				mediaPlayer = MediaPlayer.create(this, Uri.parse(musicPath));
				if(mediaPlayer != null)
					mediaPlayer.start();
			}
		}
		// setText triggers onTextChanged, and addImageThumbnail sets the flag to true, so it is
		// cleared here. Otherwise an untouched restored note would still prompt to save on exit.
		hasUnsavedChanges = false;

		// The page size is only known after layout, so the background is applied in a post.
		paperLayout.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The order here is a rule: an image path under "mn" wins over the colour
					// under "nmn". A note that has neither gets the theme paper colour.
					if(noteData.has("mn")) {
						backgroundImagePath = noteData.getString("mn");
						Bitmap backgroundImage = ImageLoader.getInstance().loadImageSync("file://" + backgroundImagePath);
						Logger.log("Old Image path = " + backgroundImagePath);
						// The image is stretched to the exact page size, so the aspect ratio is
						// not kept. A failed load or a size of zero is caught below and only
						// logged.
						Bitmap originBitmap = Bitmap.createScaledBitmap(backgroundImage, paperLayout.getWidth(), paperLayout.getHeight(), true);
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							paperLayout.setBackground(new BitmapDrawable(originBitmap));
						else
							paperLayout.setBackgroundDrawable(new BitmapDrawable(originBitmap));
					} else if(noteData.has("nmn")) {
						backgroundColor = noteData.getInt("nmn");
						paperLayout.setBackgroundColor(backgroundColor);
					} else {
						paperLayout.setBackgroundColor(getResources().getColor(ThemeManager.getInstance().getPaperBackground()));
					}
				} catch(Exception e) {
					e.printStackTrace();
					Logger.log("" + e);
				}
			}
		});

	}
	//ends of restore code...

	// to initialize the views of variables declared above......
	private void initViews() {

		// When the user is ad-free the banner is hidden. Otherwise the listener redraws the editor
		// each time an ad arrives.
		Banner banner = (Banner)findViewById(R.id.ad_banner);
		if(LicenseChecker.getInstance().isAdFree)
			banner.hideBanner();
		else
			banner.setBannerListener(new BannerListener() {
				@Override
				public void onReceiveAd(View view) {
					if(textEditor != null)
						textEditor.invalidate();
				}

				@Override
				public void onFailedToReceiveAd(View view) {

				}

				@Override
				public void onClick(View view) {

				}
			});

		ThemeManager.getInstance().applyMainColor(findViewById(R.id.ad_banner));
		titleEditor = (EditText) findViewById(R.id.addnote_edittext_tittle);
		paperLayout = findViewById(R.id.paper_layout);
		paperLayout.setBackgroundColor(getResources().getColor(ThemeManager.getInstance().getPaperBackground()));
		textEditor = (GlitterEditText) findViewById(R.id.addnote_edittext_text);
		imageScrollView = (HorizontalScrollView) findViewById(R.id.addnote_horizonscroll);
		this.emojiPopup = new EmojiPopup(textEditor, this);
		emojiPopup.setup();
		emojiPopup.setOnEmojiconClickListener(new OnEmojiconClickedListener() {
			@Override
			public void onEmojiconClicked(Emojicon emoji) {
				if(textEditor == null || emoji == null) return;
				// start and end can come in either order, depending on the direction of the
				// selection.
				int start = textEditor.getSelectionStart();
				int end = textEditor.getSelectionEnd();
				// A negative start means the editor has no cursor, so the emoji is added at the
				// end of the text.
				if(start < 0) {
					textEditor.append(emoji.getEmoji());
				} else {
					// Math.min and Math.max put the range in order. For a selection from 7 back to
					// 3, the text from 3 to 7 is replaced by the emoji, and with no selection
					// start equals end and the emoji is simply inserted.
					textEditor.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getEmoji(), 0, emoji.getEmoji().length());
				}
			}
		});
		// Backspace in the emoji popup is sent to the editor as a soft-keyboard delete key
		emojiPopup.setOnBackspaceListener(new EmojiPopup.OnBackspaceListener() {
			// The event is built with action 0 (ACTION_DOWN) and a repeat count of zero, and only
			// this key-down is sent, which is enough for the editor to delete one character.
			@Override public void onBackspace(View v) {KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);textEditor.dispatchKeyEvent(event);}
		});
		emojiPopup.setOnKeyboardListener(new EmojiPopup.OnKeyboardListener() {
			// Closes the emoji popup as soon as the soft keyboard appears, so the two never show
			// at the same time.
			@Override public void onKeyboardShown(int keyboardHeight) {if(emojiPopup.isShowing()) emojiPopup.dismiss();}
			@Override public void onKeyboardHidden() {}
		});

		// Built in code and added to imageScrollView when the first thumbnail arrives, because a
		// HorizontalScrollView can hold only one direct child.
		imageStrip = new LinearLayout(this);
		LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(getResources(), 100));
		imageStrip.setLayoutParams(horizontalLayoutParams);
		imageStrip.setOrientation(LinearLayout.HORIZONTAL);

		imageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AddNoteActivity.this, ImageGalleryActivity.class);
				// The tag is the thumbnail's one-based position, set in addImageThumbnail. It
				// tells the gallery which picture to open first, and request 209 rebuilds the
				// strip when the gallery returns.
				i.putExtra("currentitem", ((Integer) v.getTag()).intValue());
				startActivityForResult(i, 209);
			}
		};

		// Sets the starting size in scaled pixels for a new note. restoreNote later replaces it
		// with the saved pixel size.
		textEditor.setTextSize(20);
		this.titleEditor.setTypeface(TypefaceUtils.load(this.getAssets(), "fonts/app/1.ttf"));
		final Button dateButton = (Button) findViewById(R.id.addnote_button_datebutton);
		textEditor.addTextChangedListener(this);
		titleEditor.addTextChangedListener(this);
		dateButton.setClickable(false);
		// dateText is read only here, so it must be set before the activity starts.
		dateButton.setText(dateText);

		// The listener runs later, once the engine is ready. Until then, tts exists but cannot
		// speak.
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				try {
					if(status != TextToSpeech.ERROR) {
						// Picks the language according to the API level: the default voice's
						// locale on 21 and above, the engine default on 18 and above, and
						// otherwise the device locale. Any exception or Error on the way hides the
						// speaker button.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							tts.setLanguage(tts.getDefaultVoice().getLocale());

						else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
							tts.setLanguage(tts.getDefaultLanguage());

						else
							tts.setLanguage(Locale.getDefault());
					} else {
						Logger.log("TTS init Error - " + status);
						findViewById(R.id.addnote_imageButton_speaker).setVisibility(View.GONE);
					}
				} catch(Exception e) {
					findViewById(R.id.addnote_imageButton_speaker).setVisibility(View.GONE);
				} catch(Error e) {
					findViewById(R.id.addnote_imageButton_speaker).setVisibility(View.GONE);
				}

			}
		});

		// Seeds the colour that saveNote writes, so a new note without a background choice saves
		// the theme colour.
		backgroundColor = getResources().getColor(ThemeManager.getInstance().getPaperBackground());



		findViewById(R.id.addnote_imageButton_back).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_save).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_fonts).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_emoji).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_music).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_image).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_paint).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_bg).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_share).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_slideshow).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_speaker).setOnClickListener(this);
		findViewById(R.id.addnote_imageButton_export).setOnClickListener(this);
		final HorizontalScrollView footer = (HorizontalScrollView) findViewById(R.id.addnote_footer);

		try {
			// Scrolls the footer once to hint that more buttons are available; stops on touch
			final ObjectAnimator scrolling = ObjectAnimator.ofInt(footer, "scrollX", this.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 3);
			// The target is three screen widths, for example 3240 px on a 1080 px screen. The
			// scroll view clamps it to its real scroll range, so the footer slides to its end over
			// five seconds.
			scrolling.setDuration(5000);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scrolling.start();
				}
			}, 250);

			footer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					scrolling.cancel();
					// Returns false so the touch is not consumed and the user can still scroll the
					// footer by hand after stopping the animation.
					return false;
				}
			});
		} catch(Exception ignored) {}

		ThemeManager.getInstance().applyMainColor(findViewById(R.id.addnote_header));
		ThemeManager.getInstance().applyMainColor(footer);
	}

	// -----------Ends of initilaise the views of variables declared above......

	//  handling the onClicks.
	@Override
	public void onClick(View v) {

		switch(v.getId()) {

			case R.id.addnote_imageButton_back: {
				confirmExit();
				break;
			}
			case R.id.addnote_imageButton_save: {
				saveNote();
				break;

			}
			case R.id.addnote_imageButton_fonts: {
				// The dialog starts at the font in use.
				new FontDialog(this, textEditor, fontIndex).show();
				break;

			}
			case R.id.addnote_imageButton_bg: {
				// Offers three choices: Color opens a picker, Image picks a file under request 88,
				// and Default goes back to the theme paper colour. Each choice keeps
				// backgroundColor and backgroundImagePath consistent with what the page shows.
				new AlertDialog.Builder(this).setMessage(getString(R.string.choose_page_bg)).setPositiveButton(getString(R.string.color),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The picker always starts at white, not at the current page colour.
							new ColorPickerDialog(AddNoteActivity.this, Color.WHITE, new ColorPickerDialog.OnColorSelectedListener() {
								@Override
								public void onColorSelected(int color) {
									paperLayout.setBackgroundColor(color);
									// Clearing the image path means the chosen colour is what gets
									// restored, because restoreNote looks at "mn" first.
									backgroundImagePath = null;
									backgroundColor = color;
									hasUnsavedChanges = true;
								}
							}).show();
						}
					}).setNegativeButton(getString(R.string.image), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 88);
							// The flag is set as soon as the picker opens, before an image has
							// been picked.
							hasUnsavedChanges = true;
						}
					}).setNeutralButton(getString(R.string.default_s), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						paperLayout.setBackgroundColor(getResources().getColor(ThemeManager.getInstance().getPaperBackground()));
						backgroundImagePath = null;
						backgroundColor = getResources().getColor(ThemeManager.getInstance().getPaperBackground());
						hasUnsavedChanges = true;
					}
				}).show();
				break;

			}
			case R.id.addnote_imageButton_image: {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 20);
				break;
			}
			case R.id.addnote_imageButton_emoji: {
				if(emojiPopup.isShowing())
					emojiPopup.dismiss();
				else
					emojiPopup.show();

				break;

			}
			case R.id.addnote_imageButton_music: {
				new MusicDialog(AddNoteActivity.this).show();
				break;

			}
			case R.id.addnote_imageButton_paint: {
				// Passes on the current orientation so the paint screen can match it. Its drawing
				// returns through doodleBitmap under request 74.
				PaintActivity.defaultOrientation = getRequestedOrientation();
				startActivityForResult(new Intent(this, PaintActivity.class), 74);
				break;

			}
			case R.id.addnote_imageButton_speaker: {
				// An empty body shows a toast instead of speaking. QUEUE_FLUSH stops any speech in
				// progress and starts with the current text.
				if(textEditor.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "No text found! Please write something first.", Toast.LENGTH_SHORT).show();
				} else
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					tts.speak(textEditor.getText().toString(), TextToSpeech.QUEUE_FLUSH, null, "1");
				else
					tts.speak(textEditor.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);

				break;

			}
			case R.id.addnote_imageButton_slideshow: {
				// The slideshow needs both a title and a body, while export and share only check
				// the body.
				if(textEditor.getText().toString().isEmpty() || titleEditor.getText().toString().isEmpty()) {
					new AlertDialog.Builder(this).setMessage(getString(R.string.reading_more_requirement)).setPositiveButton(R.string.ok, null).show();
					return;
				}

				// The slideshow gets the live imagePaths list and the current typeface and pixel
				// size through a static configure call before it is started.
				SlideShowActivity.configure(titleEditor.getText().toString(), textEditor.getText().toString(), imagePaths, musicPath, textEditor.getTypeface(), textEditor.getTextSize());
				startActivity(new Intent(this, SlideShowActivity.class));

				break;

			}
			case R.id.addnote_imageButton_export: {
				if (textEditor.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.no_text_found, Toast.LENGTH_SHORT).show();
					return;
				}
				final String[] exportOptions = {getString(R.string.export_screenshot), getString(R.string.export_text), getString(R.string.export_pdf)};
				new AlertDialog.Builder(this).setSingleChoiceItems(exportOptions, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileOutputStream outPutStream;
						// The dialog is dismissed first, so it is gone before the slower file work
						// and the result dialogs.
						dialog.dismiss();
						switch (which) {
							case 0: {
								View content = getWindow().getDecorView().findViewById(android.R.id.content);
								// Destroying and rebuilding the drawing cache makes the capture
								// show the screen as it is now, not an older cached frame.
								content.destroyDrawingCache();
								content.buildDrawingCache();
								Bitmap bitmap = content.getDrawingCache();
								final String fileName = "ScreenShot_" + System.currentTimeMillis() + ".jpg";

								File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Secret Diary With Lock ScreenShots");
								// If neither the folder exists nor mkdir can create it, mkdirs
								// also creates any missing parent folders.
								if(!(folder.exists() || folder.mkdir())) folder.mkdirs();
								final File file = new File(folder, fileName);
								if(file.exists()) file.delete();
								outPutStream = null;
								try {
									outPutStream = new FileOutputStream(file.getAbsolutePath());
									// Quality 100 is the highest JPEG setting. A false return from
									// compress goes to the same catch and shows the same toast as
									// an I/O failure.
									if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outPutStream)) {
										DialogHelper.show(AddNoteActivity.this, getString(R.string.screensot_saved) + file.getPath(), getString(R.string.open), new DialogHelper.ConfirmListener() {
											@Override
											public void onConfirmed() {
												Uri uri = Uri.parse("file://" + file.getAbsolutePath());
												startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*"), getString(R.string.open_image_using)));
											}
										});
									} else throw new Exception();
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(AddNoteActivity.this, R.string.unable_to_export, Toast.LENGTH_LONG).show();
								} finally {
									if(outPutStream != null) {
										try {
											outPutStream.close();
										} catch(Exception e2) {
											e2.printStackTrace();
										}
									}
								}
								// Each case returns after its own finally block, so a stream
								// opened in one case is never shared with another.
								return;
							}
							case 1: {
								// The name is the title, or "Untitled", plus a millisecond
								// timestamp, so repeated exports do not overwrite each other. For
								// example, "Trip_1700000000000.txt".
								final String fileName = (titleEditor.getText().toString().isEmpty() ? "Untitled" : titleEditor.getText().toString()) + "_" +System.currentTimeMillis() + ".txt";

								File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Secret Diary With Lock Exported Texts");
								if(!(folder.exists() || folder.mkdir())) folder.mkdirs();
								final File file = new File(folder, fileName);
								if(file.exists()) file.delete();
								outPutStream = null;
								try {
									outPutStream = new FileOutputStream(file.getAbsolutePath());
									// The file holds the title, one blank line and the body.
									// getBytes with no argument uses the platform's default
									// charset.
									outPutStream.write((titleEditor.getText().toString()+"\n\n"+textEditor.getText().toString()).getBytes());
									DialogHelper.show(AddNoteActivity.this, getString(R.string.textfile_exported) + file.getPath(), getString(R.string.share), new DialogHelper.ConfirmListener() {
										@Override
										public void onConfirmed() {
											Intent intent = new Intent(Intent.ACTION_SEND);
											intent.setType("text/txt");
											intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
											startActivity(Intent.createChooser(intent, getString(R.string.share_file_using)));
										}
									});
								} catch(Exception e) {
									e.printStackTrace();
									Toast.makeText(AddNoteActivity.this, R.string.unable_to_export, Toast.LENGTH_LONG).show();
								} finally {
									if(outPutStream != null) {
										try {
											outPutStream.close();
										} catch(Exception e2) {
											e2.printStackTrace();
										}
									}
								}
								return;
							}
							// The third option, PDF, only shows a toast, and any other index does
							// nothing.
							case 2:
								Toast.makeText(AddNoteActivity.this, R.string.coming_soon, Toast.LENGTH_SHORT).show();
								return;
							default:
								return;
						}
					}
				}).setTitle(getString(R.string.exported_option)).show();

				break;
			}

			case R.id.addnote_imageButton_share: {

				if(textEditor.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "No text found! Please write something first.", Toast.LENGTH_SHORT).show();
					return;
				}
				final Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");

				// Add data to the intent, the receiving app will decide
				// what to do with it.
				share.putExtra(Intent.EXTRA_SUBJECT, titleEditor.getText().toString());

				share.putExtra(Intent.EXTRA_TEXT, textEditor.getText().toString());

				// Each attached picture is shared as a file URI in one list, next to the subject
				// and text extras.
				ArrayList<Uri> imageUris = new ArrayList<Uri>();
				for(String imagePath : imagePaths)
					imageUris.add(Uri.fromFile(new File(imagePath)));

				share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
				// Adds the new-task flag before the chooser is started.
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(share, "Share via"));
				break;

			}

		}
		// Ends of  handling the onClicks.
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled picker, crop or paint screen leaves the note
		// unchanged.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
				case 20://image add button in note
					try {
						// The picked image is not attached directly. A fresh destination path
						// under the current dateKey is created, and the crop screen writes there,
						// so a picture is only attached after request 21 returns.
						final String outPutImagePath = Application.getDiaryStorage().createImagePath(WelcomeActivity.dateKey);
						Intent cropIntent = new Intent(this, CropActivity.class);
						cropIntent.putExtra("dest_path", outPutImagePath);
						cropIntent.putExtra("src_path", DisplayUtils.getPathFromUri(this, data.getData()));
						startActivityForResult(cropIntent, 21);
					} catch(Exception e) {
						Toast.makeText(this,"Unable to Get Image, Please Try Again.",Toast.LENGTH_LONG).show();
					}
					break;

				case 74://Doodle in Note
					// Stops with a toast when no drawing was handed back in doodleBitmap.
					if(doodleBitmap == null) {
						Toast.makeText(this,"Unable to Add Doodle in Entry",Toast.LENGTH_LONG).show();
						break;
					}
					// The doodle is stored as a PNG at a fresh path under the current dateKey, and
					// then attached like any other picture.
					final String path = Application.getDiaryStorage().createImagePath(WelcomeActivity.dateKey);
					FileOutputStream outPutStream = null;
					try {
						outPutStream = new FileOutputStream(path);
						doodleBitmap.compress(Bitmap.CompressFormat.PNG, 100, outPutStream);
						addImageThumbnail(path, true);
						AdsManager.getInstance().showAd(AdsManager.AdType.PAINT);
						Toast.makeText(this,"Doodle Saved in Entry",Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this,"Unable to Add Doodle in Entry",Toast.LENGTH_LONG).show();
					} finally {
						try {
							if(outPutStream != null)
								outPutStream.close();
						} catch (Exception e2) {
							e2.printStackTrace();
							Toast.makeText(this,"Unable to Add Doodle in Entry",Toast.LENGTH_LONG).show();
						}
					}
					break;


				case 21://Crop Image added in note

					try {
						// Attaches the path that came back in the result intent under "dest_path".
						// Any failure shows a toast and attaches nothing.
						addImageThumbnail(data.getStringExtra("dest_path"), true);
					} catch(Exception e) {
						Toast.makeText(this,"Unable to Crop Image, Please Try Again.",Toast.LENGTH_LONG).show();
					}
					break;

				case 88://Page Background Changer Image
					// The page is reset to the theme colour first, so a decode failure below
					// leaves a plain page instead of the old image.
					paperLayout.setBackgroundColor(getResources().getColor(ThemeManager.getInstance().getPaperBackground()));
					backgroundImagePath = DisplayUtils.getPathFromUri(this, data.getData());
					// null when the path is unknown or the file cannot be decoded; the page then keeps
					// the theme colour.
					Bitmap backgroundImage = BitmapFactory.decodeFile(backgroundImagePath);
					if(backgroundImage == null) {
						Toast.makeText(this,"Unable to Get Image, Please Try Again.",Toast.LENGTH_LONG).show();
						break;
					}
					// Scales the image to the page's current size, just as restoreNote does, so
					// both paths show the same stretched image.
					backgroundImage = Bitmap.createScaledBitmap(backgroundImage, paperLayout.getWidth(), paperLayout.getHeight(), true);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						paperLayout.setBackground(new BitmapDrawable(backgroundImage));
					else
						paperLayout.setBackgroundDrawable(new BitmapDrawable(backgroundImage));
					break;

				case 209://Image Gallery Viewer for entry images
					try {
						// The strip is rebuilt with add set to false, so imagePaths is read from,
						// not appended to. The strip shows the list as it stands on return, and an
						// empty list hides the scroll view.
						imageStrip.removeAllViews();
						if(imagePaths.isEmpty())
							imageScrollView.setVisibility(View.GONE);
						else
							for(String imagePath : imagePaths)
								addImageThumbnail(imagePath, false);
					} catch(Exception e) {
					}
					break;

				case 22:

					try {
						// A song without a file path is refused, so musicPath never becomes null.
						String pickedPath = DisplayUtils.getPathFromUri(this,data.getData());
						if(pickedPath == null) throw new Exception();
						musicPath = pickedPath;
						new MusicDialog(this).show();
					} catch(Exception e) {
						Toast.makeText(this,"Unable to Pick Music, Please Try Again.",Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	}

	/**
	 * Adds one 100 dp square thumbnail with 5 dp margins to the strip. add is true when the
	 * picture is new, and false when the strip is redrawn from imagePaths. Every call marks the
	 * note as changed.
	 */
	private void addImageThumbnail(String path, boolean add) {
		ImageView thumbView = new ImageView(this);
		int length = (int) DisplayUtils.dpToPx(getResources(), 100);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(length, length);

		int margin = (int) DisplayUtils.dpToPx(getResources(), 5);
		lParams.setMargins(margin, margin, margin, margin);
		thumbView.setLayoutParams(lParams);
		// The tag is taken before addView, so the first thumbnail gets 1 and the third gets 3.
		thumbView.setTag(imageStrip.getChildCount() + 1);
		// loadImageSync decodes the file on the calling thread before returning, so large pictures
		// slow this call down.
		thumbView.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + path));
		if(add) imagePaths.add(path);
		thumbView.setOnClickListener(imageClickListener);
		imageStrip.addView(thumbView);
		// The strip is attached only once, when the scroll view is still empty. After that, later
		// thumbnails go straight into the strip.
		if(imageScrollView.getChildCount() == 0) {
			imageScrollView.addView(imageStrip);
		}
		imageScrollView.setVisibility(View.VISIBLE);
		hasUnsavedChanges = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the text decides this flag. Emptying both fields sets it to false, even if a
		// picture or background was changed earlier.
		hasUnsavedChanges = (titleEditor.getText().toString().length() != 0 || textEditor.getText().toString().length() != 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onBackPressed() {
		// Back first closes the emoji popup if it is open, and only a second press goes to the
		// exit check.
		if(emojiPopup.isShowing())
			emojiPopup.dismiss();
		else
			confirmExit();
	}

	private void confirmExit() {
		// With unsaved changes the dialog cannot be dismissed by tapping outside. It offers to
		// discard, to save, or to stay. The title is coloured through HTML font markup.
		if(hasUnsavedChanges) {
			new AlertDialog.Builder(this).setMessage(getString(R.string.save_note)).setNegativeButton(getString(R.string.dont_save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveNote();
					finish();
				}
			}).setNeutralButton(getString(R.string.cancel), null)
					.setTitle(Html.fromHtml("<font color=#E91E63>" + getString(R.string.alert) + "</font>"))
					.setCancelable(false).show();
		} else {
			// Only a clean exit shows the return ad. An exit through the dialog does not show it.
			finish();
			AdsManager.getInstance().showAd(AdsManager.AdType.RETURN);
		}
	}

	private void saveNote() {
		// A note with an empty title and an empty body is refused with a toast, and nothing is
		// written.
		if(textEditor.getText().toString().length() == 0 && titleEditor.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), R.string.write_somthing_first, Toast.LENGTH_SHORT).show();
		} else {
			JSONObject obj = new JSONObject();
			// The name given to storage is the title, unless the title is empty or equals
			// "Tittle", in which case it is "Untitled".
			String noteFileName = !TextUtils.isEmpty(titleEditor.getText().toString()) && !titleEditor.getText().toString().equals("Tittle")? titleEditor.getText().toString(): "Untitled";

			try {
				obj.put("t", textEditor.getText().toString());
				obj.put("c", textEditor.getCurrentTextColor());
				obj.put("p", fontIndex);
				// "nmn" is always written, and "mn" only when an image is set. restoreNote
				// therefore finds a colour even for notes that never had an image.
				obj.put("nmn", backgroundColor);
				if(backgroundImagePath != null)
					obj.put("mn", backgroundImagePath);
				obj.put("m", musicPath);
				// The pixel size is truncated to an int. For example, 52.5 px is saved as 52 and
				// restored as 52 px.
				obj.put("s", (int) textEditor.getTextSize());
				obj.put("tt", titleEditor.getText());
				obj.put("i", new JSONArray(imagePaths));
				Application.getDiaryStorage().saveJson(obj, WelcomeActivity.dateKey, noteFileName, WelcomeActivity.selectedFileName);
				// Cleared only after storage accepts the JSON. A thrown exception leaves the flag
				// true, so the exit check will still ask to save.
				hasUnsavedChanges = false;
				Toast.makeText(getApplicationContext(), R.string.note_saved, Toast.LENGTH_SHORT).show();

				finish();
			} catch(Exception e) {
				e.printStackTrace();
				hasUnsavedChanges = true;
			}
		}
	}



	/**
	 * The note's one-based font number, where 0 means the default typeface. It is passed to
	 * FontDialog and written under "p".
	 */
	public static int fontIndex;
	/**
	 * Static and shared. It is set only in restoreNote, and released and nulled in onPause and
	 * onDestroy, so at most one player is held.
	 */
	public static MediaPlayer mediaPlayer;
	public static String dateText;

	@Override
	protected void onPause() {
		// The speech engine is stopped every time the activity pauses, and shut down only when it
		// is destroyed, so the speaker works again on return.
		if(tts != null) {
			tts.stop();
		}
		// The player is released on every pause, not just stopped, so music does not go on after
		// leaving the screen. It is nulled so onDestroy does not release it twice.
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(tts != null)
			tts.shutdown();
		// Repeats the release in case onPause did not get to it. After release the field is
		// nulled, so this block is safe to run more than once.
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
