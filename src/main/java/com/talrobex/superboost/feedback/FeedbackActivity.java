/*
 * Collects a feedback message and an optional contact from the user, checks them, and then either
 * hands the message to a mail app or uploads it to the server along with device details.
 * submitFeedback saves the text in the static lastMessage and lastContact fields, and both the
 * mail path and UploadRequest.getPostData read those fields later. When a contact is given,
 * submitDirect posts an UploadRequest and shows a spinner until uploadCallback handles the reply.
 * With no contact, the number of mail apps found decides between uploading, sending through the
 * only app, or opening a chooser dialog.
 */
package com.talrobex.superboost.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.DensityUtils;
import com.talrobex.framework.util.NetworkUtils;
import com.talrobex.framework.util.collection.Function;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.net.ApiModule;
import com.talrobex.superboost.net.HttpClient;
import com.talrobex.superboost.pay.VipPayManager;
import com.talrobex.superboost.util.CpuHelper;
import com.talrobex.superboost.util.DeviceId;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;
import com.talrobex.superboost.util.keylog.FeedbackUploader;
import com.talrobex.superboost.util.keylog.KeyLogUtil;
import com.talrobex.superboost.util.keylog.LogcatUtil;
import com.talrobex.superboost.util.statistics.StatisticsManager;
import com.talrobex.superboost.versionlink.VersionLinkManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, FeedbackDialog.FeedbackListener {

    /**
     * Modes picked in submitFeedback: 1 when the contact field is empty (the mail-app path), 2
     * when a contact was typed (the server upload).
     */
    private final static int MODE_CHOOSE_CHANNEL = 1;
    private final static int MODE_SUBMIT_DIRECT = 2;

    @ViewInject(R.id.editor)
    EditText messageEditor;

    @ViewInject(R.id.editor_contact)
    EditText contactEditor;

    @ViewInject(R.id.btn_send)
    Button sendButton;

    @ViewInject(R.id.ll_sending_tips)
    View sendingTips;

    @ViewInject(R.id.iv_circle)
    ImageView loadingCircle;

    @ViewInject(R.id.tv_facebook_join)
    TextView facebookJoin;

    /**
     * These are static so the static nested UploadRequest can read them in getPostData. They hold
     * the last message and contact that passed the checks.
     */
    private static String lastMessage;
    private static String lastContact;
    private FeedbackDialog chooserDialog;
    /**
     * Set to true only once a message passes every check. After that, onBackPressed closes the
     * screen without the discard prompt.
     */
    private boolean submitting = false;

    /**
     * The intent is built from the application context, so FLAG_ACTIVITY_NEW_TASK is needed for
     * startActivity to accept it from outside an Activity.
     */
    public static Intent createIntent() {
        Intent intent = new Intent(SuperBoostApplication.getInstance(), FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SubmitMode {
    }

    /**
     * The back icon calls onBackPressed, so the discard prompt applies to it too; when
     * showNavigation is false the icon is removed.
     */
    protected void setupToolbar(boolean showNavigation, CharSequence titleText) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(titleText);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_F5F5F5));
        if (showNavigation) {
            toolbar.setNavigationIcon(
                    R.drawable.icon_nav_back);
            toolbar.setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Its only work is LogcatUtil.dumpLogcat(); onCreate calls it once after the views are set up.
     */
    private void reportPageView() {
        LogcatUtil.dumpLogcat();
    }

    /**
     * Does nothing if the chooser was never created or is already hidden; onStop calls it.
     */
    private void dismissChooser() {
        if (chooserDialog == null) {
            return;
        }
        if (!chooserDialog.isShowing()) {
            return;
        }
        chooserDialog.dismiss();
    }

    /**
     * The link text is the localized prefix plus an HTML colored, underlined span, rendered with
     * Html.fromHtml. The contact field is prefilled with the value AppSettings saved at the last
     * submit.
     */
    private void setupViews() {
        // set facebook link text
        String facebookLinkText = this.getString(R.string.feedback_gz_facebook) + "<font " +
                "color='#19affe'> <u>DualSpace</u></font>";
        facebookJoin.setText(Html.fromHtml(facebookLinkText));
        String feedbackContact = AppSettings.getFeedbackContact();
        if (!TextUtils.isEmpty(feedbackContact)) {
            contactEditor.setText(feedbackContact);
        }
        sendButton.setOnClickListener(this);
        facebookJoin.setOnClickListener(this);

    }

    /**
     * Branches on how many mail apps are found: none (or null) falls back to the server upload,
     * exactly one gets the message straight away, and two or more open the chooser, whose pick
     * arrives in onItemSelected. lastMessage must already be set.
     */
    private void submitFromChooser() {
        List<FeedbackItem> feedbackItems = FeedbackMailer.getInstance().queryMailApps();
        if (feedbackItems == null || feedbackItems.size() == 0) {
            // no mail app found, upload directly
            submitDirect();
        } else if (feedbackItems.size() == 1) {
            // only one item, send email directly
            FeedbackItem feedbackItem = feedbackItems.get(0);
            FeedbackMailer.getInstance().sendEmail(feedbackItem, lastMessage);
        } else {
            // multi items, show chooser
            showChooser();
        }
    }

    /**
     * The request gets a wrapper that looks up uploadCallback only when the reply arrives. Once
     * onDestroy has nulled that field, a late reply is dropped instead of reaching a destroyed
     * screen. The spinner stays until uploadCallback or onResume hides it.
     */
    private void submitDirect() {
        StatisticsManager.getInstance().sendNormal("FEEDBACK", "self_feedback_click",false);
        KeyLogUtil.logInstalledAppList();

        UploadRequest uploadRequest = new UploadRequest(
                new Function<JSONObject, Void>() {
                    @Override
                    public Void apply(JSONObject jsonObject) {
                        // The field is read at reply time, not captured when the request is built,
                        // so the null set in onDestroy takes effect.
                        if (uploadCallback != null) {
                            uploadCallback.apply(jsonObject);
                        }
                        return null;
                    }
                });

        HttpClient.getInstance().requestModule(uploadRequest);
        StatisticsManager.getInstance().sendNormal("FEEDBACK", "feedback_submit",false);
        showSendingTips();
    }

    /**
     * The dialog is created once and this activity is set as its listener. Calling this again
     * while the dialog is showing closes it, so the method works as a toggle.
     */
    private void showChooser() {
        if (chooserDialog == null) {
            chooserDialog = new FeedbackDialog(this);
            chooserDialog.setListener(this);
        }
        if (chooserDialog.isShowing()) {
            chooserDialog.dismiss();
        } else {
            chooserDialog.show();
        }

    }

    /**
     * Spins the circle one full turn per second around its center, at a steady speed and with no
     * end, until hideSendingTips clears the animation.
     */
    private void showSendingTips() {
        sendingTips.setVisibility(View.VISIBLE);
        RotateAnimation animation =
                new RotateAnimation(
                        0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(1000);
        animation.setRepeatMode(RotateAnimation.RESTART);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        loadingCircle.startAnimation(animation);
    }

    /**
     * Null checks guard the injected views. Called on every resume and when the upload reply
     * arrives.
     */
    private void hideSendingTips() {
        if (loadingCircle != null) {
            loadingCircle.clearAnimation();
        }
        if (sendingTips != null) {
            sendingTips.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAfterCreate() {
        // Makes the status bar white with dark icons and pads the nav_bar view so it sits below
        // the status bar.
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).titleBar(findViewById(R.id.nav_bar)).init();
    }

    public void setLightStatusBar() {
        // The light-status-bar flag exists only from API 23. setSystemUiVisibility replaces the
        // full set of flags with this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Checks run in this order: network available, message not empty, then trimmed length between
     * 20 and 1000 characters inclusive. Each failure shows a toast and stops.
     */
    void submitFeedback() {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.network_send_error), Toast.LENGTH_SHORT).show();
            return;
        }

        String message = messageEditor.getText().toString().trim();
        String myMail = contactEditor.getText().toString().trim();

        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, this.getString(R.string.empty_feedback), Toast.LENGTH_SHORT).show();
            return;
        }

        int messageLength = message.length();
        final int minLength = 20;
        if (messageLength < minLength) {
            // Example: a trimmed 12-character message gives 20 − 12 = 8, so the toast asks for 8
            // more characters. A 20-character message passes this check.
            int missingLength = minLength - messageLength;
            String toastText = String.format(getString(R.string.feedback_lack_words), missingLength);
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
            return;
        }

        // Exactly 1000 characters is accepted; 1001 is rejected.
        if (messageLength > 1000) {
            Toast.makeText(this, getString(R.string.feedback_limit_words), Toast.LENGTH_SHORT).show();
            return;
        }

        // State is saved before dispatching because both submit paths read the static fields
        // rather than the editors.
        submitting = true;
        lastMessage = message;
        lastContact = myMail;
        // Saved even when empty, so clearing the contact also clears the prefill next time.
        AppSettings.setFeedbackContact(myMail);

        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's window token, so the keyboard hides whichever editor has
            // focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        @SubmitMode int mode = TextUtils.isEmpty(myMail) ? MODE_CHOOSE_CHANNEL : MODE_SUBMIT_DIRECT;
        switch (mode) {
            case MODE_CHOOSE_CHANNEL:
                // no contact given, show send chooser
                submitFromChooser();
                break;
            case MODE_SUBMIT_DIRECT:
                // contact given, submit directly
                submitDirect();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The text is trimmed, so a message of only spaces closes the screen without a prompt.
        final String message = messageEditor.getText().toString().trim();
        if (!submitting && !TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.feedback_exit_prompt_msg)
                    .setPositiveButton(
                            R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes the screen and drops the unsent text; the negative
                                    // button only closes the prompt.
                                    finish();
                                }
                            })
                    .setNegativeButton(
                            R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // nop
                                }
                            })
                    .create()
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                submitFeedback();
                break;
            case R.id.tv_facebook_join:
                openFacebook(this);
                break;
            default:
                break;
        }
    }

    /**
     * setContentView must come before ViewInjector.inject, which looks up the annotated ids in the
     * inflated layout. setupViews uses the injected fields, so it must come after injection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar();
        setContentView(R.layout.activity_feedback);
        ViewInjector.inject(this);
        setupToolbar(true, this.getString(R.string.feedback));
        setupViews();
        reportPageView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling this makes the wrapper built in submitDirect ignore an upload reply that arrives
        // after the screen is destroyed.
        uploadCallback = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is sent to onBackPressed and consumed, so the discard prompt
        // covers it as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any visible spinner each time the screen comes back to the front.
        hideSendingTips();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the chooser when the screen leaves view, for example while the chosen mail app is
        // open.
        dismissChooser();
    }

    public static void openFacebook(Context context) {
        StatisticsManager.getInstance().sendNormal("FEEDBACK", "gz_feedback_click",false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent.setData(Uri.parse("fb://page/YOUR_PAGE_ID"));
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse("https://www.facebook.com/examplepage/"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing if the screen is finishing. Success is judged only by whether the reply has an
     * "errno" key, whatever its value. On success, the "data" string is passed to FeedbackUploader
     * as the id, a success toast shows and the screen closes. On failure, lastMessage is cleared.
     */
    Function<JSONObject, Void> uploadCallback = new Function<JSONObject, Void>() {
        @Override
        public Void apply(JSONObject jsonObject) {
            if (isFinishing()) {
                return null;
            }
            hideSendingTips();
            if (jsonObject == null
                    || !jsonObject.has("errno")) {
                // failed
                lastMessage = "";
                // Uses the application context, so the toast does not depend on this activity's
                // lifetime.
                Toast.makeText(SuperBoostApplication.getInstance(), getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
                return null;
            }
            String jid = jsonObject.optString("data");
            FeedbackUploader.getInstance().upload("feedback", jid, null);
            Toast.makeText(SuperBoostApplication.getInstance(), getString(R.string.feedback_suc), Toast.LENGTH_SHORT).show();
            finish();
            return null;
        }
    };

    /**
     * An ApiModule that HttpClient posts under MODULE_NAME. getPostData reads device, CPU and
     * version details plus the outer lastMessage and lastContact at the moment it is called.
     * onResult passes the raw JSON back through the callback.
     */
    public static class UploadRequest implements ApiModule {
        private static final String TAG = "FeedbackModule";
        public static final String MODULE_NAME = "uploadUserFeedback";
        private Function<JSONObject, Void> callback;

        public UploadRequest(Function<JSONObject, Void> callback) {
            this.callback = callback;
        }

        @Override
        public JSONObject getPostData() {
            JSONObject arguments = new JSONObject();
            // One catch covers every put, so a failing put skips the keys after it and the partly
            // filled object is still returned.
            try {
                arguments.put("model", android.os.Build.MODEL);
                arguments.put("firmware_info", "");
                arguments.put("sys_version", android.os.Build.VERSION.RELEASE);
                // Example value: "1080x2340". Locale.ENGLISH keeps the digits in ASCII whatever
                // the device locale.
                arguments.put("screen_resolution",
                        String.format(Locale.ENGLISH, "%dx%d",
                                DensityUtils.getScreenWidth(AppContextHolder.getContext()),
                                DensityUtils.getScreenHeight(AppContextHolder.getContext())));
                String mid = DeviceId.getMid();
                arguments.put("mid", mid);
                arguments.put("update_log", VersionLinkManager.getInstance().getLinksJson());
                arguments.put("cpu_id", CpuHelper.getCpuId());
                arguments.put("cpu_core", CpuHelper.getCoreCount());
                arguments.put("cpu_model", CpuHelper.getCpuModel());
                arguments.put("cpu_freq", CpuHelper.getMaxFrequency());
                arguments.put("cpu_hd", CpuHelper.getHardwareName());
                arguments.put("message", lastMessage);
                arguments.put("contact", lastContact);
                arguments.put("is_vip", VipPayManager.getInstance().getVipLevel());
                arguments.put("gpu", "");
            } catch (JSONException e) {
                LogUtils.error(TAG, Log.getStackTraceString(e));
            }
            return arguments;
        }

        @Override
        public boolean onResult(boolean succ, JSONObject jsonObject) {
            if (callback != null) {
                callback.apply(jsonObject);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return MODULE_NAME;
        }
    }

    @Override
    public void onItemSelected(FeedbackItem mailInfo) {
        if (mailInfo == null) {
            return;
        }
        FeedbackMailer.getInstance().sendEmail(mailInfo, lastMessage);
    }
}
