/*
 * Keeps one shared Retrofit with Gson conversion, built on first use and rebuilt only when the
 * configured base URL changes. The method is synchronized, so concurrent callers get the same
 * instance.
 */
package com.melvevia.rupayrechargenew.Util;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The recharge backend's Retrofit client; answers are handed to the main thread.
 */
public class ApiClient {

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        String baseUrl = ApplicationConstant.INSTANCE.baseUrl;
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Callbacks are posted to the main looper, so onResponse may update views directly, as
            // LoginActivity does.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
