// Stand-in for the Unity Mediation SDK (not served here; an ad service is not rebuilt): called members only.
package com.unity3d.mediation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImpressionEventPublisher {
    private static final List<IImpressionListener> listeners = new ArrayList<>();

    public static void subscribe(IImpressionListener listener) {
        listeners.add(listener);
    }

    /** Tells every subscribed listener, after the showing call has returned, of one impression of the ad. */
    static void publish(final String adUnitId, String adSourceName, double revenuePerImpression) {
        final ImpressionData data = new ImpressionData(adSourceName, revenuePerImpression, Locale.getDefault().getCountry());
        UnityMediation.later(new Runnable() {
            @Override
            public void run() {
                for (IImpressionListener listener : new ArrayList<>(listeners)) {
                    listener.onImpression(adUnitId, data);
                }
            }
        });
    }
}
