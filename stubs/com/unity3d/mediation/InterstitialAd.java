// Stand-in for the Unity Mediation SDK (not served here; an ad service is not rebuilt): called members only.
package com.unity3d.mediation;

import android.app.Activity;

public class InterstitialAd {
    private final String adUnitId;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load(final IInterstitialAdLoadListener listener) {
        UnityMediation.later(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialLoaded(InterstitialAd.this);
            }
        });
    }

    /** Shows the ad: one impression from the stand-in's interstitial source. */
    public void show() {
        ImpressionEventPublisher.publish(adUnitId, "Stand-in Interstitial", 0.02);
    }
}
