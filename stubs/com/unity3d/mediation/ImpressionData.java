// Stand-in for the Unity Mediation SDK (not served here; an ad service is not rebuilt): called members only.
package com.unity3d.mediation;

public class ImpressionData {
    private final String adSourceName;
    private final double revenuePerImpression;
    private final String country;

    ImpressionData(String adSourceName, double revenuePerImpression, String country) {
        this.adSourceName = adSourceName;
        this.revenuePerImpression = revenuePerImpression;
        this.country = country;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public double getPublisherRevenuePerImpression() {
        return revenuePerImpression;
    }

    public String getCountry() {
        return country;
    }
}
