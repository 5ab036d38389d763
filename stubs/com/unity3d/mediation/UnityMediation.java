// Stand-in for the Unity Mediation SDK (not served here; an ad service is not rebuilt): called members only.
package com.unity3d.mediation;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.errors.SdkInitializationError;

public class UnityMediation {

    /** Reports to the listener, after this call has returned, whether the configuration has a game id. */
    public static void initialize(final InitializationConfiguration configuration) {
        final IInitializationListener listener = configuration.getInitializationListener();
        later(new Runnable() {
            @Override
            public void run() {
                if (configuration.getGameId() == null || configuration.getGameId().isEmpty()) {
                    listener.onInitializationFailed(SdkInitializationError.INITIALIZATION_FAILED, "No game id");
                } else {
                    listener.onInitializationComplete();
                }
            }
        });
    }

    /** Like the SDK, calls back on the main thread once the current work has returned. */
    static void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
