package com.pelmebex.voaenglish.audio.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * The English line of a sentence row (item_english_chapter). With a word listener set, a tap
 * reports the word under the finger ("" when the tap is beside the words) and the fraction of the
 * text up to that word's end, e.g. "Hello" in "Hello world" gives 5 / 11.
 */
public class ClickWordTextView extends TextView {

    public interface OnClickWordListener {
        void onClickWord(String word, double lastSelectEndPercent);
    }

    private OnClickWordListener wordListener;
    private float downX, downY;

    public ClickWordTextView(Context context) {
        super(context);
    }

    public ClickWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickWordListener(OnClickWordListener listener) {
        wordListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (wordListener == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                int[] word = wordAt(event.getX(), event.getY());
                CharSequence text = getText();
                if (word == null) wordListener.onClickWord("", 0.0);
                else wordListener.onClickWord(text.subSequence(word[0], word[1]).toString(), (double) word[1] / text.length());
            }
        }
        return true;
    }

    /** The [start, end) of the word at the view point (x, y), or null if there is none. */
    int[] wordAt(float x, float y) {
        Layout layout = getLayout();
        CharSequence text = getText();
        if (layout == null || text.length() == 0) return null;
        int ly = (int) (y - getTotalPaddingTop() + getScrollY());
        float lx = x - getTotalPaddingLeft() + getScrollX();
        if (ly < 0 || ly > layout.getHeight()) return null;
        int line = layout.getLineForVertical(ly);
        if (lx < layout.getLineLeft(line) || lx > layout.getLineRight(line)) return null;
        int offset = layout.getOffsetForHorizontal(line, lx);
        if (offset >= text.length() || !isWordChar(text.charAt(offset))) offset--;
        if (offset < 0 || !isWordChar(text.charAt(offset))) return null;
        int start = offset, end = offset + 1;
        while (start > 0 && isWordChar(text.charAt(start - 1))) start--;
        while (end < text.length() && isWordChar(text.charAt(end))) end++;
        while (start < end && !Character.isLetterOrDigit(text.charAt(start))) start++;
        while (end > start && !Character.isLetterOrDigit(text.charAt(end - 1))) end--;
        return start < end ? new int[]{start, end} : null;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '\'' || c == '\u2019';
    }
}
