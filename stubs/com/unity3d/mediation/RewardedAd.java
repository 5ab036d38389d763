// Stand-in for the Unity Mediation SDK (not served here; an ad service is not rebuilt): called members only.
package com.unity3d.mediation;

import android.app.Activity;

public class RewardedAd {
    private final String adUnitId;

    public RewardedAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load(final IRewardedAdLoadListener listener) {
        UnityMediation.later(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedLoaded(RewardedAd.this);
            }
        });
    }

    /** Shows the ad: one impression from the stand-in's rewarded source. */
    public void show() {
        ImpressionEventPublisher.publish(adUnitId, "Stand-in Rewarded", 0.03);
    }
}
