/*
 * Diary text editor that can rule paper lines under the text and draws emojicons at a size kept in
 * step with the text size. A pinch gesture scales the text between one and three times its
 * starting size. When the "edittext_anim" preference is on, each typed character flies up into
 * place and each deleted one flies away, as a temporary view in the activity's content layout.
 * setText, setTextSize and the text watcher share the textChanging and settingText flags so that
 * only edits made by the user animate. lastText holds the previous text so the watcher can tell
 * typing from deleting.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.EmojiconResources;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.emojistuff.EmojiconHandler;
import com.Pridanor.Private.Secret.Diary.emojistuff.EmojiconTextView;
import com.Pridanor.Private.Secret.Diary.theme.Logger;

import java.util.Random;

public class GlitterEditText extends EditText {

    /**
     * Activity content view that holds the flying characters; set only when the animation is set
     * up.
     */
    private ViewGroup container;
    /**
     * Text as of the last change; its length is compared with the new text to tell an insertion
     * from a deletion.
     */
    private String lastText = "";
    private boolean ruled;
    private Paint paint;
    private int emojiconSize;
    /**
     * Styled attributes read for the emojicon size; only the two-argument constructor stores them.
     */
    private AttributeSet attrs;
    private Typeface typeface;
    private boolean textChanging = false;
    private boolean settingText;
    private ScaleGestureDetector scaleDetector;
    /**
     * Pinch zoom multiplier, held between 1 and 3 and applied to baseTextSize.
     */
    private float scaleFactor = 1.f;
    private int screenHeight;
    private float baseTextSize;


    public GlitterEditText(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.attrs = attrs;
        init(context);
    }

    public GlitterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        typeface = Typeface.DEFAULT;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Ruled lines are on unless the "uk" preference is false; paint is created only in that
        // case, and onDraw uses it only then.
        ruled = settings.getBoolean("uk",true);
        emojiconSize = (int) getTextSize();
        if (ruled) {
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.PaperLine));
            // Integer division: a 50 pixel line height gives a 2 pixel stroke, and under 20 it
            // gives 0, which Paint draws as a one-pixel hairline.
            paint.setStrokeWidth(getLineHeight()/20);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        TypedArray a = getContext().obtainStyledAttributes(this.attrs, EmojiconResources.Styleable.Emojicon);
        // An emojicon size given in the layout wins; otherwise emojicons match the text size.
        emojiconSize = (int) a.getDimension(0, getTextSize());
        a.recycle();
        // Setting the text again runs onTextChanged, so existing text gets emojicon spans at the
        // size just read; the watcher is not added yet, so this cannot animate.
        setText(getText());
        // Taken after that setup as the size at zoom factor 1, so zoom sets base times factor
        // instead of multiplying the current size.
        baseTextSize = getTextSize();
        scaleDetector = new ScaleGestureDetector(getContext(),new ScaleListener());
        boolean anim = settings.getBoolean("edittext_anim",true);
        if (anim)
            setupAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Normal editing and cursor handling run first, then the scale detector sees the same
        // event; returning true keeps the rest of the gesture coming to this view.
        super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return true;
    }

    private void setupAnimation(){
        if (!isInEditMode()) {
            // The cast needs the context to be an Activity; in edit mode, as in a layout preview,
            // setup is skipped and no watcher is added.
            container = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            screenHeight = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            addTextWatcher();
        }
    }

    /**
     * The font is recorded here so flying characters are drawn in the same typeface as the text.
     */
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        typeface = tf;
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        typeface = tf;
    }

    private void addTextWatcher(){
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // textChanging is true only during an edit; setText and setTextSize clear it, and
                // it stays clear through setText's own change, so changes made by code do not animate.
                textChanging = !settingText;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change that does not lengthen the text, including a replacement of the same
                // length, counts as a deletion.
                boolean forward = false;
                if (lastText.length() < s.length()){
                    forward = true;
                }
                String toLast = "";
                if (forward){
                    // The last character of the whole text is animated, not the one at the cursor:
                    // "ab" to "abc" flies in 'c'.
                    toLast = String.valueOf(s.charAt(s.length()-1));
                    animateCharacter(toLast.charAt(0),true);
                } else {
                    if (lastText.length() > 0){
                        // "abc" to "ab" throws away 'c'; nothing animates when the previous text
                        // was empty.
                        toLast = String.valueOf(lastText.charAt(lastText.length()-1));
                        animateCharacter(toLast.charAt(0),false);
                    }
                }
                // Updated on every change, including programmatic ones that don't animate, so the
                // next comparison uses the real previous text.
                lastText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                textChanging = false;
            }
        });
    }

    // Flies the typed character in from below, or a deleted one out to a random spot
    private void animateCharacter(final char c , boolean forward){
        Logger.log("In Update Animation Baby.");
        final float scaleSize = 1.2f;
        // Any exception or error from building or starting the animation is swallowed, so a failed
        // animation leaves the edit itself unaffected.
        try{
            // Programmatic changes also reach this point and leave without animating.
            if (textChanging) {
                final EmojiconTextView emoji = new EmojiconTextView(getContext());
                emoji.setTextColor(getCurrentTextColor());
                emoji.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
                emoji.setText(String.valueOf(c));
                emoji.setGravity(Gravity.CENTER);
                emoji.setTypeface(typeface);
                // Added to the content layout instead of this view, so the character can travel
                // over the whole content area.
                container.addView(emoji, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Measuring with an unspecified spec lets the view work out its wrap-content size
                // before layout.
                emoji.measure(0,0);

                int start = getSelectionStart();
                float xPos = 0.0f, yPos = 0.0f, startX, startY, endX, endY;
                Layout layout = getLayout();
                int line = layout.getLineForOffset(start);
                // Baseline plus the negative ascent is the top of the cursor's line in the layout;
                // adding the view's window y gives window coordinates, e.g. baseline 80, ascent
                // -30 and view y 300 give 350.
                int baseline = layout.getLineBaseline(line);
                int ascend = layout.getLineAscent(line);
                int[] location = new int[2];
                getLocationInWindow(location);
                if (forward){
                    xPos = layout.getPrimaryHorizontal(start) + 100;
                    yPos = location[1] + baseline + ascend;
                    startX = xPos;
                    // Integer division: on a 1920 pixel screen the character starts at 1280 and
                    // rises to the line.
                    startY = (screenHeight / 3) * 2;
                    endX = xPos;
                    endY = yPos;
                } else {
                    Random random = new Random();
                    // A random x across the content width; a width of 0 makes nextInt throw, and
                    // the outer catch absorbs that.
                    xPos = random.nextInt(container.getWidth());
                    yPos = screenHeight / 3 * 2;
                    startX = layout.getPrimaryHorizontal(start) + 70;
                    startY = location[1] + baseline + ascend;
                    endX = xPos;
                    endY = yPos;
                }
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator x = ObjectAnimator.ofFloat(emoji,"translationX",startX,endX);
                ObjectAnimator y = ObjectAnimator.ofFloat(emoji,"translationY",startY,endY);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(emoji,"scaleX",1.0f,scaleSize);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(emoji, "scaleY", 1.0f, scaleSize);
                y.setInterpolator(new DecelerateInterpolator());
                // All four animations run together for 600 ms; only the vertical one slows toward
                // its end, and the character grows to 1.2 times its size.
                animatorSet.setDuration(600);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // Removing the finished view keeps the content layout from filling up
                            // with spent characters.
                            container.removeView(emoji);
                        } catch (Exception e){}
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.playTogether(x, y, scaleX, scaleY);
                animatorSet.start();
            }
        } catch (Exception|Error e){
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines are drawn before super.onDraw so the text sits on top of them.
        if (ruled) {
            float startX = getPaddingLeft();
            float endX = getWidth() - getPaddingRight();
            // Padding minus the font's top, which is negative, places the first line near the
            // first baseline, plus half the stroke; e.g. padding 16, top -40 and stroke 2 give 57.
            float startY = getPaddingTop() - getPaint().getFontMetrics().top + (paint.getStrokeWidth()/2);
            for (int i = 0; i < getDrawableLineCount(); i++){
                float y = startY + (i * getLineHeight());
                canvas.drawLine(startX,y,endX,y,paint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        textChanging = false;
        settingText = true;
        super.setText(text, type);
        settingText = false;
        // The cursor moves to the end after every programmatic set, including the re-set made when
        // the text size changes.
        setSelection(getText().length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Every change, typed or set, sends the whole current text to EmojiconHandler at the
        // current emojiconSize; setText(getText()) relies on this to re-apply spans.
        EmojiconHandler.updateEmojicons(getContext(),getText(),emojiconSize);
    }

    /**
     * Example: a 500 pixel box with 50 pixel lines rules 10 lines for short text, but 14 when the
     * text runs to 14 lines.
     */
    private int getDrawableLineCount(){
        // Enough lines to fill the box, and one under each line of a text that runs past it.
        return Math.max(getLineCount(), getMeasuredHeight() / getLineHeight());
    }

    @Override
    public void setTextSize(float size) {
        textChanging = false;
        setEmojiconSize((int) size);
        super.setTextSize(size);
        setSelection(getText().length());
    }

    @Override
    public void setTextSize(int unit, float size) {
        textChanging = false;
        // Converts to pixels first, e.g. 16 sp at a scaled density of 3 gives 48; zoom passes
        // pixels, so its value passes through unchanged.
        setEmojiconSize((int) TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        super.setTextSize(unit, size);
    }

    private void setEmojiconSize(int pixels) {
        this.emojiconSize = pixels;
        TypedArray a = getContext().obtainStyledAttributes(this.attrs, EmojiconResources.Styleable.Emojicon);
        // An emojicon size given in the layout still overrides the pixels passed in, so zooming
        // then resizes the text but not the emojicons.
        emojiconSize = (int) a.getDimension(0, pixels);
        a.recycle();
        // Setting the text again re-applies emojicon spans at the new size through onTextChanged.
        setText(getText());
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each gesture step compounds onto the total, which is then clamped to 1 through 3;
            // e.g. a factor of 1.5 on a 40 pixel base gives 60 pixels.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(1.0f,Math.min(scaleFactor,3.0f));
            setTextSize(TypedValue.COMPLEX_UNIT_PX,baseTextSize * scaleFactor);
            Logger.log(String.valueOf(scaleFactor));
            return true;
        }
    }
}
