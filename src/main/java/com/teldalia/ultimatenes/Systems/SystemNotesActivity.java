/*
 * Edits a free-text note for the system variant whose id is stored under
 * kSelectedSystemIdVariantId, and keeps the note in preferences under System_Note_ followed by
 * that id. The text is saved on every edit, and the back button opens the collection screen with a
 * slide animation.
 */
package com.teldalia.ultimatenes.Systems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.teldalia.ultimatenes.R;

public class SystemNotesActivity extends Activity {

    EditText noteEditText;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notes);

        noteEditText = findViewById(R.id.noteEditText);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        String systemIdVariantId = preferences.getString("kSelectedSystemIdVariantId", "");

        // The stored note is loaded before the watcher is attached, so filling the field does not
        // trigger a save.
        noteEditText.setText(preferences.getString("System_Note_" + systemIdVariantId, ""));

        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                SharedPreferences.Editor defaults = preferences.edit();
                // Saves on each keystroke and reads the selected id again at that moment, using
                // TESTID as the id when no selection is stored.
                defaults.putString("System_Note_" + preferences.getString("kSelectedSystemIdVariantId", "TESTID"), s.toString());
                defaults.apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    public void backButtonClick(View target) {

        dismiss();
    }


    private void dismiss() {

        Intent i = new Intent(this, SystemCollectionActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
