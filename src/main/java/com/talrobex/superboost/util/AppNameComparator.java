/*
 * Orders app entries by display name with a US-locale collator after stripping leading blanks, and
 * sends entries with empty names to the end.
 */
package com.talrobex.superboost.util;

import android.text.TextUtils;

import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.ui.widget.sort.SortUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按照应用名称字母排序
 *
 */
public class AppNameComparator implements Comparator<AppItemModel> {
    @Override
    public int compare(AppItemModel data1, AppItemModel data2) {
        // A null on either side is reported as equal rather than throwing.
        if (data1 == null || data2 == null) {
            return 0;
        } else {
            String strData1 = SortUtils.stripLeadingBlanks(data1.getAppName());
            String strData2 = SortUtils.stripLeadingBlanks(data2.getAppName());

            // An empty name sorts after a non-empty one: empty against "Maps" gives 1, "Maps"
            // against empty gives -1, and two empty names give 0.
            if (TextUtils.isEmpty(strData1)) {
                return TextUtils.isEmpty(strData2) ? 0 : 1;
            } else if (TextUtils.isEmpty(strData2)) {
                return -1;
            }
            Collator collator = Collator.getInstance(Locale.US);
            return collator.compare(strData1, strData2);
        }
    }
}
