/*
 * Builds a PIN pad made of a row of progress dots, one per configured password digit, followed by
 * four rows of three keys: digits 1 to 9, then clear, 0 and delete. Colors, sizes and key
 * drawables are read from attributes in the constructor. The dots and rows are added only in
 * onFinishInflate, so the pad appears only when the view is inflated from XML. Each key press
 * updates the count of entered digits, redraws the dots and forwards the event to the
 * NumPadListener; the digits themselves are not stored here. showError and lock make the pad
 * ignore presses until reset is called.
 */
package com.talrobex.superboost.applock.view.numpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.res.ResourcesCompat;

import com.talrobex.superboost.R;
import com.talrobex.superboost.applock.AppLockManager;
import com.talrobex.framework.util.DensityUtils;

public class LockNumberView extends LinearLayout implements View.OnClickListener {
    /**
     * Dot states passed to getDotDrawable; any other value falls back to the normal dot.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_CHECKED = 2;
    private static final int STATE_ERROR = 3;
    private static final int ROW_COUNT = 4;
    /**
     * Key indexes run 0 to 11, row by row. Index 9 is the bottom-left key and 11 the bottom-right.
     * Every other index becomes the digit index + 1, except 10, which becomes 0.
     */
    private static final int CLEAR_KEY_INDEX = 9;
    private static final int ZERO_KEY_INDEX = 10;
    private static final int DELETE_KEY_INDEX = 11;
    private static final String TAG_DELETE = "tag_delete";
    private static final String TAG_CLEAR = "tag_clear";
    /**
     * Digits entered so far, kept between 0 and passwordLength by onClick; it decides how many
     * dots show as checked.
     */
    private int inputCount;
    private int passwordLength;
    /**
     * While true, onClick drops every press. lock and showError set it, and reset clears it.
     */
    private boolean locked;
    private boolean tactileFeedback = true;
    private NumPadListener listener;

    private Drawable clearBackground;
    private Drawable clearIcon;
    private Drawable deleteBackground;
    private Drawable deleteIcon;

    private boolean dotsEnabled;
    private LinearLayout dotsLayout;
    @ColorInt
    private int textColor;
    private float textSize;
    private int itemSize;
    private Typeface typeface;

    public LockNumberView(Context context) {
        this(context, null);
    }

    public LockNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        loadAttributes(context, attrs);
        // The constructor runs before onFinishInflate, so this length is already known when
        // initDots builds one dot per digit.
        passwordLength = AppLockManager.getInstance().getConfig().passwordLength;
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // An attribute missing from the XML falls back to a resource default: colors and sizes
        // through the getter's default value, drawables through the null checks below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LockNumberView);
        dotsEnabled = typedArray.getBoolean(8, false);
        textColor = typedArray.getColor(6, ResourcesCompat.getColor(getResources(), R.color.color_lock_number_item_text, null));
        // textSize holds pixels, and LockNumberButton.setTextSize passes it straight to its paint,
        // so it is used as raw pixels, not scaled points.
        textSize = typedArray.getDimensionPixelOffset(7, getResources().getDimensionPixelOffset(R.dimen.lock_number_text_size));
        itemSize = typedArray.getDimensionPixelOffset(5, getResources().getDimensionPixelOffset(R.dimen.lock_number_size));
        deleteBackground = typedArray.getDrawable(3);
        deleteIcon = typedArray.getDrawable(4);
        clearBackground = typedArray.getDrawable(1);
        clearIcon = typedArray.getDrawable(2);
        if (deleteBackground == null) {
            deleteBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.lock_number_item_bg, null);
        }
        if (clearBackground == null) {
            clearBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.lock_number_item_bg, null);
        }
        if (deleteIcon == null) {
            deleteIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.lock_number_item_delete_src, null);
        }
        if (clearIcon == null) {
            clearIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.lock_number_item_clear_src, null);
        }
        // recycle hands the TypedArray back to the system, so it must not be read after this line.
        typedArray.recycle();
    }

    private View createKeyView(int index) {
        if (index == CLEAR_KEY_INDEX) {
            return createClearButton();
        } else if (index == DELETE_KEY_INDEX) {
            return createDeleteButton();
        } else {
            return createNumberButton(index);
        }
    }

    private Button createNumberButton(int index) {
        LockNumberButton button = new LockNumberButton(getContext());
        // setBackground exists only from API 16; older devices use the deprecated setter instead.
        if (Build.VERSION.SDK_INT >= 16) {
            button.setBackground(getItemBackground());
        } else {
            button.setBackgroundDrawable(getItemBackground());
        }

        button.setTextSize(textSize);


        if (typeface != null) {
            button.setTypeface(typeface);
        }
        button.setTextColor(textColor);

        String tag;
        // Indexes 0 to 8 give the labels "1" to "9", and index 10 gives "0". The same string
        // becomes the tag that onClick parses back into the digit.
        if (index != ZERO_KEY_INDEX) {
            tag = String.valueOf(index + 1);
        } else {
            tag = "0";
        }
        button.setIncludeFontPadding(false);
        button.setText(tag);
        button.setTag(tag);
        return button;
    }

    private void initDots() {
        dotsLayout = new LinearLayout(getContext());
        dotsLayout.setGravity(Gravity.CENTER);
        dotsLayout.setOrientation(HORIZONTAL);
        // Each dot is 16 dp wide with 7 dp on each side, so a six-digit password takes 6 × 30 =
        // 180 dp of width.
        for (int i = 0; i < passwordLength; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setClickable(false);
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(getDotDrawable(STATE_NORMAL));
            } else {
                imageView.setBackgroundDrawable(getDotDrawable(STATE_NORMAL));
            }
            LayoutParams layoutParams = new LayoutParams(DensityUtils.dp2px(getContext(), 16f), DensityUtils.dp2px(getContext(), 16f));
            layoutParams.leftMargin = DensityUtils.dp2px(getContext(), 7f);
            layoutParams.rightMargin = DensityUtils.dp2px(getContext(), 7f);
            dotsLayout.addView(imageView, layoutParams);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 20f);
        // Added before the number rows, so the dots sit at the top of this vertical layout.
        addView(dotsLayout, layoutParams);
    }

    private void addNumberRows() {
        int itemIndex;
        for (int i = 0; i < ROW_COUNT; i++) {
            LockNumberRowLayout rowLayoutHelper = new LockNumberRowLayout(getContext());
            rowLayoutHelper.setItemSize(itemSize);
            for (int row = 0; row < LockNumberRowLayout.COLUMN_COUNT; row++) {
                // With i = 2 and row = 1, itemIndex = 2 × 3 + 1 = 7, which createNumberButton
                // labels "8".
                itemIndex = i * LockNumberRowLayout.COLUMN_COUNT + row;
                View view = createKeyView(itemIndex);
                view.setOnClickListener(this);
                // LockNumberRowLayout forces each key to itemSize anyway. These params still
                // matter because the row's measure step needs margin-capable params.
                LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
                rowLayoutHelper.addView(view, layoutParams);
            }
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(rowLayoutHelper, params);
        }
    }

    /**
     * 根据状态获取密码点的背景
     */
    private Drawable getDotDrawable(int state) {
        int resId;
        switch (state) {
            case STATE_NORMAL:
                resId = R.drawable.lock_number_dot_normal;
                break;
            case STATE_CHECKED:
                resId = R.drawable.lock_number_dot_checked;
                break;
            case STATE_ERROR:
                resId = R.drawable.lock_number_dot_error;
                break;
            default:
                resId = R.drawable.lock_number_dot_normal;
        }
        // Looked up on every call; updateDots calls this once per dot on each redraw.
        return ResourcesCompat.getDrawable(getResources(), resId, null);
    }

    private TextView createClearButton() {
        return createWordButton(clearBackground, clearIcon, R.string.lock_clear, TAG_CLEAR);
    }

    private TextView createDeleteButton() {
        return createWordButton(deleteBackground, deleteIcon, R.string.lock_delete, TAG_DELETE);
    }

    /** A key that shows its icon with its word under it. */
    private TextView createWordButton(Drawable background, Drawable icon, int word, String tag) {
        TextView button = new TextView(getContext());
        button.setBackgroundDrawable(background);
        button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        // The icon sits at the top padding and the word is centered below it: the padding keeps
        // the two together in the middle of the key.
        button.setPadding(0, itemSize / 6, 0, itemSize / 6);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setText(word);
        button.setTag(tag);
        return button;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This order makes the dots layout the first child and the four rows the next ones.
        // Running these calls again would add a second set of dots and rows.
        initDots();
        addNumberRows();
    }

    private void performKeyFeedback(View view) {
        if (tactileFeedback) {
            // The two flags make the feedback fire even when the system or this view has haptics
            // turned off, so only tactileFeedback can stop it.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }


    private void updateDots(boolean error) {
        int childCount = dotsLayout.getChildCount();
        Drawable background;
        if (childCount != passwordLength) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            ImageView imageView = (ImageView) dotsLayout.getChildAt(i);
            // With inputCount 2 and four dots, dots 0 and 1 show as checked and dots 2 and 3 as
            // normal. In the error case every dot gets the error drawable, whatever the count.
            boolean checked = inputCount > i;
            if (error) {
                background = getDotDrawable(STATE_ERROR);
            } else if (checked) {
                background = getDotDrawable(STATE_CHECKED);
            } else {
                background = getDotDrawable(STATE_NORMAL);
            }
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(background);
            } else {
                imageView.setBackgroundDrawable(background);
            }
        }
    }

    public void reset() {
        locked = false;
        inputCount = 0;
        // Clearing both the lock and the count lets the next press start a fresh entry, with every
        // dot back to normal.
        updateDots(false);
    }

    public void lock() {
        // Unlike showError, this leaves the dots as they are.
        locked = true;

    }

    public void showError() {
        locked = true;
        // inputCount is kept, and the dots stay in the error state until reset redraws them.
        updateDots(true);
    }

    @Override
    public void onClick(View v) {
        if (locked) {
            return;
        }
        Object tag = v.getTag();
        // Only the keys this view creates carry String tags, so any other clicked view is ignored
        // here.
        if (tag == null || !(tag instanceof String)) {
            return;
        }
        String oper = (String) tag;

        // Clear and delete are told by their tags, and the digits are LockNumberButtons, which
        // are Buttons. Any other view type is ignored.
        if (TAG_CLEAR.equals(oper) || TAG_DELETE.equals(oper)) {
            performKeyFeedback(v);
            if (TAG_CLEAR.equals(oper)) {
                inputCount = 0;
                updateDots(false);
                if (listener != null) {
                    listener.onClear();
                }

            } else if (TAG_DELETE.equals(oper)) {
                // A delete at zero leaves the count at zero, but the listener still receives
                // onDelete.
                inputCount = Math.max(inputCount - 1, 0);
                updateDots(false);
                if (listener != null) {
                    listener.onDelete();
                }
            }
        } else if (v instanceof Button) {
            performKeyFeedback(v);
            // Parses the "0" to "9" tag into the digit. The count is capped at passwordLength, but
            // a press on a full entry is still forwarded to the listener.
            int input = Integer.valueOf(oper);
            inputCount = Math.min(inputCount + 1, passwordLength);
            updateDots(false);
            if (listener != null) {
                listener.onNumberClick(input);
            }

        }
    }

    private Drawable getItemBackground() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.lock_number_item_bg, null);
    }

    public NumPadListener getOnNumPadListener() {
        return listener;
    }

    public void setOnNumPadListener(NumPadListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the haptic pulse in performKeyFeedback on or off; it is on by default.
     */
    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /**
     * Called from onClick after the dots have been redrawn. Implementers must keep the entered
     * digits themselves, because the pad keeps only a count.
     */
    public interface NumPadListener {
        void onNumberClick(int number);

        void onClear();

        void onDelete();
    }
}
