/*
 * Lays out a text view as a square whose side is the width the default measuring rules give,
 * ignoring both the height spec and the text content.
 */
package com.jd.registration.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewSquareShaped extends AppCompatTextView {

    public TextViewSquareShaped(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TextViewSquareShaped(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextViewSquareShaped(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Side length comes only from the width spec. An EXACTLY or AT_MOST spec of 120px gives
     * 120x120, and an UNSPECIFIED spec gives the suggested minimum width. super.onMeasure is not
     * called, so the text never affects the size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //radius is width AND height!! :)
        int radius = TextView.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(radius, radius);
    }
}
