/*
 * Turns a failed Huawei in-app purchase exception into a result code, logging the status and
 * optionally starting the HMS resolution flow; only the already-owned case returns something other
 * than RESULT_OK.
 */
package com.talrobex.superboost.pay;

import android.app.Activity;

import com.huawei.hms.iap.IapApiException;
import com.talrobex.framework.log.LogUtils;

public class HwPayErrorHandler {

    public static final int RESULT_OK = 0;

    private static final String TAG = "hwpay";


    public static int handleError(Activity activity, Exception e, boolean isLogin) {
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            int returnCode = iapApiException.getStatusCode();
            LogUtils.info(TAG, "returnCode: " + returnCode);
            switch (returnCode) {
                case 60050:
                    // 未登录帐号，请登录帐号。
                    if (isLogin) {
                        LogUtils.debug(TAG, "用户未登录，准备跳转到登录界面");
                        // Reached only when isLogin is true; otherwise this case just returns
                        // RESULT_OK.
                        HmsPayManager.startResolution(activity, iapApiException.getStatus(), 1);
                    }
                    return RESULT_OK;
                // Returning the status code itself lets callers tell this case apart from
                // RESULT_OK.
                case 60051:
                    // 已拥有商品
                    return returnCode;
                default:
                    return RESULT_OK;
            }
        } else {
            // Non-IAP exceptions are only logged by message and reported as RESULT_OK.
            LogUtils.info(TAG, e.getMessage());
            return RESULT_OK;
        }
    }

}
