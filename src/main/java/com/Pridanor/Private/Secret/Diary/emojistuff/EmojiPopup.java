/*
 * Builds its whole view in code. newKey makes the tab row, with one tab per entry of PAGES plus
 * backspace, and showPage swaps the adapter of the GridView below it. Events go out through three
 * listeners the owner sets: the grid sends an Emojicon, the backspace key calls
 * OnBackspaceListener, and the layout watcher installed by setup calls OnKeyboardListener. The
 * handlers call these listeners without a null check, so each must be set before its event can
 * fire. show anchors the popup to the bottom of rootView's window.
 */
package com.Pridanor.Private.Secret.Diary.emojistuff;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.emojistuff.emoji.Emojicon;
import com.Pridanor.Private.Secret.Diary.emojistuff.listeners.OnEmojiconClickedListener;
import com.Pridanor.Private.Secret.Diary.theme.DisplayUtils;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

/**
 * Emoji keyboard shown over the bottom of the root view's window: a row of category tabs with a
 * backspace key, above a grid of the chosen category's system emoji. setup() also watches the
 * window for the soft keyboard opening and closing.
 */
public class EmojiPopup extends PopupWindow {

    // One page per category; each tab shows its page's first emoji. U+FE0F asks for the colour
    // glyph of symbols that are drawn as text by default.
    private static final String[][] PAGES = {
            {"😀", "😂", "😊", "😍", "😘", "😎", "😉", "😜", "🤔", "😴", "😢", "😭", "😡", "😱", "😇", "🙂"},
            {"❤\uFE0F", "💔", "💕", "👍", "👎", "👏", "🙏", "💪", "👋", "✌\uFE0F", "👌", "🤝", "💋", "🙈", "💯", "🔥"},
            {"🌸", "🌹", "🌻", "🌈", "☀\uFE0F", "🌙", "🌟", "❄\uFE0F", "☔", "🍀", "🐶", "🐱", "🦋", "🐝", "🌊", "🌲"},
            {"🎂", "🎉", "🎁", "🍕", "🍰", "☕", "🍎", "🎵", "📚", "✈\uFE0F", "🏠", "⚽", "💡", "📷", "🎈", "✏\uFE0F"}
    };

    /**
     * Anchor for show, and the view whose window setup measures; its root view's height is taken
     * as the full window height.
     */
    private final View rootView;
    private final Context context;
    private final GridView grid;
    private OnEmojiconClickedListener emojiconClickListener;
    private OnBackspaceListener backspaceListener;
    private OnKeyboardListener keyboardListener;
    /**
     * Last reported keyboard state. It starts false, so a first layout with the keyboard closed
     * reports nothing.
     */
    private boolean keyboardShown = false;

    public interface OnBackspaceListener {
        void onBackspace(View v);
    }

    public interface OnKeyboardListener {
        void onKeyboardShown(int keyBoardHeight);

        void onKeyboardHidden();
    }

    public EmojiPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        this.context = context;

        LinearLayout tabs = new LinearLayout(context);
        ThemeManager.getInstance().applyMainColor(tabs);
        // Example: four pages give four emoji tabs followed by backspace, each taking a fifth of
        // the row because every key has weight 1.
        for (int i = 0; i < PAGES.length; i++) {
            // Copied to a final local so each listener keeps its own page index.
            final int page = i;
            tabs.addView(newKey(PAGES[i][0], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            }));
        }
        tabs.addView(newKey("⌫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backspaceListener.onBackspace(v);
            }
        }));

        grid = new GridView(context);
        // AUTO_FIT with 48dp columns fits as many columns as the width allows, for example seven
        // across 360dp.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth((int) DisplayUtils.dpToPx(context.getResources(), 48));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the page's strings, so the item at the tapped position is the
                // emoji text itself.
                emojiconClickListener.onEmojiconClicked(new Emojicon((String) parent.getItemAtPosition(position)));
            }
        });
        // Fills the grid with the first page before the popup is first shown.
        showPage(0);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 lets the grid take whatever the 250dp popup leaves below the
        // tabs.
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
        // getPaperBackground gives a colour resource id, resolved here into the popup's background
        // colour.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(ThemeManager.getInstance().getPaperBackground())));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fixed at 250dp, whatever keyboard height setup reports.
        setHeight((int) DisplayUtils.dpToPx(context.getResources(), 250));
    }

    private TextView newKey(String text, View.OnClickListener listener) {
        TextView key = new TextView(context);
        key.setText(text);
        key.setTextSize(24);
        key.setTextColor(Color.WHITE);
        key.setGravity(Gravity.CENTER);
        key.setOnClickListener(listener);
        // A width of 0 with weight 1 shares the row equally among the keys, each 48dp tall.
        key.setLayoutParams(new LinearLayout.LayoutParams(0, (int) DisplayUtils.dpToPx(context.getResources(), 48), 1));
        return key;
    }

    private void showPage(int page) {
        // A new adapter on each tab tap replaces the whole grid's contents.
        grid.setAdapter(new ArrayAdapter<String>(context, R.layout.list_text, PAGES[page]));
    }

    /**
     * The keyboard counts as shown while the window's visible frame is more than 100dp shorter
     * than the window; the listener hears only the changes.
     */
    public void setup() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                // Example: in a 1920px window whose visible frame ends at 1100px, keyBoardHeight
                // is 820px, above the 300px that 100dp is at density 3.
                int keyBoardHeight = rootView.getRootView().getHeight() - visibleFrame.bottom;
                boolean shown = keyBoardHeight > DisplayUtils.dpToPx(context.getResources(), 100);
                // Only changes get through, so repeated layouts while the keyboard stays open do
                // not call the listener again.
                if (shown == keyboardShown)
                    return;
                keyboardShown = shown;
                if (shown)
                    keyboardListener.onKeyboardShown(keyBoardHeight);
                else
                    keyboardListener.onKeyboardHidden();
            }
        });
    }

    public void setOnEmojiconClickListener(OnEmojiconClickedListener listener) {
        emojiconClickListener = listener;
    }

    public void setOnBackspaceListener(OnBackspaceListener listener) {
        backspaceListener = listener;
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        keyboardListener = listener;
    }

    public void show() {
        // Gravity.BOTTOM with zero offsets puts the popup along the bottom edge of rootView's
        // window.
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
}
