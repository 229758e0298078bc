/*
 * Orders purchasable products by the number of months that VipProductIds derives from each product
 * id, shortest first.
 */
package com.talrobex.superboost.util;

import com.huawei.hms.iap.entity.ProductInfo;
import com.talrobex.superboost.pay.VipProductIds;

import java.util.Comparator;

public class ProductInfoComparator  implements Comparator<ProductInfo> {
    @Override
    public int compare(ProductInfo product1, ProductInfo product2) {
        // A null on either side is reported as equal.
        if (product1 == null || product2 == null) {
            return 0;
        }
        // For example, 12 months against 1 gives 1, and 1 against 12 gives -1.
        if(VipProductIds.getMonthsOfProduct(product1.getProductId()) >
                VipProductIds.getMonthsOfProduct(product2.getProductId())){
            return 1;

        }else{
            return -1;
        }
    }

}
