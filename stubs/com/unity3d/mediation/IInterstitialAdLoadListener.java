// Stand-in for the Unity Mediation SDK (not served here; an ad service is not rebuilt): called members only.
package com.unity3d.mediation;

public interface IInterstitialAdLoadListener {
    void onInterstitialLoaded(InterstitialAd ad);
}
