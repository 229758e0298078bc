/*
 * A RelativeLayout holding a full-size content RecyclerView and a narrow key list pinned to the
 * right and centered vertically. setSortAdapter installs the caller's adapter in the content list
 * and fills the key list from the data source's keys. Each press or drag onto a new key stores it
 * as currentKey, notifies the listener and redraws, and dispatchDraw then paints a filled circle
 * holding that key to the left of the touched row. Lifting or cancelling clears the key, which
 * removes the bubble. Scrolling the content is left to callers through scrollToPosition.
 */
package com.talrobex.superboost.ui.widget.sort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.util.DensityUtils;
import com.talrobex.superboost.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 排序列表, 包含右侧索引视图
 *
 *
 */
public class SortRecyclerView extends RelativeLayout {
    private RecyclerView contentList;
    private RecyclerView keyList;

    private int indicatorColor = Color.BLACK;

    private float textSize;
    private float circleRadius;

    /**
     * Last touch point in key-list coordinates, written before any handling so that
     * findTouchedView can hit-test it.
     */
    private float touchX;
    private float touchY;
    private GestureDetector gestureDetector;

    /**
     * Key under the finger. It is null when there is no touch, and the empty string when the
     * finger is on the list but not over any row.
     */
    private String currentKey;

    public interface OnKeySelectedListener {
        void onKeySelected(String key);
    }

    private OnKeySelectedListener keySelectedListener;
    private SortDataSource<? extends SortableItem> sortDataSource;
    private Rect keyListBounds = new Rect();
    private Paint paint;
    /**
     * The row last hit by the finger, which dispatchDraw uses to center the bubble vertically.
     */
    private View rightKeyView;

    public SortRecyclerView(Context context) {
        this(context, null);
    }

    public SortRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SortRecyclerView);
        // Defaults are 25dp text and a 22dp bubble radius, with no extra bottom margin for the key
        // list.
        textSize = typedArray.getDimension(2, DensityUtils.dp2px(getContext(), 25.0F));
        circleRadius = typedArray.getDimension(1, DensityUtils.dp2px(getContext(), 22.0F));
        float keyListBottomMargin = typedArray.getDimension(0, 0);
        typedArray.recycle();

        contentList = new RecyclerView(getContext());
        LayoutParams contentLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentList, contentLP);

        keyList = new RecyclerView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.bottomMargin = (int) keyListBottomMargin;
        addView(keyList, layoutParams);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        keyList.setLayoutManager(layoutManager);
        keyList.setAdapter(new KeyAdapter());
        // Adds 2dp above each key. These gaps count in the decorated bounds used for hit-testing,
        // so a touch in a gap selects the key below it.
        keyList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, DensityUtils.dp2px(view.getContext(), 2.0F), 0, 0);
            }
        });

        // The detector is assigned below, but this only runs on touches after construction. Up and
        // cancel go straight to handleKeyTouch to drop the bubble, and other events reach it
        // through onDown and onScroll.
        keyList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                if (isActionEnd(event)) {
                    return handleKeyTouch(event);
                }
                return gestureDetector.onTouchEvent(event);
            }

        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                handleKeyTouch(e);
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                handleKeyTouch(e2);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    private boolean isActionEnd(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        return actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_UP;
    }

    /**
     * Decorated child bounds are in the key list's own coordinates, which match touchX and touchY
     * taken from events on that list. Only laid-out children are checked.
     */
    private View findTouchedView() {
        for (int i = 0; i < keyList.getChildCount(); i++) {
            View child = keyList.getChildAt(i);
            Rect rect = new Rect();
            keyList.getDecoratedBoundsWithMargins(child, rect);
            if (rect.contains((int) touchX, (int) touchY)) {
                return child;
            }
        }
        return null;
    }


    /**
     * Returns the empty string, not null, when nothing is hit, so the listener is told the
     * selection left the keys.
     */
    private String findKeyAtTouch() {
        rightKeyView = findTouchedView();
        if (rightKeyView != null) {
            KeyViewHolder childViewHolder = (KeyViewHolder) keyList.getChildViewHolder(rightKeyView);
            if (childViewHolder != null) {
                return childViewHolder.getKey();
            }
        }
        return "";
    }

    /**
     * Always returns false, which leaves the event to the key list as well. For example, dragging
     * from A to B calls the listener with A on down, once with B when the row changes, and not for
     * further moves within B.
     */
    private boolean handleKeyTouch(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_MOVE) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
            }
            String touchedKey = findKeyAtTouch();
            if (!TextUtils.equals(touchedKey, currentKey)) {
                currentKey = touchedKey;
                if (keySelectedListener != null) {
                    keySelectedListener.onKeySelected(touchedKey);
                }
                invalidate();
            }

        } else if (isActionEnd(event)) {
            currentKey = null;
            invalidate();
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!TextUtils.isEmpty(currentKey) && paint != null && rightKeyView != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#1FC44B"));
            // The circle's right edge touches the key list's left edge, and y is the touched row's
            // center moved into this layout's coordinates. For example, a left of 1000 and a
            // radius of 60 give x = 940, and a row at top 120 with height 40 in a list at top 300
            // gives y = 440.
            float x = keyList.getLeft() - circleRadius;
            float y = rightKeyView.getTop() + rightKeyView.getHeight() / 2f + keyList.getTop();
            canvas.drawCircle(x, y, circleRadius, paint);

            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text is centered horizontally on x, and adding a third of the text size to the
            // baseline roughly centers the glyphs vertically in the circle.
            canvas.drawText(currentKey, x, y + textSize / 3, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int left = keyList.getLeft();
        int top = keyList.getTop();
        // Records the key list's rectangle in this layout's coordinates after each layout pass.
        keyListBounds.set(left, top, left + keyList.getWidth(), top + keyList.getHeight());
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        contentList.setLayoutManager(layout);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        contentList.addItemDecoration(decor);
    }

    public void setOnSortKeySelectedListener(OnKeySelectedListener listener) {
        keySelectedListener = listener;
    }

    public void setSortAdapter(@NonNull SortDataSource<?> dataSource) {
        // 刷新key
        sortDataSource = dataSource;
        RecyclerView.Adapter<?> adapter = dataSource.getAdapter();
        // Only the no-argument onChanged is overridden, so keys refresh on notifyDataSetChanged,
        // not on item-range notifications. Keys are loaded once below, then on each such call; each
        // call to this method adds another observer.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                SortRecyclerView.this.refreshKeys();
            }
        });
        contentList.setAdapter(adapter);
        refreshKeys();
    }

    /**
     * The key list's adapter is the KeyAdapter set at construction, so the cast holds. Without a
     * data source, nothing happens.
     */
    private void refreshKeys() {
        if (sortDataSource != null) {
            List<String> indexKeys = sortDataSource.getKeys();
            KeyAdapter keyAdapter = (KeyAdapter) keyList.getAdapter();
            keyAdapter.updateKeys(indexKeys);
        }
    }

    /**
     * Negative positions are ignored. The content list must use a LinearLayoutManager or the cast
     * fails, and an offset of 0 puts the item at the top edge instead of just bringing it into
     * view.
     */
    public void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }
        contentList.scrollToPosition(position);
        LinearLayoutManager manager = (LinearLayoutManager) contentList.getLayoutManager();
        if (manager != null) {
            manager.scrollToPositionWithOffset(position, 0);
        }
    }

    private static class KeyAdapter extends RecyclerView.Adapter<KeyViewHolder> {
        private List<String> keys = new ArrayList<>();

        /**
         * Copies the given keys into the adapter's own list, and null or empty input clears it.
         * The full refresh rebinds every key row.
         */
        private void updateKeys(List<String> keys) {
            this.keys.clear();
            if (keys != null && !keys.isEmpty()) {
                this.keys.addAll(keys);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return keys.size();
        }

        @Override
        public void onBindViewHolder(@NonNull KeyViewHolder holder, int position) {
            String key = keys.get(position);
            holder.keyView.setText(key);
            holder.setKey(key);
        }

        @NonNull
        @Override
        public KeyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_key_item_layout, parent, false);
            return new KeyViewHolder(v);
        }
    }

    /**
     * Keeps the bound key itself so the touch lookup can read it without going through the
     * TextView.
     */
    private static class KeyViewHolder extends RecyclerView.ViewHolder {
        private TextView keyView;
        private String key;

        private KeyViewHolder(@NonNull View itemView) {
            super(itemView);
            keyView = itemView.findViewById(R.id.key);
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

}
