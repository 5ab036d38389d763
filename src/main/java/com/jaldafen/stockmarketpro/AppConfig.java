package com.jaldafen.stockmarketpro;

/**
 * The app's settings. The servers' real addresses are not known here, so they carry reserved
 * .example names; runs and tests on this machine point them at the stand-ins in stubs/.
 */
public class AppConfig {
    // Any non-empty key: the exchange-rate stand-in in stubs/ answers without a rate when it is empty.
    public static String ALPHA_VANTAGE_API_KEY = "stand-in-key";
    public static String SERVER_URL            = "https://stockmarket.example/";
    public static String AD_MANAGER_URL        = "https://admanager.example/";
    public static String ADVERTISING_ID        = "";
    public static String FIREBASE_TOKEN        = "";
    public static int    INTERSTITIAL_POSITION = 0;
}
