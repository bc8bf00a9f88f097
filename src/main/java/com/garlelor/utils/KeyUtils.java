/*
 * Returns the text as a span string with every case-sensitive occurrence of the keyword coloured.
 */
package com.garlelor.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Colours every occurrence of a keyword in a text. */
public class KeyUtils {
    public static CharSequence matcherSearchTitle(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text);
        // Without this guard, an empty keyword would match at the same index forever.
        if (keyword == null || keyword.isEmpty()) {
            return s;
        }
        // The search resumes after the end of each match, so matches never overlap: "aaaa" with
        // "aa" is coloured at 0 and 2.
        for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
            s.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
