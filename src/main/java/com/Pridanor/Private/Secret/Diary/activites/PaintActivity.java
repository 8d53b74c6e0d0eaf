/*
 * Runs a full-screen drawing screen: a DrawingView sized to the display sits inside drawingLayout,
 * and the bottom toolbar buttons all route through onClick. The background is either a solid color
 * or a gallery picture loaded in onActivityResult, and the two fields backgroundColor and
 * hasImageBackground record which one is showing so the eraser can decide whether it may work.
 * Brush color, brush size, undo and clear-all call straight into the DrawingView. Save snapshots
 * mainLayout through its drawing cache and hands it back as described on the class.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.AdsManager;
import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.dialogs.ColorPickerDialog;
import com.Pridanor.Private.Secret.Diary.theme.DisplayUtils;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.DrawingView;
import com.Pridanor.Private.Secret.Diary.views.DynamicSeekBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Full-screen drawing canvas. Save passes the rendered main layout to AddNoteActivity.doodleBitmap
 * with RESULT_OK, and back clears that field with RESULT_CANCELED; the bitmap goes through that
 * static field, not through an Intent.
 */
public class PaintActivity extends AppCompatActivity implements OnClickListener {

	/**
	 * Read once at the start of onCreate and then reset to portrait, so a caller that sets it
	 * before starting this screen changes only that one launch.
	 */
	public static int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	private RelativeLayout mainLayout, drawingLayout;
	private DrawingView drawingView;
	/**
	 * Doubles as the eraser color: erasing paints strokes in this color, which matches the page
	 * only while the background is solid.
	 */
	private int backgroundColor = Color.WHITE;
	/**
	 * True only after a gallery picture was applied; a solid color choice or a failed load sets it
	 * back to false.
	 */
	private boolean hasImageBackground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AdsManager.getInstance().preloadAd(AdsManager.AdType.PAINT);
		setRequestedOrientation(defaultOrientation);
		defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		Application.applyWindowSettings(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.painting_dialog);

		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		drawingLayout = (RelativeLayout) findViewById(R.id.drawing_layout);

		Display display = getWindowManager().getDefaultDisplay();
		// The canvas is sized to the whole display rather than to drawingLayout, and these same
		// sizes are read back through getlocalWidth and getlocalHeight to scale a picked
		// background picture.
		drawingView = new DrawingView(this, display.getWidth(), display.getHeight());
		drawingLayout.addView(drawingView);
        ThemeManager.getInstance().applyMainColor(findViewById(R.id.bottom));

		findViewById(R.id.select_bg).setOnClickListener(this);
		findViewById(R.id.brush_color).setOnClickListener(this);
		findViewById(R.id.brush_size).setOnClickListener(this);
		findViewById(R.id.image_undo).setOnClickListener(this);
		findViewById(R.id.image_save).setOnClickListener(this);
		findViewById(R.id.image_eraser).setOnClickListener(this);
		findViewById(R.id.image_erase_all).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.image_eraser:
				// With a picture behind the canvas, painting in backgroundColor would leave solid
				// patches over the picture, so the eraser is refused and undo is suggested
				// instead.
				if (hasImageBackground) {
					Toast.makeText(this, "Eraser Mode Cannot be activated when Image is in background, Use 'UNDO' instead of eraser", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "Eraser Mode Activated", Toast.LENGTH_SHORT).show();
					drawingView.setBrushColor(backgroundColor);
				}
				break;

			case R.id.select_bg:
				new AlertDialog.Builder(this)
						.setMessage("Choose Image From Gallery or Choose a solid color")
						.setPositiveButton("Color", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The picker always opens on white, not on the current background
								// color.
								new ColorPickerDialog(PaintActivity.this, Color.WHITE, new ColorPickerDialog.OnColorSelectedListener() {
									@Override
									public void onColorSelected(int color) {
										// Any picture drawable is dropped first, so a color chosen
										// after an image replaces it; setBackground needs API 16,
										// and older versions use setBackgroundDrawable.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
											drawingLayout.setBackground(null);
										else
											drawingLayout.setBackgroundDrawable(null);
										backgroundColor = color;
										drawingLayout.setBackgroundColor(color);
										hasImageBackground = false;
									}
								}).show();
							}
						})
						.setNegativeButton("Image", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								// Request code 20 is the one onActivityResult checks before
								// loading the picture.
								startActivityForResult(Intent.createChooser(intent, PaintActivity.this.getString(R.string.select_picture)), 20);
							}
						})
						.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
				break;

			case R.id.brush_color:
				Toast.makeText(this, "Select Paint Brush color", Toast.LENGTH_LONG).show();
				ColorPickerDialog brushColorDialog = new ColorPickerDialog(PaintActivity.this, Color.WHITE, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						drawingView.setBrushColor(color);
					}
				});
				brushColorDialog.show();
				break;

			case R.id.brush_size:
				final Dialog brushSizeDialog = new Dialog(this);
				brushSizeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				brushSizeDialog.setContentView(R.layout.brush_size);

				final View brushView = brushSizeDialog.findViewById(R.id.paint_dialog_brush);
				ThemeManager.getInstance().applyMainColor(brushSizeDialog.findViewById(R.id.header));
				RelativeLayout.LayoutParams brushParams = (RelativeLayout.LayoutParams) brushView.getLayoutParams();
				// The preview square starts at the current stroke size, in pixels.
				brushParams.width = drawingView.getStrokeSize();
				brushParams.height = drawingView.getStrokeSize();
				brushView.setLayoutParams(brushParams);

				final DynamicSeekBar brushSeekBar = (DynamicSeekBar) brushSizeDialog.findViewById(R.id.paint_size_seek_bar);
				// Progress is stroke size minus 10, so a stroke of 25 shows as progress 15 and
				// progress 0 means a stroke of 10.
				brushSeekBar.setProgress(drawingView.getStrokeSize() - 10);
				brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The stroke size is set only when the finger lifts; while dragging, only
						// the preview square changes.
						drawingView.setStrokeSize(seekBar.getProgress() + 10);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Changes not made by the user, such as the setProgress call above, leave
						// the preview alone.
						if (fromUser) {
							RelativeLayout.LayoutParams brushParams = (RelativeLayout.LayoutParams) brushView.getLayoutParams();
							brushParams.width = progress + 10;
							brushParams.height = progress + 10;
							brushView.setLayoutParams(brushParams);
						}
					}
				});

				brushSizeDialog.show();
				break;

			case R.id.image_undo:
				drawingView.undo();
				break;

			case R.id.image_erase_all:
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage("All Work will be deleted, Are u sure?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								drawingView.clearAll();
							}
						})
						.setNegativeButton("No", null);
				builder.show();
				break;

			case R.id.image_save:
				// Destroying the old cache first makes buildDrawingCache render the current
				// strokes and background rather than return an earlier snapshot.
				mainLayout.destroyDrawingCache();
				mainLayout.buildDrawingCache();
				setResult(Activity.RESULT_OK);
				AddNoteActivity.doodleBitmap = mainLayout.getDrawingCache();
				finish();
				break;

			default: break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, including a picker closed without a choice, shows the error toast and
		// leaves the background unchanged.
		if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
			drawingLayout.setBackgroundColor(Color.WHITE);
			// Reset before loading, so if decoding fails the eraser color still matches the
			// now-white page.
			backgroundColor = Color.WHITE;

			Uri selectedPath = data.getData();
			// Sampled down near the canvas size, so a large photo fits in memory. null when the
			// picture has no file path or cannot be decoded; the page then stays plain white.
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + DisplayUtils.getPathFromUri(this, selectedPath), new ImageSize(drawingView.getlocalWidth(), drawingView.getlocalHeight()));
			if (bitmap == null) {
				hasImageBackground = false;
				Toast.makeText(this, "Oops! Something Went Wrong.", Toast.LENGTH_SHORT).show();
				return;
			}
			// Stretched to exactly the canvas size, so the picture's aspect ratio is not kept.
			bitmap = Bitmap.createScaledBitmap(bitmap, drawingView.getlocalWidth(), drawingView.getlocalHeight(), true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				drawingLayout.setBackground(new BitmapDrawable(bitmap));
			} else {
				drawingLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			hasImageBackground = true;
		} else {
			Toast.makeText(this, "Oops! Something Went Wrong.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		AddNoteActivity.doodleBitmap = null;
		finish();
	}

}
