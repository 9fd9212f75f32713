package com.android.gallery.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioGroup;

import com.android.gallery.GalleryDatabase;
import com.threestar.gallery.R;

/**
 * The sort dialog. It shows at once, preset from the stored order of the folder lists (folders
 * true) or of the files in a folder, stores the choice and asks the activity, which implements
 * FolderPickerListener, to reload.
 */
public class FolderPickerDialog {

    public interface FolderPickerListener {
        void onRefreshRequested();
    }

    public FolderPickerDialog(final Activity activity, final boolean folders) {
        final GalleryDatabase database = GalleryDatabase.getInstance(activity);
        int flags = folders ? database.getSortFlags() : database.getSortOrder();
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_sorting);
        final RadioGroup fieldGroup = dialog.findViewById(R.id.sorting_field);
        final RadioGroup orderGroup = dialog.findViewById(R.id.sorting_order);
        fieldGroup.check((flags & GalleryDatabase.SORT_BY_NAME) != 0 ? R.id.sorting_name : R.id.sorting_date);
        orderGroup.check((flags & GalleryDatabase.SORT_DESCENDING) != 0 ? R.id.sorting_descending : R.id.sorting_ascending);
        dialog.findViewById(R.id.txt_ok).setOnClickListener(view -> {
            int chosen = (fieldGroup.getCheckedRadioButtonId() == R.id.sorting_name ? GalleryDatabase.SORT_BY_NAME : GalleryDatabase.SORT_BY_DATE)
                    | (orderGroup.getCheckedRadioButtonId() == R.id.sorting_descending ? GalleryDatabase.SORT_DESCENDING : 0);
            if (folders) {
                database.setSortFlags(chosen);
            } else {
                database.setSortOrder(chosen);
            }
            dialog.dismiss();
            ((FolderPickerListener) activity).onRefreshRequested();
        });
        dialog.findViewById(R.id.txt_cancel).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /** The field bit that Album's order knows, from a stored sort field. */
    public static int comparatorField(int sortField) {
        return sortField & GalleryDatabase.SORT_BY_NAME;
    }

    public static boolean comparatorOrder(int sortDirection) {
        return sortDirection != 0;
    }
}
