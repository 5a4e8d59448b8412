/*
 * Loads the note for the accessory variant chosen on another screen and saves it to the
 * "kUserDefaults" preferences on every change of the text. Leaving starts the collection screen.
 * The variant key is read from the same preferences both when the note is loaded and on each save.
 */
package com.teldalia.ultimatenes.Accessories;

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

/**
 * Edits a note for the selected accessory variant. It is stored as "Accessory_Note_" plus the
 * value of "kSelectedAccessoryIdVariantId".
 */
public class AccessoryNotesActivity extends Activity {

    EditText noteEditText;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_notes);

        noteEditText = findViewById(R.id.noteEditText);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        // Used only to load the text; the watcher reads the key again on each change instead of
        // reusing this local.
        String accessoryIdVariantId = preferences.getString("kSelectedAccessoryIdVariantId", "");

        noteEditText.setText(preferences.getString("Accessory_Note_" + accessoryIdVariantId, ""));

        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Writes the whole text each time it changes, using apply so the disk write
                // happens off the UI thread. There is no separate save step, so whatever has been
                // typed is already stored however the screen is left.
                SharedPreferences.Editor defaults = preferences.edit();
                defaults.putString("Accessory_Note_" + preferences.getString("kSelectedAccessoryIdVariantId", ""), s.toString());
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

    /**
     * Returns by starting AccessoryCollectionActivity with a slide animation.
     */
    private void dismiss() {

        Intent i = new Intent(this, AccessoryCollectionActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
