/*
 * Picks a purchase dialog based on the page that asked for it.
 */
package com.talrobex.superboost.purchase.dialog;

import android.content.Context;

public class PayDialogFactory {

    public static PayDialogFactory create() {
        PayDialogFactory factory = new PayDialogFactory();
        return factory;
    }

    /**
     * "main" gives MainPayDialog; the three lock pages give a LOCK controller; the two multi-space
     * pay sources give MULTIPLE. Any other value, null included (the equals calls are made on the
     * constants), gives a REMOVE_ADS controller.
     */
    public PayDialog createDialog(String pageFrom, Context context) {
        if ("main".equals(pageFrom)) {
            return new MainPayDialog(context);
        } else if ("password_lock".equals(pageFrom)
                || "choose_pattern".equals(pageFrom)
                || "choose_pin".equals(pageFrom)) {
            return new PayDialogController(context, PayDialogController.DialogType.LOCK);
        } else if ("shortcut_multspace_pay".equals(pageFrom)
                || "main_multspace_pay".equals(pageFrom)) {
            return new PayDialogController(context, PayDialogController.DialogType.MULTIPLE);
        } else {
            //其他渠道用去广告的弹窗
            return new PayDialogController(context, PayDialogController.DialogType.REMOVE_ADS);
        }
    }

}
