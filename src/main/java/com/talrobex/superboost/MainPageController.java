/*
 * Drives the main screen of MainActivity by inflating its view stubs on demand: main content with
 * pager and indicator, bottom banner ad, splash ad, junk-clean overlay, add-flag guide and the
 * app-open tips. References to the inflated views are kept in fields. Clicks on tagged views come
 * back through onClick and go to the activity as integer actions. A Handler holding only a weak
 * reference repeats a shake of the remove-ad icon while it is shown. The bottom banner loads only
 * after the main content has been laid out with a nonzero bottom edge. initialize must run before
 * code that uses the handler or placeholder controller, and onDestroy clears both handler and
 * activity.
 */
package com.talrobex.superboost;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrobex.framework.util.DensityUtils;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.ad.AdGate;
import com.talrobex.superboost.ad.BannerAd;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.base.AppConfig;
import com.talrobex.superboost.base.AppPrefs;
import com.talrobex.superboost.dualspace.adapter.AutoViewPager;
import com.talrobex.superboost.dualspace.adapter.LauncherPagerAdapter;
import com.talrobex.superboost.dualspace.custom.PageIndicaor;
import com.talrobex.superboost.dualspace.custom.ScaleAnimator;
import com.talrobex.superboost.pay.SubscriptionCache;
import com.talrobex.superboost.pay.VipPayManager;
import com.talrobex.superboost.ui.activity.FiveStarActivity;
import com.talrobex.superboost.ui.widget.e.PlaceholderManager;
import com.talrobex.superboost.ui.widget.e.c.LoadingPlaceholder;
import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolderController;
import com.talrobex.superboost.util.FileSizeFormatter;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.lang.ref.WeakReference;

/**
 * Controller class for main page controlling.
 */
public class MainPageController implements View.OnClickListener {

    /**
     * Integer tags set on clickable views; onClick unboxes the tag and passes it to
     * MainActivity.handleMenuAction, so each value must stay distinct and match the actions the
     * activity handles.
     */
    public static final int TAG_DOTS_MORE = 1;
    public static final int TAG_NOT_AD = 2;
    public static final int TAG_JUNK_BG = 3;
    public static final int TAG_RESULT_CLOSE = 4;
    public static final int TAG_RESULT_PANEL = 5;
    public static final int TAG_RECOMMEND = 6;
    public static final int TAG_JUNK_BUTTON = 7;

    /**
     * MainHandler maps this message code to startDotsShake; the delay below is the pause between
     * the end of one shake and the start of the next.
     */
    private static final int MSG_SHOW_DOTS_ANIM = 1;
    private static final int DOTS_ANIM_DELAY_MS = 2000;
    TextView cleanDesc;
    View recommendView;
    /**
     * Bottom edge of the main content in pixels, captured once by the layout listener in
     * loadBottomAdWhenLaidOut; while it is zero, loadBottomAd returns without loading anything.
     */
    private int bottomOffset;
    private MainHandler handler;

    /**
     * dots animation
     */
    private Animation dotsAnimation;
    /**
     * Set while the remove-ad icon is hidden, so the end-of-shake listener stops scheduling the
     * next shake.
     */
    private boolean paused;
    private PageIndicaor indicator;
    private AutoViewPager viewPager;
    protected BannerAd bannerAd;
    private PlaceHolderController pageController;
    private View mainContent;
    private TextView dotsMore;
    private TextView notAdIcon;
    private View shadowView;
    /**
     * add flag guide ui
     */
    private View guideTop;
    private View guideBottom;
    private View guideTips;

    /**
     * open tips ui
     */
    private View openTipsLayout;
    private ImageView circleIcon;
    private TextView openTipsText;
    /**
     * Kept in a field so GuideLayoutListener can unregister itself from the view tree observer;
     * each showAddFlagGuide or refreshAddFlagGuide call replaces it with a new listener.
     */
    private GuideLayoutListener guideLayoutListener;
    private MainActivity activity;
    private long lastClickTime = 0;

    /**
     * view stub inflation
     */
    ViewStub bottomAdStub;
    /**
     * These views stay null until their ViewStub is inflated; methods that use them without a null
     * check need the matching inflate method to have run first.
     */
    View bottomAdBanner;
    FrameLayout adContainer;
    ViewStub splashAdStub;
    ViewStub junkCleanStub;
    TextView redDot;
    FrameLayout junkBg;
    RelativeLayout junkCleanLayout;
    ImageView junkIcon2;
    ImageView junkIcon3;
    TextView junkButton;
    LinearLayout cleanResult;
    TextView resultClose;
    TextView trashSize;

    /**
     * Screen positions of guideTop and guideBottom, read only while an x is still zero. Reading
     * them once, before any translation is applied, gives a fixed base for the translations,
     * because getLocationOnScreen includes a view's current translation.
     */
    private int[] guideTopLocation = new int[2];
    private int[] guideBottomLocation = new int[2];
    /**
     * Set by hideBottomAd so the deferred layout callback skips loading the banner; showBottomAd
     * clears it.
     */
    private boolean bannerHidden = false;

    public MainPageController(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Destroys the banner ad, if one was created, and clears the field; onDestroy calls it.
     */
    private void releaseBannerAd() {
        if (bannerAd != null) {
            bannerAd.destroyAd();
            bannerAd = null;
        }
    }

    /**
     * Holds the controller only weakly, so delayed shake messages do not keep the controller, and
     * through it the activity, reachable; a message that arrives after the controller is collected
     * does nothing.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainPageController> controllerRef;

        public MainHandler(MainPageController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MainPageController controller = controllerRef == null ? null : controllerRef.get();
            if (controller != null) {
                switch (msg.what) {
                    case MSG_SHOW_DOTS_ANIM:
                        controller.startDotsShake();
                        break;
                }
            }
        }
    }

    /**
     * One shake rotates the icon between -15 and 15 degrees about its centre, 50 ms per swing,
     * repeated 5 more times in reverse, so six swings last about 300 ms. With the 2000 ms gap, a
     * shake starts roughly every 2.3 s.
     */
    private void startDotsShake() {
        if (notAdIcon == null) {
            return;
        }
        dotsAnimation = new RotateAnimation(-15, 15, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        dotsAnimation.setDuration(50);
        dotsAnimation.setRepeatCount(5);
        dotsAnimation.setRepeatMode(Animation.REVERSE);
        dotsAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        dotsAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the icon sets paused, and onDestroy nulls the handler; either one ends
                // the loop here.
                if (!paused && handler != null) {
                    handler.sendEmptyMessageDelayed(MSG_SHOW_DOTS_ANIM, DOTS_ANIM_DELAY_MS);
                }
            }
        });

        notAdIcon.startAnimation(dotsAnimation);
    }

    /**
     * findViewById finds the stub only before its first inflation, because ViewStub.inflate
     * replaces the stub in the hierarchy; later calls leave the guide fields unchanged. The bottom
     * background depends on AppConfig.isFlagEnabled.
     */
    private void inflateAddFlagGuide() {
        ViewStub stub = (ViewStub) activity.findViewById(R.id.viewstub_add_flag_guide_tips);
        if (stub != null) {
            stub.inflate();
            guideTop = activity.findViewById(R.id.iv_addflag_guide_top);
            guideBottom = activity.findViewById(R.id.rl_addflag_guide_bottom);
            guideTips = activity.findViewById(R.id.rl_add_flag_guide_tips);
            guideBottom.setBackgroundResource(AppConfig.isFlagEnabled() ? R.drawable.addflag_guide_bottom_left : R.drawable.addflag_guide_bottom);
        }
    }

    /**
     * On the first call, inflates the banner layout and creates a BannerAd for the main banner
     * scene, bound to the ad container and the remove-ad text view; later calls find no stub and
     * do nothing.
     */
    private void inflateBottomAd() {
        bottomAdStub = (ViewStub) activity.findViewById(R.id.viewstub_bottom_ad_banner);
        if (bottomAdStub != null) {
            bottomAdStub.inflate();
            bottomAdBanner = activity.findViewById(R.id.fl_bottom_ad_banner);
            adContainer = (FrameLayout) activity.findViewById(R.id.ad_container);
            bannerAd = new BannerAd(activity, adContainer, activity.findViewById(R.id.tv_remove_ad), AdConstants.AdScene.BANNER_MAIN, AdConstants.AdFormat.BANNER);
        }
    }

    /**
     * Inflates the tips layout only on the first call, but every call makes the spinner visible
     * again, undoing the GONE set by showAppStartFailed.
     */
    private void inflateOpenTips() {
        ViewStub stub = (ViewStub) activity.findViewById(R.id.viewstub_open_tips);
        if (stub != null) {
            stub.inflate();
            openTipsLayout = activity.findViewById(R.id.ll_open_tips);
            circleIcon = (ImageView) activity.findViewById(R.id.iv_circle);
            openTipsText = (TextView) activity.findViewById(R.id.tv_open_tips);
        }
        circleIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Registers a new layout listener to position the guide again, but only while the guide is
     * showing.
     */
    public void refreshAddFlagGuide() {
        if (guideTips != null && guideTips.getVisibility() == View.VISIBLE) {
            guideLayoutListener = new GuideLayoutListener();
            guideTips.getViewTreeObserver().addOnGlobalLayoutListener(guideLayoutListener);
        }
    }

    /**
     * Show notification tips for update app.
     */
    public void showUpdateAppTips(String appLabel) {
        inflateOpenTips();
        openTipsLayout.setVisibility(View.VISIBLE);
        // The string resource is the format pattern, and appLabel fills its placeholder.
        String updateAppName = String.format(activity.getString(R.string.update_app), appLabel);
        openTipsText.setText(updateAppName);
        // The spin starts only when no animation is attached, so repeated tips calls do not
        // restart it; hideOpenTips and showAppStartFailed clear it so the next call starts again.
        if (circleIcon.getAnimation() == null) {
            circleIcon.startAnimation(createSpinAnimation());
        }
    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored; the activity decides what each tag value does.
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            int id = (Integer)(v.getTag());
            activity.handleMenuAction(id);
        }
    }

    public void resetPageIndicator() {
        indicator.reset();
    }

    /**
     * Needs inflateMainContent first, since viewPager and indicator are assigned there; the
     * adapter is set before the indicator is bound to the pager with a scale animator.
     */
    public void setupPager(LauncherPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // register indicator listener
        indicator.setAnimationEnabled(true)
                .setIndicatorAnimator(ScaleAnimator.class)
                .setViewPager(viewPager);
    }

    public void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    public void setShadowVisible(boolean visible) {
        if (shadowView != null) {
            shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the remove-ad icon and starts or stops its shake loop to match. Every call
     * with VISIBLE starts a shake at once. Any other value cancels and clears the animation and
     * removes pending messages, so no shake fires later.
     */
    public void setBottomAdVisibility(int visibility) {
        if (notAdIcon != null) {
            notAdIcon.setVisibility(visibility);

            if (visibility == View.VISIBLE) {
                paused = false;
                startDotsShake();
            } else {
                paused = true;
                if (dotsAnimation != null) {
                    dotsAnimation.cancel();
                }
                notAdIcon.clearAnimation();

                // handler removal
                handler.removeMessages(MSG_SHOW_DOTS_ANIM);
                // A null argument removes every pending callback and message on this handler, not
                // only the shake message.
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Clears bannerHidden even when the banner was never inflated, so a later layout pass may
     * still load it.
     */
    public void showBottomAd() {
        if (bottomAdBanner != null && bottomAdBanner.getVisibility() != View.VISIBLE) {
            bottomAdBanner.setVisibility(View.VISIBLE);
        }
        bannerHidden = false;
    }

    /**
     * Returns false if the guide was shown before or the app was updated. Otherwise the shown flag
     * is saved before inflating, so the guide appears at most once. A layout listener is then
     * registered to position the guide, the flag is set and true is returned.
     */
    public boolean showAddFlagGuide() {
        if (AppSettings.isFirstOpenShowAddFlag()) {
            return false;
        }

        // if updated, no show
        if (AppPrefs.isUpdated()) {
            return false;
        }

        AppSettings.setFirstOpenShowAddFlag();

        inflateAddFlagGuide();
        guideLayoutListener = new GuideLayoutListener();
        guideTips.getViewTreeObserver().addOnGlobalLayoutListener(guideLayoutListener);
        AppSettings.setFlag(true);
        return true;
    }

    /**
     * Loads only after bottomOffset has been measured and AdGate allows the main banner scene; the
     * banner is inflated and then refreshed.
     */
    public void loadBottomAd() {
        if (bottomOffset == 0) {
            return;
        }
        boolean canShowAd = AdGate.canShowAd(AdConstants.AdScene.BANNER_MAIN);
        if (!canShowAd) {
            return;
        }
        inflateBottomAd();
        bannerAd.refresh();
    }

    /**
     * Shows the main content, then waits for a layout pass to read its bottom edge. While
     * getBottom is still 0, the listener stays registered and tries again on the next pass. Once
     * it reads, say, 1200 px, bottomOffset becomes 1200, the ad loads unless hidden, and the
     * listener removes itself.
     */
    public void loadBottomAdWhenLaidOut() {
        if (mainContent == null) {
            return;
        }
        setMainContentVisibility(View.VISIBLE);

        mainContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (bottomOffset == 0) {
                    bottomOffset = mainContent.getBottom();

                    if (bottomOffset == 0) {
                        return;
                    }

                    if (!bannerHidden) {
                        loadBottomAd();
                    }

                    // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN) on; older
                    // releases only have removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mainContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Sets bannerHidden even when the banner was never inflated, so a pending layout callback
     * skips loading it.
     */
    public void hideBottomAd() {

        if (bottomAdBanner != null && bottomAdBanner.getVisibility() == View.VISIBLE) {
            bottomAdBanner.setVisibility(View.GONE);
        }
        bannerHidden = true;
    }

    /**
     * Keeps the stub reference; after inflation, ViewStub.setVisibility applies to the inflated
     * view, which is how hideSplashAd hides the splash layout.
     */
    public void inflateSplashAd() {
        splashAdStub = (ViewStub) activity.findViewById(R.id.viewstub_ad_splash);
        if (splashAdStub != null) {
            splashAdStub.inflate();
        }
    }

    public void hideSplashAd() {
        if (splashAdStub != null) {
            splashAdStub.setVisibility(View.GONE);
        }
    }

    /**
     * On the first call, inflates the junk-clean overlay, keeps the recommend view hidden and tags
     * the background, close button, result panel and recommend view so their clicks reach onClick.
     */
    public void inflateJunkClean() {
        junkCleanStub = (ViewStub) activity.findViewById(R.id.viewstub_junk_clean);
        if (junkCleanStub != null) {
            junkCleanStub.inflate();

            junkBg = (FrameLayout) activity.findViewById(R.id.fl_junk_clean_bg);
            junkCleanLayout = (RelativeLayout) activity.findViewById(R.id.rl_junk_clean);
            junkIcon2 = (ImageView) activity.findViewById(R.id.iv_junk_clean_2);
            junkIcon3 = (ImageView) activity.findViewById(R.id.iv_junk_clean_3);
            cleanResult = (LinearLayout) activity.findViewById(R.id.ll_clean_result);
            resultClose = (TextView) activity.findViewById(R.id.iv_result_close);
            trashSize = (TextView) activity.findViewById(R.id.tv_trash_size);
            cleanDesc = (TextView) activity.findViewById(R.id.tv_clean_desc);
            recommendView = (View) activity.findViewById(R.id.recommend_v);
            recommendView.setVisibility(View.GONE);
            junkBg.setTag(TAG_JUNK_BG);
            junkBg.setOnClickListener(this);
            resultClose.setTag(TAG_RESULT_CLOSE);
            resultClose.setOnClickListener(this);
            cleanResult.setTag(TAG_RESULT_PANEL);
            cleanResult.setOnClickListener(this);
            recommendView.setTag(TAG_RECOMMEND);
            recommendView.setOnClickListener(this);
        }
    }

    /**
     * Inflates the main content, which starts GONE until loadBottomAdWhenLaidOut or
     * setMainContentVisibility shows it, and tags its buttons for onClick. The remove-ad icon
     * follows VipPayManager.isVipSupported; the hidden path uses the handler, so initialize must
     * have run first.
     */
    public void inflateMainContent() {
        ViewStub viewStub = (ViewStub) activity.findViewById(R.id.viewstub_main_content);
        if (viewStub != null) {
            viewStub.inflate();

            indicator = (PageIndicaor) activity.findViewById(R.id.indicator);
            viewPager = (AutoViewPager) activity.findViewById(R.id.view_pager);
            mainContent = activity.findViewById(R.id.ll_main_content);
            junkButton = (TextView) activity.findViewById(R.id.iv_junk_clean_btn);
            redDot = (TextView) activity.findViewById(R.id.tv_red_dot);
            mainContent.setVisibility(View.GONE);
            dotsMore = (TextView) activity.findViewById(R.id.dots_more);
            notAdIcon = (TextView) activity.findViewById(R.id.iv_not_ad);
            dotsMore.setTag(TAG_DOTS_MORE);
            dotsMore.setOnClickListener(this);
            notAdIcon.setVisibility(View.GONE);
            notAdIcon.setTag(TAG_NOT_AD);
            notAdIcon.setOnClickListener(this);
            junkButton.setTag(TAG_JUNK_BUTTON);
            junkButton.setOnClickListener(this);
            setBottomAdVisibility(VipPayManager.isVipSupported() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Releases the banner and removes pending shake messages before nulling the handler and
     * activity; no method that uses either may be called afterwards. The cancel comes after the
     * handler is nulled, so any end callback schedules nothing.
     */
    public void onDestroy() {
        releaseBannerAd();
        bottomAdBanner = null;

        handler.removeMessages(MSG_SHOW_DOTS_ANIM);
        handler = null;
        activity = null;
        if (dotsAnimation != null) {
            dotsAnimation.cancel();
        }
    }

    /**
     * When the activity stops, shows the rating screen if FiveStarActivity.shouldShowRating allows
     * it.
     */
    public void onStop() {
        showRateDialog();
    }

    public void showRateDialog() {
        if (FiveStarActivity.shouldShowRating()) {
            FiveStarActivity.launch();
        }
    }

    /**
     * Show app start tips.
     */
    public void showAppStartTips(String appLabel) {
        inflateOpenTips();
        openTipsLayout.setVisibility(View.VISIBLE);
        String text = String.format(activity.getString(R.string.app_start), appLabel);
        openTipsText.setText(text);

        if (circleIcon.getAnimation() == null) {
            circleIcon.startAnimation(createSpinAnimation());
        }
    }

    /**
     * Stops and hides the spinner but leaves the tips layout showing with the failure text; it
     * does not inflate, so openTipsText must come from an earlier tips call.
     */
    public void showAppStartFailed(String appLabel) {
        if (circleIcon != null) {
            circleIcon.clearAnimation();
            circleIcon.setVisibility(View.GONE);
        }
        openTipsText.setText(String.format(activity.getString(R.string.app_start_failed), appLabel));
    }

    public void showInstallingTips(String appLabel) {
        inflateOpenTips();
        openTipsLayout.setVisibility(View.VISIBLE);
        String installingName = String.format(activity.getString(R.string.app_installing), appLabel);
        openTipsText.setText(installingName);

        if (circleIcon.getAnimation() == null) {
            circleIcon.startAnimation(createSpinAnimation());
        }
    }

    /**
     * Each call returns a new rotation of one full turn per second about the view's centre,
     * repeating until cleared.
     */
    public Animation createSpinAnimation() {
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * Must run before the shake loop or the placeholder methods are used: it creates the handler
     * and a placeholder controller for LoadingPlaceholder bound to the activity, and routes shadow
     * clicks to onClick.
     */
    public void initialize(Bundle savedInstance) {
        shadowView = activity.findViewById(R.id.shadow);
        shadowView.setOnClickListener(this);
        handler = new MainHandler(this);
        pageController = new PlaceholderManager.Builder().addPlaceholders(LoadingPlaceholder.class).build().bind(activity);
    }

    /**
     * True when the content is not inflated yet or is GONE; INVISIBLE counts as shown.
     */
    public boolean isMainContentHidden() {
        return mainContent == null || mainContent.getVisibility() == View.GONE;
    }

    /**
     * Moves the add-flag guide over the last child of the pager's first child view, then
     * unregisters itself.
     */
    private class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            int indicatorCount = viewPager.getChildCount();

            // With no pager children or more than 9, it returns without positioning and stays
            // registered, so the next layout pass tries again.
            if (indicatorCount <= 0 || indicatorCount > 9) {
                return;
            }
            ViewGroup pager = (ViewGroup) viewPager.getChildAt(0);
            if (pager != null && pager.getChildCount() > 0) {
                View child = pager.getChildAt(pager.getChildCount() - 1);
                if (child == null) {
                    return;
                }

                guideTips.setVisibility(View.VISIBLE);
                int[] p = new int[2];
                child.getLocationOnScreen(p);
                if (guideTopLocation[0] == 0 || guideBottomLocation[0] == 0) {
                    guideTop.getLocationOnScreen(guideTopLocation);
                    guideBottom.getLocationOnScreen(guideBottomLocation);
                }

                // The target's screen position minus guideTop's base position places guideTop at
                // the target, offset 23 dp right and 50 dp down. For example, a child at x=300,
                // guideTop at x=40 and density 2 give 300-40+46 = 306.
                int translationX = p[0] - guideTopLocation[0] + DensityUtils.dp2px(activity, 23);
                int translationY = p[1] - guideTopLocation[1] + DensityUtils.dp2px(activity, 50);
                guideTop.setTranslationX(translationX);
                guideTop.setTranslationY(translationY);
                // guideBottom moves down with guideTop; its horizontal shift is chosen below.
                guideBottom.setTranslationY(translationY);

                int[] mainPageLocation = new int[2];
                mainContent.getLocationOnScreen(mainPageLocation);
                // A child wholly in the left half of the pager aligns guideBottom's left edge with
                // the main content's left edge. A child wholly in the right half aligns the right
                // edges. A child across the middle keeps the current X. With width 1080 and child
                // right 400 < 540, left alignment applies.
                if (child.getRight() < viewPager.getWidth() / 2) {
                    guideBottom.setTranslationX(mainPageLocation[0] - guideBottomLocation[0]);
                } else if (child.getLeft() > viewPager.getWidth() / 2) {
                    guideBottom.setTranslationX(mainPageLocation[0] + mainContent.getWidth() - (guideBottomLocation[0] + guideBottom.getWidth()));
                }

                guideTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideAddFlagGuide();
                    }
                });

                // Unregistering after one successful pass keeps later layouts from moving the
                // guide; a tap on it hides it.
                guideTips.getViewTreeObserver().removeOnGlobalLayoutListener(guideLayoutListener);
            }
        }
    }

    /**
     * Clears the flag and asks the activity to show its main dialog even when the guide was never
     * inflated; activity must not yet be cleared by onDestroy.
     */
    public void hideAddFlagGuide() {
        if (guideTips != null) {
            guideTips.setVisibility(View.GONE);
        }
        AppSettings.setFlag(false);
        activity.showMainDialog();
    }

    public void hideOpenTips() {
        if (circleIcon != null) {
            circleIcon.clearAnimation();
        }

        if (openTipsLayout != null) {
            openTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A statistics event is sent each time the red dot is made visible, including repeat calls.
     */
    public void setRedDotVisibility(int visibility) {
        if (redDot != null) {
            redDot.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                StatisticsManager.getInstance().sendNormal("clear_trash", "clear_red_dot_show", false);
            }
        }
    }

    /**
     * Needs inflateJunkClean first, since junkBg is assigned there.
     */
    public void setJunkBgVisibility(int visibility) {
        junkBg.setVisibility(visibility);
    }

    public void setMainContentVisibility(int visibility) {
        if (mainContent != null) {
            mainContent.setVisibility(visibility);
        }
    }

    /**
     * Shows the overlay and scales the layout from 0 to 1 over 400 ms; only after that do the two
     * icons start spinning in opposite directions, one turn per second, until playCleanCollapse
     * clears them.
     */
    public void playJunkCleanIntro() {
        junkBg.setVisibility(View.VISIBLE);
        junkCleanLayout.setVisibility(View.VISIBLE);

        final RotateAnimation anim2 = new RotateAnimation(0, -359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setDuration(1000);
        anim2.setRepeatCount(Animation.INFINITE);
        anim2.setRepeatMode(Animation.RESTART);
        anim2.setInterpolator(new LinearInterpolator());

        final RotateAnimation anim3 = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim3.setDuration(1000);
        anim3.setRepeatCount(Animation.INFINITE);
        anim3.setRepeatMode(Animation.RESTART);
        anim3.setInterpolator(new LinearInterpolator());

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(junkCleanLayout,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));
        objectAnimator.setDuration(400);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                junkIcon2.startAnimation(anim2);
                junkIcon3.startAnimation(anim3);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Stops both spins and shrinks the layout to 0 over 400 ms; when it ends, the layout is hidden
     * and, if showResult, the result panel opens with cleanedSize. The background stays visible.
     */
    public void playCleanCollapse(final boolean showResult, final long cleanedSize) {
        junkIcon2.clearAnimation();
        junkIcon3.clearAnimation();
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(junkCleanLayout,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f));
        objectAnimator.setDuration(400);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                junkCleanLayout.setVisibility(View.GONE);
                if (showResult) {
                    showCleanResult(cleanedSize);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * The junk and loading variants all act on the same LoadingPlaceholder, so showing one and
     * hiding another affects the same overlay.
     */
    public void hideJunkPage() {
        Class<LoadingPlaceholder> claxx = LoadingPlaceholder.class;
        pageController.hidePlaceHolder(claxx);
    }

    public void hideLoadingPage() {
        Class<LoadingPlaceholder> claxx = LoadingPlaceholder.class;
        pageController.hidePlaceHolder(claxx);
    }

    public void showJunkPage() {
        Class<LoadingPlaceholder> claxx = LoadingPlaceholder.class;
        pageController.showPlaceHolder(claxx);
    }

    public void showLoadingPage() {
        Class<LoadingPlaceholder> claxx = LoadingPlaceholder.class;
        pageController.showPlaceHolder(claxx);
    }

    /**
     * Sends the finish event and shows the panel. A positive size shows the formatted size with
     * the cleaned text and logs that size, while zero or a negative value hides the size and shows
     * the optimized text. Users granted remove-ads or VIP have the recommend view hidden. The
     * panel then scales in over 400 ms.
     */
    public void showCleanResult(long cleanedSize) {
        StatisticsManager.getInstance().sendNormal("clear_trash", "clear_finish", false);
        cleanResult.setVisibility(View.VISIBLE);
        if (cleanedSize > 0) {
            trashSize.setVisibility(View.VISIBLE);
            trashSize.setText(FileSizeFormatter.formatBytes(cleanedSize));
            cleanDesc.setText(activity.getString(R.string.junk_clean_cleaned));
            StatisticsManager.getInstance().sendWithExtra("clear_trash", "clear_junk_size", FileSizeFormatter.formatBytes(cleanedSize), false);
        } else {
            trashSize.setVisibility(View.GONE);
            cleanDesc.setText(activity.getString(R.string.junk_clean_optimized));
        }

        if (VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.REMOVE_ADS)
                || VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.VIP)) {
            recommendView.setVisibility(View.GONE);
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(cleanResult,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));
        objectAnimator.setDuration(400);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Hides the result panel and the background; the spinning layout was already hidden when the
     * collapse animation ended.
     */
    public void hideCleanResult() {
        cleanResult.setVisibility(View.GONE);
        junkBg.setVisibility(View.GONE);
    }

    public void update() {
        // Nothing
    }
}
