/*
 * Builds a plain Dialog from a layout and sends taps on its two buttons to the Listener, along
 * with the tapped view and the dialog. Neither button closes the dialog here; that is left to the
 * listener.
 */
package vault.hide.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.threestar.gallery.R;

/**
 * Shown once files were hidden: OK closes it, the other button leads to the vault's lock screen.
 */
public class HiddenMediaDialog extends DialogFragment {

    public interface Listener {
        void onConfirm(View view, Dialog dialog);

        void onOpenLock(View view, Dialog dialog);
    }

    private final Listener listener;

    public HiddenMediaDialog(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // A transparent window background removes the default dialog frame, so only the layout's
        // own background shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_hidden_media);
        // The lambdas capture the final dialog so the listener can dismiss the same instance it
        // was shown in.
        dialog.findViewById(R.id.txt_ok).setOnClickListener(view -> listener.onConfirm(view, dialog));
        dialog.findViewById(R.id.txt_open_vault).setOnClickListener(view -> listener.onOpenLock(view, dialog));
        return dialog;
    }
}
