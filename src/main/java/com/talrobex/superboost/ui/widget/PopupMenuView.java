/*
 * Content of a popup menu: a list of three fixed entries (lock, rating, settings), with the width
 * set by its widest row. Item taps, the back key, and touches outside the panel or released on it
 * all go to one MenuActionListener, which decides what to do; the view never hides itself.
 */
package com.talrobex.superboost.ui.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.dualspace.adapter.PopupMenuAdapter;
import com.talrobex.superboost.dualspace.model.MenuItemModel;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuView extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnKeyListener {
	private static final String LOG_TAG = "PopupMenu";
    /**
     * These match the positions at which initViews adds the items: lock 0, rate 1, setting 2. No
     * item is added for ITEM_EXTRA.
     */
    public static final int ITEM_LOCK = 0;
    public static final int ITEM_RATE = 1;
    public static final int ITEM_SETTING = 2;
    public static final int ITEM_EXTRA = 3;

	/**
	 * Same value as KeyEvent.KEYCODE_BACK.
	 */
	public static final int BACK_KEY_CODE = 4;
	
	private ListView listView;
	private PopupMenuAdapter adapter;
	private List<MenuItemModel> items = new ArrayList<MenuItemModel>();
	
	private MenuActionListener listener;
	private MenuItemModel pendingItem;
	
	public interface MenuActionListener {
		
		public void onDismiss2();
		
		public void onMenuItemSelected(MenuItemModel item);
	}
	
	public PopupMenuView(Context context) {
		super(context);
		// Lets the view take focus in touch mode, which it needs before its OnKeyListener gets key
		// events.
		setFocusableInTouchMode(true);
		initViews(context);
	}

	void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.window_popup_menu, this);
		
		listView = (ListView) v.findViewById(R.id.list);
		
		// Only the lock entry is marked VIP. The order must match the ITEM_ constants and the
		// position lookup in onItemClick.
		items.add(createItem(R.drawable.icon_menu_lock, R.string.password_lock, true));
		items.add(createItem(R.drawable.icon_five_star, R.string.five_star_praise, false));
		items.add(createItem(R.drawable.icon_setting, R.string.setting, false));
		
		adapter = new PopupMenuAdapter(items);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		setOnKeyListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtils.debug(LOG_TAG, "onItemClick position=" + position);
		if(listener != null) {
			// The position indexes the same list the adapter was built from.
			listener.onMenuItemSelected(items.get(position));
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes both the press and the release of the back key, so onDismiss2 can run once for
		// each.
		if(keyCode == BACK_KEY_CODE) {
			if(listener != null) {
				listener.onDismiss2();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 计算最大宽度
		int maxWidth = measureContentWidth();
		// Example: a widest row of 180 px at density 2.0 gives 180 + 120 = 300 px. Only the width
		// is forced to an exact size; the height keeps the parent's spec.
		maxWidth = maxWidth + dpToPx(60);
		
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtils.debug(LOG_TAG, "onTouchEvent", event.getAction());
		int action = event.getAction();
		// A touch outside the window and a release on this view both go to the listener; other
		// actions keep the default handling.
		if((MotionEvent.ACTION_OUTSIDE == action) || (MotionEvent.ACTION_UP == action)) {
			if(listener != null) {
				listener.onDismiss2();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

	private MenuItemModel createItem(int iconId, int titleId, boolean vipVisible) {
		MenuItemModel item = new MenuItemModel();
		item.iconId = iconId;
		item.titleId = titleId;
		item.isVip = vipVisible;
		return item;
	}
	
	public int measureContentWidth() {
        ListAdapter listAdapter = adapter;
        int maxWidth = 0;
        View itemView = null;
        
        final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so the adapter can reuse
            // it while each row is measured with no size limit.
            itemView = listAdapter.getView(i, itemView, this);

            //Calculate width.
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            if(itemView.getMeasuredWidth() > maxWidth) {
            	maxWidth = itemView.getMeasuredWidth();
            }
        }

        return maxWidth;
    }
	
	 private int dpToPx(float dpValue) {
	        // Uses the application context's density, and adding 0.5f rounds to the nearest pixel:
	        // 60 dp at 1.5 gives 90.5, which becomes 90.
	        final float scale = AppContextHolder.getContext().getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	    }
}
