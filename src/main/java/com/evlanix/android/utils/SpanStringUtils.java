/*
 * Wraps a string in a SpannableStringBuilder that colors one range, or the first occurrence of a
 * match. Invalid ranges, no match or an empty match return the plain string, and a null or empty
 * string gives "".
 */
package com.evlanix.android.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class SpanStringUtils {
    public static CharSequence foregroundColorSpan(String s, int startAt, int endAt, int color) {
        CharSequence r = s;
        if (TextUtils.isEmpty(s)) {
            r = "";
        } else if (startAt < 0 || startAt >= s.length() || endAt <= startAt || endAt > s.length()) {

        } else {
            // Only reached when 0 <= startAt < endAt <= length. For example, "hello" with 1 and 3
            // colors "el". Any other range returns s unchanged.
            SpannableStringBuilder span = new SpannableStringBuilder(s);
            r = span;
            ForegroundColorSpan redFroColorSpan = new ForegroundColorSpan(color);
            span.setSpan(redFroColorSpan, startAt, endAt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return r;
    }

    public static CharSequence foregroundColorSpan(String s, String match, int color, boolean lowerOrUpper) {
        CharSequence r = s;
        if (TextUtils.isEmpty(s)) {
            r = "";
        } else if (!TextUtils.isEmpty(match)) {
            int startIndex;
            // When true, both strings are upper-cased, so the match ignores case. The index found
            // is then applied to the original s.
            if (lowerOrUpper) {
                startIndex = s.toUpperCase().indexOf(match.toUpperCase());
            } else {
                startIndex = s.indexOf(match);
            }

             if (startIndex < 0) {

             }else{
                 // The end is startIndex plus the match length, so the whole first occurrence is
                 // colored.
                 r = foregroundColorSpan(s, startIndex, startIndex + match.length(), color);

             }
        }
        return r;
    }
}
