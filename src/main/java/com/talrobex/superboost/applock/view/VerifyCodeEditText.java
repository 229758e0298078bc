/*
 * Edit text that draws its contents as six underlined cells and passes the code to a listener. The
 * text watcher copies every change into code and redraws. Once the text reaches exactly six
 * characters, or the IME Done action fires, the listener receives it. onLayout derives the cell
 * width from the measured width, and onDraw spaces the cells so they span the view. Long-press,
 * selection and context-menu actions are disabled and the cursor is hidden.
 */
package com.talrobex.superboost.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.talrobex.superboost.R;

public class VerifyCodeEditText extends AppCompatEditText {
    // 几位验证码
    public static final int CODE_LENGTH = 6;
    // 距离下面
    private static final int BOTTOM_MARGIN = 5;

    /**
     * Cell width in pixels, set in onLayout and zero before the first layout.
     */
    private int cellWidth;

    private OnCodeEnteredListener verifyListener;

    /**
     * Mirror of the current text, null until the first change; onDraw, getmEmailCode and the
     * listener read it.
     */
    private String code;

    private Paint borderPaint;

    private Paint textPaint;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        initSelectionBlocker();
        setCursorVisible(false);
        addTextChangedListener(new CodeTextWatcher());
        setOnEditorActionListener(editorActionListener);
        requestFocus();
    }

    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        borderPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.color_CCCCCC, null));
        borderPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(80);
        textPaint.setStrokeWidth(10);
        textPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.color_11A1FD, null));
        textPaint.setAntiAlias(true);
    }

    public String getmEmailCode() {
        return code;
    }

    /**
     * super.onDraw is not called, so the stock text is never painted; only these underlines and
     * the characters below appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Gap between cells: the width left after six cells, split across the five gaps between
        // them. Example: width 1300 gives cellWidth 150 and a gap of (1300 - 900) / 5 = 80, so
        // cells start at 0, 230, and so on to 1150, and the last ends at 1300.
        int spaceWidth = (getWidth() - CODE_LENGTH * cellWidth) / 5;
        // 绘制border
        for (int i = 0; i < CODE_LENGTH; i++) {
            canvas.drawLine(i * cellWidth + i * spaceWidth,
                    getHeight() - BOTTOM_MARGIN,
                    (i + 1) * cellWidth + i * spaceWidth,
                    getHeight() - BOTTOM_MARGIN,
                    borderPaint);
        }
        // 绘制文字
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Offset from the cell's vertical center to the baseline that centers the glyph: half the
        // font height minus the descent below the baseline.
        float adjustX = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        // Caps at six, so longer text draws only its first six characters.
        for (int i = 0, len = Math.min(code.length(), CODE_LENGTH); i < len; i++) {
            Rect codeRect = new Rect(
                    i * cellWidth + i * spaceWidth,
                    0,
                    (i + 1) * cellWidth + i * spaceWidth,
                    getHeight() - BOTTOM_MARGIN);

            canvas.drawText(code.substring(i, i + 1), codeRect.centerX(), codeRect.centerY() + adjustX, textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer division happens before the 1.5 factor: a width of 1000 gives 1000 / 13 = 76,
        // then 114. Six cells use about 9/13 of the width, and the rest goes to the gaps.
        cellWidth = (int) ((getMeasuredWidth() / 13) * 1.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initSelectionBlocker() {
        setLongClickable(false);
        setTextIsSelectable(false);
        // Returning false from onCreateActionMode keeps the selection action mode from starting.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

        });
    }

    /**
     * Reports every context-menu item as handled without acting on it, so cut, copy and paste do
     * nothing.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        return true;
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done sends the code whatever its length, even null or empty; other actions return
            // false and get default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (verifyListener != null) {
                    verifyListener.onCodeEntered(code);
                }
                return true;
            }
            return false;
        }
    };

    private class CodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs before afterTextChanged, so code is current when the length check there runs.
            code = s.toString();
            invalidate();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires only at exactly six characters, so at seven or more, or after clearing,
            // nothing is sent; each later edit that lands on six fires again.
            if (!TextUtils.isEmpty(code) && code.length() == CODE_LENGTH && verifyListener != null) {
                verifyListener.onCodeEntered(code);
            }
        }
    }

    public interface OnCodeEnteredListener {
        void onCodeEntered(String code);
    }

    public void setVerifyCodeActionListener(OnCodeEnteredListener listener) {
        verifyListener = listener;
    }

    public void clearCode() {
        // setText triggers the watcher, which already sets code to empty; no listener call follows
        // because the length is zero.
        this.setText("");
        code = "";
        invalidate();
    }
}
