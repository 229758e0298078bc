/*
 * Derives index letters and letter groups from item keys. Leading blanks are stripped and the
 * first character is upper-cased, and only a single ASCII letter counts as an index letter, with
 * anything else falling under "#".
 */
package com.talrobex.superboost.ui.widget.sort;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.dualspace.model.AppsCloneGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 排序工具类
 *
 *
 */
public class SortUtils {
    private static Pattern letterPattern = Pattern.compile("[A-Za-z]");
    /**
     * The class also holds '*' and '|', so leading asterisks and pipes are stripped along with
     * whitespace and Unicode space separators.
     */
    private static Pattern leadingBlankPattern = Pattern.compile("^[\\s*|\t|\r|\n|\\p{Zs}]+");

    /**
     * 构造索引字母
     */
    @Nullable
    public static List<String> buildIndexLetters(List<SortableItem> originList) {
        // Letters keep first-appearance order, not alphabetical order, and "#" is always appended
        // last. For example, keys "  apple", "Bob", "avocado" and "3d" give A, B, #.
        if (originList == null || originList.isEmpty()) {
            return null;
        }
        List<String> letters = new ArrayList<>();
        // 从于提供的list中构建索引列表,
        for (SortableItem item : originList) {
            if (TextUtils.isEmpty(item.key())) {
                continue;
            }
            String name = firstLetter(stripLeadingBlanks(item.key()));
            if (letterPattern.matcher(name).matches() && !letters.contains(name)) {
                letters.add(name);
            }
        }
        letters.add("#");
        return letters;
    }

    private static String firstLetter(String key) {
        if (key == null) {
            return "";
        }
        key = key.trim();
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return key.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    /**
     * 分组排序
     */
    public static AppsCloneGroup groupByInitial(List<AppItemModel> list) {
        // Letter items are added in input order, then every non-letter item under "#". Items with
        // empty keys are dropped rather than grouped, and a null list gives a group with nothing
        // added.
        AppsCloneGroup app = new AppsCloneGroup(1);
        List<AppItemModel> others = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (AppItemModel item : list) {
                if (TextUtils.isEmpty(item.key())) {
                    continue;
                }
                String name = firstLetter(stripLeadingBlanks(item.key()));
                if (letterPattern.matcher(name).matches()) {
                    app.addItem(name, item);
                } else {
                    others.add(item);
                }
            }
        }
        for (AppItemModel item : others) {
            app.addItem("#", item);
        }
        return app;
    }

    public static String stripLeadingBlanks(String s) {
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.trim())) {
            return "";
        }
        Matcher matcher = leadingBlankPattern.matcher(s);
        if (matcher.find()) {
            return matcher.replaceFirst("");
        }
        return s;
    }
}
