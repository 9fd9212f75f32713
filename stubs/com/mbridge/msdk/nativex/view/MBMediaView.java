// Stand-in for the MBridge SDK's native media view, with the state and the static entry points
// that its click handlers MBMediaView$4 (a tap on the view) and MBMediaView$11 (a tap on its
// player) use. No ad is ever loaded, so there is no landing page to open and no video to play or
// show in full screen: those entry points do nothing, and a tap is reported to u.
// (No anonymous classes here: javac would name them MBMediaView$1, $2, ... like the two handlers.)
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import tracking.ClickReporter;

public class MBMediaView extends FrameLayout {
    /** Receives the clicks. */
    ClickReporter u;
    /** The player. */
    final MBPlayerView w;
    /** In full screen. */
    boolean h;
    /** The player takes taps as play/pause while a video plays. */
    boolean d_3;
    /** The end-card view, when one is shown. */
    View E;
    /** The context a click opens its landing page in, when set. */
    Context al;

    public MBMediaView(Context context) {
        this(context, null);
    }

    public MBMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        w = new MBPlayerView(context);
        addView(w);
        setOnClickListener(new MBMediaView$4(this));
        w.setOnClickListener(new MBMediaView$11(this));
    }

    /** Opens the ad's landing page in the context: there is no ad, so nothing opens. */
    static void access$8000(MBMediaView view, Context context) {
    }

    /** Leaves the player's small-screen state for a tap: no video, nothing to change. */
    static void access$9000(MBMediaView view) {
    }

    /** Pauses the playing video: none plays. */
    static void access$8900(MBMediaView view) {
    }

    /** Shows the full-screen controls: never in full screen with a video. */
    static void access$8600(MBMediaView view) {
    }
}
