/*
 * Declares the two multipart POSTs to the ad-manager server, with paths relative to the client's
 * base URL. Each part comes from the map, and both answers are read as a Subscribe.
 */
package com.jaldafen.stockmarketpro.ads;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface ApiInterfaceAdManager {
    @Multipart
    @POST("subscribe")
    Call<Subscribe> subscribe(@PartMap Map<String, RequestBody> data);

    @Multipart
    @POST("report")
    Call<Subscribe> submitReport(@PartMap Map<String, RequestBody> data);
}
