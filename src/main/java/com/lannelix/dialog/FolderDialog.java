/*
 * Lists the subfolders of the directory named by the "directoryPath" argument and also lets the
 * user type a new folder name. Both the list tap and the create button end in the same callback,
 * which receives the root view, the showing dialog and the chosen name. The folder list is read
 * once, when the view is built, so a folder created here is not added to the list shown.
 */
package com.lannelix.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lannelix.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks the vault folder to hide into: lists the folders under the "directoryPath" argument, or
 * creates one from the typed name, and hands the name to the callback, which dismisses the dialog.
 */
public class FolderDialog extends DialogFragment {
    /**
     * Set only by the constructor; every list tap and every create press goes to it.
     */
    private final Callback callback;

    public interface Callback {
        void onFolderSelected(View rootView, Dialog dialog, String folderName);
    }

    public FolderDialog(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.gv_dialog_folder, container, false);
        // The arguments bundle must be present and must hold "directoryPath": getArguments()
        // returning null, or the key being missing, makes this line throw before any view is
        // returned.
        final File directory = new File(getArguments().getString("directoryPath"));
        final ArrayList<String> folders = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, so the list then stays
        // empty. Plain files are skipped and only directory names are kept.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file.getName());
                }
            }
        }
        ListView folderList = rootView.findViewById(R.id.lv_folders);
        // The adapter is built over the same folders list that the click handler indexes, so a
        // clicked position maps straight to its name.
        folderList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.gv_spinner_dropdowntextview, folders));
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getDialog() passes the live dialog so the callback can close it.
                callback.onFolderSelected(rootView, getDialog(), folders.get(position));
            }
        });
        final EditText nameField = rootView.findViewById(R.id.edt_folder_name);
        rootView.findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim drops surrounding spaces, so "  Trips " becomes "Trips". An empty name is
                // not rejected, and the callback runs whatever mkdirs returns, for example false
                // when the folder already exists.
                String name = nameField.getText().toString().trim();
                new File(directory, name).mkdirs();
                callback.onFolderSelected(rootView, getDialog(), name);
            }
        });
        return rootView;
    }
}
