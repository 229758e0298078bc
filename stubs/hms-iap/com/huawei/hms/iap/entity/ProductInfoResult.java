// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.iap.entity;

import java.util.List;

/** Answer of a catalogue query. */
public class ProductInfoResult {

    private final List<ProductInfo> productInfoList;

    public ProductInfoResult(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}
