package com.android.gallery.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.threestar.gallery.R;

/**
 * The app store's "Ad" label: tells that the listed apps are advertised. The store passes
 * placeholder texts ("title", "message"); the dialog shows its own.
 */
public class AdDialogFragment extends DialogFragment {

    public static AdDialogFragment newInstance(String title, String message) {
        return new AdDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.store_ad_title)
                .setMessage(R.string.store_ad_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
