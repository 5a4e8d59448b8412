/*
 * Edits a free-text note for the game and variant whose combined id is stored under
 * "kSelectedGameIdVariantId". Each change to the text is saved to the same preferences under
 * "Cart_Note_" plus that id.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.teldalia.ultimatenes.R;

public class GameNotesActivity extends Activity {

    EditText noteEditText;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_notes);

        noteEditText = findViewById(R.id.noteEditText);

        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        String gameIdVariantId = preferences.getString("kSelectedGameIdVariantId", "");

        // The saved note is loaded before the watcher is attached, so filling the field here does
        // not set off a write.
        noteEditText.setText(preferences.getString("Cart_Note_" + gameIdVariantId, ""));

        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // apply() writes in the background, so saving on every change does not block
                // typing; the id is read again from preferences on each change.
                SharedPreferences.Editor defaults = preferences.edit();
                defaults.putString("Cart_Note_" + preferences.getString("kSelectedGameIdVariantId", "TESTID"), s.toString());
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
     * Leaves by starting GameCollectionActivity with a slide animation instead of finishing this
     * activity.
     */
    private void dismiss() {
        Intent i = new Intent(this,GameCollectionActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
