// Stand-in for the MBridge SDK's click-listener base: a tap is handed to a(View).
package com.mbridge.msdk.widget;

import android.view.View;

public abstract class a_2 implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        a(view);
    }

    protected abstract void a(View view);
}
