package com.norlavex.platform.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line label that shrinks its text until it fits its width, never below a minimum size.
 * The size from the layout is the largest it uses, so a shorter text grows back to it.
 */
public class AGPAutoScaleMinSizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;
    private float maxTextSize;
    private float minTextSize;

    public AGPAutoScaleMinSizeTextView(Context context) {
        this(context, null);
    }

    public AGPAutoScaleMinSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AGPAutoScaleMinSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    /**
     * Steps down one pixel at a time from the largest size until the text fits.
     */
    private void fitText(int viewWidth) {
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        // Not laid out yet (or built before the sizes were set): onSizeChanged fits it later.
        if (available <= 0 || maxTextSize == 0) {
            return;
        }
        String text = getText().toString();
        // Measured on a copy: changing the view's own paint would make setTextSize see no change.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
    }
}
