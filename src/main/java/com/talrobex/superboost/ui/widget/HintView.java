/*
 * Shows a status panel over a page: a spinning loading icon, an error or empty-data message with
 * tips, or nothing. Callers drive it through setState, which cancels pending work, stores the
 * message and tips, and then either updates the views at once (LOADING, HINDDEN) or posts a
 * delayed runnable that draws the NETWORK_ERROR, DATA_ERROR or NO_DATA screen from the stored
 * fields. A click anywhere on the panel goes to the error listener only in those three states. The
 * child views are cached during construction, so every setter assumes construction has finished.
 */
package com.talrobex.superboost.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrobex.superboost.R;

/**
 * 页面各种提示语和提示界面
 */
public class HintView extends LinearLayout implements View.OnClickListener {
    /**
     * Delay in milliseconds before an error or empty screen is drawn; LOADING and HINDDEN apply
     * with no delay.
     */
    private final int timeoutMs = 100;
    private final Handler handler = new Handler();
    private View.OnClickListener errorListener;
    // 加载中和错误状态对应的图片资源id
    int loadingImageId = R.drawable.loading2;
    /**
     * Read each time an error or empty screen is drawn, so a new id applies from the next one.
     */
    int errorImageId = R.drawable.error;

    // 加载错误提示title
    private TextView errorMessageView = null;
    // 加载错误文字提示
    private TextView errorTipsView = null;
    // 加载中和加载错误统一的动画图标
    private ImageView errorImageView = null;

    /**
     * Message and tips from the last setState call, read by the delayed show methods. On the error
     * screens an empty value selects a default string, and a null errorTips hides the tips line
     * only on the DATA_ERROR screen.
     */
    private String errorMessage = "";
    private String errorTips = "";
    private TextView explanationView = null;

    private State state = State.LOADING;

    /**
     * Set by setExplanation, so showDataError can show the explanation again after setState has
     * hidden it.
     */
    private boolean explanationVisible = false;

    @Override
    public void onClick(View v) {
        // Taps during LOADING or HINDDEN do nothing; the error cases fall through to the default
        // break.
        switch (state) {
        case NETWORK_ERROR:
        case DATA_ERROR:
        case NO_DATA:
            // 当前页面错误状态下,点击刷新 
            if (errorListener != null) {
                errorListener.onClick(v);
            }
        default:
            break;
        }
    }

    public void setErrorBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setErrorImageResourceId(int id) {
        errorImageId = id;
    }

    public void setErrorListener(View.OnClickListener l) {
        errorListener = l;
    }

    public void setErrorMessag(int id) {
        errorMessageView.setText(id);
    }

    public void setErrorMsgColor(int color) {
        errorMessageView.setTextColor(color);
    }

    public void setErrorTipsMsg(int id) {
        errorTipsView.setText(id);
    }

    /**
     * Takes effect at once, but the next setState hides the explanation again.
     */
    public void setExplanation(String message) {
        this.explanationVisible = !TextUtils.isEmpty(message);
        explanationView.setVisibility(explanationVisible ? View.VISIBLE : View.GONE);
        explanationView.setText(message);
    }

    public void setExplanationListener(View.OnClickListener l) {
        explanationView.setOnClickListener(l);
    }

    public void setLoadingImage(int id) {
        loadingImageId = id;
    }

    /**
     * Sets the icon's background rather than its image, then spins it about its centre one turn
     * every 2000 ms, linearly and without end, until clearErrorAnimation runs on an error or empty
     * screen.
     */
    private void startLoadingAnimation(int id) {
        getErrorImageView().setBackgroundResource(id);
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(2000);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        getErrorImageView().startAnimation(anim);
    }

    Context context;

    public HintView(Context context) {
        super(context, null);
        // Must be stored before initViews, which inflates with it.
        this.context = context;
        initViews();
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Empty-data screen: stops the spinner and shows the error icon, message and tips. Unlike the
     * error screens it has no default strings, so an empty message or tips leaves that view's
     * current text unchanged.
     */
    private void showNoData() {
        clearErrorAnimation();
        setVisibility(View.VISIBLE);
        postInvalidate();
        getErrorTipsTextView().setVisibility(View.VISIBLE);
        getErrorImageView().setBackgroundResource(errorImageId);
        if (!TextUtils.isEmpty(errorMessage)) {
            setErrorMessag(errorMessage);
        }
        errorMessageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(errorTips)) {
            setErrorTipsMsg(errorTips);
        }
    }

    /**
     * 数据错误
     */
    private void postDataError() {
        // The handler binds to the Looper of the thread that created this view. Each setState
        // call removes runnables still pending, so a later setState cancels one posted here.
        handler.postDelayed(new Runnable() {
            public void run() {
                showDataError();
            }
        }, timeoutMs);
    }

    /**
     * 数据错误
     */
    private void showDataError() {
        // Error screen for bad data. An empty message becomes network_loading_error and empty tips
        // become re_load, while a null tips value hides the tips view. It is the only screen that
        // brings back the explanation.
        clearErrorAnimation();
        setVisibility(View.VISIBLE);
        postInvalidate();
        if (explanationVisible) {
            explanationView.setVisibility(View.VISIBLE);
        }
        getErrorTipsTextView().setVisibility(View.VISIBLE);
        getErrorImageView().setBackgroundResource(errorImageId);
        errorMessageView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(errorMessage)) {
            setErrorMessag(R.string.network_loading_error);
        } else {
            setErrorMessag(errorMessage);
        }
        if (errorTips == null) {
            getErrorTipsTextView().setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(errorTips)) {
                setErrorTipsMsg(R.string.re_load);
            } else {
                setErrorTipsMsg(errorTips);
            }
        }
    }

    /**
     * 网络错误
     */
    private void postNetworkError() {
        // Like postDataError, delayed by timeoutMs and cancelled by the next setState.
        handler.postDelayed(new Runnable() {
            public void run() {
                showNetworkError();
            }
        }, timeoutMs);
    }

    /**
     * 数据为空
     */
    private void postNoData() {
        handler.postDelayed(new Runnable() {
            public void run() {
                showNoData();
            }
        }, timeoutMs);
    }

    /**
     * 获取提示图标view
     * @return 图标view
     */
    private ImageView getErrorImageView() {
        return errorImageView;
    }

    /***
     * 获取加载提示文字view
     * @return 提示文字view
     */
    private TextView getErrorTipsTextView() {
        return errorTipsView;
    }

    private void clearErrorAnimation() {
        getErrorImageView().clearAnimation();
    }

    public TextView getErrorTextView() {
        return errorMessageView;
    }

    /**
     * Inflates the layout into this view and caches its children, which every setter then uses
     * without null checks. The spinner starts at once to match the initial LOADING state, and the
     * whole panel routes clicks to onClick.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.err_page, this, true);
        errorMessageView = (TextView) findViewById(R.id.errorMessage);
        errorTipsView = (TextView) findViewById(R.id.errorTips);
        errorImageView = (ImageView) findViewById(R.id.iv_hint_icon);
        explanationView = (TextView) findViewById(R.id.detailed_explanation);
        setBackgroundResource(R.color.loading_bg);
        setOnClickListener(this);
        startLoadingAnimation(loadingImageId);
    }

    /**
     * 网络错误
     */
    private void showNetworkError() {
        // Network error screen: like showDataError, except that the explanation stays hidden and
        // null tips get the re_load default instead of hiding the tips view.
        clearErrorAnimation();
        setVisibility(View.VISIBLE);
        postInvalidate();
        getErrorTipsTextView().setVisibility(View.VISIBLE);
        getErrorImageView().setBackgroundResource(errorImageId);
        errorMessageView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(errorMessage)) {
            setErrorMessag(R.string.network_loading_error);
        } else {
            setErrorMessag(errorMessage);
        }
        if (TextUtils.isEmpty(errorTips)) {
            setErrorTipsMsg(R.string.re_load);
        } else {
            setErrorTipsMsg(errorTips);
        }
    }

    /**
     * 设置错误信息
     */
    public void setErrorMessag(String msg) {
        errorMessageView.setText(msg);
    }

    /**
     * 提示语
     */
    public void setErrorTipsMsg(String msg) {
        errorTipsView.setText(msg);
    }

    public enum State {
        LOADING, // 正在加载
        NETWORK_ERROR, // 网络错误
        HINDDEN, // 正常数据显示
        DATA_ERROR, // 数据错误
        NO_DATA // 数据为空
    };

    /**
     * 界面状态 LOADING,NETWORK_ERROR,HINDDEN,DATA_ERROR,NO_DATA
     */
    public void setState(State s) {
        // Empty strings select the defaults: loadding for LOADING, and network_loading_error with
        // re_load on the two error screens.
        setState(s, "", "");
    }

    /**
     * 设置状态
     */
    public void setState(State s, String message, String tips) {
        // The fields are stored before the switch because the delayed runnables read the fields,
        // not the arguments. A later call replaces them and cancels any pending runnable.
        handler.removeCallbacksAndMessages(null);
        this.state = s;
        this.errorMessage = message;
        this.errorTips = tips;
        explanationView.setVisibility(View.GONE);
        switch (s) {
        // Example: setState(LOADING, "", "") restarts the spinner with loadingImageId, hides the
        // tips and shows the loadding string.
        case LOADING:
            setVisibility(View.VISIBLE);
            postInvalidate();
            startLoadingAnimation(loadingImageId);
            getErrorTipsTextView().setVisibility(View.GONE);
            if (!TextUtils.isEmpty(message)) {
                setErrorMessag(message);
            } else {
                setErrorMessag(R.string.loadding);
            }
            errorMessageView.setVisibility(View.VISIBLE);
            break;
        case DATA_ERROR:
            postDataError();
            break;
        case NETWORK_ERROR:
            postNetworkError();
            break;
        case HINDDEN:
            // Only the panel's visibility changes; the icon and texts stay as they were.
            setVisibility(View.GONE);
            break;
        case NO_DATA: {
            postNoData();
            break;
        }
        default:
            break;
        }
    }
}
