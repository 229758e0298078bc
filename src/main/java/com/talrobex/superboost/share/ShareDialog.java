/*
 * Dialog that shows the share targets as pages in a ViewPager with a page indicator. setUp
 * inflates the layout, binds the pager and indicator, and fills the adapter with ShareManager's
 * weight-ordered channels. Tapping a channel records a statistic, sets shareChannelClicked so
 * callers can tell a choice was made, and passes the target to ShareManager.share.
 */
package com.talrobex.superboost.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.talrobex.superboost.R;
import com.talrobex.superboost.dualspace.adapter.SharePagerAdapter;
import com.talrobex.superboost.dualspace.custom.PageIndicaor;
import com.talrobex.superboost.dualspace.custom.ScaleAnimator;
import com.talrobex.superboost.ui.dialog.BaseDialog;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;
import com.talrobex.superboost.util.statistics.StatisticsManager;

public class ShareDialog extends BaseDialog {

    @ViewInject(R.id.view_pager)
    ViewPager viewPager;

    @ViewInject(R.id.share_indicator)
    PageIndicaor pageIndicator;

    private SharePagerAdapter adapter;

    public boolean shareChannelClicked = false;

    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void setUp() {
        setContentView(R.layout.dialog_share_channel);
        // The screen's width: a dialog window otherwise wraps its content and cuts the labels.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Runs after setContentView so the annotated ids can be found in the inflated layout.
        ViewInjector.inject(this);

        setCanceledOnTouchOutside(true);
        setCancelable(true);


        // The adapter and its click listener are built once; if setUp runs again, the same adapter
        // is reattached and only its items are reloaded.
        if (adapter == null) {
            adapter = new SharePagerAdapter(getContext());

            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    shareChannelClicked = true;
                    // 发送分享数据
                    StatisticsManager.getInstance().sendNormal("SHARE", "fixed_entrance_channel_click", false);

                    // The adapter's items are the ShareTarget objects from getSortedChannels, so
                    // the cast holds for any position.
                    ShareTarget target = (ShareTarget) parent.getAdapter().getItem(position);
                    ShareManager.getInstance().share(target);
                }
            });
        }
        viewPager.setAdapter(adapter);


        pageIndicator.setAnimationEnabled(true).setIndicatorAnimator(ScaleAnimator.class).setViewPager(viewPager);

        // Items are loaded only after the indicator is bound to the pager, and the indicator is
        // reset once they are in place.
        adapter.setShareItems(ShareManager.getInstance().getSortedChannels());
        pageIndicator.reset();
    }
}
