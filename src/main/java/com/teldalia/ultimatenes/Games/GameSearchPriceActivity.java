/*
 * Lets the user set three price thresholds (cart, CIB, new) for a game search filter, and choose
 * between min and max mode. Each threshold has an on/off switch and minus/plus buttons that step
 * by 5. Every value lives in the shared "kUserDefaults" preferences, not in the views. Each
 * handler writes its key with apply() and then calls populateTable, which reads all keys back and
 * redraws the switches, enabled states, formatted amounts and min/max tint. The float fields only
 * cache the stored amounts and are refreshed by every populateTable, so the step handlers depend
 * on onCreate having run it once.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.teldalia.ultimatenes.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class GameSearchPriceActivity extends Activity {

    /**
     * Opened in onCreate on the "kUserDefaults" file, which the other search filter screens also
     * use; every handler reads and writes through it.
     */
    SharedPreferences preferences;

    Switch cartSwitch;
    TextView cartTextView;
    Button cartMinusButton;
    Button cartPlusButton;

    Switch cibSwitch;
    TextView cibTextView;
    Button cibMinusButton;
    Button cibPlusButton;

    Switch newSwitch;
    TextView newTextView;
    Button newMinusButton;
    Button newPlusButton;

    Button minPriceButton;
    Button maxPriceButton;

    /**
     * Cached amounts, reloaded from preferences by each populateTable and stepped by the click
     * handlers before being saved back.
     */
    float cartValue = 0;
    float cibValue = 0;
    float newValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search_price);

        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        cartSwitch = findViewById(R.id.cartSwitch);
        cartTextView = findViewById(R.id.cartTextView);
        cartMinusButton = findViewById(R.id.cartMinusButton);
        cartPlusButton = findViewById(R.id.cartPlusButton);
        cibSwitch = findViewById(R.id.cibSwitch);
        cibTextView = findViewById(R.id.cibTextView);
        cibMinusButton = findViewById(R.id.cibMinusButton);
        cibPlusButton = findViewById(R.id.cibPlusButton);
        newSwitch = findViewById(R.id.newSwitch);
        newTextView = findViewById(R.id.newTextView);
        newMinusButton = findViewById(R.id.newMinusButton);
        newPlusButton = findViewById(R.id.newPlusButton);
        minPriceButton = findViewById(R.id.minPriceButton);
        maxPriceButton = findViewById(R.id.maxPriceButton);

        // Each switch only saves its state and redraws; populateTable enables or dims the matching
        // buttons. These listeners are attached before the first populateTable, so restoring a
        // stored true state fires the listener once. That call writes the same value and redraws
        // again, and the nested setChecked causes no further change.
        cartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor defaults = preferences.edit();
                defaults.putBoolean("kFilterCartPriceEnabled", isChecked);
                defaults.apply();

                populateTable();
            }
        });

        cibSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor defaults = preferences.edit();
                // This key uses "Value" while the CIB amount key uses "Price"; both strings must
                // stay exactly as populateTable reads them.
                defaults.putBoolean("kFilterCIBValueEnabled", isChecked);
                defaults.apply();

                populateTable();
            }
        });

        newSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor defaults = preferences.edit();
                defaults.putBoolean("kFilterNewPriceEnabled", isChecked);
                defaults.apply();

                populateTable();
            }
        });

        populateTable();
    }

    /**
     * Rebuilds every control from preferences rather than from view state, so any handler can call
     * it after a write to bring the whole screen in line.
     */
    private void populateTable() {

        cartSwitch.setChecked(preferences.getBoolean("kFilterCartPriceEnabled", false));

        // A disabled row keeps its amount visible at half alpha, and its buttons stop taking
        // clicks until the switch is turned back on.
        if(cartSwitch.isChecked()) {
            cartMinusButton.setEnabled(true);
            cartMinusButton.setAlpha(1.0f);
            cartPlusButton.setEnabled(true);
            cartPlusButton.setAlpha(1.0f);
            cartTextView.setAlpha(1.0f);
        } else {
            cartMinusButton.setEnabled(false);
            cartMinusButton.setAlpha(0.5f);
            cartPlusButton.setEnabled(false);
            cartPlusButton.setAlpha(0.5f);
            cartTextView.setAlpha(0.5f);
        }

        cibSwitch.setChecked(preferences.getBoolean("kFilterCIBValueEnabled", false));

        if(cibSwitch.isChecked()) {
            cibMinusButton.setEnabled(true);
            cibMinusButton.setAlpha(1.0f);
            cibPlusButton.setEnabled(true);
            cibPlusButton.setAlpha(1.0f);
            cibTextView.setAlpha(1.0f);
        } else {
            cibMinusButton.setEnabled(false);
            cibMinusButton.setAlpha(0.5f);
            cibPlusButton.setEnabled(false);
            cibPlusButton.setAlpha(0.5f);
            cibTextView.setAlpha(0.5f);
        }

        newSwitch.setChecked(preferences.getBoolean("kFilterNewPriceEnabled", false));

        if(newSwitch.isChecked()) {
            newMinusButton.setEnabled(true);
            newMinusButton.setAlpha(1.0f);
            newPlusButton.setEnabled(true);
            newPlusButton.setAlpha(1.0f);
            newTextView.setAlpha(1.0f);
        } else {
            newMinusButton.setEnabled(false);
            newMinusButton.setAlpha(0.5f);
            newPlusButton.setEnabled(false);
            newPlusButton.setAlpha(0.5f);
            newTextView.setAlpha(0.5f);
        }

        // Missing keys default to 0, so a first visit shows every amount as zero.
        cartValue = preferences.getFloat("kFilterCartPrice", 0.0f);
        cibValue = preferences.getFloat("kFilterCIBPrice", 0.0f);
        newValue = preferences.getFloat("kFilterNewPrice", 0.0f);

        // Amounts are always shown in US dollars, while symbol placement and separators follow the
        // device locale.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance("USD"));

        // Steps are 5 from a start of 0, so amounts are whole. For example, with a US locale 15
        // formats as "$15.00" and the replace leaves "$15". With a comma decimal separator there
        // is no ".00" to strip, so the cents remain.
        cartTextView.setText(format.format(cartValue).replace(".00", ""));
        cibTextView.setText(format.format(cibValue).replace(".00", ""));
        newTextView.setText(format.format(newValue).replace(".00", ""));

        // false means min mode and tints the min button with the accent colour; true tints max
        // instead. The other button's filter is cleared so only one appears selected.
        Boolean filterMinMax = preferences.getBoolean("kFilterPriceMinMax", false);

        //0-min, 1-max
        if(filterMinMax) {
            minPriceButton.getBackground().clearColorFilter();
            maxPriceButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        } else {
            minPriceButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            maxPriceButton.getBackground().clearColorFilter();
        }
    }

    /**
     * Subtracts 5 and clamps at zero, then saves and redraws. For example, 5 becomes 0, and 0
     * stays 0 instead of going to -5.
     */
    public void cartMinusButtonClick(View target) {

        cartValue = cartValue - 5;

        if(cartValue <= 0)
            cartValue = 0;

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putFloat("kFilterCartPrice", cartValue);
        defaults.apply();

        populateTable();
    }

    /**
     * No upper bound is applied; each tap adds 5 to the cached value and stores it, e.g. 20
     * becomes 25.
     */
    public void cartPlusButtonClick(View target) {

        cartValue = cartValue + 5;

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putFloat("kFilterCartPrice", cartValue);
        defaults.apply();

        populateTable();
    }

    /**
     * Same step and zero clamp as the cart handler, applied to the CIB amount under
     * "kFilterCIBPrice".
     */
    public void cibMinusButtonClick(View target) {

        cibValue = cibValue - 5;

        if(cibValue <= 0)
            cibValue = 0;

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putFloat("kFilterCIBPrice", cibValue);
        defaults.apply();

        populateTable();
    }

    public void cibPlusButtonClick(View target) {

        cibValue = cibValue + 5;

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putFloat("kFilterCIBPrice", cibValue);
        defaults.apply();

        populateTable();
    }

    /**
     * Same step and zero clamp as the cart handler, applied to the new amount under
     * "kFilterNewPrice".
     */
    public void newMinusButtonClick(View target) {

        newValue = newValue - 5;

        if(newValue <= 0)
            newValue = 0;

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putFloat("kFilterNewPrice", newValue);
        defaults.apply();

        populateTable();
    }

    public void newPlusButtonClick(View target) {

        newValue = newValue + 5;

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putFloat("kFilterNewPrice", newValue);
        defaults.apply();

        populateTable();
    }

    /**
     * Stores false for the min/max key, which populateTable reads as min mode and tints to match.
     */
    public void minPriceButtonClick(View target) {

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putBoolean("kFilterPriceMinMax", false);
        defaults.apply();

        populateTable();
    }

    /**
     * Stores true, which populateTable reads as max mode.
     */
    public void maxPriceButtonClick(View target) {

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putBoolean("kFilterPriceMinMax", true);
        defaults.apply();

        populateTable();
    }

    /**
     * Back button handler; leaves through dismiss so the exit animation is applied.
     */
    public void backButtonClick(View target) {
        dismiss();
    }

    /**
     * Returns to GameSearchActivity with the slide animation pair.
     */
    private void dismiss() {

        // The transition override comes right after finish so the slide_up/slide_down pair
        // replaces the default closing animation.
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
