// Stand-in for Material Calendar View (com.prolificinteractive:material-calendarview 2.x is JitPack
// only; 1.4.3 needs the unserved support-v4 and has no public getDayView): the current month as a
// grid of DayViews, weeks starting on Sunday, 48dp rows, with selectable dates.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Shows only the month current when it is built, with no paging to other months and no selection
 * by touch; dates change only through setDateSelected. The weekday labels are fixed strings here
 * rather than names from the locale as in the library.
 */
public class MaterialCalendarView extends LinearLayout {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private final MonthGrid grid;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float dp = getResources().getDisplayMetrics().density;
        Calendar month = Calendar.getInstance();
        int year = month.get(Calendar.YEAR), monthNumber = month.get(Calendar.MONTH) + 1;
        int today = month.get(Calendar.DAY_OF_MONTH);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        title.setTextColor(0xFF333333);
        title.setText(year + "年" + monthNumber + "月");
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * dp)));
        LinearLayout week = new LinearLayout(context);
        for (String d : WEEK_DAYS) {
            TextView t = new TextView(context);
            t.setGravity(Gravity.CENTER);
            t.setTextSize(12);
            t.setTextColor(0xFF999999);
            t.setText(d);
            week.addView(t, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (24 * dp)));
        month.set(Calendar.DAY_OF_MONTH, 1);
        grid = new MonthGrid(context, month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, (int) (48 * dp));
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            grid.addView(new DayView(context, new CalendarDay(year, monthNumber, d), d, d == today));
        }
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDateSelected(CalendarDay day, boolean selected) {
        DayView view = getDayView(day);
        if (view != null) view.setChecked(selected);
    }

    /** The cell of day, or null when day is not in the month shown. */
    public DayView getDayView(CalendarDay day) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            DayView v = (DayView) grid.getChildAt(i);
            if (v.getDate().equals(day)) return v;
        }
        return null;
    }

    /** Lays its children (the days 1..n) out in 7 columns, the first in column firstColumn. */
    private static class MonthGrid extends ViewGroup {
        private final int firstColumn, rowHeight;

        MonthGrid(Context context, int firstColumn, int rowHeight) {
            super(context);
            this.firstColumn = firstColumn;
            this.rowHeight = rowHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int cell = width / 7;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            }
            int rows = (firstColumn + getChildCount() + 6) / 7;
            setMeasuredDimension(width, rows * rowHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int cell = (r - l) / 7;
            for (int i = 0; i < getChildCount(); i++) {
                int pos = firstColumn + i;
                View v = getChildAt(i);
                int x = (pos % 7) * cell, y = (pos / 7) * rowHeight;
                v.layout(x, y, x + cell, y + rowHeight);
            }
        }
    }
}
