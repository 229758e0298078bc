package com.talrobex.superboost.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.payinapp.SubscriptionManager;
import com.talrobex.superboost.util.ActivityUtils;
import com.talrobex.superboost.util.statics.EventStatistics;

import viewinject.BindView;
import viewinject.ViewInjector;

/**
 * 管理app的订阅，去谷歌Play 设置页面
 */
public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.bt_subscription)
    Button subscribeButton;

    @BindView(R.id.nav_back)
    View backButton;

    /**
     * The intent is built from the application context, so NEW_TASK is required for starting it
     * outside an Activity.
     */
    public static Intent createIntent() {
        Intent intent = new Intent(SuperBoostApplication.getContext(), SubscriptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        ViewInjector.bind(this);
        subscribeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_subscription:
                Logger.log("SubscriptionActivity subscription");
                EventStatistics.getInstance().onEvent("MENU", "click_manage_subscription_button", false);
                String sku = SubscriptionManager.getSku();
                // With no stored SKU, the general subscriptions page opens. Otherwise the URL
                // names the SKU and this app's package, so sku "abc" gives
                // "...subscriptions?sku=abc&package=com.talrobex.superboost".
                ActivityUtils.openUrl(this, TextUtils.isEmpty(sku)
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
