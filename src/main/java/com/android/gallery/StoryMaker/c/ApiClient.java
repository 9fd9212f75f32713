package com.android.gallery.StoryMaker.c;

import android.content.Context;

import androidx.core.content.ContextCompat;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the Retrofit client of the story server at baseUrl, answering on the main thread. */
public class ApiClient {
    public static String baseUrl;

    public static Retrofit getRetrofit(Context context) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }
}
