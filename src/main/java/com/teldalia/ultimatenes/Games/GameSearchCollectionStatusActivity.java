/*
 * Lets the user pick one of three states for each of five collection categories (cart, manual,
 * box, complete in box and new) through a row of three buttons. The choice is stored as an int
 * under a per-category key in kUserDefaults. onCreate binds all fifteen buttons, then replays each
 * stored value through setCollectionStatus so the highlighted button matches preferences. Each
 * click handler passes a fixed category key and index to that same method, which both saves the
 * value and repaints the button group. Indexes 0, 1 and 2 map to the Any, Want and Own buttons.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teldalia.ultimatenes.R;

public class GameSearchCollectionStatusActivity extends Activity {
    /**
     * The same kUserDefaults file that the other search filter screens write, holding one int per
     * category key.
     */
    SharedPreferences preferences;

    /**
     * Each category has three buttons in Any, Want, Own order, matching indexes 0, 1 and 2 in
     * setCollectionStatus.
     */
    Button cartAnyButton;
    Button cartWantButton;
    Button cartOwnButton;

    Button manualAnyButton;
    Button manualWantButton;
    Button manualOwnButton;

    Button boxAnyButton;
    Button boxWantButton;
    Button boxOwnButton;

    Button completeInBoxAnyButton;
    Button completeInBoxWantButton;
    Button completeInBoxOwnButton;

    Button newAnyButton;
    Button newWantButton;
    Button newOwnButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search_collection);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        cartAnyButton = findViewById(R.id.cartAnyButton);
        cartWantButton = findViewById(R.id.cartWantButton);
        cartOwnButton = findViewById(R.id.cartOwnButton);

        manualAnyButton = findViewById(R.id.manualAnyButton);
        manualWantButton = findViewById(R.id.manualWantButton);
        manualOwnButton = findViewById(R.id.manualOwnButton);

        boxAnyButton = findViewById(R.id.boxAnyButton);
        boxWantButton = findViewById(R.id.boxWantButton);
        boxOwnButton = findViewById(R.id.boxOwnButton);

        completeInBoxAnyButton = findViewById(R.id.completeInBoxAnyButton);
        completeInBoxWantButton = findViewById(R.id.completeInBoxWantButton);
        completeInBoxOwnButton = findViewById(R.id.completeInBoxOwnButton);

        newAnyButton = findViewById(R.id.newAnyButton);
        newWantButton = findViewById(R.id.newWantButton);
        newOwnButton = findViewById(R.id.newOwnButton);

        // Stored values default to 0, so a category that was never set shows Any highlighted.
        // Replaying them writes the same value back, which leaves preferences unchanged but
        // applies the color filters. This must follow the findViewById calls, or the button fields
        // would still be null.
        setCollectionStatus("kFilterCollectionCart", preferences.getInt("kFilterCollectionCart", 0));
        setCollectionStatus("kFilterCollectionManual", preferences.getInt("kFilterCollectionManual", 0));
        setCollectionStatus("kFilterCollectionBox", preferences.getInt("kFilterCollectionBox", 0));
        setCollectionStatus("kFilterCollectionCompleteInBox", preferences.getInt("kFilterCollectionCompleteInBox", 0));
        setCollectionStatus("kFilterCollectionNew", preferences.getInt("kFilterCollectionNew", 0));
    }

    /**
     * finish comes first; overridePendingTransition then sets the closing animation for this
     * activity.
     */
    private void dismiss() {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Public with a single View parameter, the signature that layout onClick attributes need; the
     * same holds for every ButtonClick method below.
     */
    public void backButtonClick(View v) {
        dismiss();
    }

    /**
     * Each handler names its category key and index directly, so a new category needs its own key,
     * three handlers and a branch in setCollectionStatus.
     */
    public void cartAnyButtonClick(View v) {
        setCollectionStatus("kFilterCollectionCart", 0);
    }
    public void cartWantButtonClick(View v) {
        setCollectionStatus("kFilterCollectionCart", 1);
    }
    public void cartOwnButtonClick(View v) {
        setCollectionStatus("kFilterCollectionCart", 2);
    }

    public void manualAnyButtonClick(View v) {
        setCollectionStatus("kFilterCollectionManual", 0);
    }
    public void manualWantButtonClick(View v) {
        setCollectionStatus("kFilterCollectionManual", 1);
    }
    public void manualOwnButtonClick(View v) {
        setCollectionStatus("kFilterCollectionManual", 2);
    }

    public void boxAnyButtonClick(View v) {
        setCollectionStatus("kFilterCollectionBox", 0);
    }
    public void boxWantButtonClick(View v) {
        setCollectionStatus("kFilterCollectionBox", 1);
    }
    public void boxOwnButtonClick(View v) {
        setCollectionStatus("kFilterCollectionBox", 2);
    }

    public void completeInBoxAnyButtonClick(View v) {
        setCollectionStatus("kFilterCollectionCompleteInBox", 0);
    }
    public void completeInBoxWantButtonClick(View v) {
        setCollectionStatus("kFilterCollectionCompleteInBox", 1);
    }
    public void completeInBoxOwnButtonClick(View v) {
        setCollectionStatus("kFilterCollectionCompleteInBox", 2);
    }

    public void newAnyButtonClick(View v) {
        setCollectionStatus("kFilterCollectionNew", 0);
    }
    public void newWantButtonClick(View v) {
        setCollectionStatus("kFilterCollectionNew", 1);
    }
    public void newOwnButtonClick(View v) {
        setCollectionStatus("kFilterCollectionNew", 2);
    }

    /**
     * Writes the index under the category key with apply, which saves asynchronously, then finds
     * the matching button group by key. All three backgrounds are cleared first, so at most one
     * button per group carries the accent tint. For example, cartWantButtonClick stores 1 under
     * kFilterCollectionCart, clears the three cart buttons and tints cartWantButton. An index
     * outside 0 to 2 is still stored but leaves the group with no highlight, and an unknown key is
     * stored with no visual change.
     */
    private void setCollectionStatus(String category, int index) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(category, index);
        editor.apply();

        if (category.equals("kFilterCollectionCart")) {
            cartAnyButton.getBackground().clearColorFilter();
            cartWantButton.getBackground().clearColorFilter();
            cartOwnButton.getBackground().clearColorFilter();
            if (index == 0) {
                // MULTIPLY blends the accent color with the button's existing background drawable
                // rather than replacing it.
                cartAnyButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            } else if (index == 1) {
                cartWantButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            } else if (index == 2) {
                cartOwnButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            }
        } else if (category.equals("kFilterCollectionManual")) {
            manualAnyButton.getBackground().clearColorFilter();
            manualWantButton.getBackground().clearColorFilter();
            manualOwnButton.getBackground().clearColorFilter();
            if (index == 0) {
                manualAnyButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            } else if (index == 1) {
                manualWantButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            } else if (index == 2) {
                manualOwnButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            }
        } else if (category.equals("kFilterCollectionBox")) {
            boxAnyButton.getBackground().clearColorFilter();
            boxWantButton.getBackground().clearColorFilter();
            boxOwnButton.getBackground().clearColorFilter();
            if (index == 0) {
                boxAnyButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            } else if (index == 1) {
                boxWantButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            } else if (index == 2) {
                boxOwnButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            }
        } else if (category.equals("kFilterCollectionCompleteInBox")) {
            completeInBoxAnyButton.getBackground().clearColorFilter();
            completeInBoxWantButton.getBackground().clearColorFilter();
            completeInBoxOwnButton.getBackground().clearColorFilter();
            if (index == 0) {
                completeInBoxAnyButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            } else if (index == 1) {
                completeInBoxWantButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            } else if (index == 2) {
                completeInBoxOwnButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            }
        } else if (category.equals("kFilterCollectionNew")) {
            newAnyButton.getBackground().clearColorFilter();
            newWantButton.getBackground().clearColorFilter();
            newOwnButton.getBackground().clearColorFilter();
            if (index == 0) {
                newAnyButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            } else if (index == 1) {
                newWantButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            } else if (index == 2) {
                newOwnButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            }
        }
    }
}
