/*
 * Holds app-wide constants; here only a default ARGB text color.
 */
package com.evlanix.valtevo.config;

public class AppConstant {

    //常用颜色
    public static final int DEFAULT_TEXT_COLOR = 0xE5707070;

}
