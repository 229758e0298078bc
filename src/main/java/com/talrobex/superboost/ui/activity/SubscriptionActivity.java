/*
 * A screen whose button opens the Google Play subscription management page, pointed at this app's
 * stored subscription product when one exists, and whose back control closes it. createIntent
 * builds the launch intent from the application context, which is why it adds NEW_TASK.
 */
package com.talrobex.superboost.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.pay.VipProductIds;
import com.talrobex.superboost.util.AppLauncher;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;
import com.talrobex.superboost.util.statistics.StatisticsManager;

/**
 * 管理app的订阅，去谷歌Play 设置页面
 */
public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.bt_subscription)
    Button subscribeButton;

    @ViewInject(R.id.nav_back)
    View backButton;

    /**
     * NEW_TASK is needed because the intent is started from the application context rather than an
     * activity.
     */
    public static Intent createIntent() {
        Intent intent = new Intent(SuperBoostApplication.getAppContext(), SubscriptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        ViewInjector.inject(this);
        subscribeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_subscription:
                LogUtils.debug("SubscriptionActivity subscription");
                // The click is logged before the page opens, whichever of the two URLs is chosen.
                StatisticsManager.getInstance().sendNormal("MENU", "click_manage_subscription_button", false);
                // An empty or null product id makes the URL below fall back to the general
                // subscriptions page.
                String sku = VipProductIds.getServiceProductId();
                // With no stored SKU, the general subscriptions page opens. Otherwise the URL
                // names the SKU and this app's package, so sku "abc" gives
                // "...subscriptions?sku=abc&package=com.talrobex.superboost".
                AppLauncher.openUrl(this, TextUtils.isEmpty(sku)
                        ? "https://play.google.com/store/account/subscriptions" :
                        String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                                sku,
                                "com.talrobex.superboost"));
                break;

            case R.id.nav_back:
                finish();
                break;
        }
    }
}
