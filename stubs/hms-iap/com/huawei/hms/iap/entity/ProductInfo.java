// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.iap.entity;

/** One catalogue product: its id and its display price. */
public class ProductInfo {

    private final String productId;
    private final String price;

    public ProductInfo(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
