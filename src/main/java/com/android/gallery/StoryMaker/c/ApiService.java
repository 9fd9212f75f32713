package com.android.gallery.StoryMaker.c;

import com.android.gallery.StoryMaker.b.VideoListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The story server's API: the videos of one category, or of all with an empty category. */
public interface ApiService {
    @GET("videos")
    Call<VideoListResponse> getVideos(@Query("category") String category);
}
