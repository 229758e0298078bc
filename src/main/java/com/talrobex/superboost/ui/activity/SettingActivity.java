/*
 * Shows the settings menu. onCreate sends every row to the one onClick handler, decides from the
 * remote update config whether to show the upgrade red dot, and creates the UpdatePrompter that
 * the upgrade row uses. The upgrade row opens an update dialog over a shadow overlay and records
 * the red dot as seen. Back presses go to that dialog first while it is showing. The feedback,
 * privacy and terms rows each send a menu statistic and then open their screens.
 */
package com.talrobex.superboost.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.feedback.FeedbackActivity;
import com.talrobex.superboost.update.UpdateConfig;
import com.talrobex.superboost.update.UpdateHelper;
import com.talrobex.superboost.update.UpdatePrompter;
import com.talrobex.superboost.ui.dialog.UpdateTipsDialog;
import com.talrobex.superboost.util.statistics.StatisticsManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private View shadowView;
    private ImageView redDotView;
    private UpdatePrompter updateManager;
    private UpdateTipsDialog updateDialog;

    @Override
    protected void onAfterCreate() {
        // The status bar is white with dark icons, and the nav bar is registered as the title bar
        // with fitsSystemWindows turned on.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true)
                .titleBar(findViewById(R.id.nav_bar)).init();
    }

    @Override
    public void onBackPressed() {
        // dismissIfAllowed decides whether the dialog closes, but the back press is consumed
        // either way, so the activity does not finish while the dialog is showing.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismissIfAllowed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_nav_button:
                onBackPressed();
                break;

            case R.id.feedback_ll:
                StatisticsManager.getInstance().sendNormal("MENU", "click_feedback", false);
                startActivity(FeedbackActivity.createIntent());
                break;

            case R.id.privacy_ll:
                StatisticsManager.getInstance().sendNormal("MENU", "click_privacy_policy", false);
                startActivity(WebActivity.createIntent("http://cms.example/cms/guoji/html/privilege_huawei.html",
                        getResources().getString(R.string.privacy_policy)));
                break;

            case R.id.term_server_ll:
                StatisticsManager.getInstance().sendNormal("MENU", "click_term_of_server", false);
                startActivity(WebActivity.createIntent("http://cms.example/cms/guoji/html/terms-of-service_huawei.html",
                        getResources().getString(R.string.term_of_server)));
                break;

            case R.id.upgrade_ll:
                // Only a self-updatable install gets the dialog; otherwise a toast reports that no
                // update is needed. The click statistic is sent in both cases.
                if (updateManager.isSelfUpdatable()) {
                    updateManager.setSource("setting_click");
                    UpdateConfig remoteConfig = UpdateHelper.loadConfig();
                    // The dismiss listener hides the shadow overlay shown just after the dialog
                    // opens. Opening the dialog also stores the red dot as shown and hides it.
                    updateDialog = updateManager.showUpdateDialog(remoteConfig, true, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            shadowView.setVisibility(View.GONE);
                        }
                    });
                    shadowView.setVisibility(View.VISIBLE);
                    UpdateHelper.saveRedShown(true);
                    redDotView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(SuperBoostApplication.getAppContext(), getString(R.string.label_no_need_update), Toast.LENGTH_SHORT).show();
                }
                StatisticsManager.getInstance().sendNormal("MENU", "click_upgrade", false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.toolbar_nav_button).setOnClickListener(this);
        findViewById(R.id.feedback_ll).setOnClickListener(this);
        findViewById(R.id.upgrade_ll).setOnClickListener(this);
        findViewById(R.id.privacy_ll).setOnClickListener(this);
        findViewById(R.id.term_server_ll).setOnClickListener(this);
        redDotView = findViewById(R.id.red_dot_upgrade);
        shadowView = findViewById(R.id.shadow);
        // The click listener makes the overlay clickable, so taps on it are consumed before they
        // reach the rows underneath; onClick has no case for its id.
        shadowView.setOnClickListener(this);
        UpdateConfig remoteConfig = UpdateHelper.loadConfig();
        // The red dot appears only when the config calls for an update and the dot has not yet
        // been recorded as shown.
        if (UpdateHelper.shouldShowUpdate(remoteConfig, true) &&
                !UpdateHelper.isUpdateRedShown()) {
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotView.setVisibility(View.GONE);
        }
        updateManager = UpdatePrompter.create(this);
    }

    public static void start(Activity activity, int requestCode) {
        // Started for a result, so the caller gets this activity's result under its own
        // requestCode.
        activity.startActivityForResult(new Intent(activity, SettingActivity.class), requestCode);
    }
}
