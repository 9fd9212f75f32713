/*
 * Backs the strip of effect previews: setEffectBitmaps fills the caller's list with one small
 * rendering of the photo per effect name, and getView pairs each thumbnail with the name at the
 * same position and highlights the selected one. ImageBlurGLSurfaceView renders the full photo
 * with the same renderer, so positions here are the effect ids it uses.
 */
package com.android.gallery.gleffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.threestar.gallery.R;

import java.util.List;

/** The strip of effects: a thumbnail of the photo with each effect, and its name. */
public class EffectAdapter extends BaseAdapter {

    /**
     * Longest side, in pixels, of each thumbnail.
     */
    private static final int THUMB_SIZE = 96;

    final EffectRenderer renderer;
    private final Context context;
    private final Bitmap source;
    private List<Bitmap> effectBitmaps;
    private int selectedPosition;

    public EffectAdapter(Context context, Bitmap source) {
        this.context = context;
        this.source = source;
        renderer = new EffectRenderer(context);
    }

    /** Shows the thumbnails in the list, computing them first when it is empty. */
    public void setEffectBitmaps(List<Bitmap> effectBitmaps) {
        // The given list is filled in place and kept, so the caller's list holds the thumbnails
        // afterwards; a list that already has items is shown as it is.
        if (effectBitmaps.isEmpty()) {
            // Scale is capped at 1, so small photos are not enlarged: a 4000x3000 photo scales by
            // 0.024 to 96x72.
            float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(source.getWidth(), source.getHeight()));
            // Math.max(1, ...) keeps a very thin photo from getting a zero side, which
            // createScaledBitmap rejects.
            Bitmap thumb = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
            for (int i = 0; i < renderer.names.length; i++) {
                effectBitmaps.add(renderer.render(thumb, i));
            }
        }
        this.effectBitmaps = effectBitmaps;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Until setEffectBitmaps is called the list is null and the strip shows nothing.
        return effectBitmaps == null ? 0 : effectBitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return effectBitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false);
        ((ImageView) view.findViewById(R.id.iv_effect_thumb)).setImageBitmap(effectBitmaps.get(position));
        ((TextView) view.findViewById(R.id.tv_effect_name)).setText(renderer.names[position]);
        view.setBackgroundResource(position == selectedPosition ? R.color.editors_selected : android.R.color.transparent);
        return view;
    }
}
