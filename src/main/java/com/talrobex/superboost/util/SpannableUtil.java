package com.talrobex.superboost.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

/**
 * Text helpers for the dialogs and the comment editor.
 */
public final class SpannableUtil {

    private SpannableUtil() {
    }

    /** The text with every occurrence of keyword set in bold. */
    public static SpannableString highlightKeyword(String text, String keyword) {
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return spannable;
        }
        int start = text.indexOf(keyword);
        while (start >= 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(keyword, start + keyword.length());
        }
        return spannable;
    }

    /**
     * True when the text holds CJK ideographs, which carry more per character and so get the
     * short length limit.
     */
    public static boolean needsShortLimit(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }
}
