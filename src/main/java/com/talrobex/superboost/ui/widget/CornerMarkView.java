/*
 * Custom view that fills a diagonal band across its square area with one colour and draws text
 * rotated along it. onSizeChanged sets radius to half the shorter side, and onDraw builds the band
 * from radius and size, clamped to radius. The text is rotated by 45 degrees plus 90 per position
 * step. Colours, text, size, padding and position come from XML attributes and can be changed
 * later through chainable setters that redraw the view.
 */
package com.talrobex.superboost.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talrobex.superboost.R;

public class CornerMarkView extends View {

    private Path path;
    private int position;
    private int radius;
    private Paint bgPaint;

    private TextPaint textPaint;
    /**
     * Band thickness along the view edges, 40dp converted to pixels; onDraw never uses more than
     * radius.
     */
    private int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
            .getDisplayMetrics()); //总长度
    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
            .getDisplayMetrics());
    private int textColor = Color.WHITE;
    private String text = "";
    private int bgColor = Color.RED;
    /**
     * A negative value (the default) makes onDraw pick the baseline itself instead of keeping a
     * fixed distance from the band edge.
     */
    private int textPadding = -1; //文本底部与2长度边的距离，

    public CornerMarkView(Context context) {
        this(context, null);
    }


    /**
     * Each index found in the TypedArray is compared as a raw int to choose the field it
     * overrides, and absent attributes keep the field defaults. This runs before initPaints, so
     * the paints pick up these values.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerMarkView, 0, 0);
        for (int i = 0; i < a.getIndexCount(); i++) {
            int attr = a.getIndex(i);
            if (attr == 2) {
                position = a.getInt(attr, 0);
            } else if (attr == 3) {
                size = a.getDimensionPixelSize(attr, size);
            } else if (attr == 6) {
                textSize = a.getDimensionPixelSize(attr, textSize);
            } else if (attr == 5) {
                textColor = a.getColor(attr, textColor);
            } else if (attr == 4) {
                text = a.getString(attr);
            } else if (attr == 0) {
                bgColor = a.getColor(attr, bgColor);
            } else if (attr == 1) {
                textPadding = a.getDimensionPixelSize(attr, textPadding);
            }
        }
        a.recycle();
    }

    public CornerMarkView setBackgroundColorRes(int colorResId) {
        bgColor = getResources().getColor(colorResId);
        bgPaint.setColor(bgColor);
        invalidate();
        return this;
    }

    public CornerMarkView setTextRes(int strRes) {
        text = getResources().getString(strRes);
        invalidate();
        return this;
    }

    public CornerMarkView setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    public CornerMarkView setTextColorRes(int colorResId) {
        textColor = getResources().getColor(colorResId);
        textPaint.setColor(textColor);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.translate(0, 0);

        // Example: radius 60 and size 40 give a band from (0,120)-(40,120) to (120,40)-(120,0).
        // Its inner edge runs through the centre (60,60), and it is w = 28 px thick.
        int size = Math.min(this.size, radius);

        path.reset();
        path.moveTo(0, radius * 2);
        path.lineTo(size, radius * 2);
        path.lineTo(radius * 2, size);
        path.lineTo(radius * 2, 0);

        path.close();
        canvas.drawPath(path, bgPaint);

        // Text is laid out in a frame centred on the view and rotated 45 degrees plus 90 per
        // position step, so startY is measured from the band's edge in that frame.
        canvas.translate(radius, radius);
        canvas.rotate(position * 90);
        canvas.rotate(45);
        int w = (int) (size * (Math.sqrt(2) / 2d));
        int textHeight = (int) -(textPaint.ascent() + textPaint.descent());
        int startX = (int) -textPaint.measureText(text) / 2;
        int startY;
        int textPadding = this.textPadding;
        if (textPadding >= 0) {
            if (position != 1 && position != 2) {
                // For the other positions the padding is clamped between the font descent and (w -
                // textHeight) / 2. Example: w 28 and textHeight 10 cap it at 9 px.
                if (textPadding < textPaint.descent())
                    textPadding = (int) textPaint.descent();

                if (textPadding > (w - textHeight) / 2)
                    textPadding = (w - textHeight) / 2;

                startY = -textPadding;
            } else {
                if (w - (textPadding - textPaint.ascent()) < (w - textHeight) / 2)
                    startY = -(w - textHeight) / 2;
                else
                    startY = (int) -(w - (textPadding - textPaint.ascent()));
            }
        } else {
            if (size > radius)
                size = radius;
            // Automatic placement: with size 40 and textHeight 10 this gives (int)(-28.28 + 10) /
            // 2 = -18 / 2 = -9.
            startY = (int) (-Math.sqrt(2) / 2 * size + textHeight) / 2;
        }

        // For positions 1 and 2 the canvas is shifted by the band width and flipped on both axes,
        // turning the text by 180 degrees so it does not appear upside down.
        if (position == 1 || position == 2) {
            canvas.translate(0, (float) (-Math.sqrt(2) / 2 * size));
            canvas.scale(-1, -1);
        }
        canvas.drawText(text, startX, startY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw depends on this, so nothing visible is drawn before the first layout gives the
        // view a size.
        radius = Math.min(w, h) / 2;
    }

    public CornerMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        path = new Path();
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * Changes only the paint, so a later XML-independent redraw keeps this colour until another
     * colour setter runs.
     */
    public CornerMarkView setMarkBackgroundColor(int bgColor) {
        bgPaint.setColor(bgColor);
        invalidate();
        return this;
    }


    public CornerMarkView setText(String text) {
        this.text = text;
        invalidate();
        return this;
    }
}
