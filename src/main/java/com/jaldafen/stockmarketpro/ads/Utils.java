/*
 * Keeps a tally of impressions per ad source in the private "impressions" preferences, keyed by
 * source name. A missing key counts as 0, so the first call stores 1.
 */
package com.jaldafen.stockmarketpro.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {

    /** Counts one more impression of the ad source. */
    public static void saveImpression(Context context, String source) {
        SharedPreferences impressions = context.getSharedPreferences("impressions", Context.MODE_PRIVATE);
        impressions.edit().putInt(source, impressions.getInt(source, 0) + 1).apply();
    }
}
