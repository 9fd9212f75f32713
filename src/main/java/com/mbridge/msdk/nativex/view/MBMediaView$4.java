/*
 * Click handler bound to an MBMediaView that calls access$8000 with the clicked view's context
 * and, when u is set, reports a CLICK to it; any exception is only logged.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.mbridge.msdk.foundation.tools.x_2;
import com.mbridge.msdk.widget.a_2;

import tracking.ClickType;

final class MBMediaView$4 extends a_2 {
    final MBMediaView mediaView;

    MBMediaView$4(MBMediaView view) {
        this.mediaView = view;
    }

    protected final void a(View view) {
        try {
            MBMediaView.access$8000(this.mediaView, view.getContext());
            if(this.mediaView.u != null) {
                this.mediaView.u.a(ClickType.CLICK);
            }
        } catch (Exception e) {
            x_2.d("MBMediaView", e.getMessage());
        }

    }
}
