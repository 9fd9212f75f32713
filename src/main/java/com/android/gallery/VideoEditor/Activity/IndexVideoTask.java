/*
 * Adds the video editor's output directory to the app's media list as an Album. TranscodeListener
 * posts this task to the main looper after an export finishes.
 */
package com.android.gallery.VideoEditor.Activity;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.threestar.gallery.R;

import services.AppServices;

import com.android.gallery.model.Album;

class IndexVideoTask implements Runnable {
    final TranscodeListener listener;

    IndexVideoTask(TranscodeListener transcodeListener) {
        this.listener = transcodeListener;
    }

    @Override
    public void run() {
        if (AppServices.getInstance() != null) {
            // The directory File is fetched four times: its absolute path is passed twice, then
            // its lastModified and length, along with the directory name from string resources and
            // a count of 1.
            Album album = new Album(MediaFileUtils.getOutputDir(listener.activity.context).getAbsolutePath(), MediaFileUtils.getOutputDir(listener.activity.context).getAbsolutePath(), listener.activity.context.getString(R.string.ExternalStorageVideoEditorDirectoryName), 1, MediaFileUtils.getOutputDir(listener.activity.context).lastModified(), MediaFileUtils.getOutputDir(listener.activity.context).length());
            AppServices.getInstance().addMediaItem(album);
        }
    }
}
