/*
 * Feeds the text screen's colour list: each position stands for one colour of the given array and
 * is drawn as a full-width swatch 40 dp tall.
 */
package com.android.gallery.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** The text screen's colours, one swatch each. */
public class ColorAdapter extends BaseAdapter {

    private final Context context;
    private final int[] colors;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the colour boxed as an Integer; the id is just the position.
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when there is one; the 40 dp height is cast down to whole
        // pixels, e.g. density 1.5 gives 60 px and 2.625 gives 105.
        View view = convertView != null ? convertView : new View(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * context.getResources().getDisplayMetrics().density)));
        view.setBackgroundColor(colors[position]);
        return view;
    }
}
