package com.talrobex.superboost.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talrobex.superboost.R;
import com.talrobex.superboost.base.AppConfig;

/**
 * Paints a corner badge drawable stretched over the whole view, with a number string near its
 * bottom edge. AppConfig.isFlagEnabled chooses both the mirrored drawable and right-anchored text
 * placement, and it is checked again on every draw. onMeasure sizes the view through
 * measureDimension, and setNum stores the text and requests a redraw.
 */
public class CornerNumView extends View {
    private Drawable background;
    private Paint textPaint;
    private String num;
    private Rect textBounds;

    public CornerNumView(Context context) {
        this(context, null);
    }

    /**
     * Loads the badge drawable and a white anti-aliased paint whose text size comes from a
     * dimension resource.
     */
    private void initView(Context context) {
        if (AppConfig.isFlagEnabled()) {
            background = ContextCompat.getDrawable(context, R.drawable.ic_corner_mark_reverse);
        } else {
            background = ContextCompat.getDrawable(context, R.drawable.ic_corner_mark);
        }
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.corner_num_view_text_size));
        textBounds = new Rect();
    }

    public CornerNumView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerNumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = measureDimension(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int h = measureDimension(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * Example with size 48 and a spec size of 100: AT_MOST gives 48, EXACTLY gives 100 and
     * UNSPECIFIED gives 48.
     */
    private static int measureDimension(int size, int measureSpec) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        int result = size;
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        background.setBounds(0, 0, getWidth(), getHeight());
        background.draw(canvas);
        // num's length is read here, so setNum must have supplied a string before the first draw.
        textPaint.getTextBounds(num, 0, num.length(), textBounds);
        int textWidth = textBounds.width();
        int start;
        if (AppConfig.isFlagEnabled()) {
            // The text is centred in a fixed-width slot against the right edge. Example: width
            // 100, slot 40 and text width 10 give 100 - 15 - 10 = 75, so the text spans 75 to 85
            // inside the slot from 60 to 100.
            start = getWidth() - (getResources().getDimensionPixelSize(R.dimen.corner_num_view_text_width_reverse)
                    - textWidth) / 2 - textWidth;
        } else {
            // Normal layout centres the text in a fixed-width slot that starts at the left edge.
            start = (getResources().getDimensionPixelSize(R.dimen.corner_num_view_text_width) - textWidth) / 2;
        }

        // The baseline sits a fixed resource margin above the bottom edge.
        canvas.drawText(num, start,
                getHeight() - getResources().getDimensionPixelSize(R.dimen.corner_num_view_text_bottom_margin),
                textPaint);
        canvas.restore();
    }

    public void setNum(String num) {
        this.num = num;
        invalidate();
    }
}
