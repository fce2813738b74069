/*
 * Describes one contiguous run of a grouped list by its first position and length; contains tests
 * a half-open range, e.g. first 3 and count 2 hold positions 3 and 4 but not 5.
 */
package com.evlanix.model.grouplist;

/**
 * One group of a grouped list: the items from getFirstPosition() on, getCount() of them.
 */
public class GroupModel {
    protected int mFirstPosition;
    protected int mCount;

    public GroupModel(int firstPosition, int count) {
        mFirstPosition = firstPosition;
        mCount = count;
    }

    /** Position in the grouped list of the group's first item. */
    public int getFirstPosition() {
        return mFirstPosition;
    }

    public int getCount() {
        return mCount;
    }

    /** True if position falls in this group. */
    public boolean contains(int position) {
        return position >= mFirstPosition && position < mFirstPosition + mCount;
    }
}
