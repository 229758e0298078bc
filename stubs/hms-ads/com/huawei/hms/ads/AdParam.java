// Stand-in for the HMS ads SDK (com.huawei.hms.ads), which no registry serves: only the members the app calls.
package com.huawei.hms.ads;

/**
 * Ad request parameters. The stand-in takes none.
 */
public class AdParam {

    private AdParam() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdParam build() {
            return new AdParam();
        }
    }
}
