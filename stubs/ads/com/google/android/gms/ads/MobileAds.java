// Stand-in for the Google Mobile Ads SDK's MobileAds (see README): there is no ad network to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
