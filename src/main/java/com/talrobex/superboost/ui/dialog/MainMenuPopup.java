/*
 * Shows a long-press menu for an app item with add, create-shortcut, rename and delete options.
 * The view passed as the first constructor argument becomes the popup's content, and the option
 * rows are looked up inside it. Each option click logs a long_push_menu statistics event, calls
 * the matching MenuListener method if one is set, then dismisses. updateForApp trims options and
 * height for the given app and should run before showNearView, which places the popup below or
 * above the item using the current height.
 */
package com.talrobex.superboost.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.DensityUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.preload.google.GooglePrecondition;
import com.talrobex.superboost.util.statistics.StatisticsManager;

public class MainMenuPopup extends PopupWindow {
    private LinearLayout renameOption;
    private LinearLayout addOption;
    private LinearLayout deleteOption;
    private int menuWidth;
    private int menuHeight;
    private int topMargin;
    private View anchor;
    private LinearLayout shortcutOption;
    private MenuListener listener;

    /**
     * The popup is sized from the menu width and full-height dimensions and created non-focusable;
     * initMenu then makes it focusable.
     */
    public MainMenuPopup(View anchor, @NonNull Context context) {
        super(anchor,
                context.getResources().getDimensionPixelSize(R.dimen.dialog_main_menu_width),
                context.getResources().getDimensionPixelSize(R.dimen.dialog_main_menu_height),
                false);
        this.anchor = anchor;
        initMenu();
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Focusable plus outside-touchable, with a non-null background drawable, lets a tap outside
     * the popup dismiss it.
     */
    private void initMenu() {
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());

        addOption = anchor.findViewById(R.id.add_one);
        addOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendNormal("long_push_menu", "click_add", false);
                if (listener != null) {
                    listener.onAdd();
                }
                // Dismissal happens even when no listener is set, so the menu closes on every
                // option tap; the other three options follow the same pattern.
                dismiss();
            }
        });
        shortcutOption = anchor.findViewById(R.id.create_shortcut);
        shortcutOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendNormal("long_push_menu", "click_create_shortcut", false);
                if (listener != null) {
                    listener.onCreateShortcut();
                }
                dismiss();
            }
        });
        renameOption = anchor.findViewById(R.id.rename);
        renameOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendNormal("long_push_menu", "click_rename", false);
                if (listener != null) {
                    listener.onRename();
                }
                dismiss();
            }
        });
        deleteOption = anchor.findViewById(R.id.delete);
        deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendNormal("long_push_menu", "click_delete", false);
                if (listener != null) {
                    listener.onDelete();
                }
                dismiss();
            }
        });

        // menuWidth and menuHeight hold the full-size dimensions. showNearView uses menuHeight for
        // the space check but getHeight() for the above-the-item offset, so a trimmed popup sits
        // directly above the item.
        menuWidth = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_main_menu_width);
        menuHeight = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_main_menu_height);
        topMargin = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_main_menu_top_margin);
    }

    /**
     * 根据应用类型来优化显示
     */
    public void updateForApp(AppItemModel model) {
        // Rename appears only for installed apps. The height is reset from scratch on each call,
        // to either the full or the no-rename dimension, so repeated calls do not shrink it
        // cumulatively.
        renameOption.setVisibility(model.installed ? View.VISIBLE : View.GONE);
        setHeight(model.installed ? AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_main_menu_height) : AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_main_menu_no_rename_height));
        boolean googleApp = GooglePrecondition.getInstance().isGoogleApp(model.getPackageName());
        addOption.setVisibility(googleApp ? View.GONE : View.VISIBLE); // google 应用无法添加应用
        // 隐藏添加项时需要把height缩短
        if (googleApp) {
            // Hiding the add row subtracts 44dp from the height just set. For an uninstalled
            // Google app this gives the no-rename height minus 44dp.
            setHeight(getHeight() - DensityUtils.dpToPx(SuperBoostApplication.getAppContext(), 44f));
        }
    }


    /**
     * 显示在图标下方或上方
     */
    public void showNearView(View parent) {
        // 父view的位置
        int[] parentLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);

        // 找出父view中icon的位置
        View icon = parent.findViewById(R.id.layout_icon);
        int[] iconLocation = new int[2];
        icon.getLocationOnScreen(iconLocation);
        int x;
        // Horizontal placement splits the screen into thirds by the icon's left edge. In the left
        // third, the menu's left edge lines up with the icon; in the middle third, the menu is
        // centred on the icon; in the right third, the right edges line up. Example: a 1080px
        // screen, menuWidth 400, and a 100px icon at x=500 give 500 - (200 - 50) = 350. An icon at
        // x=900 gives 900 - (400 - 100) = 600, so the menu ends at 1000, the same as the icon.
        if (iconLocation[0] < DensityUtils.getScreenWidth(AppContextHolder.getContext()) / 3) {
            x = iconLocation[0];
        } else if (iconLocation[0] >= DensityUtils.getScreenWidth(AppContextHolder.getContext()) / 3 && iconLocation[0] < DensityUtils.getScreenWidth(AppContextHolder.getContext()) / 3 * 2) {
            x = iconLocation[0] - (menuWidth / 2 - icon.getWidth() / 2);
        } else {
            x = iconLocation[0] - (menuWidth - icon.getWidth());
        }

        // 底部显示空间小于菜单的时候
        boolean enoughHeight = parentLocation[1] + DensityUtils.dpToPx(SuperBoostApplication.getAppContext(), 74f) + topMargin + menuHeight > DensityUtils.getScreenHeight(SuperBoostApplication.getAppContext());
        if (enoughHeight) {
            showAtLocation(parent, Gravity.NO_GRAVITY, x, parentLocation[1] - getHeight() - topMargin);
        } else {
            showAtLocation(parent, Gravity.NO_GRAVITY, x, parentLocation[1] + DensityUtils.dpToPx(SuperBoostApplication.getAppContext(), 74f) + topMargin);
        }
    }

    public interface MenuListener {
        void onDelete();

        void onCreateShortcut();

        void onAdd();

        void onRename();
    }
}
