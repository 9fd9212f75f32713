/*
 * Styles Material snackbars with the app's font.
 */
package ui;

import android.content.Context;
import android.widget.TextView;

import com.android.gallery.font.loader.AppFonts;
import com.google.android.material.snackbar.Snackbar;

/** Gives a snackbar's message and action the app's font. */
public class SnackbarHelper {

    /**
     * Finds the snackbar's own text and action views by their Material ids and sets the typeface
     * on each; both casts require those views to be TextViews.
     */
    public static void applyStyle(Context context, Snackbar snackbar) {
        ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTypeface(AppFonts.getTypeface(context));
        ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action)).setTypeface(AppFonts.getTypeface(context));
    }
}
