/*
 * Collects a security question and its answer, stores both through AppPrefs, then starts
 * PinLockActivity and finishes so the back key does not return here.
 */
package com.android.gallery.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.gallery.activities.ToastHelper;
import com.lannelix.VaultLock.AppPrefs;
import com.threestar.gallery.R;

/**
 * The app lock's security question: the chosen question ("securityquestion") and its answer
 * ("securityanswer") are stored, then PinLockActivity sets the PIN.
 */
public class SecurityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gv_activity_security);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.settings_app_lock);
        final Spinner questions = findViewById(R.id.spinner1);
        questions.setAdapter(new ArrayAdapter<>(this, R.layout.gv_spinner_textview,
                getResources().getStringArray(R.array.array_question)));
        final EditText answer = findViewById(R.id.edt_answer);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only answer shows a toast and saves nothing.
                if (answer.getText().toString().trim().isEmpty()) {
                    ToastHelper.showToast(SecurityActivity.this, R.string.lock_enter_answer);
                    return;
                }
                // The spinner holds strings, and putValue stores non-Boolean values as text, so
                // the question's wording is saved rather than its position.
                AppPrefs.putValue(SecurityActivity.this, "securityquestion", questions.getSelectedItem());
                // The saved answer is trimmed of surrounding spaces.
                AppPrefs.putValue(SecurityActivity.this, "securityanswer", answer.getText().toString().trim());
                // No "type" extra is passed, so PinLockActivity asks for a new PIN twice without
                // checking an old one.
                startActivity(new Intent(SecurityActivity.this, PinLockActivity.class));
                finish();
            }
        });
    }
}
