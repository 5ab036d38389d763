// Stand-in for the Unity Mediation SDK (not served here; an ad service is not rebuilt): called members only.
package com.unity3d.mediation.errors;

public enum SdkInitializationError {
    INITIALIZATION_FAILED
}
