/*
 * Central table of string keys. Scene names key the stored ad configs and the splash switches,
 * AdUnitId holds one unit string per scene, the position id selects the registered provider, and
 * AdFormat is passed to providers.
 */
package com.talrobex.superboost.ad;

/**
 * <pre>
 * 广告场景对应表
 * </pre>
 */
public class AdConstants {

    public static int DEFAULT_INTERVAL_MINUTES = 120;

    public interface AdPosIds {

        /**
         * This is both the chain source in the default config and the key under which
         * AdManager.init registers DefaultAdProvider. A chain entry must carry this source to find
         * a handler.
         */
        String INSERT_POS_ID = "1013";

    }

    public static class AdScene {

        //main page banner
        public static String BANNER_MAIN = "ad_scene_main_banner";


        //main page insert
        public static String INSERT_MAIN = "ad_scene_main_insert";

        //resume
        public static String INSERT_RESUME = "ad_scene_resume_insert";

        //vapp insert
        public static String INSERT_VAPP = "ad_scene_vapp_insert";

        //shortcut insert
        public static String INSERT_SHORTCUT = "ad_scene_shortcut_insert";

        //screen on insert
        public static String INSERT_BG_SCREEN_ON = "ad_scene_bg_screen_on_insert";

        // 开屏广告位
        public static String SPLASH_LAUNCH = "ad_scene_launch_splash";
        /**
         * AdManager.isSceneAllowed looks up the three splash scenes to hold back the matching
         * insert scene.
         */
        public static String SPLASH_VAPP = "ad_scene_vapp_splash";
        public static String SPLASH_SHORTCUT = "ad_scene_shortcut_splash";
    }

    public static class AdUnitId {
        public static String SPLASH_LAUNCH = "r8adprfhtd";

        public static String SPLASH_VAPP = "p4twoykgbp";

        public static String SPLASH_SHORTCUT = "g7wg5oq4n6";

        public static String INSERT_MAIN = "e33yiskmuc";

        public static String INSERT_RESUME = "k1vinv7ds8";

        public static String INSERT_VAPP = "k78vztquca";

        public static String INSERT_SHORTCUT = "g7kmelsi64";

        public static String INSERT_BG_SCREEN_ON = "s7vdyvqmcn";

        public static String BANNER_MAIN = "y00o9qxzzi";
    }

    public enum AdFormat {
        BANNER, INSERT, NATIVE
    }
}
