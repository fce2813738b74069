/*
 * Adds a display label to a GroupModel range; PinyinGroupFactory makes one per initial letter or
 * "#", and getText and toString both return that label.
 */
package com.evlanix.model.grouplist;

/**
 * A group named by a text, e.g. the pinyin initial "A" or "#".
 */
public class TextGroupModel extends GroupModel {
    protected final String mText;

    public TextGroupModel(String text, int firstPosition, int count) {
        super(firstPosition, count);
        mText = text;
    }

    public String getText() {
        return mText;
    }

    /** The text, so that a section indexer can show the group. */
    @Override
    public String toString() {
        return mText;
    }
}
