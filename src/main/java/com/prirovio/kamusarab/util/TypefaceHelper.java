package com.prirovio.kamusarab.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceHelper {

    //--sets the typeface from a font in the assets
    public static void applyFont(Context context, TextView textView, String fontName) {
        // A new Typeface is created on every call, and a missing asset file makes createFromAsset
        // throw.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
    }
}
