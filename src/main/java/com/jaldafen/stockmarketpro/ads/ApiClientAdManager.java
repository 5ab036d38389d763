/*
 * Keeps one shared Retrofit client for the ad-manager server. It is built lazily and built again
 * whenever AppConfig.AD_MANAGER_URL no longer matches its base URL, so a changed setting takes
 * effect on the next call.
 */
package com.jaldafen.stockmarketpro.ads;

import android.os.Handler;
import android.os.Looper;

import com.jaldafen.stockmarketpro.AppConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientAdManager {
    private static Retrofit retrofit;

    /** One Retrofit on AppConfig.AD_MANAGER_URL, made again when that setting changes; answers arrive on the main thread. */
    public static Retrofit getClient() {
        // The comparison is on the printed HttpUrl text, so the setting only matches when written
        // in that form. Retrofit also rejects a base address whose path does not end in '/'.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(AppConfig.AD_MANAGER_URL)) {
            final Handler mainThread = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.AD_MANAGER_URL)
                    .callbackExecutor(mainThread::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
