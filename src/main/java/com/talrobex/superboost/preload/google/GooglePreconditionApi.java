package com.talrobex.superboost.preload.google;

import com.talrobex.superboost.dualspace.model.AppItemModel;

import java.util.List;

/**
 * Google 相关应用的前置条件检查接口。
 */
public interface GooglePreconditionApi {

    /**
     * 判断系统是否安装了 com.google.android.gms。
     */
    boolean isGmsInstalled();

    /**
     * 判断给定包名是否为可展示的 Google 应用。
     */
    boolean isVisibleGoogleApp(String pkgName);

    /**
     * 判断给定包名是否为 Google 服务相关包。
     */
    boolean isGoogleServicePackage(String pkgName);

    /**
     * 判断给定包名是否已预置在克隆列表（com.android.vending、com.google.android.play.games 等）。
     */
    boolean isCloneListed(String pkgName);

    /**
     * 检测指定包名是否为系统应用。
     */
    boolean isSystemApp(String packageName);

    /**
     * 判断该包名是否应展示在克隆列表中。
     */
    boolean shouldShowInClone(String pkgName);

    /**
     * 若列表中含 Google 应用，补充所需的 Google 依赖应用并返回合并后的列表。
     */
    List<AppItemModel> filterVisibleApps(List<AppItemModel> packages);

    /**
     * 根据包名与状态判断是否需要克隆安装。
     */
    boolean needsCloneInstall(String pkgName, int status);

    /**
     * 安装应用所需的 Google 依赖应用，完成后回调。
     */
    void installWithDependencies(AppItemModel pack, Callback callback);

    /**
     * Called when dependency installation finishes. GooglePrecondition also calls it directly when
     * no dependencies need installing.
     */
    interface Callback {
        void onComplete();
    }
}
