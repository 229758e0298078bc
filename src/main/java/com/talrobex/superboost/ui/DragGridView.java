/*
 * Grid view whose items can be long-pressed and dragged to new places. ACTION_DOWN in
 * dispatchTouchEvent captures a scaled bitmap of the touched item; after the host calls
 * postLongPress, the long-press runnable hides that item and floats the bitmap in a separate
 * WindowManager window. onTouchEvent then moves that window, starts the drag past a 20-pixel
 * threshold, swaps cells through the required DragAdapter, animates the shifted cells and
 * auto-scrolls near the top or bottom fifth; lifting the finger ends the drag. DragListener hears
 * each stage and can lock positions.
 */
package com.talrobex.superboost.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.talrobex.framework.util.DensityUtils;
import com.talrobex.superboost.application.SuperBoostApplication;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class DragGridView extends GridView {

	public static final String TAG = DragGridView.class.getSimpleName();
	/**
	 * 边框滚动距离
	 */
	private static final int SCROLL_STEP = 20;
	/**
	 * 拖动阈值
	 */
	private static final int DRAG_THRESHOLD = 20;

	/**
	 * 长按进入拖动模式
	 */
	private boolean dragging = false;
	/**
	 * 是否拖动过
	 */
	private boolean moved = false;

	/**
	 * 横向边距
	 */
	private int horizontalSpacing;
	/**
	 * 列数
	 */
	private int numColumns;
	/**
	 * 横向宽度
	 */
	private int columnWidth;
	/**
	 * 按下处的点坐标
	 */
	private int rawDownX, rawDownY;
	/**
	 * 按下时的点坐标
	 */
	private int downX, downY;
	/**
	 * 移动点的坐标
	 */
	private int moveX, moveY;
	/**
	 * 拖动的点的偏移量
	 */
	private int dragOffsetX;
	/**
	 * With dragOffsetX: distance from the touch point to the floating image's top-left, set in
	 * createDragImage and added to every later touch point.
	 */
	private int dragOffsetY;
	/**
	 * 按下处所在item
	 */
	private int downPosition;
	/**
	 * 拖动处所在item
	 */
	private int dragPosition;
	/**
	 * 按下处的item
	 */
	private View downView = null;
	/**
	 * 按下时的背景
	 */
	private View childView = null;
	/**
	 * 是否可以重排序
	 */
	private boolean canReorder = true;
	/**
	 * The floating image is 1.2 times the item's size; createDragImage moves it up and left by
	 * half the extra size so it grows around the item's centre.
	 */
	private float dragScale = 1.2f;
	private Vibrator vibrator;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	private Bitmap dragBitmap;
	private ImageView dragImage;
	private FrameLayout dragContainer;
	/**
	 * Set only by setAdapter, which outside edit mode throws for any adapter that is not a
	 * DragAdapter.
	 */
	private DragAdapter dragAdapter;
	private DragListener dragListener;
	private Handler handler = new Handler();
	/**
	 * Auto-scroll zones, reset on each ACTION_DOWN to one fifth and four fifths of the height,
	 * e.g. 100 and 400 for a 500-pixel grid.
	 */
	private int topEdge;
	private int bottomEdge;
	/*
	 * 是否设置了列
	 */
	private boolean numColumnsSet;
	/*
	 * 列数是否自动计算
	 */
	private boolean autoFitColumns;
	/**
	 * 长按进入拖动模式
	 */
	private Runnable longPressRunnable = new Runnable() {

		@Override
		public void run() {
			// Keeps parents from taking over the gesture once the drag begins.
			requestDisallowInterceptTouchEvent(true);
			dragging = true;

			vibrator.vibrate(30);
			// Hidden in place while its bitmap floats; endDrag makes the cell at dragPosition
			// visible again.
			downView.setVisibility(INVISIBLE);

			if (dragListener != null) {
				dragListener.onItemLongPress(downView, rawDownX, rawDownY, dragPosition);
			}
			// Uses dragBitmap and childView from the last ACTION_DOWN, so postLongPress must
			// follow a down on a valid item.
			createDragImage(dragBitmap, downX, downY);
		}
	};

	/**
	 * 让列表滚动
	 */
	private Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			if (getFirstVisiblePosition() == 0 || getLastVisiblePosition() == getCount() - 1) {
				handler.removeCallbacks(scrollRunnable);
			}

			int offset = 0;

			// Below bottomEdge or above topEdge the runnable re-posts itself every 25 ms and
			// scrolls 20 pixels per run; back between the edges it stops posting.
			if (moveY > bottomEdge) {
				offset = SCROLL_STEP;
				handler.postDelayed(scrollRunnable, 25);
			} else if (moveY < topEdge) {
				offset = -SCROLL_STEP;
				handler.postDelayed(scrollRunnable, 25);
			} else {
				offset = 0;
				handler.removeCallbacks(scrollRunnable);
			}

			smoothScrollBy(offset, 10);
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	private int getDeleteViewBottom() {
		return DensityUtils.dp2px(SuperBoostApplication.getInstance(), 55) + 30;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			rawDownX = (int) ev.getRawX();
			rawDownY = (int) ev.getRawY();

			// Coordinates are local to the grid; an empty spot gives INVALID_POSITION and the
			// gesture goes straight to GridView.
			dragPosition = pointToPosition(downX, downY);
			downPosition = dragPosition;

			if (dragPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}

			// Child index is the adapter position minus the first visible one, e.g. position 7
			// with first visible 4 is child 3; the item's first child is the one captured.
			downView = getChildAt(dragPosition - getFirstVisiblePosition());
			childView = ((ViewGroup) downView).getChildAt(0);
			int[] itemCoordinate = new int[2];
			childView.getLocationOnScreen(itemCoordinate);

			topEdge = getHeight() / 5;
			bottomEdge = getHeight() * 4 / 5;

			childView.setDrawingCacheEnabled(true);
			Bitmap bm = childView.getDrawingCache();
			// The copy is scaled by dragScale, e.g. 100x80 becomes 120x96; since the copy is kept,
			// the drawing cache can be dropped at once.
			dragBitmap = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * dragScale), (int) (bm.getHeight() * dragScale), true);
			// 释放绘制缓存占用的内存
			childView.destroyDrawingCache();
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			// Moving off the pressed item before the long press fires cancels it.
			if (!isPointInView(downView, x, y)) {
				handler.removeCallbacks(longPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		// Up and cancel always clear both pending runnables, whether or not a drag began.
		case MotionEvent.ACTION_CANCEL:
			// 拖动
			handler.removeCallbacks(longPressRunnable);
			// 屏幕自动滚动
			handler.removeCallbacks(scrollRunnable);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		removeDragImage();

		if (dragListener != null) {
			dragListener.onDragReset();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 选择判断列数
		if (autoFitColumns) {
			// With auto columns and a known width, the count is the most columns whose widths plus
			// gaps fit the inner width: 700 pixels, width 200 and spacing 20 give 3, since 3*200 +
			// 2*20 = 640.
			if (columnWidth > 0) {
				int widthSize = MeasureSpec.getSize(widthMeasureSpec);
				widthSize = Math.max(widthSize - getPaddingLeft() - getPaddingRight(), 0);
				int columnsCount = widthSize / columnWidth;
				if (columnsCount > 0) {
					while (columnsCount > 1 && (columnsCount * columnWidth + (columnsCount - 1) * horizontalSpacing > widthSize)) {
						columnsCount--;
					}
				} else {
					// At least one column even when a column is wider than the space.
					columnsCount = 1;
				}
				numColumns = columnsCount;
			} else {
				// With auto columns but no column width set, the count falls back to 2.
				numColumns = 2;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Takes over only once the long press has created the floating image; until then GridView
		// handles the touch.
		if (dragging && dragImage != null) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endDrag((int) ev.getX(), (int) ev.getY(), (int) ev.getRawY());
				dragging = false;
				moved = false;
				removeCallbacks(scrollRunnable);
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();

				// 移动容器
				checkDragStart();
				moveDragImage(moveX, moveY, (int) ev.getRawY());
				break;
			default:
				break;
			}
			// Every event is consumed during a drag, so the grid neither scrolls nor clicks.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setColumnWidth(int columnWidth) {
		super.setColumnWidth(columnWidth);
		// Kept here because onMeasure needs it for the auto column count.
		this.columnWidth = columnWidth;
	}

	public void setDragMoveListener(DragListener listener) {
		this.dragListener = listener;
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		this.horizontalSpacing = horizontalSpacing;
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		numColumnsSet = true;
		// -1 is GridView's AUTO_FIT value; any other count turns auto fitting off.
		autoFitColumns = numColumns == -1;
		this.numColumns = numColumns;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Edit mode skips the check, so any adapter can render in a layout preview.
		if (!isInEditMode()) {
			if (!(adapter instanceof DragAdapter)) {
				throw new IllegalStateException("the adapter must be implements DragGridAdapter");
			}
			dragAdapter = (DragAdapter) adapter;
		}
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}

		// These fields have no initializers, so a value set by setNumColumns during the super
		// constructor survives; if it was not called, the grid starts on auto fit.
		if (!numColumnsSet) {
			numColumns = -1;
			autoFitColumns = true;
		}
	}

	public void vibrate() {
	    if (vibrator != null) {
	        vibrator.vibrate(30);
	    }
	}

	/**
	 * 判断拖动是否开始
	 */
	private void checkDragStart() {
		// Nothing to start without a pressed item; once moved is set this returns at once until
		// the drag ends.
		if (downView == null) {
			return;
		}

		// 如果已经处于拖动模式
		if (moved) {
			return;
		}

		int offsetX = Math.abs(moveX - downX);
		int offsetY = Math.abs(moveY - downY);

		// Either axis reaching 20 pixels starts the drag, e.g. moving from (100,100) to (110,121)
		// passes on y alone.
		if (offsetX >= DRAG_THRESHOLD || offsetY >= DRAG_THRESHOLD) {
			moved = true;
			if (dragListener != null) {
				dragListener.onDragStart(downView);
			}
		}
	}

	/**
	 * 移除拖动项的容器
	 */
	private void removeDragImage() {
		if (dragImage != null) {
			// dragImage marks whether a floating window exists, so the window is removed at most
			// once per drag.
			windowManager.removeView(dragContainer);
			dragContainer = null;
			dragImage = null;
		}
	}

	/**
	 * 判断点是否在View内
	 * @param view
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isPointInView(View view, int x, int y) {
		if (view == null)
			return false;

		int left = view.getLeft();
		int top = view.getTop();

		// Compares against the view's left and top in this grid, so x and y must be grid
		// coordinates; the edges count as inside.
		return x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight();
	}

	private void createDragImage(Bitmap bm, int downX, int downY) {
		dragParams = new WindowManager.LayoutParams();
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.gravity = Gravity.LEFT | Gravity.TOP;

		int[] itemCoordinate = new int[2];
		childView.getLocationOnScreen(itemCoordinate);
		// Half the extra size: a 100-pixel-wide child at scale 1.2 gives (100/2)*0.2 = 10, so the
		// image starts 10 pixels left of the item.
		int xOffset = (int) ((int) (childView.getWidth() / 2) * (dragScale - 1f));
		int yOffset = (int) ((int) (childView.getHeight() / 2) * (dragScale - 1f));

		// Screen corner minus the local touch point; moveDragImage adds it to later local touch
		// points so the finger stays on the same spot of the image.
		dragOffsetX = itemCoordinate[0] - xOffset - downX;
		dragOffsetY = itemCoordinate[1] - yOffset - downY;

		dragParams.x = itemCoordinate[0] - xOffset;
		dragParams.y = itemCoordinate[1] - yOffset;

		dragParams.alpha = 1.0f;
		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Neither touchable nor focusable, so touches keep reaching the grid underneath while the
		// image follows them.
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								   | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;

		dragImage = new ImageView(getContext());
		dragImage.setImageBitmap(bm);

		dragContainer = new FrameLayout(getContext());
		dragContainer.addView(dragImage);

		windowManager.addView(dragContainer, dragParams);
	}

	/**
	 * 拖动结束
	 * @param x
	 * @param y
	 * @param rawY
	 */
	private void endDrag(int x, int y, int rawY) {
		// After swaps, dragPosition is where the dragged item now sits; that cell is shown and no
		// position stays hidden.
		View item = getChildAt(dragPosition - getFirstVisiblePosition());
		if (item != null) {
			item.setVisibility(VISIBLE);
		}
		dragAdapter.setHiddenPosition(AdapterView.INVALID_POSITION);

		removeDragImage();

		if (dragListener != null) {
			dragListener.onDragEnd(downView);
		}
	}

	/**
	 * 移动拖动的容器
	 * @param x
	 * @param y
	 * @param rawY
	 */
	private void moveDragImage(int x, int y, int rawY) {
		// The image follows the finger from the first move, but reordering and auto scrolling wait
		// until checkDragStart has set moved.
		dragParams.x = x + dragOffsetX;
		dragParams.y = y + dragOffsetY;
		windowManager.updateViewLayout(dragContainer, dragParams);

		if (!moved) {
			return;
		}

		updateHoverPosition(x, y);
		// Posted on every move, replacing any pending post. scrollRunnable itself decides whether
		// to keep scrolling.
		handler.removeCallbacks(scrollRunnable);
		// Re-posted on every move, replacing any pending run; scrollRunnable itself decides
		// whether to keep scrolling.
		handler.post(scrollRunnable);
	}

	// 获取、交换两个列表项
	private void updateHoverPosition(int x, int y) {
		int position = pointToPosition(x, y);

		// Swaps only onto a different, valid, unlocked cell and not while a reorder animation is
		// playing; dragListener must be set by now.
		if (position != dragPosition && position != INVALID_POSITION && !dragListener.isPositionLocked(position) && canReorder) {
			dragListener.onItemSwapped(dragPosition, position);
			dragAdapter.swapItems(dragPosition, position);
			dragAdapter.setHiddenPosition(position);

			// dragPosition changes only in this pre-draw callback, after the swap is laid out, so
			// the animation runs from the old slot to the new one.
			final ViewTreeObserver observer = getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					observer.removeOnPreDrawListener(this);

					animateReorder(dragPosition, position);

					// 更新dragPosition的值
					dragPosition = position;
					return true;
				}

			});
		}
	}

	public void postLongPress() {
		// 10 ms delay; dispatchTouchEvent cancels it on up, cancel or a move off the item.
		handler.postDelayed(longPressRunnable, 10);
	}

	public interface DragListener {
		void onDragStart(View view);

		void onItemSwapped(int from, int to);

		void onItemLongPress(View view, int x, int y, int position);

		void onDragEnd(View view);

		void onDragReset();

		boolean isPositionLocked(int position);
	}

	public interface DragAdapter {
		void swapItems(int from, int to);

		void setHiddenPosition(int position);

		void removeItem(int position);
	}

	// 返回平移动画
	private AnimatorSet createTranslateAnimator(View target, float startX, float endX, float startY, float endY) {
		ObjectAnimator translateX = ObjectAnimator.ofFloat(target, "translationX", startX, endX);
		ObjectAnimator translateY = ObjectAnimator.ofFloat(target, "translationY", startY, endY);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translateX, translateY);
		return animatorSet;
	}

	// 重排动画
	private void animateReorder(final int oldPos, final int newPos) {
		// Each cell between the two slots has moved one place toward the old slot; every one is
		// animated from its former spot back to zero translation, all together.
		boolean isForward = newPos > oldPos;
		// 设置list，是要一起播放的动画
		List<Animator> animations = new LinkedList<Animator>();
		// 循环交换前后项

		if (isForward) {
			for (int pos = oldPos; pos < newPos; pos++) {
				View view = getChildAt(pos - getFirstVisiblePosition());

				// A cell that is not on screen ends the method with no animation at all.
				if (view == null) {
					return;
				}

				// A cell in the last column came from the first column of the next row: with 3
				// columns, pos 5 starts 2 widths left and one row lower.
				if ((pos + 1) % numColumns == 0) {
					// last
					animations.add(createTranslateAnimator(view, -view.getWidth() * (numColumns - 1), 0, view.getHeight(), 0));
				} else {
					animations.add(createTranslateAnimator(view, view.getWidth(), 0, 0, 0));
				}
			}
		} else {
			for (int pos = oldPos; pos > newPos; pos--) {
				View view = getChildAt(pos - getFirstVisiblePosition());

				if (view == null) {
					return;
				}

				// For non-negative pos this is pos % numColumns, so it picks the first column,
				// whose item came from the last column of the row above.
				if ((pos + numColumns) % numColumns == 0) {
					// last
					animations.add(createTranslateAnimator(view, view.getWidth() * (numColumns - 1), 0, -view.getHeight(), 0));
				} else {
					animations.add(createTranslateAnimator(view, -view.getWidth(), 0, 0, 0));
				}
			}
		}
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(animations);
		animSet.setDuration(300);
		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		// canReorder blocks further swaps for the 300 ms the shift plays.
		animSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				canReorder = true;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				canReorder = false;
			}
		});
		animSet.start();
	}

	private static int getStatusBarHeight(Context context) {
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");

				int x = Integer.parseInt(field.get(o).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return statusBarHeight;
	}

}
