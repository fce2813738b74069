/*
 * Sorts items by the pinyin of their text and splits the sorted list into letter groups. group
 * computes each item's pinyin once, sorts with it, then walks runs of equal initials, creating one
 * TextGroupModel per run and storing it on each item through setGroup. The ICU transliterator is
 * created lazily, once, and shared by all instances.
 */
package com.evlanix.model.grouplist;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Groups a list by the pinyin initial of each item's text: "A" to "Z", then "#" for texts that do
 * not start with a letter or a Chinese character.
 */
public class PinyinGroupFactory<T extends PinyinGroupFactory.PinyinGroupItemModel> {

    public interface PinyinGroupItemModel {
        GroupModel getGroup();

        /** The text whose pinyin decides the group. */
        String getText();

        TextGroupModel getTextGroup();

        void setGroup(GroupModel group);
    }

    public static final String OTHER_GROUP_TEXT = "#";

    /** Han-Latin gives tone-marked pinyin, Latin-ASCII drops the marks; null if ICU lacks it. */
    private static Transliterator sTransliterator;
    /**
     * Set on the first call even when loading fails, so a missing transliterator is never looked
     * up twice.
     */
    private static boolean        sTransliteratorLoaded;

    private static synchronized Transliterator getTransliterator() {
        if (!sTransliteratorLoaded) {
            sTransliteratorLoaded = true;
            try {
                sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            } catch (Throwable e) {
                sTransliterator = null;
            }
        }
        return sTransliterator;
    }

    /**
     * Upper-case pinyin of the text, e.g. "ZHANG SAN" for "张三"; Latin text is just upper-cased.
     * Without transliteration Chinese text stays as it is. Null gives "".
     */
    public static String toPinyin(String text) {
        if (text == null)
            return "";
        text = text.trim();
        Transliterator transliterator = getTransliterator();
        if (transliterator != null) {
            text = transliterator.transliterate(text);
        }
        // Locale.US keeps the upper-casing independent of the device locale.
        return text.toUpperCase(Locale.US);
    }

    /** "A" to "Z" for the first letter of the pinyin, else "#". */
    public static String getGroupText(String pinyin) {
        if (pinyin.length() > 0) {
            char c = pinyin.charAt(0);
            if (c >= 'A' && c <= 'Z')
                return String.valueOf(c);
        }
        return OTHER_GROUP_TEXT;
    }

    /**
     * Sorts the list in place by group ("#" last) and then by pinyin, sets each item's group and
     * returns the groups in list order. A null list gives an empty result.
     */
    public List<TextGroupModel> group(List<T> list) {
        List<TextGroupModel> groups = new ArrayList<TextGroupModel>();
        if (list == null)
            return groups;

        // IdentityHashMap keys by reference, so items equal by equals() keep their own pinyin, and
        // the comparator never transliterates during the sort.
        final Map<T, String> pinyins = new IdentityHashMap<T, String>();
        for (T item : list) {
            pinyins.put(item, toPinyin(item.getText()));
        }
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                String l = pinyins.get(lhs);
                String r = pinyins.get(rhs);
                // Items of the # group sort after every letter group; on the same side plain
                // string order of the pinyin decides, e.g. "CHENG" before "LI", and both before
                // "123".
                boolean lOther = OTHER_GROUP_TEXT.equals(getGroupText(l));
                boolean rOther = OTHER_GROUP_TEXT.equals(getGroupText(r));
                if (lOther != rOther)
                    return lOther ? 1 : -1;
                return l.compareTo(r);
            }
        });

        int start = 0;
        while (start < list.size()) {
            String text = getGroupText(pinyins.get(list.get(start)));
            int end = start + 1;
            // After sorting, each group's items are contiguous, so one run per group text is
            // enough; e.g. pinyins A, A, B give A(0,2) and B(2,1).
            while (end < list.size() && text.equals(getGroupText(pinyins.get(list.get(end))))) {
                end++;
            }
            TextGroupModel group = new TextGroupModel(text, start, end - start);
            for (int i = start; i < end; i++) {
                list.get(i).setGroup(group);
            }
            groups.add(group);
            start = end;
        }
        return groups;
    }
}
