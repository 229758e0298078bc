/*
 * Shows a full-width dialog with a grid of apps to check, and keeps the title in step with how
 * many are checked out of how many are listed. setAppList fills the list and checks the first app.
 * OK gathers the checked models, disables the adapter, passes the models to AppRemoveListener and
 * swaps the buttons for a spinning cloning tip; cancel simply dismisses. Dismissal stops the spin
 * and hides the tip, and show() re-enables the adapter for the next round. startLoading and
 * stopLoading spin a separate loading icon.
 */
package com.talrobex.superboost.dualspace.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.h0;

import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.dualspace.adapter.SelectAppAdapter;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.util.ListUtils;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class SelectAppDialog extends Dialog {
    @ViewInject(R.id.grid)
    GridView appGrid;
    @ViewInject(R.id.btn_ok)
    Button okButton;
    @ViewInject(R.id.btn_cancel)
    Button cancelButton;
    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.ll_clone_tips)
    View cloneTipsLayout;
    @ViewInject(R.id.tv_clone_tips)
    TextView cloneTipsText;
    @ViewInject(R.id.iv_circle)
    ImageView circleView;
    @ViewInject(R.id.ll_btn_group)
    View buttonGroup;
    @ViewInject(R.id.iv_loading)
    ImageView loadingView;
    /**
     * Receives the checked models when OK is pressed; if unset, OK still shows the tip but the
     * counts stay unchanged.
     */
    AppRemoveListener selectListener;
    private SelectAppAdapter adapter;
    /**
     * Refilled in place by setAppList, so the list given to the adapter at construction is the
     * same object later passed to setApps.
     */
    private List<AppItemModel> appList = new ArrayList<>();
    /**
     * Only stored by setCloning and read by isCloning; nothing else here changes it.
     */
    private boolean cloning = false;
    private int selectedCount = 0;
    private int totalCount = 0;

    public SelectAppDialog(Context context) {
        super(context, R.style.select_app_dialog);
        initViews(context);
    }

    private void updateTitle() {
        // Example: five listed apps with the first one preselected give the format arguments 1 and
        // 5.
        totalCount = appList == null ? 0 : appList.size();
        titleText.setText(getContext().getString(R.string.add_app_to_shortcut, selectedCount, totalCount));
    }

    @Override
    public void show() {
        super.show();
        // OK sets the adapter's disabled flag, and reopening the dialog clears it again.
        adapter.disabled = false;
        updateTitle();
    }

    private void removeApps(List<AppItemModel> models) {
        if (selectListener != null) {
            // Example: with 3 checked out of 5, removing 3 leaves 0 and 2; the title shows these
            // values only at the next updateTitle.
            selectedCount -= models.size();
            totalCount -= models.size();
            selectListener.onAppsRemoved(models);
        }
    }

    @h0
    private Animation createRotateAnimation() {
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // -1 is Animation.INFINITE, so the full turn each second repeats until clearAnimation is
        // called.
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }

    private void showButtons() {
        cloneTipsLayout.setVisibility(View.GONE);
        buttonGroup.setVisibility(View.VISIBLE);
    }

    private void showCloneTips() {
        cloneTipsLayout.setVisibility(View.VISIBLE);
        Animation rotateAnimation = createRotateAnimation();
        circleView.startAnimation(rotateAnimation);
    }

    private void hideCloneTips() {
        if (circleView != null) {
            circleView.clearAnimation();
        }
        if (cloneTipsLayout != null) {
            cloneTipsLayout.setVisibility(View.GONE);
        }
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            hideCloneTips();
        }
    };

    public void setCloneTipsText(String tips) {
        cloneTipsText.setText(tips);
    }

    public void stopLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_select_app);
        // Fills the @ViewInject fields; the code below uses them, so this must run first.
        ViewInjector.inject(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        adapter = new SelectAppAdapter(context, appList);
        appGrid.setAdapter(adapter);
        adapter.setCheckListener(new SelectAppAdapter.CheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked, int count) {
                // Adds or removes one per check change and floors the result at zero, while the
                // total shown comes from the adapter's count. Example: an uncheck at 0 gives -1,
                // which is clamped to 0.
                SelectAppDialog.this.selectedCount = checked ? ++selectedCount : --selectedCount;
                SelectAppDialog.this.selectedCount = SelectAppDialog.this.selectedCount < 0 ? 0 : SelectAppDialog.this.selectedCount;
                titleText.setText(getContext().getString(R.string.add_app_to_shortcut, selectedCount, count));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the adapter's disabled flag, which only show() clears.
                adapter.disabled = true;
                List<AppItemModel> infoes = new ArrayList<>();
                List<AppItemModel> models = new ArrayList<>();
                for (AppItemModel model : appList) {
                    boolean checked = model.checked;
                    if (checked) {
                        models.add(model);
                    }
                }
                infoes.addAll(models);
                // With nothing checked the dialog just closes, and the adapter stays disabled
                // until the next show().
                if (ListUtils.isEmpty(infoes)) {
                    //没有选中应用
                    dismiss();
                    return;
                }
                cloneTipsText.setText(SuperBoostApplication.getInstance().getString(R.string.cloning_application));
                if (!ListUtils.isEmpty(infoes)) {
                    removeApps(infoes);
                    showCloneTips();
                    // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not
                    // shift while the tip is shown.
                    buttonGroup.setVisibility(View.INVISIBLE);
                }
            }
        });
        setOnDismissListener(dismissListener);
    }

    public void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setImageResource(R.drawable.loading);
        loadingView.startAnimation(createRotateAnimation());
    }

    public void setAppList(List<AppItemModel> applist) {
        // The models are shared with the caller's list, so checking the first one below also
        // changes the caller's item.
        appList.clear();
        appList.addAll(applist);
        selectedCount = 0;
        // Brings the buttons back and hides the tip after an earlier OK.
        showButtons();
        if (appList.size() > 0) {
            // An empty list leaves the count at 0 with nothing checked.
            appList.get(0).checked = true;
            selectedCount = 1;
        }
        adapter.setApps(appList);
        updateTitle();
    }

    public void setSelectListener(AppRemoveListener selectListener) {
        this.selectListener = selectListener;
    }

    public boolean isCloning() {
        return cloning;
    }

    public void setCloning(boolean cloning) {
        this.cloning = cloning;
    }

    /**
     * Every constructor runs initViews, so each instance gets its views, adapter and listeners.
     */
    public SelectAppDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    protected SelectAppDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews(context);
    }

    public interface AppRemoveListener {
        void onAppsRemoved(List<AppItemModel> appItemModelList);
    }
}
