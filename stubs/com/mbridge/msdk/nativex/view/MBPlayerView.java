// Stand-in for the MBridge SDK's video player inside a media view: it never has a video, so it is
// never playing or loading and has no sound or progress indicator to show.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

public class MBPlayerView extends FrameLayout {
    public MBPlayerView(Context context) {
        super(context);
    }

    public void showSoundIndicator(boolean show) {
    }

    public void showProgressView(boolean show) {
    }

    public boolean halfLoadingViewisVisible() {
        return false;
    }

    public boolean isPlaying() {
        return false;
    }
}
