package com.android.gallery.StoryMaker.b;

import java.util.ArrayList;

/** The server's answer to the video list request. */
public class VideoListResponse {
    ArrayList<VideoItem> data;

    public ArrayList<VideoItem> getData() {
        return data;
    }
}
