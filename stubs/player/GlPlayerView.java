// Stand-in for the GPU video-filter library's player view: no GL renderer; it shows the frame the
// MediaPlayer is given and keeps the filter the screen chose.
package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import glfilter.GlFilter;

public class GlPlayerView extends SurfaceView implements SurfaceHolder.Callback {

    private MediaPlayer mediaPlayer;
    private GlFilter glFilter;

    public GlPlayerView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /** Prepares the player, which the screen gives with its data source set. */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGlFilter(GlFilter glFilter) {
        this.glFilter = glFilter;
    }

    /** Shows the frame at once when the surface is already there; a host without one gives null. */
    public void onResume() {
        Surface surface = getHolder().getSurface();
        if (surface != null && surface.isValid()) surfaceCreated(getHolder());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer == null) return;
        try {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.seekTo(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
