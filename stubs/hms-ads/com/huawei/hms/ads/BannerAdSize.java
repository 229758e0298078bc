// Stand-in for the HMS ads SDK (com.huawei.hms.ads), which no registry serves: only the members the app calls.
package com.huawei.hms.ads;

/**
 * Banner sizes in dp. The smart size takes the full width (-1) and a height of 50 dp.
 */
public class BannerAdSize {

    public static final BannerAdSize BANNER_SIZE_320_50 = new BannerAdSize(320, 50);
    public static final BannerAdSize BANNER_SIZE_320_100 = new BannerAdSize(320, 100);
    public static final BannerAdSize BANNER_SIZE_300_250 = new BannerAdSize(300, 250);
    public static final BannerAdSize BANNER_SIZE_SMART = new BannerAdSize(-1, 50);

    private final int widthDp;
    private final int heightDp;

    private BannerAdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidth() {
        return widthDp;
    }

    public int getHeight() {
        return heightDp;
    }

    @Override
    public String toString() {
        return (widthDp < 0 ? "smart" : String.valueOf(widthDp)) + "x" + heightDp;
    }
}
