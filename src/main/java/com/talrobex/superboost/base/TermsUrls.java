/*
 * Holds web addresses of the VIP terms and auto-renewal terms pages, a Chinese and an English one
 * for each. There is no logic here; a caller picks the address it needs.
 */
package com.talrobex.superboost.base;

public class TermsUrls {
    /**
     * VIP条款 中文地址
     */
    public static final String TERMS_VIP_ZH_URL = "https://cms.example/cms/guoji/html/terms_vip_zh_huawei.html";

    /**
     * VIP条款 英文地址
     */
    public static final String TERMS_VIP_EN_URL = "https://cms.example/cms/guoji/html/terms_vip_en_huawei.html";

    /**
     * 自动续费条款 中文地址
     */
    public static final String AUTO_RENEW_VIP_ZH_URL = "https://cms.example/cms/guoji/html/auto-renew_vip_zh_huawei.html";

    /**
     * 自动续费条款 英文地址
     */
    public static final String AUTO_RENEW_VIP_EN_URL = "http://cms.example/cms/guoji/html/auto-renew_vip_en_huawei.html";
}
