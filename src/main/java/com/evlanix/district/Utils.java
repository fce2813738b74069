/*
 * Strips or extracts the leading parts of an address with two anchored patterns: PROVINCE_PREFIX
 * is removed first, then CITY_PREFIX is applied to what remains. A city is therefore found only
 * right after an optional country and province.
 */
package com.evlanix.district;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers that split a Chinese postal address, such as "四川省成都市武侯区人民南路4段", into its
 * province, city and the rest.
 */
public class Utils {
    /** An optional country, then a province, an autonomous region or a special administrative region. */
    private static final Pattern PROVINCE_PREFIX = Pattern.compile("^(中国)?(.{2,3}?省|.{2,6}?自治区|.{2}特别行政区)?");
    /** A city, an autonomous prefecture, a prefecture or a league at the start of the text. */
    private static final Pattern CITY_PREFIX     = Pattern.compile("^([^区县镇乡路街道号]{1,5}?市|.{2,10}?自治州|.{2,6}?地区|.{2,6}?盟)");

    private Utils() {
    }

    /**
     * Removes the leading country and province, e.g. "四川省成都市武侯区" gives "成都市武侯区". A null
     * address gives null.
     */
    public static String removeProvinceAddress(String address) {
        if (address == null)
            return null;
        Matcher matcher = PROVINCE_PREFIX.matcher(address);
        // Both groups are optional, so the pattern can match the empty string, find() always
        // succeeds at position 0, and an address without a province comes back unchanged.
        return matcher.find() ? address.substring(matcher.end()) : address;
    }

    /**
     * Removes the leading country, province and city, e.g. "四川省成都市武侯区" gives "武侯区". A null
     * address gives null.
     */
    public static String removeCityeAddress(String address) {
        String rest = removeProvinceAddress(address);
        if (rest == null)
            return null;
        Matcher matcher = CITY_PREFIX.matcher(rest);
        return matcher.find() ? rest.substring(matcher.end()) : rest;
    }

    /**
     * The city at the start of the address (after its province), e.g. "成都市" for
     * "四川省成都市武侯区".
     * 
     * @return "" if the address is null or names no city
     */
    public static String getCityName(String address) {
        String rest = removeProvinceAddress(address);
        if (rest == null)
            return "";
        Matcher matcher = CITY_PREFIX.matcher(rest);
        // group(1) covers the whole alternation, so the marker, such as 市 or 自治州, stays in the
        // returned name.
        return matcher.find() ? matcher.group(1) : "";
    }
}
