/*
 * Bottom-anchored dialog that pages through mail apps in a ViewPager with a page indicator and
 * passes the tapped app to a FeedbackListener. The constructor sets up the window and the pages at
 * once. It uses whatever FeedbackMailer.getMailApps holds at that moment, so
 * FeedbackMailer.queryMailApps has to run first or the pager has no pages.
 */
package com.talrobex.superboost.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.talrobex.superboost.R;
import com.talrobex.superboost.dualspace.custom.PageIndicaor;
import com.talrobex.superboost.dualspace.custom.ScaleAnimator;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;

public class FeedbackDialog extends Dialog {

    @ViewInject(R.id.view_pager)
    ViewPager viewPager;

    @ViewInject(R.id.indicator)
    PageIndicaor indicator;

    private FeedbackPagerAdapter adapter;

    private FeedbackListener listener;

    public interface FeedbackListener {
        void onItemSelected(FeedbackItem item);
    }

    public FeedbackDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        initWindow();
    }

    private void setupPages() {
        if (adapter == null) {
            adapter = new FeedbackPagerAdapter(getContext());
            // The listener field is read when a click happens, not captured here, so a listener
            // set after construction still receives clicks.
            adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // parent is the tapped page's GridView, so its own adapter resolves the
                    // position within that page.
                    FeedbackItem item = (FeedbackItem) parent.getAdapter().getItem(position);
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            });
        }
        viewPager.setAdapter(adapter);
        indicator.setAnimationEnabled(true).setIndicatorAnimator(ScaleAnimator.class).setViewPager(viewPager);
        // setItems copies the list into the adapter and rebuilds the pages; the click listener
        // must already be set because buildPages hands it to each new grid.
        adapter.setItems(FeedbackMailer.getInstance().getMailApps());
        indicator.reset();
    }

    public void setListener(FeedbackListener listener) {
        if (this.listener != null) {
            this.listener = null;
        }
        this.listener = listener;
    }

    private void initWindow() {
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);

        // Runs after setContentView so the annotated view ids can be found in the inflated layout.
        ViewInjector.inject(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Full width, content height, pinned to the bottom edge of the screen.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setupPages();
    }
}
