/*
 * Shared preference keys used by the settings screen, plus a helper that loads the bundled bold
 * font.
 */
package com.valvaro.ba.utils;

import android.graphics.Typeface;

public class ConstClass {

    public static final String ENABLE_TEXT = "EnableText";

    public static final String BEFORE_TEXT = "BeforeText";
    public static final String AFTER_TEXT = "AfterText";

    public static Typeface getAliquamTypeFace() {
        return Typeface.createFromAsset(MyApplication.getMyContext().getAssets(), "aliquam_bold.ttf");
    }
 }
