/*
 * Unchangeable pair of a city code and its name, built by CityData; toString gives the name, so an
 * item can be shown directly in a list.
 */
package com.evlanix.district;

/**
 * A city known to the app: its administrative division code and its full name, e.g. 510100 "成都市".
 */
public class CityItem {
    protected final int    mId;
    protected final String mName;

    public CityItem(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
