/*
 * Holds one banner entry (image URI, target URI, type, title and an out-of-date flag) built from a
 * JSON object by the static factory, with compareTo acting as a field-by-field sameness test.
 */
package com.evlanix.valtevo.model;

import org.json.JSONObject;

public class BannerInfor implements Comparable<BannerInfor>
{
    /**
     * Exact, case-sensitive strings matched against the JSON "type" value to pick a BannerType.
     */
    private static final String TYPE_NONE_KEY = "NONE";
    private static final String TYPE_VIDEO_KEY = "VIDEO";
    private static final String TYPE_URL_KEY = "URL";
    
    public enum BannerType
    {
        NONE,
        VIDEO,
        URL,
    }
    
    String mImageUriString;
    String mUriString;
    BannerType mType;
    String mTitle;
    /**
     * Not read from JSON; only setOutOfDate changes it, and it takes part in compareTo.
     */
    boolean mIsOutOfDate = false;
    
    /**
     * Missing "img", "title" or "uri" keys become empty strings through optString rather than
     * null.
     */
    public static BannerInfor JSONObject2BannerInfor(final JSONObject jsonObject)
    {
        BannerInfor bannerInfor = new BannerInfor();
        bannerInfor.mImageUriString = jsonObject.optString("img");
        String typeString = jsonObject.optString("type");
        // A "type" that matches none of the three keys, including a missing one, leaves mType
        // null.
        if (typeString.equals(TYPE_NONE_KEY))
            bannerInfor.mType = BannerType.NONE;
        else if (typeString.equals(TYPE_VIDEO_KEY))
            bannerInfor.mType = BannerType.VIDEO;
        else if (typeString.equals(TYPE_URL_KEY))
            bannerInfor.mType = BannerType.URL;
        bannerInfor.mTitle = jsonObject.optString("title");
        bannerInfor.mUriString = jsonObject.optString("uri");
        
        return bannerInfor;
    }
    
    public BannerInfor()
    {
        
    }
    
    public String getImageUriString()
    {
        return mImageUriString;
    }

    public void setImageUriString(String imageUriString)
    {
        this.mImageUriString = imageUriString;
    }

    public BannerType getType()
    {
        return mType;
    }

    public void setType(BannerType type)
    {
        this.mType = type;
    }

    public String getUriString()
    {
        return mUriString;
    }

    public void setUriString(String uriString)
    {
        this.mUriString = uriString;
    }

    public boolean isOutOfDate()
    {
        return mIsOutOfDate;
    }

    public void setOutOfDate(boolean isOutOfDate)
    {
        this.mIsOutOfDate = isOutOfDate;
    }

    /**
     * Returns 0 only when all five fields match, with a null string matching only null, and 1
     * otherwise, so it reports sameness and never gives a negative result.
     */
    @Override
    public int compareTo(BannerInfor another)
    { 
            if (equalOrBothNull(mImageUriString, another.getImageUriString()) 
                    && equalOrBothNull(mUriString, another.getUriString()) 
                    && mType == another.getType()
                    && equalOrBothNull(mTitle, another.getTitle())
                    && mIsOutOfDate == another.isOutOfDate())
                return 0;
            else
                return 1;
    }

    public String getTitle()
    {
        return mTitle;
    }

    private static boolean equalOrBothNull(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
