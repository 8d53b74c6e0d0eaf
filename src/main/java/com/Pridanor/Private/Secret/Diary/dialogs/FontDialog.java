/*
 * Shows a dialog that edits a note's EditText in place: its text color, its size and its font. The
 * constructor finds the views and wires the color swatch and size bar in init, then fills the font
 * spinner in setupFontIndex. Each change the user makes is written straight to the passed EditText
 * and sets the static AddNoteActivity.hasUnsavedChanges flag. A font pick also stores its position
 * in AddNoteActivity.fontIndex. Spinner entry 0 uses the app typeface loaded once in the
 * constructor, while the other entries load a note font from assets each time they are drawn or
 * picked.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.activites.AddNoteActivity;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;
import com.Pridanor.Private.Secret.Diary.views.DynamicSeekBar;
import com.Pridanor.Private.Secret.Diary.views.GlitterTextView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Keeps no text settings of its own: noteText holds the color, size and typeface, and the dialog
 * reads its starting values from it.
 */
public class FontDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final EditText noteText;
    private Spinner fontSpinner;
    private final Context context;
    private View colorview;
    /**
     * App typeface for spinner entry 0, loaded once and shared by both adapter views and the
     * selection listener.
     */
    private final Typeface typeface;

    /**
     * fontindex is the spinner position to show first, in the same numbering as the FontNames
     * array, with 0 for the app font.
     */
    public FontDialog(Context c, EditText edittext, int fontindex) {
        super(c);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = c;
        noteText = edittext;
        typeface= TypefaceUtils.load(c.getAssets(),"fonts/app/1.ttf");
        setContentView(R.layout.font_dialog);
        // init assigns fontSpinner, which setupFontIndex dereferences, so this order is required.
        init();
        setupFontIndex(fontindex);
    }

    private void init() {
        GlitterTextView fontcolor = (GlitterTextView) findViewById(R.id.fontdialog_textcolor);
        colorview = findViewById(R.id.fontdialog_textcolor_view);
        DynamicSeekBar seekbar = (DynamicSeekBar) findViewById(R.id.fontdialog_textsize_seekbar);
        fontSpinner = (Spinner) findViewById(R.id.fontdialog_textfont_spinner);
        seekbar.setOnSeekBarChangeListener(this);
        // A max of 40 gives 41 steps, which onProgressChanged maps two at a time onto sizes from
        // 20 to 40 sp.
        seekbar.setMax(40);
        // getTextSize is in pixels, turned into sp by the screen's scaled density, and the cast
        // happens before the doubling, so the result is always even: 60 px at density 2 gives
        // (30 - 20) * 2 = 20, which the listener reads back as 30 sp.
        seekbar.setProgress((int) (noteText.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity - 20.0f) * 2);
        fontcolor.setOnClickListener(this);
        colorview.setOnClickListener(this);
        // The swatch starts at the note's current text color and is repainted on each pick, so it
        // tracks the note's color while the dialog is open.
        colorview.setBackgroundColor(noteText.getCurrentTextColor());
        ThemeManager.getInstance().applyMainColor(findViewById(R.id.header));
    }

    /**
     * Both the label and the swatch open the same picker, seeded with the note's current color.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fontdialog_textcolor:
            case R.id.fontdialog_textcolor_view:
                new ColorPickerDialog(context, noteText
                        .getCurrentTextColor(), new ColorPickerDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int color) {
                        noteText.setTextColor(color);
                        colorview.setBackgroundColor(color);
                        // Static flag shared with AddNoteActivity; this dialog only ever sets it
                        // to true and never clears it.
                        AddNoteActivity.hasUnsavedChanges = true;
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * The fromUser check filters out the setProgress call in init, so opening the dialog neither
     * resizes the text nor flags the note. Integer division pairs the steps: progress 20 and 21
     * both give 20 / 2 + 20 = 30 sp, since 21 / 2 = 10.
     */
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser) {
            // The one-argument setTextSize takes scaled pixels, the same unit init converts back
            // to when it sets the bar.
            noteText.setTextSize(progress / 2 + 20);
            AddNoteActivity.hasUnsavedChanges = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }

    /**
     * Builds an adapter that draws each font name in its own font, selects i, tints the spinner
     * with the theme color, and only then installs the listener that applies picks.
     */
    private void setupFontIndex(int i) {

        final String[] fonts = getContext().getResources().getStringArray(R.array.FontNames);
        // entry 0 is the app font, the others map to fonts/note/(position - 1).ttf
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.list_text, fonts){

                                                   // Closed spinner view. The cast to TextView relies
                                                   // on R.layout.list_text inflating a TextView, which
                                                   // ArrayAdapter also needs when it is given no field
                                                   // id.
                                                   @Override
                                                   public View getView(int position, View convertView, ViewGroup parent) {

                                                       View mView =super.getView(position, convertView, parent);

                                                           Typeface myTypeface = typeface;

                                                                 if (position!=0){
                                                                      myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/note/"+(position-1)+".ttf");

                                                                 }

                                                                TextView tv = ((TextView) mView);
                                                                tv.setTypeface(myTypeface,Typeface.BOLD);
                                                                tv.setTextSize(20);
                                                                tv.setGravity(Gravity.CENTER_VERTICAL);
                                                                tv.setTextColor(getContext().getResources().getColor(ThemeManager.getInstance().getMainColor()));


                                                       return mView;

                                                   }


                                                   // Same styling for the rows of the open list, except
                                                   // that the text is centred in both directions; each
                                                   // row bind loads its typeface file again.
                                                   @Override
                                                   public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                                       View mView = super.getDropDownView(position, convertView, parent);

                                                            Typeface myTypeface = typeface;

                                                            if (position != 0) {
                                                                myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/note/" + (position - 1) + ".ttf");

                                                            }

                                                            TextView tv = ((TextView) mView);
                                                            tv.setTypeface(myTypeface, Typeface.BOLD);
                                                            tv.setTextSize(20);
                                                            tv.setGravity(Gravity.CENTER);
                                                            tv.setTextColor(getContext().getResources().getColor(ThemeManager.getInstance().getMainColor()));

                                                        return mView;
                                                   }

                                               };
        fontSpinner.setAdapter(adapter);
        // Selected at once, before the listener is set, so the first layout reports no change and
        // opening the dialog does not mark the note as changed.
        fontSpinner.setSelection(i, false);
        // SRC_IN keeps the background's shape and alpha but replaces its colors with the theme's
        // main color.
        fontSpinner.getBackground().setColorFilter(getContext().getResources().getColor(ThemeManager.getInstance().getMainColor()), PorterDuff.Mode.SRC_IN);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 // The position is stored as-is in a static field, in the same numbering the
                 // constructor's fontindex takes.
                 AddNoteActivity.fontIndex = position;
                 Typeface mFont = typeface;
                 if(position!=0)
                   mFont =Typeface.createFromAsset(getContext().
                        getAssets(), "fonts/note/"+(position-1)+".ttf");

                 // No style argument is passed here, so the note text is not made bold the way the
                 // spinner rows are.
                 noteText.setTypeface(mFont);
                 AddNoteActivity.hasUnsavedChanges=true;


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }
}
