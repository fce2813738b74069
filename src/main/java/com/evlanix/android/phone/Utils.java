/*
 * Sorts the device into one of a few known makers so that callers can choose guidance specific to
 * that maker.
 */
package com.evlanix.android.phone;

import android.os.Build;

import java.util.Locale;

public class Utils {
    // Makers whose phones need their own instructions (e.g. for permissions).
    public enum Manufacturer {
        XiaoMi, MeiZu, Smartisan, Samsung, Others
    }

    // The maker of this device, from Build.MANUFACTURER.
    public static Manufacturer getManufacturer() {
        // Lower-cased with Locale.US so the match does not depend on the device language, such as
        // the dotless i of Turkish; a null maker becomes empty and ends as Others. contains() also
        // matches names that carry extra words.
        String name = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        if (name.contains("xiaomi")) {
            return Manufacturer.XiaoMi;
        } else if (name.contains("meizu")) {
            return Manufacturer.MeiZu;
        } else if (name.contains("smartisan")) {
            return Manufacturer.Smartisan;
        } else if (name.contains("samsung")) {
            return Manufacturer.Samsung;
        }
        return Manufacturer.Others;
    }
}
