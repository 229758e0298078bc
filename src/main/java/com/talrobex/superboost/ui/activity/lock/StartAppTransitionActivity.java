/*
 * A pass-through activity that records where the app was opened from, starts MainActivity and
 * finishes right away.
 */
package com.talrobex.superboost.ui.activity.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.superboost.MainActivity;
import com.talrobex.superboost.util.statistics.StatisticsManager;

public class StartAppTransitionActivity extends Activity {
    public static final String EXTRA_FROM = "key_from";
    public static final String SOURCE_DIAL = "from_dial";
    public static final String SOURCE_THEME = "from_theme";
    public static final String SOURCE_BROWSER = "from_browser";
    public static final String SOURCE_NOTIFICATION = "from_notification";

    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, StartAppTransitionActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start it from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The source is reported before the main screen is launched and this activity finishes.
        reportOpenSource();
        MainActivity.launchMainWithIntent(new Intent(), "main_from_browser");
        finish();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeat delivery only closes this activity. It is not reported and does not relaunch
        // the main screen.
        finish();
    }

    private void reportOpenSource() {
        Intent intent = getIntent();
        // An explicit source extra takes priority. Without one, an ACTION_VIEW intent is counted
        // as a browser open, and any other intent is not reported.
        if (intent == null) return;
        String from = intent.getStringExtra(EXTRA_FROM);
        if (!TextUtils.isEmpty(from)) {
            StatisticsManager.getInstance().sendWithExtra("app_env", "app_open", from, true);
        } else {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
                StatisticsManager.getInstance().sendWithExtra("app_env", "app_open", SOURCE_BROWSER, true);
            }
        }
    }
}
