/*
 * One cell of the launcher grid: an app icon, its name, and three markers (a VIP corner, a
 * recommend badge and a number corner). setData picks the look from the AppItemModel: an add
 * placeholder, an app that cannot take another clone, or a normal app. Each branch sets every
 * marker's visibility and the icon alpha, so a later setData with another model leaves no visible
 * marker from the one before.
 */
package com.talrobex.superboost.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.superboost.R;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.base.AppConfig;
import com.talrobex.superboost.dualspace.model.AppItemModel;

public class LauncherItemView extends LinearLayout {
    /**
     * Null until setData first gets a model; a null argument leaves both this field and the views
     * as they were.
     */
    private AppItemModel model;
    //app icon
    private ImageView appIconView;
    // VIP角标，表示vip才能用的
    private ImageView vipCornerView;
    //推荐标志
    private ImageView recommendView;
    //app名字
    private TextView appNameView;

    private CornerNumView cornerNumView;

    private RelativeLayout appIconLayout;

    public LauncherItemView(Context context) {
        this(context, null);
    }

    public LauncherItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View v = LayoutInflater.from(context).inflate(R.layout.new_device_rcmd_gird_item, this, true);
        appIconView = v.findViewById(R.id.iv_appicon);

        vipCornerView = v.findViewById(R.id.corner_vip);
        // The VIP drawable is chosen once here from AppConfig.isFlagEnabled(), so a later change
        // to that flag does not update existing cells.
        vipCornerView.setImageDrawable(AppConfig.isFlagEnabled() ? ContextCompat.getDrawable(getContext(),
                R.drawable.ic_corner_vip_reverse) : ContextCompat.getDrawable(getContext(),
                R.drawable.ic_corner_vip));

        recommendView = v.findViewById(R.id.iv_recommend);
        appNameView = v.findViewById(R.id.tv_appname);
        cornerNumView = v.findViewById(R.id.corner_num);
        appIconLayout = v.findViewById(R.id.layout_icon);
    }

    public RelativeLayout getAppIconLayout() {
        return appIconLayout;
    }

    public ImageView getAppIconView() {
        return appIconView;
    }

    public TextView getAppNameView() {
        return appNameView;
    }

    public AppItemModel getModel() {
        return model;
    }

    public void setData(AppItemModel model) {
        if (model == null) {
            return;
        }
        this.model = model;
        // 添加按钮
        if (model.isAddSymbol) {
            appIconView.setImageResource(R.drawable.ic_add_folder);
            appNameView.setText(R.string.launcher_add);
            appNameView.setVisibility(View.VISIBLE);
            cornerNumView.setVisibility(View.GONE);
            recommendView.setVisibility(View.GONE);
            vipCornerView.setVisibility(View.GONE);
            // Reset because an earlier app model may have dimmed this icon to 0.45.
            appIconView.setAlpha(1f);
            // R.id.plus_sign_tag is true only on the add cell; the app branch sets it back to
            // false.
            setTag(R.id.plus_sign_tag, true);
        } else {
            // 应用图标
            setTag(R.id.plus_sign_tag, false);
            appIconView.setImageDrawable(model.getLogoDrawable());
            appNameView.setText(model.getAlias());
            appNameView.setVisibility(View.VISIBLE);
            // The number is set in every app case, even when the corner is hidden below. Example:
            // an app that can take a clone, with isRecommend true and VirtualCore.V().f(pkgName)
            // false, shows the recommend badge and hides the number corner; if either condition
            // fails, the badge hides and the number shows.
            cornerNumView.setNum(String.valueOf(model.getShowUid()));
            // 无法添加分身的应用的处理
            if (!VirtualAppManager.getInstance().canAddClone(model.pkgName, model.userId)) {
                // 灰色显示
                appIconView.setAlpha(0.45f);
                recommendView.setVisibility(View.GONE);
                cornerNumView.setVisibility(View.VISIBLE);
                // 显示vip标志
                vipCornerView.setVisibility(View.VISIBLE);
            } else {
                // 推荐应用
                recommendView.setVisibility(!VirtualCore.V().f(model.pkgName) && model.isRecommend ? View.VISIBLE : View.GONE);
                // uid显示与推荐标志互斥
                cornerNumView.setVisibility(recommendView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // 关闭VIP灰色
                appIconView.setAlpha(1f);
                // 关闭Vip标志
                vipCornerView.setVisibility(View.GONE);
            }
        }
    }
}
