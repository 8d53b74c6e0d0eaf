/*
 * Drives AddNoteActivity through its buttons and dialogs under Robolectric and checks the JSON it
 * writes to disk. Much of the activity's state is static: noteData, selectedFileName, musicPath,
 * mediaPlayer, imagePaths, dateKey and dateText. Each test therefore sets that state before it
 * builds an activity. onDay fixes the day folder, newNote clears the fields that would reopen an
 * entry, and tests that reopen one assign noteData first. The helpers click, button, exportAs and
 * pickColour idle the main looper after each action, so posted UI work finishes before any
 * assertion. read and file find the saved notes, while png and song make real inputs for the
 * pickers to return.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.emojistuff.EmojiPopup;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writes, saves and reopens diary entries in AddNoteActivity, with its tools and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNoteActivityTest {

    private static final String DAY = "5_2_2017";

    @Before
    public void onDay() {
        // The activity files notes under a folder named by dateKey, which is why file and read
        // look inside DAY.
        WelcomeActivity.dateKey = DAY;
        AddNoteActivity.dateText = "5/3/2017";
    }

    @Test
    public void newNoteIsSavedAsJsonAndReopensAsWritten() throws Exception {
        // Real files are needed because the picker results are file URIs that the activity decodes
        // or plays.
        File picture = png("picture.png");
        File page = png("page.png");
        String song = song();

        AddNoteActivity note = newNote("Trip", "Day one\nDay two");
        EditText text = note.findViewById(R.id.addnote_edittext_text);
        // Captured before the colour pick, so the later inequality proves that the pick changed
        // the text colour.
        int before = text.getCurrentTextColor();

        click(note, R.id.addnote_imageButton_fonts);
        Dialog font = ShadowDialog.getLatestDialog();
        SeekBar size = font.findViewById(R.id.fontdialog_textsize_seekbar);
        // The listener is called directly with fromUser true, as a drag would call it; progress 20
        // is saved as size 30, as asserted below.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 20, true);
        font.findViewById(R.id.fontdialog_textcolor).performClick();
        idle();
        pickColour();
        ((Spinner) font.findViewById(R.id.fontdialog_textfont_spinner)).setSelection(2);
        idle();
        font.dismiss();
        click(note, R.id.addnote_imageButton_fonts); // opened again, it keeps the font and size
        assertEquals(20, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.fontdialog_textsize_seekbar)).getProgress());
        ShadowDialog.getLatestDialog().dismiss();
        int colour = text.getCurrentTextColor();
        assertNotEquals(before, colour);

        click(note, R.id.addnote_imageButton_bg);
        // The page dialog's negative button opens an image picker, and the next line answers it
        // with the page file.
        button(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(page)));
        assertTrue(note.findViewById(R.id.paper_layout).getBackground() instanceof BitmapDrawable);

        click(note, R.id.addnote_imageButton_image);
        shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Picking a picture starts a crop activity whose dest_path extra names the target;
        // returning that path makes it the note's first image.
        Intent crop = shadowOf(note).getNextStartedActivity();
        String cropped = crop.getStringExtra("dest_path");
        shadowOf(note).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("dest_path", cropped));

        click(note, R.id.addnote_imageButton_music);
        ShadowDialog.getLatestDialog().findViewById(R.id.musicdialog_selectsong).performClick();
        shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(song))));
        // The music dialog stays open after the pick, so getLatestDialog still returns it here.
        assertEquals("Selected song - song.mp3", text(ShadowDialog.getLatestDialog().findViewById(R.id.musicdialog_selectedsong)));

        click(note, R.id.addnote_imageButton_save);
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
        assertTrue(note.isFinishing());
        // Saved keys: t is the body, tt the title, c the colour, s the size, p the font position,
        // mn the page image, m the song, and i the image paths.
        JSONObject saved = read("Trip");
        assertEquals("Day one\nDay two", saved.getString("t"));
        assertEquals("Trip", saved.getString("tt"));
        assertEquals(colour, saved.getInt("c"));
        assertEquals(30, saved.getInt("s"));
        assertEquals(2, saved.getInt("p"));
        assertEquals(page.getPath(), saved.getString("mn"));
        assertEquals(song, saved.getString("m"));
        assertEquals(cropped, saved.getJSONArray("i").getString(0));

        // A second new note of the same name gets a number, and none of the first note's pictures
        click(newNote("Trip", "Home again"), R.id.addnote_imageButton_save);
        // A title clash is resolved with a (1) suffix in the same day folder.
        assertEquals("Home again", read("Trip(1)").getString("t"));
        // imagePaths is static, so this shows that a new note starts with an empty list instead of
        // carrying over the first note's picture.
        assertEquals(0, read("Trip(1)").getJSONArray("i").length());

        // Reopened as WelcomeActivity opens a listed entry
        WelcomeActivity.selectedFileName = "Trip";
        // Setting both selectedFileName and noteData marks an edit of an existing entry; the JSON
        // is read from disk, so the reopen uses exactly what was saved.
        AddNoteActivity.noteData = read("Trip");
        AddNoteActivity again = Robolectric.buildActivity(AddNoteActivity.class).setup().get();
        idle();
        text = again.findViewById(R.id.addnote_edittext_text);
        assertEquals("Trip", text(again.findViewById(R.id.addnote_edittext_tittle)));
        assertEquals("Day one\nDay two", text.getText().toString());
        assertEquals(colour, text.getCurrentTextColor());
        // The 0.5 delta allows for pixel rounding of the text size.
        assertEquals(30, text.getTextSize(), 0.5f);
        assertEquals(TypefaceUtils.load(again.getAssets(), "fonts/note/1.ttf"), text.getTypeface());
        assertTrue(again.findViewById(R.id.paper_layout).getBackground() instanceof BitmapDrawable);
        assertEquals(song, AddNoteActivity.musicPath);
        // The saved song starts playing on reopen; this relies on the media info that song
        // registered with ShadowMediaPlayer.
        assertTrue(AddNoteActivity.mediaPlayer.isPlaying());
        assertEquals(1, AddNoteActivity.imagePaths.size());

        // An edited entry keeps its name and its font
        text.append(" more");
        click(again, R.id.addnote_imageButton_save);
        assertEquals("Day one\nDay two more", read("Trip").getString("t"));
        assertEquals(2, read("Trip").getInt("p"));
        // Saving an edit overwrites Trip in place, unlike the second new note, which became
        // Trip(1).
        assertFalse(file("Trip(2)").exists());
    }

    @Test
    public void editorToolsChangeTheNote() {
        AddNoteActivity note = newNote("", "");
        EditText text = note.findViewById(R.id.addnote_edittext_text);
        // With empty text the speaker button refuses before any speech is attempted.
        click(note, R.id.addnote_imageButton_speaker);
        assertEquals("No text found! Please write something first.", ShadowToast.getTextOfLatestToast());

        text.setText("Hello world");
        click(note, R.id.addnote_imageButton_speaker);
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Hello world", speech.getLastSpokenText());
        // and again after another screen was on top
        speech.clearLastSpokenText();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(note);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(note);
        click(note, R.id.addnote_imageButton_speaker);
        assertEquals("Hello world", speech.getLastSpokenText());
        click(note, R.id.addnote_imageButton_slideshow);
        // The slideshow needs a title as well as text; later, once a title is set, the same button
        // does start it.
        assertEquals(note.getString(R.string.reading_more_requirement), message());
        assertNull(shadowOf(note).getNextStartedActivity());

        // An emoji lands at the cursor and the popup's backspace takes it away
        text.setSelection(5);
        click(note, R.id.addnote_imageButton_emoji);
        EmojiPopup popup = ReflectionHelpers.getField(note, "emojiPopup");
        assertTrue(popup.isShowing());
        // The popup content holds the tab row at child 0 and the emoji grid at child 1; grid
        // position 1 is clicked.
        ViewGroup keys = (ViewGroup) popup.getContentView();
        ((GridView) keys.getChildAt(1)).performItemClick(null, 1, 1);
        assertEquals("Hello\uD83D\uDE02 world", text.getText().toString());
        ViewGroup tabs = (ViewGroup) keys.getChildAt(0);
        // The last child of the tab row acts as backspace and removes both chars of the emoji at
        // once, not just one of them.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        assertEquals("Hello world", text.getText().toString());
        note.onBackPressed();
        assertFalse(popup.isShowing());

        ((EditText) note.findViewById(R.id.addnote_edittext_tittle)).setText("Trip");
        click(note, R.id.addnote_imageButton_slideshow);
        SlideShowActivity show = Robolectric.buildActivity(SlideShowActivity.class, shadowOf(note).getNextStartedActivity()).setup().get();
        // The slideshow fills its texts after a delay, so the main looper's clock is advanced two
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Trip", text(show.findViewById(R.id.SlideShow_tittle)));
        assertEquals("Hello world", text(show.findViewById(R.id.SlideShow_text)));

        // PLAY and STOP toggle the chosen song; remove clears it
        AddNoteActivity.musicPath = song();
        click(note, R.id.addnote_imageButton_music);
        Dialog music = ShadowDialog.getLatestDialog();
        Button play = music.findViewById(R.id.musicdialog_playpause);
        play.performClick();
        assertEquals("STOP", play.getText().toString());
        assertTrue(AddNoteActivity.mediaPlayer.isPlaying());
        play.performClick();
        assertEquals("PLAY", play.getText().toString());
        assertFalse(AddNoteActivity.mediaPlayer.isPlaying());
        music.findViewById(R.id.musicdialog_removesong).performClick();
        // Removing the song sets the path to an empty string, not null, and closes the dialog.
        assertEquals("", AddNoteActivity.musicPath);
        assertFalse(music.isShowing());

        // Page colour, then the theme's default page
        View paper = note.findViewById(R.id.paper_layout);
        // The page starts as a plain ColorDrawable from the theme, and the neutral button restores
        // that same colour.
        int plain = ((ColorDrawable) paper.getBackground()).getColor();
        click(note, R.id.addnote_imageButton_bg);
        button(DialogInterface.BUTTON_POSITIVE);
        pickColour();
        assertNotEquals(plain, ((ColorDrawable) paper.getBackground()).getColor());
        click(note, R.id.addnote_imageButton_bg);
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(plain, ((ColorDrawable) paper.getBackground()).getColor());
    }

    @Test
    public void exportAndShareTheNote() throws Exception {
        String picture = png("picture.png").getPath();
        // c is opaque black written as an int; the other keys follow the saved-note format.
        AddNoteActivity.noteData = new JSONObject().put("t", "Day one").put("tt", "Trip").put("c", 0xFF000000)
                .put("s", 20).put("m", "").put("p", 0).put("i", new JSONArray().put(picture));
        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class).setup().get();

        exportAs(note, 0);
        // The path is cut from the dialog text after its fixed prefix, so any change to that
        // wording breaks this parse.
        String shot = message().substring("Screenshot saved at ".length());
        byte[] jpeg = Files.readAllBytes(new File(shot).toPath());
        // A JPEG file begins with the bytes FF D8, which shows that the screenshot was written as
        // JPEG.
        assertEquals("ffd8", String.format("%02x%02x", jpeg[0], jpeg[1]));
        exportAs(note, 1);
        String txt = message().substring("Text file exported at ".length());
        // The text export is the title, a blank line, then the body.
        assertEquals("Trip\n\nDay one", new String(Files.readAllBytes(new File(txt).toPath())));
        exportAs(note, 2);
        assertEquals("Coming soon!", ShadowToast.getTextOfLatestToast());

        click(note, R.id.addnote_imageButton_share);
        // The share button starts a chooser, and the real share intent travels as the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(note).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Trip", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Day one", share.getStringExtra(Intent.EXTRA_TEXT));
        // The note's images go out as file URIs in the EXTRA_STREAM list.
        assertEquals(Uri.fromFile(new File(picture)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    @Test
    public void emptyNoteIsRefusedAndUnsavedTextAsksToSave() throws Exception {
        AddNoteActivity note = newNote("", "");
        click(note, R.id.addnote_imageButton_save);
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());
        // A File built with an empty child name resolves to the day folder itself, so this asserts
        // that the refused note did not even create that folder.
        assertFalse(file("").exists());

        ((EditText) note.findViewById(R.id.addnote_edittext_text)).setText("Draft");
        note.onBackPressed();
        // Back with unsaved text asks first: neutral keeps editing, negative discards and
        // finishes, and positive saves and finishes.
        assertEquals("Save your changes?", message());
        button(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(note.isFinishing());
        // The on-screen back button leads to the same question as system back.
        click(note, R.id.addnote_imageButton_back);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(note.isFinishing());
        assertFalse(file("").exists());

        note = newNote("Plans", "Draft");
        note.onBackPressed();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(note.isFinishing());
        assertEquals("Draft", read("Plans").getString("t"));

        Dialog asked = ShadowDialog.getLatestDialog();
        note = newNote("", "");
        note.onBackPressed();
        assertTrue(note.isFinishing());
        // A blank note leaves without asking, so the latest dialog is still the one shown before.
        assertEquals(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSongOrPageImageThatCannotBeOpenedIsRefused() throws Exception {
        // This file is never created, so preparing or playing it must fail.
        String gone = new File(Application.getContext().getFilesDir(), "gone.mp3").getPath();
        AddNoteActivity.noteData = new JSONObject().put("t", "Day one").put("tt", "Trip").put("c", 0xFF000000)
                .put("s", 20).put("m", gone).put("p", 0).put("i", new JSONArray());
        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class).setup().get();
        assertEquals(gone, AddNoteActivity.musicPath);
        // Opening the note makes no player when the song cannot be prepared, yet musicPath still
        // holds the path.
        assertNull(AddNoteActivity.mediaPlayer);

        click(note, R.id.addnote_imageButton_music);
        Dialog music = ShadowDialog.getLatestDialog();
        Button play = music.findViewById(R.id.musicdialog_playpause);
        play.performClick();
        assertEquals(note.getString(R.string.unable_to_play), ShadowToast.getTextOfLatestToast());
        assertEquals("PLAY", play.getText().toString());
        // A song from a provider that gives no file path leaves the note's song as it was
        music.findViewById(R.id.musicdialog_selectsong).performClick();
        shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/songs/7")));
        // A content URI that gives no file path is ignored, and musicPath keeps its previous
        // value.
        assertEquals(gone, AddNoteActivity.musicPath);

        // A page picture from a provider that gives no file path, which decodes to nothing as on a phone
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        click(note, R.id.addnote_imageButton_bg);
        button(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/pictures/7")));
        assertEquals("Unable to Get Image, Please Try Again.", ShadowToast.getTextOfLatestToast());
        // After the failed decode the page keeps its colour background.
        assertTrue(note.findViewById(R.id.paper_layout).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void editorRulesItsPageAndFliesOnlyTypedCharacters() {
        AddNoteActivity note = newNote("", "");
        EditText text = note.findViewById(R.id.addnote_edittext_text);
        // An empty editor is still ruled across its full height, one line per line height; for
        // example, a 600 px view with 30 px lines draws 20 rules.
        assertEquals(text.getHeight() / text.getLineHeight(), ruledLines(text));
        // Twenty-nine copies of line plus a newline, then a final line, give 30 text lines and 30
        // rules.
        text.setText(new String(new char[29]).replace("\0", "line\n") + "line");
        assertEquals(30, ruledLines(text));

        // Text set by code stays put; a typed character flies in and is gone once it lands
        ViewGroup content = note.findViewById(android.R.id.content);
        // The content frame's child count is the baseline, because a flying character is added
        // there as an extra view.
        int views = content.getChildCount();
        text.setText("Hello");
        assertEquals(views, content.getChildCount());
        // Editing the Editable in place counts as typing, unlike setText, so one flying view
        // appears.
        text.getText().append("!");
        assertEquals(views + 1, content.getChildCount());
        // One second on the main looper's clock lets the flight finish and remove its view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(views, content.getChildCount());
    }

    private static int ruledLines(View view) {
        // Robolectric's canvas records draw calls, so the line-paint history counts the rules
        // drawn in one pass; a view with zero size would make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getLinePaintHistoryCount();
    }

    private AddNoteActivity newNote(String title, String body) {
        // Clearing both statics makes the activity start a fresh note instead of reopening the
        // last entry it was given.
        AddNoteActivity.noteData = null;
        WelcomeActivity.selectedFileName = null;
        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class).setup().get();
        ((EditText) note.findViewById(R.id.addnote_edittext_tittle)).setText(title);
        ((EditText) note.findViewById(R.id.addnote_edittext_text)).setText(body);
        return note;
    }

    private static void exportAs(AddNoteActivity note, int option) {
        // Export list items are clicked by position: 0 saves a screenshot and 1 a text file.
        click(note, R.id.addnote_imageButton_export);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        idle();
    }

    private static void pickColour() {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour wheel is the first child of the first child of the dialog's custom frame.
        View wheel = ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
        // a hue left of the wheel's centre, then a value on the arc at its right
        for (float x : new float[]{0.4f, 0.9f}) {
            long now = SystemClock.uptimeMillis();
            // Only DOWN events are sent, with no MOVE or UP; each down is enough for the wheel to
            // take that point.
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() * x, wheel.getHeight() / 2f, 0));
        }
        // The positive button applies the chosen colour to whatever opened the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Acts on the latest dialog, so the previous step must have opened an AlertDialog.
     */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String message() {
        // Reads the standard message view of the latest dialog; it is used for both export paths
        // and prompts.
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File file(String name) {
        // Notes are stored as root, then DAY, then the title, so an empty name gives the day
        // folder itself.
        return new File(new File(Application.getDiaryStorage().getRootDirectory(), DAY), name);
    }

    private static JSONObject read(String name) throws Exception {
        // Each saved note is one JSON text, read back whole.
        return new JSONObject(new String(Files.readAllBytes(file(name).toPath())));
    }

    private static String song() {
        String song = new File(Application.getContext().getFilesDir(), "song.mp3").getPath();
        // The mp3 file itself is never written; ShadowMediaPlayer can play it only through this
        // entry, which has a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Application.getContext(), Uri.parse(song)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return song;
    }

    private static File png(String name) throws Exception {
        File file = new File(Application.getContext().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 40 bitmap saved as PNG gives a real, decodable image file for the
            // pickers.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
