/*
 * Builds its whole layout in code. The layout has a header, a weekday row and a day grid, and
 * setCalendarMonth rebuilds the grid for each month. shownMonth decides which days exist.
 * currentDate is drawn bold, and paintDay combines selectedDate with markColors into each day's
 * frame, fill and text colour. Taps only reach the listener, which must be set before any tap and
 * is expected to call setCalendarMonth, setSelectedDate or markDate.
 */
package com.Pridanor.Private.Secret.Diary.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.theme.DisplayUtils;
import com.Pridanor.Private.Secret.Diary.theme.ThemeManager;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month calendar: the month and year between "<" and ">" buttons, the weekday initials and a
 * grid of the month's days. Each day is a GlitterTextView showing its number and tagged
 * "dayOfMonth" + number; the selected day gets a frame, marked days are filled with their colour.
 */
public class RobotoCalendarView extends LinearLayout {

    /**
     * Told about taps; the calendar changes its month or selection only when called back.
     */
    public interface CalendarListener {
        void onDateSelected(Date date);

        void onNextMonth();

        void onPrevMonth();
    }

    /**
     * The first day of the shown month.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    private final TextView titleView;
    private final LinearLayout daysGrid;
    /**
     * Readable on the accent colour WelcomeActivity paints behind the calendar.
     */
    private final int plainTextColor;
    /**
     * Row height of every cell, 36 dp; the selection frame is a twelfth of it.
     */
    private final int cellHeight;
    /**
     * Indexed by day of month, index 0 unused.
     */
    private TextView[] dayViews;
    /**
     * Fill per day, indexed like dayViews. 0 means unmarked: the cell is transparent and its text
     * uses plainTextColor.
     */
    private int[] markColors;
    /**
     * Read only while the grid is being built.
     */
    private Date currentDate;
    private Date selectedDate;
    private CalendarListener listener;

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Black or white is chosen once, here, from the accent colour resource.
        plainTextColor = textColorOn(getResources().getColor(ThemeManager.getInstance().getAccentColor()));
        cellHeight = (int) DisplayUtils.dpToPx(getResources(), 36);

        LinearLayout header = new LinearLayout(context);
        header.addView(monthButton(context, "<", false), cellParams());
        titleView = cell(context);
        titleView.setTextSize(18);
        // Weight 5 against 1 for each button gives the title five sevenths of the row.
        header.addView(titleView, new LayoutParams(0, cellHeight, 5));
        header.addView(monthButton(context, ">", true), cellParams());
        addView(header);

        LinearLayout weekdays = new LinearLayout(context);
        // Indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7)
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView initial = cell(context);
            // Rotates the names to start at the locale's first weekday. With Monday (2) first, i =
            // 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
            initial.setText(names[(shownMonth.getFirstDayOfWeek() - 1 + i) % 7 + 1].substring(0, 1));
            weekdays.addView(initial, cellParams());
        }
        addView(weekdays);

        daysGrid = new LinearLayout(context);
        daysGrid.setOrientation(VERTICAL);
        addView(daysGrid);
        // Building a month here means dayViews is never null after construction.
        setCalendarMonth(shownMonth);
    }

    public void setRobotoCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the month of the given date, with that day in bold.
     */
    public void setCurrentDate(Date date) {
        currentDate = date;
        Calendar month = Calendar.getInstance();
        month.setTime(date);
        setCalendarMonth(month);
    }

    public void setSelectedDate(Date date) {
        selectedDate = date;
        // Repaints every day so the old frame goes. A date outside the shown month frames none.
        for (int day = 1; day < dayViews.length; day++) {
            paintDay(day);
        }
    }

    /**
     * Shows the month of the given calendar; marks are cleared.
     */
    public void setCalendarMonth(Calendar month) {
        shownMonth.setTime(month.getTime());
        // Day 1 makes DAY_OF_WEEK below the weekday the month starts on.
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));

        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayViews = new TextView[days + 1];
        markColors = new int[days + 1];
        daysGrid.removeAllViews();
        // Blank cells put the first day under its weekday
        int blanks = (shownMonth.get(Calendar.DAY_OF_WEEK) - shownMonth.getFirstDayOfWeek() + 7) % 7;
        LinearLayout row = null;
        // Rounds up to whole weeks: 3 blanks and 31 days give (3 + 31 + 6) / 7 * 7 = 35 cells,
        // with one trailing blank.
        for (int i = 0; i < (blanks + days + 6) / 7 * 7; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                daysGrid.addView(row);
            }
            TextView cell = cell(getContext());
            final int day = i - blanks + 1;
            if (day >= 1 && day <= days) {
                cell.setText(String.valueOf(day));
                cell.setTag("dayOfMonth" + day);
                if (day == dayInShownMonth(currentDate)) {
                    cell.setTypeface(cell.getTypeface(), Typeface.BOLD);
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cloned, so a tap leaves shownMonth on day 1.
                        Calendar date = (Calendar) shownMonth.clone();
                        date.set(Calendar.DAY_OF_MONTH, day);
                        listener.onDateSelected(date.getTime());
                    }
                });
                dayViews[day] = cell;
                paintDay(day);
            }
            row.addView(cell, cellParams());
        }
    }

    /**
     * Returns the shown month as Calendar.MONTH (zero-based).
     */
    public int getselectedmonth() {
        return shownMonth.get(Calendar.MONTH);
    }

    /**
     * Fills the day with the colour resource if it is in the shown month.
     */
    public void markDate(int colorResId, Date date) {
        // A null date, or one outside the shown month, is ignored.
        int day = dayInShownMonth(date);
        if (day > 0) {
            markColors[day] = getResources().getColor(colorResId);
            paintDay(day);
        }
    }

    private void paintDay(int day) {
        TextView cell = dayViews[day];
        boolean selected = day == dayInShownMonth(selectedDate);
        GradientDrawable background = new GradientDrawable();
        // Colour 0 is fully transparent.
        background.setColor(markColors[day]);
        if (selected) {
            background.setStroke(cellHeight / 12, plainTextColor);
        }
        cell.setBackground(background);
        cell.setSelected(selected);
        // A marked day takes black or white to stand out from its fill.
        cell.setTextColor(markColors[day] == 0 ? plainTextColor : textColorOn(markColors[day]));
    }

    /**
     * The day of month of the date, or 0 when it is outside the shown month.
     */
    private int dayInShownMonth(Date date) {
        if (date == null) {
            return 0;
        }
        // Year and month are compared in the default calendar, as shownMonth uses.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        boolean shown = c.get(Calendar.YEAR) == shownMonth.get(Calendar.YEAR)
                && c.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH);
        return shown ? c.get(Calendar.DAY_OF_MONTH) : 0;
    }

    private TextView monthButton(Context context, String text, final boolean next) {
        TextView button = cell(context);
        button.setText(text);
        button.setTextSize(20);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (next) {
                    listener.onNextMonth();
                } else {
                    listener.onPrevMonth();
                }
            }
        });
        return button;
    }

    private TextView cell(Context context) {
        TextView cell = new GlitterTextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(plainTextColor);
        return cell;
    }

    private LayoutParams cellParams() {
        // Zero width with weight 1 splits a row evenly among its cells.
        return new LayoutParams(0, cellHeight, 1);
    }

    /**
     * Black or white, whichever stands out more on the given opaque colour.
     */
    private static int textColorOn(int background) {
        // The comparison is strict, so a tie gives white.
        return ColorUtils.calculateContrast(Color.BLACK, background)
                > ColorUtils.calculateContrast(Color.WHITE, background) ? Color.BLACK : Color.WHITE;
    }
}
