/*
 * Click handler bound to an MBMediaView. Method a first calls access$9000 unless h is set, then
 * shows the sound indicator and progress view on w. When d_3 is set, h is clear and E is null or
 * detached, it calls access$8900 only while w is playing with no half-loading view. When h is set
 * it calls access$8600 and stops; otherwise it calls access$8000 with al, or with the clicked
 * view's context if al is null, and reports a CLICK to u. Any throwable is logged, so no error
 * leaves the click.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.mbridge.msdk.foundation.tools.x_2;
import com.mbridge.msdk.widget.a_2;

import tracking.ClickType;

final class MBMediaView$11 extends a_2 {
    final MBMediaView mediaView;

    MBMediaView$11(MBMediaView view) {
        this.mediaView = view;
    }

    protected final void a(View view) {
        try {
            if(!this.mediaView.h) {
                MBMediaView.access$9000(this.mediaView);
            }

            this.mediaView.w.showSoundIndicator(true);
            this.mediaView.w.showProgressView(true);
            if(this.mediaView.d_3 && !this.mediaView.h && (this.mediaView.E == null || this.mediaView.E.getParent() == null)) {
                if(!this.mediaView.w.halfLoadingViewisVisible() && this.mediaView.w.isPlaying()) {
                    MBMediaView.access$8900(this.mediaView);
                } else {
                    x_2.b("MBMediaView", "is loading or no playing return;");
                }
            } else {
                if(this.mediaView.h) {
                    x_2.b("MBMediaView", "fullScreenShowUI");
                    MBMediaView.access$8600(this.mediaView);
                    return;
                }

                if(this.mediaView.al != null) {
                    MBMediaView.access$8000(this.mediaView, this.mediaView.al);
                } else {
                    MBMediaView.access$8000(this.mediaView, view.getContext());
                }

                if(this.mediaView.u != null) {
                    this.mediaView.u.a(ClickType.CLICK);
                }
            }
        } catch (Throwable e) {
            x_2.b("MBMediaView", e.getMessage(), e);
        }

    }
}
