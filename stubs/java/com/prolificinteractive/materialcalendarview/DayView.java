// Stand-in for Material Calendar View (2.x is JitPack only; 1.4.3's DayView is not public): one
// day cell of MaterialCalendarView, a filled circle behind the number when checked (selected).
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.CheckedTextView;

/**
 * The selection is always a fixed green circle, where the library's DayView takes its selection
 * colour from the calendar.
 */
public class DayView extends CheckedTextView {
    private static final int SELECTION_COLOR = 0xFF00B31E;
    private static final int TEXT_COLOR = 0xFF333333;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CalendarDay date;

    DayView(Context context, CalendarDay date, int dayOfMonth, boolean today) {
        super(context);
        this.date = date;
        paint.setColor(SELECTION_COLOR);
        setGravity(Gravity.CENTER);
        setText(String.valueOf(dayOfMonth));
        setTextColor(TEXT_COLOR);
        if (today) setTypeface(Typeface.DEFAULT_BOLD);
    }

    public CalendarDay getDate() {
        return date;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setTextColor(checked ? Color.WHITE : TEXT_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isChecked()) {
            float r = Math.min(getWidth(), getHeight()) / 2f * 0.8f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        }
        super.onDraw(canvas);
    }
}
