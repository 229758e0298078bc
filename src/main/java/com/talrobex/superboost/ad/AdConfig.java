/*
 * Holds one ad scene's rules as Gson reads them from the stored JSON, using the snake_case keys in
 * the annotations, and builds the fallback rule set used when nothing is stored.
 */
package com.talrobex.superboost.ad;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {

    @SerializedName("new_user_avoid_time")
    public int newUserAvoidMinutes;

    @SerializedName("is_show")
    public boolean enabled;

    @SerializedName("show_interval")
    public int showIntervalMinutes;

    @SerializedName("priority_v2")
    public List<AdSource> priorityList;

    public static class AdSource {
        @SerializedName("source")
        public String source;

        @SerializedName("ad_id")
        public String adId;

    }

    /**
     * Used by AdConfigStore.getConfig when no JSON is stored. The result is switched off, has no
     * interval and no new-user delay, and has a single chain entry whose adId stays null.
     */
    static AdConfig createDefault(String scene) {
        AdConfig config = new AdConfig();
        config.enabled = false;
        config.priorityList = new ArrayList<>();
        AdConfig.AdSource freePos = new AdConfig.AdSource();
        freePos.source = AdConstants.AdPosIds.INSERT_POS_ID;
        config.priorityList.add(freePos);
        config.showIntervalMinutes = 0;
        config.newUserAvoidMinutes = 0;
        return config;
    }


}
