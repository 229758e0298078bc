/*
 * Paints a filled, anti-aliased circle, white unless the fillColor attribute sets another colour.
 * The circle is centred in the view and sized by the radius attribute, but it is capped to fit the
 * shorter side. Both attributes are read once in the three-argument constructor, which the other
 * two constructors reach. onMeasure uses the parent's size whenever one is given and otherwise
 * falls back to the circle's diameter.
 */
package com.talrobex.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.talrobex.superboost.R;

public class CircularImageView extends LDImageView {

    private Paint paint;
    private float radius;
    private int fillColor;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
        // Defaults to 0, which makes onDraw paint nothing.
        radius = a.getDimension(R.styleable.CircularImageView_radius, 0);
        fillColor = a.getColor(R.styleable.CircularImageView_fillColor, Color.WHITE);
        a.recycle();
        paint = new Paint();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no radius nothing is painted at all, because this override does not call
        // super.onDraw.
        if (radius <= 0) {
            return;
        }

        // The drawn radius is the smaller of radius and half the shorter side: radius 40 in a
        // 60x100 view gives min(80, 60) / 2 = 30, centred at (30, 50). The centre uses integer
        // division, so a width of 101 centres at 50.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
            Math.min(radius * 2, Math.min(getMeasuredWidth(), getMeasuredHeight())) / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // AT_MOST is treated like EXACTLY, so the view takes the whole allowed size.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            // UNSPECIFIED mode falls back to the diameter, truncated: radius 24.5 gives 49.
            width = (int)(radius * 2);
        }

        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
        } else {
            height = (int)(radius * 2);
        }

        setMeasuredDimension(width, height);
    }
}
