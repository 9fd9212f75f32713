// Stand-in for the StickerView library (com.xiaopo.flying.sticker): a handle drawn at one corner
// of the selected sticker (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) that runs its
// event when touched.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {

    final Drawable drawable;
    final int position;
    StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }
}
