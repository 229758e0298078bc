/*
 * A button that draws its own one-line label with a private Paint, centred in the button, on top
 * of the background the superclass draws. The String overload of setText stores the label only
 * here, and the color and size setters configure only this paint. The inherited text settings are
 * left untouched.
 */
package com.talrobex.superboost.applock.view.numpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class LockNumberButton extends AppCompatButton {
    private Paint paint;
    private String text;

    public LockNumberButton(Context context) {
        this(context, null);
    }

    public LockNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, 1, textBounds);
            float measureText = paint.measureText(text);
            float textHeight = textBounds.height();

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            float top = fontMetrics.top;
            float bottom = fontMetrics.bottom;


            // v is the full line height from font top to bottom. For a 100 px button and a line
            // from top -30 to bottom 8 (v = 38), the baseline lands at 100 - 31 - 8 = 61, leaving
            // 31 px above and below the line.
            float v = bottom - top;

            // 文字在按钮内水平、垂直居中
            canvas.drawText(text,
                    getWidth() / 2f - measureText / 2,
                    getHeight() - (getHeight() - v) / 2 - bottom,
                    paint);
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setTextColor(int color) {
        // Color and size go only to the drawing paint; the inherited text color and size are not
        // changed.
        paint.setColor(color);
    }

    @Override
    public void setTextSize(float size) {
        paint.setTextSize(size);
    }
}
