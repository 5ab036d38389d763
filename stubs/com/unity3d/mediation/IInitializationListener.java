// Stand-in for the Unity Mediation SDK (not served here; an ad service is not rebuilt): called members only.
package com.unity3d.mediation;

import com.unity3d.mediation.errors.SdkInitializationError;

public interface IInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(SdkInitializationError error, String message);
}
