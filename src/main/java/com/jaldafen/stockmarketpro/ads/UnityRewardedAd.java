package com.jaldafen.stockmarketpro.ads;

import android.app.Activity;

import com.unity3d.mediation.IRewardedAdLoadListener;
import com.unity3d.mediation.RewardedAd;

public class UnityRewardedAd {

    /** Loads a rewarded ad and shows it once it has loaded. */
    public static void load(Activity activity) {
        new RewardedAd(activity, "Rewarded_Android").load(new IRewardedAdLoadListener() {
            @Override
            public void onRewardedLoaded(RewardedAd ad) {
                ad.show();
            }
        });
    }
}
