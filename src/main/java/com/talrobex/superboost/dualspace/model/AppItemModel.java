/*
 * Describes one installed or cloned app for the clone lists: its package, display name, icon,
 * clone slot (userId) and list flags. Constructors look up the name and icon by package name,
 * through VirtualCore and l.f() or through the system PackageManager, and only then build alias
 * from appName and userId. Because of this, appName must be loaded before alias is built.
 * getAppName, getLogoDrawable and getAlias retry the lookup whenever a value is still empty. Two
 * items are equal when both package and userId match, and SerialInfo carries the serializable
 * subset of the fields.
 */
package com.talrobex.superboost.dualspace.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.s.l;
import com.elrozo.virtual.g.a_2;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.preload.google.GooglePrecondition;
import com.talrobex.superboost.ui.widget.sort.SortableItem;

import java.io.Serializable;

/**
 * 应用列表实体类
 */
public class AppItemModel implements SortableItem {

    // 应用的包名
    public String pkgName;
    // 应用的名称
    public String appName;
    // 应用的图标
    public Drawable drawable;
    // 是否安装在本手机上
    public boolean installed;
    // 是否已经加入易用双开
    public boolean isStart;
    public boolean isAddSymbol;
    // 是否是易用双开推荐
    public boolean isRecommend;
    // 是否需要下载
    public boolean isNeedDown;
    // 在易用双开中显示的名称
    public String alias;
    // 快捷启动设置的时候使用的名称
    public String shortcutName;
    // 选择列表的时候使用
    public boolean checked;
    // 分身用户id
    public int userId = 0;


    /**
     * Joins the package name and the 1-based shown slot; for example, package p with userId 0
     * gives "p - 1".
     */
    public String getStatisPkgName() {
        return String.format("%s - %d", getPackageName(), getShowUid());
    }

    /**
     * Serializable snapshot without the Drawable or the list flags, so it can be written where a
     * Drawable could not.
     */
    public static class SerialInfo implements Serializable {
        /**
         * While this value stays fixed, Java serialization accepts data written with compatible
         * field sets; any other value makes it reject the stored data.
         */
        private static final long serialVersionUID = 461370158495910886L;

        public String pkgName;
        public boolean installed;
        public boolean isRecommend;
        public String shortcutName;
        public int userId;
        public String alias;

        public SerialInfo(String pkgName, boolean installed, boolean isRecommend, String shortcutName,
                          int userId, String alias) {
            this.pkgName = pkgName;
            this.installed = installed;
            this.isRecommend = isRecommend;
            this.shortcutName = shortcutName;
            this.userId = userId;
            this.alias = alias;
        }
    }

    /**
     * Takes the alias field directly rather than getAlias, so an alias that was never built is
     * stored empty.
     */
    public SerialInfo getSerialInfo() {
        return new SerialInfo(getPackageName(), installed, isRecommend, shortcutName, userId, alias);
    }

    /**
     * The alias is built from the source's current slot, and only afterwards is userId replaced by
     * a_2.b(pkgName). checked is not copied and defaults to false. A null source gives null.
     */
    public static AppItemModel copy(AppItemModel appItemModel) {
        if (appItemModel == null) {
            return null;
        }
        AppItemModel copy = new AppItemModel();
        copy.pkgName = appItemModel.pkgName;
        copy.appName = appItemModel.appName;
        copy.installed = appItemModel.installed;
        copy.isStart = appItemModel.isStart;
        copy.isAddSymbol = appItemModel.isAddSymbol;
        copy.isRecommend = appItemModel.isRecommend;
        copy.isNeedDown = appItemModel.isNeedDown;
        copy.drawable = appItemModel.drawable;
        copy.shortcutName = appItemModel.shortcutName;
        copy.alias = appItemModel.getAppNameWithUid(appItemModel.getShowUid());
        copy.userId = a_2.b(appItemModel.pkgName);
        return copy;
    }

    /**
     * Leaves every field at its default (userId 0, null name and icon); the getters load the name
     * and icon on first use.
     */
    public AppItemModel() {

    }

    /**
     * With useAppName the alias becomes the bare appName without the (n) suffix; otherwise any
     * existing alias is kept.
     */
    public void setRecommend(boolean isRecommend, boolean useAppName) {
        this.isRecommend = isRecommend;
        if (useAppName) {
            this.alias = this.appName;
        } else {
            //If the current alias is empty, use the app name
            if (TextUtils.isEmpty(this.alias)) {
                this.alias = this.appName;
            }
        }

    }

    /**
     * Slots are shown 1-based: userId 0 is shown as 1 and userId 2 as 3.
     */
    public int getShowUid() {
        return userId + 1;
    }


    /**
     * The name and icon lookups key only on pkgName, so they can run before userId is set. The
     * alias must come last because it needs both appName and userId; for example, appName Chat
     * with userId 1 gives Chat(2).
     */
    public AppItemModel(String pkgName, boolean installed, int userId) {
        this.pkgName = pkgName;
        this.installed = installed;
        this.isStart = false;
        this.isAddSymbol = false;
        this.isRecommend = false;
        this.isNeedDown = false;

        initAppName(null);
        initLogoDrawable(null);
        this.userId = userId;
        alias = getAppNameWithUid(getShowUid());
    }

    /**
     * Same steps as the package-name constructor, with pkgName taken from pkgInfo; a null pkgInfo
     * throws at the first line.
     */
    public AppItemModel(PackageInfo pkgInfo, boolean installed, int userId) {
        this.pkgName = pkgInfo.packageName;
        this.installed = installed;
        this.isStart = false;
        this.isAddSymbol = false;
        this.isRecommend = false;
        this.isNeedDown = false;

        initAppName(pkgInfo);
        initLogoDrawable(pkgInfo);
        this.userId = userId;
        alias = getAppNameWithUid(getShowUid());
    }

    /**
     * userId is kept, but the alias is rebuilt rather than copied, so a custom alias set by
     * setRecommend becomes appName(n). The Drawable reference is shared, and checked is not
     * copied.
     */
    public AppItemModel(AppItemModel appItemModel) {
        this.pkgName = appItemModel.pkgName;
        this.appName = appItemModel.appName;
        this.installed = appItemModel.installed;
        this.isStart = appItemModel.isStart;
        this.isAddSymbol = appItemModel.isAddSymbol;
        this.isRecommend = appItemModel.isRecommend;
        this.shortcutName = appItemModel.shortcutName;
        this.isNeedDown = appItemModel.isNeedDown;
        this.drawable = appItemModel.drawable;
        this.userId = appItemModel.userId;
        alias = getAppNameWithUid(getShowUid());
    }

    /**
     * Hashes only pkgName. Equal objects always share a package, so clones of one app fall in the
     * same bucket and equals tells them apart.
     */
    @Override
    public int hashCode() {
        return pkgName != null ? pkgName.hashCode() : 0;
    }

    /*
     * 对应用名称进行赋值
     */
    public void initAppName(PackageInfo pkgInfo) {
        // When this check is true, both name and icon come from get32bitPackageInfo. Otherwise the
        // PackageSetting picks the source: ps.d equal to 0 reads PackageInfo through l.f().c for
        // the first user id, and any other value, including a missing setting, asks the system
        // PackageManager.
        if (VirtualCore.V().i(pkgName)) {
            // 获取32位应用的名称和logo
            get32bitPackageInfo();

        } else {
            PackageManager pm = SuperBoostApplication.getInstance().getPackageManager();
            try {
                PackageSetting ps = VirtualCore.V().c(pkgName);
                if (ps != null && ps.d == 0) {
                    // 从虚拟环境读取包信息
                    int[] userIds = VirtualCore.V().b(pkgName);
                    // With no user ids, appName is left unchanged.
                    if (userIds.length > 0) {
                        PackageInfo packageInfo = l.f().c(pkgName, 0, userIds[0]);
                        appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                    }
                } else {
                    // 从系统读取包信息
                    pkgInfo = pm.getPackageInfo(pkgName, 0);
                    this.appName = pkgInfo.applicationInfo.loadLabel(pm).toString();
                }

            } catch (Exception e) {
                // Any failure, such as a package the system does not know, is printed and leaves
                // appName as it was, so it may stay null.
                e.printStackTrace();
            }
        }

    }

    // 获取32位apk中的应用名称以及logo
    private void get32bitPackageInfo() {
        // Parses the APK at the path l.f().a returns for the first user id, and sets both appName
        // and drawable; that is why initAppName and initLogoDrawable can each call it alone.
        int[] userIds = VirtualCore.V().b(pkgName);
        if (userIds.length <= 0) {
            return;
        }

        String apkPath = l.f().a(pkgName, 0, userIds[0]);
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        PackageInfo packageInfo;
        PackageManager pm = SuperBoostApplication.getAppContext().getPackageManager();
        packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        // A null result from getPackageArchiveInfo throws inside this try, and name and icon stay
        // unchanged.
        try {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // getApplicationLabel and getApplicationIcon load resources from these paths, which
            // archive parsing does not fill in, so both are pointed at the APK file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            appName = pm.getApplicationLabel(appInfo).toString();
            drawable = pm.getApplicationIcon(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 对应用图标进行赋值
     */
    public void initLogoDrawable(PackageInfo pkgInfo) {
        // Uses the same source choice as initAppName but sets only drawable, except in the archive
        // case, where appName is refreshed as well.
        if (VirtualCore.V().i(pkgName)) {
            // 获取32位应用的名称和logo
            get32bitPackageInfo();
        } else {
            PackageManager pm = SuperBoostApplication.getInstance().getPackageManager();
            try {
                PackageSetting ps = VirtualCore.V().c(pkgName);
                if (ps != null && ps.d == 0) {
                    // 从虚拟环境读取包信息
                    int[] userIds = VirtualCore.V().b(pkgName);
                    if (userIds.length > 0) {
                        PackageInfo packageInfo = l.f().c(pkgName, 0, userIds[0]);
                        drawable = packageInfo.applicationInfo.loadIcon(pm);
                    }
                } else {
                    // 从系统读取包信息
                    pkgInfo = pm.getPackageInfo(pkgName, 0);
                    this.drawable = pkgInfo.applicationInfo.loadIcon(pm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getPackageName() {
        return pkgName;
    }

    /**
     * 设置分身id
     */
    public void setUserId(int userId) {
        this.userId = userId;
        // Changing the slot rebuilds the alias and overwrites any custom one.
        this.alias = getAppNameWithUid(getShowUid());
    }

    public int getUserId() {
        return this.userId;
    }

    public String getAppName() {
        // 如果是还没加载完成，则重新获取一次
        if (TextUtils.isEmpty(appName)) {
            // A failed lookup leaves appName empty, so each later call tries again.
            initAppName(null);
        }
        return appName;
    }

    /**
     * 获取应用别名,别名为应用名+分身号
     */
    public String getAlias() {
        if (TextUtils.isEmpty(alias)) {
            // A missing alias is rebuilt from the current appName and slot, then cached.
            alias = getAppNameWithUid(getShowUid());
        }
        return alias;
    }

    /**
     * 特殊处理列表中的应用直接返回应用名，
     * 否则在应用名后追加分身号
     */
    public String getAppNameWithUid(int userId) {
        // Packages on the GooglePrecondition clone list get the bare appName without any reload.
        // Others get appName plus (n), where n is the shown number that callers pass as
        // getShowUid(); for example, Chat with n 2 gives Chat(2).
        if (GooglePrecondition.getInstance().isCloneListed(pkgName)) {
            return appName;
        } else {
            String appendStr;
            appendStr = "(" + userId + ")";

            if (!TextUtils.isEmpty(appName)) {
                return appName + appendStr;
            } else {
                // Loads the name first, so that the suffix has a name in front of it.
                initAppName(null);
                return appName + appendStr;
            }
        }
    }

    public Drawable getLogoDrawable() {
        // 如果是还没加载完成，则重新获取一次
        if (drawable == null) {
            // A failed lookup leaves drawable null, so the next call tries again.
            initLogoDrawable(null);
        }
        return drawable;
    }

    /**
     * 获取应用安装路径
     */
    public String getSourceDir() {
        // Asks only the system PackageManager, so a package that is not installed on the device
        // yields null.
        PackageManager mPackageManager = SuperBoostApplication.getInstance().getPackageManager();
        // 应用信息对象
        ApplicationInfo appInfo = null;
        try {
            appInfo = mPackageManager.getPackageInfo(pkgName, 0).applicationInfo;
            return appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        // Requires the exact class, so a subclass instance is never equal to one. Clones of one
        // app in different slots differ by userId and stay distinct.
        if (AppItemModel.class == obj.getClass()) {
            AppItemModel other = (AppItemModel) obj;
            if (userId != other.userId) {
                return false;
            }
            return pkgName.equals(other.pkgName);
        }
        return false;
    }


    @Override
    public String key() {
        // Sorting keys on the display name, which triggers a name lookup if appName is still
        // empty.
        return getAppName();
    }

}
