package com.jaldafen.stockmarketpro.ads;

import android.app.Activity;

import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.InterstitialAd;

public class UnityFullscreenAd {

    /** Loads a full-screen ad and shows it once it has loaded. */
    public static void load(Activity activity) {
        new InterstitialAd(activity, "Interstitial_Android").load(new IInterstitialAdLoadListener() {
            @Override
            public void onInterstitialLoaded(InterstitialAd ad) {
                ad.show();
            }
        });
    }
}
