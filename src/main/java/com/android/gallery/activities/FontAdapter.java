/*
 * Turns an array of font file names into centred rows, each row showing the name without its
 * extension in the typeface loaded from that asset file.
 */
package com.android.gallery.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The text screen's fonts (files under assets/textfonts), each name shown in its own font. */
public class FontAdapter extends BaseAdapter {

    private final Context context;
    private final String[] fontNames;

    public FontAdapter(Context context, String[] fontNames) {
        this.context = context;
        this.fontNames = fontNames;
    }

    @Override
    public int getCount() {
        return fontNames.length;
    }

    @Override
    public Object getItem(int position) {
        return fontNames[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so ids stay the same only while the array is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects a recycled row to be one of this adapter's own TextViews.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        String name = fontNames[position];
        // Cuts at the last dot, so "Roboto.Bold.ttf" shows "Roboto.Bold"; a name with no dot is
        // shown whole.
        view.setText(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        // The full file name, extension included, is the asset path, and a new Typeface is created
        // each time a row is bound.
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), "textfonts/" + name));
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 16, 8, 16);
        return view;
    }
}
