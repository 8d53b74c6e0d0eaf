/*
 * Adds pictures and doodles to a fresh AddNoteActivity by building each screen it starts for a
 * result and feeding that screen's result back to the note. `open` and `pick` record the intent in
 * `started`, and `giveBack` replies to it, so each screen's result must be returned before the
 * next screen is opened. The tests cover cropping, the picture strip, removing in the gallery and
 * saving to JSON, refusal of files that decode to nothing, and painting with undo, erase, brush
 * size and colour. Pixels are read by drawing a view into a new bitmap.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures and doodles in a new note, going from screen to screen as the app does. Legacy graphics
 * (the default) decode picked files; the native BitmapFactory.decodeFile would need java.io opened
 * to Robolectric. The doodle test draws for real, in native graphics.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * Rebuilt before each test, after the static note state has been reset.
     */
    private AddNoteActivity note;
    /**
     * The intent of the last screen started for a result; `giveBack` uses it as the request to
     * answer.
     */
    private Intent started;

    @Before
    public void newNote() {
        // These are statics and survive from one test to the next, so each is reset before the
        // activity is built. The date key also names the folder the note is saved in.
        WelcomeActivity.dateKey = "1_0_2024";
        WelcomeActivity.selectedFileName = null;
        AddNoteActivity.dateText = "1/1/2024";
        AddNoteActivity.noteData = null;
        AddNoteActivity.imagePaths = new ArrayList<String>();
        note = Robolectric.buildActivity(AddNoteActivity.class).setup().get();
    }

    private Uri png(Activity activity, int width, int height) throws Exception {
        // Named by size, so two pictures of different sizes in one test get different files.
        File file = new File(activity.getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap written as a full-quality PNG is enough for decoding and
            // cropping.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Clicks the view and starts the activity that this asks for. */
    private <T extends Activity> T open(Activity from, View clicked, Class<T> type) {
        clicked.performClick();
        // Fails with a null pointer if the click did not start an activity for a result.
        started = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private void giveBack(Activity done) {
        // Passes the finished screen's result code and data back to the note as the answer to
        // `started`.
        shadowOf(note).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Picks the picture in the note's chooser and returns the crop screen it leads to. */
    private CropActivity pick(Uri picture) {
        note.findViewById(R.id.addnote_imageButton_image).performClick();
        // The picture button first opens a chooser; answering it with the file's URI makes the
        // note start the crop screen.
        Intent chooser = shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(note).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        started = shadowOf(note).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CropActivity.class, started).setup().get();
    }

    private void crop(CropActivity crop) {
        crop.findViewById(R.id.crop_done).performClick();
        giveBack(crop);
    }

    private LinearLayout strip() {
        // The strip is the scroll view's first child; it is null while the scroll view has no
        // child, as after a refused pick.
        return (LinearLayout) ((HorizontalScrollView) note.findViewById(R.id.addnote_horizonscroll)).getChildAt(0);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are both 0; these views take a single gesture, so the times are not
        // needed.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void stroke(View view, float y) {
        // A horizontal line at height y from x = 20 through 100 to 150.
        touch(view, MotionEvent.ACTION_DOWN, 20, y);
        touch(view, MotionEvent.ACTION_MOVE, 100, y);
        touch(view, MotionEvent.ACTION_UP, 150, y);
    }

    private static int pixel(View view, int x, int y) {
        // The view is drawn into a new bitmap of its own size; 0 means a fully transparent pixel,
        // where nothing was drawn.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static void pickBackground(PaintActivity paint, Uri picture) {
        paint.findViewById(R.id.select_bg).performClick();
        // The negative button of the dialog that `select_bg` opens is the path that starts a
        // picker.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent picker = shadowOf(paint).getNextStartedActivityForResult().intent;
        shadowOf(paint).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs what the button click posted, such as closing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picturesAreCroppedShownRemovedAndSaved() throws Exception {
        // The first picture is cropped as it is.
        crop(pick(png(note, 40, 30)));
        // Pictures are named by the time; a moment passes between two picks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        // The second is cropped to its right half by dragging the left edge to the middle.
        CropActivity cropping = pick(png(note, 60, 20));
        View cropView = cropping.findViewById(R.id.crop_view);
        float y = cropView.getHeight() / 2f;
        // The drag starts at x = 1, on the crop frame's left edge, and moves it to half the width
        // plus one.
        touch(cropView, MotionEvent.ACTION_DOWN, 1, y);
        touch(cropView, MotionEvent.ACTION_MOVE, cropView.getWidth() / 2f + 1, y);
        crop(cropping);

        // Each picture gets a view in the strip, tagged by its 1-based place.
        assertEquals(2, strip().getChildCount());
        View second = strip().getChildAt(1);
        assertEquals(1, strip().getChildAt(0).getTag());
        assertEquals(2, second.getTag());
        // 100dp at the test screen's density of 1.
        assertEquals(100, second.getLayoutParams().width);
        assertEquals(100, second.getLayoutParams().height);
        // The second picture is 60 wide; keeping the right half gives 30.
        assertEquals(30, BitmapFactory.decodeFile(AddNoteActivity.imagePaths.get(1)).getWidth());

        // Looking at the first and going back keeps both.
        ImageGalleryActivity gallery = open(note, strip().getChildAt(0), ImageGalleryActivity.class);
        // The pager opens on the picture that was clicked: item 0 for the first child, item 1 for
        // the second.
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.gallery_pager)).getCurrentItem());
        gallery.onBackPressed();
        giveBack(gallery);
        assertEquals(2, strip().getChildCount());
        assertEquals(2, AddNoteActivity.imagePaths.size());

        gallery = open(note, strip().getChildAt(1), ImageGalleryActivity.class);
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.gallery_pager)).getCurrentItem());
        gallery.findViewById(R.id.gallery_remove).performClick();
        gallery.onBackPressed();
        giveBack(gallery);
        // Removing the picture in the gallery and going back drops it from the strip.
        assertEquals(1, strip().getChildCount());

        String first = AddNoteActivity.imagePaths.get(0);
        ((EditText) note.findViewById(R.id.addnote_edittext_tittle)).setText("Trip");
        note.findViewById(R.id.addnote_imageButton_save).performClick();
        // Saved as a file named by the title in the folder named by the date key; its JSON lists
        // the picture paths under "i".
        File saved = new File(new File(Application.getDiaryStorage().getRootDirectory(), "1_0_2024"), "Trip");
        JSONArray pictures = new JSONObject(new String(Files.readAllBytes(saved.toPath()))).getJSONArray("i");
        assertEquals(1, pictures.length());
        // Only the first picture remains and its path is stored as it was.
        assertEquals(first, pictures.getString(0));
    }

    @Test
    public void anUnreadablePickIsRefusedAndRemovingTheLastPictureHidesTheStrip() throws Exception {
        File text = new File(note.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        // Decodes it as a phone does, to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        CropActivity cropping = pick(Uri.fromFile(text));
        assertEquals("Unable to Get Image, Please Try Again.", ShadowToast.getTextOfLatestToast());
        // The crop screen toasts and cancels, and the note adds nothing, so the strip is still
        // null.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropping).getResultCode());
        assertNull(strip());

        crop(pick(png(note, 40, 30)));
        ImageGalleryActivity gallery = open(note, strip().getChildAt(0), ImageGalleryActivity.class);
        gallery.findViewById(R.id.gallery_remove).performClick();
        // Removing the only picture finishes the gallery by itself, with no back press.
        assertEquals(true, gallery.isFinishing());
        giveBack(gallery);
        // With no pictures left the strip is hidden and the path list is empty.
        assertEquals(View.GONE, note.findViewById(R.id.addnote_horizonscroll).getVisibility());
        assertEquals(0, AddNoteActivity.imagePaths.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doodleIsDrawnAndAddedToTheNote() throws Exception {
        PaintActivity paint = open(note, note.findViewById(R.id.addnote_imageButton_paint), PaintActivity.class);
        // The drawing surface is the first child of the drawing layout.
        View canvas = ((ViewGroup) paint.findViewById(R.id.drawing_layout)).getChildAt(0);
        stroke(canvas, 50);
        stroke(canvas, 100);
        // Undo removes only the second stroke, at y = 100; the first stays black.
        paint.findViewById(R.id.image_undo).performClick();
        assertEquals(Color.BLACK, pixel(canvas, 80, 50));
        assertEquals(0, pixel(canvas, 80, 100));

        paint.findViewById(R.id.image_erase_all).performClick();
        // Erasing everything needs the dialog's positive button; afterwards the first stroke's
        // pixel is transparent.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, pixel(canvas, 80, 50));

        // Brush size 30 is progress 20 of 40: a tap on the middle of the bar.
        paint.findViewById(R.id.brush_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View size = ShadowDialog.getLatestDialog().findViewById(R.id.paint_size_seek_bar);
        // The middle of the track, between the paddings, is half the bar's range.
        float x = size.getPaddingLeft() + (size.getWidth() - size.getPaddingLeft() - size.getPaddingRight()) / 2f;
        touch(size, MotionEvent.ACTION_DOWN, x, size.getHeight() / 2f);
        touch(size, MotionEvent.ACTION_UP, x, size.getHeight() / 2f);
        ShadowDialog.getLatestDialog().dismiss();

        // Red is the wheel's left edge: a drag there from the centre.
        paint.findViewById(R.id.brush_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View wheel = ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
        // Starts at the wheel's centre and moves one pixel at a time left to x = 0, along the
        // middle row.
        for (int i = wheel.getWidth() / 2; i >= 0; i--)
            touch(wheel, i == wheel.getWidth() / 2 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, i, wheel.getHeight() / 2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        stroke(canvas, 200);
        // A 30-wide brush reaches 15 px each side of the line: 13 px below it is red, 17 px below
        // it is not.
        assertEquals(Color.RED, pixel(canvas, 80, 200 + 13));
        assertEquals(0, pixel(canvas, 80, 200 + 17));

        paint.findViewById(R.id.image_save).performClick();
        // The saved doodle has a white background: the erased place at y = 50 reads white, not
        // transparent.
        assertEquals(Color.RED, AddNoteActivity.doodleBitmap.getPixel(80, 200));
        assertEquals(Color.WHITE, AddNoteActivity.doodleBitmap.getPixel(80, 50));
        giveBack(paint);
        assertEquals(1, strip().getChildCount());
        byte[] saved = Files.readAllBytes(new File(AddNoteActivity.imagePaths.get(0)).toPath());
        // Bytes 1 to 3 of a PNG file are the ASCII letters "PNG", so the doodle was written as a
        // PNG.
        assertEquals("PNG", new String(saved, 1, 3));

        paint = open(note, note.findViewById(R.id.addnote_imageButton_paint), PaintActivity.class);
        // Going back without saving clears the doodle, and the note keeps only the earlier
        // picture.
        paint.onBackPressed();
        assertNull(AddNoteActivity.doodleBitmap);
        giveBack(paint);
        assertEquals(1, strip().getChildCount());
        assertEquals(1, AddNoteActivity.imagePaths.size());
    }

    @Test
    public void eraserIsRefusedOverAPicture() throws Exception {
        PaintActivity paint = open(note, note.findViewById(R.id.addnote_imageButton_paint), PaintActivity.class);
        paint.findViewById(R.id.image_eraser).performClick();
        // With no picture behind the drawing, the eraser is allowed.
        assertEquals("Eraser Mode Activated", ShadowToast.getTextOfLatestToast());

        // A pick that decodes to nothing, as on a phone, is refused
        File text = new File(paint.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // This background pick decodes to nothing and is refused with a toast.
        pickBackground(paint, Uri.fromFile(text));
        assertEquals("Oops! Something Went Wrong.", ShadowToast.getTextOfLatestToast());

        pickBackground(paint, png(paint, 30, 40));
        // Once a picture is the background, the eraser is refused and undo is suggested.
        paint.findViewById(R.id.image_eraser).performClick();
        assertEquals("Eraser Mode Cannot be activated when Image is in background, Use 'UNDO' instead of eraser",
                ShadowToast.getTextOfLatestToast());
    }
}
