/*
 * Lazily created process-wide singleton that implements VersionLinkService by forwarding every
 * call to one VersionLinkStore it owns. Callers obtain it through getInstance.
 */
package com.talrobex.superboost.versionlink;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.talrobex.superboost.dualspace.model.VersionLinkBean;

/**
 * 应用升级链工具类
 */
public class VersionLinkManager implements VersionLinkService {
    public static final String LOG_TAG = "version_link";
    @NonNull
    private final VersionLinkStore store = new VersionLinkStore();

    /**
     * volatile makes the fully constructed instance visible to threads that read it outside the
     * synchronized block.
     */
    private static volatile VersionLinkManager instance;

    public static VersionLinkManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (VersionLinkManager.class) {
                if (instance == null) {
                    instance = new VersionLinkManager();
                }
            }
        }
        return instance;
    }

    @Override
    @AnyThread
    public void addLink(@NonNull VersionLinkBean link) {
        store.addLink(link);
    }

    @Override
    public VersionLinkBean createLink(@NonNull @UpgradeType String type) {
        return store.createLink(type);
    }

    @NonNull
    @WorkerThread
    @Override
    public String getLinksJson() {
        return store.getLinksJson();
    }

    @Override
    @AnyThread
    public void reportLinks(@NonNull StringCallback callback) {
        store.reportLinks(callback);
    }

}
