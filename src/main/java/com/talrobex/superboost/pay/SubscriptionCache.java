/*
 * Keeps the latest HMS in-app purchase data for each product type in memory and copies each type's
 * validity into AppSettings flags. cacheProduct sorts a purchase by its product id, stores it,
 * then writes isActive back to the matching flag. isActive reads the map when it has any entry and
 * falls back to the saved flags when it is empty. clearCache resets both the flags and the map.
 */
package com.talrobex.superboost.pay;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存订阅商品信息查询结果
 */
public class SubscriptionCache {

    protected static volatile SubscriptionCache instance;

    private SubscriptionCache() {
        cache = new ConcurrentHashMap<>();
    }

    /**
     * Lazy singleton using double-checked locking on a volatile field, so the instance is created
     * only once across threads.
     */
    public static SubscriptionCache getInstance() {
        if (instance == null) {
            synchronized (SubscriptionCache.class) {
                if (instance == null) {
                    instance = new SubscriptionCache();
                }
            }
        }
        return instance;
    }

    /**
     * 缓存对应商品的订阅数据
     */
    public void cacheProduct(InAppPurchaseData data) {
        if (data == null) {
            return;
        }
        // Any id that matches none of the known checks is treated as LOCK.
        ProductType type = getProductType(data.getProductId());
        // Replaces any earlier data for the same type; the latest purchase data for a type wins.
        cache.put(type, data);

        LogUtils.debug("hwpay",
                "查询到已订阅的商品信息，记录商品到缓存, VIP类型为 : " + getProductType(data.getProductId()) +
                        ", 是否订阅 : " + isActive(type) + ", 到期时间为 : " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(data.getExpirationDate())));
        switch (type) {
            case VIP:
                // The map now holds at least this entry, so isActive reads the cached data, and
                // the saved flag becomes data.isSubValid().
                AppSettings.setUserVipState(isActive(type));
                break;
            case REMOVE_ADS:
                AppSettings.setUserVipRemoveAdsState(isActive(type));
                break;
            case MULTIPLE:
                AppSettings.setUserVipMultipleState(isActive(type));
                break;
            case LOCK:
                AppSettings.setUserVipLockState(isActive(type));
                break;
            default:
                break;
        }

    }

    /**
     * 获取对应商品的订阅状态
     * 查询该商品是否订阅且有效
     * <p>
     * 每次查询新的订阅商品后保存到 Map 中，后续查询优先从 Map 中读取
     * </p>
     */
    public boolean isActive(ProductType productType) {
        // While the map is empty, the saved flags answer. Once any single type is cached, a type
        // with no entry returns false (MULTIPLE excepted) even if its saved flag is true.
        if (cache == null || cache.isEmpty()) {
            switch (productType) {
                case VIP:
                    return AppSettings.isUserVipState();
                case REMOVE_ADS:
                    return AppSettings.isUserVipRemoveAdsState();
                case MULTIPLE:
                    // MULTIPLE also counts as active whenever the multiple feature is switched
                    // off.
                    return !AppSettings.isMultipleFeatureEnabled() || AppSettings.isUserVipMultipleState();
                case LOCK:
                    return AppSettings.isUserVipLockState();
                default:
                    return false;
            }
        } else {
            InAppPurchaseData data = cache.get(productType);
            if (productType == ProductType.MULTIPLE) {
                return !AppSettings.isMultipleFeatureEnabled() || (data != null && data.isSubValid());
            } else {
                return data != null && data.isSubValid();
            }
        }
    }

    /**
     * The flags are cleared along with the map, so isActive afterwards reads flags that are now
     * false.
     */
    public void clearCache() {
        AppSettings.setUserVipState(false);
        AppSettings.setUserVipRemoveAdsState(false);
        AppSettings.setUserVipMultipleState(false);
        AppSettings.setUserVipLockState(false);
        cache.clear();
    }


    /**
     * 获取某类商品的到期时间
     */
    public long getExpirationTime(ProductType productType) {
        InAppPurchaseData data = cache.get(productType);
        // Returns -1 when nothing is cached for the type; otherwise the expiration date that
        // cacheProduct formats as a millisecond Date.
        return null != data ? data.getExpirationDate() : -1;
    }

    /**
     * 根据商品 ID 判断属于哪种类型的商品
     */
    public ProductType getProductType(String productId) {
        // The first match wins, checked in the order VIP, REMOVE_ADS, MULTIPLE; everything else
        // falls through to LOCK.
        if (VipProductIds.isMonthlyProductId(productId)) {
            return ProductType.VIP;
        } else if (VipProductIds.isRemoveAdsProductId(productId)) {
            return ProductType.REMOVE_ADS;
        } else if (VipProductIds.isMultipleProductId(productId)) {
            return ProductType.MULTIPLE;
        } else {
            return ProductType.LOCK;
        }
    }

    private Map<ProductType, InAppPurchaseData> cache;

    public enum ProductType {
        VIP("vip"),
        REMOVE_ADS("remove_ads"),
        MULTIPLE("multiple"),
        LOCK("lock");

        String name;

        ProductType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

}
